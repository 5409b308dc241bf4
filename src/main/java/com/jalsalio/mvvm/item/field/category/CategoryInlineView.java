/*
 * Display-only counterpart of the category edit view: it lays out the options that held a value
 * when the model was built, each filled with its option color and given contrasting text. Inline
 * display packs them into rows that wrap near the screen width; list and drop-down display stack
 * them full width; any other display falls back to rows. initViews must run before setup, and
 * refreshViews empties the container before setup runs again.
 */
package com.jalsalio.mvvm.item.field.category;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.utils.AppUtils;

/**
 * Shows the selected options of a category field as colored labels.
 */
public class CategoryInlineView extends FieldBlockView {

	private CategoryField field;

	private DisplayMetrics metrics;

	private LayoutInflater inflater;

	private LinearLayout container;

	public CategoryInlineView(Context context) {
		super(context);
	}

	public CategoryInlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryInlineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void layoutWrappedRows() {
		int rowWidth = 0;
		// The limit is the screen width minus the difference between the outer and small margins,
		// rounded; e.g. 1080 px with 48 and 16 gives 1080 - 32 = 1048.
		int maxRowWidth = metrics.widthPixels
				- (int) (getResources().getDimension(R.dimen.margin_outside) - getResources().getDimension(R.dimen.margin_small) + 0.5f);

		LinearLayout row = createRow();
		container.addView(row);

		for (CategoryOption eachOption : field.getSelectedOptions()) {
			View item = createOptionView(row, eachOption);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
			int candidateWidth = item.getMeasuredWidth() + params.leftMargin + params.rightMargin;
			// Labels fill the current row while they stay strictly under the limit; one that does
			// not fit starts a new row whose running width begins at that label's own width plus
			// margins.
			if (rowWidth + candidateWidth < maxRowWidth) {
				row.addView(item);
				rowWidth += candidateWidth;
			} else {
				row = createRow();
				container.addView(row);
				row.addView(item);
				rowWidth = item.getMeasuredWidth() + params.leftMargin + params.rightMargin;
			}
		}
	}

	private void layoutListOptions() {
		for (CategoryOption eachOption : field.getSelectedOptions()) {
			View item = createOptionView(container, eachOption);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;

			// Widening before the label joins the container gives the list one full-width label
			// per selected option.
			item.setLayoutParams(params);

			container.addView(item);
		}
	}

	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	/**
	 * The label is measured at its natural size so the row wrapping can read getMeasuredWidth
	 * before the view is attached.
	 */
	private View createOptionView(LinearLayout row, CategoryOption option) {
		View item = inflater.inflate(R.layout.app_field_item_category, row, false);

		TextView textView = (TextView) item;
		textView.setText(option.getText());

		int color = option.getColor();
		textView.setBackgroundColor(color);
		textView.setTextColor(AppUtils.contrastingTextColor(color));

		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		item.measure(measureSpec, measureSpec);

		return item;
	}

	@Override
	public void initViews() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View categoryAdd = inflate(getContext(), R.layout.app_field_category, this);
		container = (LinearLayout) categoryAdd.findViewById(R.id.category_container);
	}

	@Override
	public void refreshViews() {
		// No listeners are set on these labels, so emptying the container is all a refresh needs.
		container.removeAllViews();
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	protected void setup(FieldViewModel field) {
		this.field = (CategoryField) field;

		if (this.field.isInline()) {
			layoutWrappedRows();
		} else if (this.field.isList() || this.field.isDropDown()) {
			layoutListOptions();
		} else {
			layoutWrappedRows();
		}
	}
}
