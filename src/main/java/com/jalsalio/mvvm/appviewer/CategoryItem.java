/*
 * List entry for one category, with an uppercased title. When the category field has values, it
 * also has a filled circle drawable in the first value's color, with a darker, semi-opaque
 * outline.
 */
package com.jalsalio.mvvm.appviewer;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.jalsalio.R;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.field.CategoryField;

public class CategoryItem extends BasePresenter<Void> implements
		ListEntry {
	private int color;
	private String title;
	private CategoryField field;
	private boolean hasValues;
	private GradientDrawable circle;
	private int strokeColor;

	/**
	 * Title-only entry: with no field, hasValues stays false and circle stays null.
	 */
	public CategoryItem(String title) {
		this.title = title;
	}
	
	public CategoryItem(String title,
			CategoryField field, Resources resources) {
		this.title = title;
		this.field = field;
		hasValues = this.field.valuesCount() > 0;
		// Without values, color, strokeColor and circle keep their defaults of 0, 0 and null.
		if (!hasValues) {
			return;
		}
		
		if (this.field.valuesCount() > 0) {
			// The stored color is taken as hex without a leading '#', which parseColor needs.
			color = Color.parseColor("#" + this.field.getValue(0).getColor());
		}
		
		final float[] colorHsv = new float[3];
		Color.colorToHSV(color, colorHsv);
		// Outline color: saturation is multiplied by five and capped at 1 (0.1 becomes 0.5, while
		// 0.3 caps at 1.0), brightness is multiplied by 0.7, and alpha is 204 of 255.
		colorHsv[1] *= 5.0f;
		colorHsv[1] = colorHsv[1] > 1.0f ? 1.0f : colorHsv[1];
		colorHsv[2] *= 0.7f;
		strokeColor = Color.HSVToColor(204, colorHsv);

		circle = new GradientDrawable();
		circle.setColor(color);
		circle.setShape(GradientDrawable.OVAL);
		circle.setStroke(
				resources.getDimensionPixelSize(R.dimen.category_app_view_circle_stroke),
				strokeColor);
		final int diameter = resources
				.getDimensionPixelSize(R.dimen.category_app_view_circle_diameter);
		circle.setSize(diameter, diameter);
	}

	@Override
	public int getType() {
		return ListEntry.TYPE_ITEM;
	}
	
	@Override
	public boolean equals(Object o) {
		ListEntry entry = (ListEntry) o;
		// A header never equals an item; other entries are compared by title.
		if (entry.getType() == ListEntry.TYPE_HEADER) {
			return false;
		}
		
		CategoryItem item = (CategoryItem) o;
		return title.equals(item.title);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String getTitle() {
		return title.toUpperCase();
	}

	public GradientDrawable getCircle() {
		return circle;
	}

	public int getStrokeColor() {
		return strokeColor;
	}
	
	public boolean hasValues() {
		return hasValues;
	}
}
