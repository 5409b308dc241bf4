package com.jalsalio.mvvm.appviewer;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.jalsalio.R;
import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.sdk.domain.field.CategoryField;

/** This {@link AppViewerSectionRowViewModel} reflects a section row
 * specifying the name of a group in a group-by structure of results from a
 * query. The {@link String} name is represented by {@link #getTitle()}. When
 * created with a {@link CategoryField} that has values, the row also provides
 * a colored category dot. */
public class AppViewerSectionRowViewModel extends ViewModelSubject<Void>
		implements IAppViewerRowViewModel {

	private CategoryField mCategory;
	private int mCategoryBackgroundColor;
	private GradientDrawable mCategoryDot;
	private int mCategoryTextColor;
	private boolean mIsCategory;
	private String mTitle;

	public AppViewerSectionRowViewModel(String title) {
		mTitle = title;
	}

	public AppViewerSectionRowViewModel(String title, CategoryField category, Resources res) {
		mTitle = title;
		mCategory = category;
		// The row counts as a category only when the field has at least one value; only the first
		// value's color is used.
		mIsCategory = mCategory.valuesCount() > 0;
		
		if (mIsCategory) {
			if (mCategory.valuesCount() > 0) {
				mCategoryBackgroundColor = Color.parseColor("#" + mCategory.getValue(0).getColor());
			}
			
			// The text and stroke color is a more saturated, darker shade of the category color.
			float hsv[] = new float[3];
			Color.colorToHSV(mCategoryBackgroundColor, hsv);
			// Saturation is multiplied by 5 and capped at 1, e.g. 0.15 gives 0.75 and 0.3 gives
			// 1.0.
			hsv[1] *= 5.0f;
			hsv[1] = hsv[1] > 1.0f ? 1.0f : hsv[1];
			hsv[2] *= 0.7f;
			
			// Alpha 204 is 80% opacity.
			mCategoryTextColor = Color.HSVToColor(204, hsv);
			
			mCategoryDot = new GradientDrawable();
			mCategoryDot.setColor(mCategoryBackgroundColor);
			mCategoryDot.setShape(GradientDrawable.OVAL);
			mCategoryDot.setStroke(res.getDimensionPixelSize(R.dimen.category_app_view_circle_stroke), mCategoryTextColor);
			int diameter = res.getDimensionPixelSize(R.dimen.category_app_view_circle_diameter);
			mCategoryDot.setSize(diameter, diameter);
		}
	}

	@Override
	public boolean equals(Object o) {
		// The argument is cast without checks, so equals() expects a non-null
		// IAppViewerRowViewModel; any other object throws. Rows of view type 1 never count as
		// equal.
		if (((IAppViewerRowViewModel) o).getViewType() == 1) {
			return false;
		} 
		
		AppViewerSectionRowViewModel other = (AppViewerSectionRowViewModel) o;
		return mTitle.equals(other.mTitle);
	}

	public GradientDrawable getCategoryDot() {
		return mCategoryDot;
	}

	public int getCategoryTextColor() {
		return mCategoryTextColor;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String getTitle() {
		// Titles are compared as stored but shown in upper case.
		return mTitle.toUpperCase();
	}

	@Override
	public int getViewType() {
		return 0;
	}

	public boolean isCategory() {
		return mIsCategory;
	}

}
