/*
 * A show-more button row in the related items list, with a fixed arrow icon and a label taken from
 * a string resource. Clicks go to the listener passed in, so the caller decides what showing more
 * does.
 */
package app.relateditems;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemsAdapter.RowClickListener;

public class ShowMoreRow extends RelatedItemsRow {

	private RowClickListener listener;
	
	public ShowMoreRow(RowClickListener listener) {
		super(RowType.SHOW_MORE_BUTTON);
		this.listener= listener;
	}
	
	@Override
	public Integer getIconRes() {
		return R.drawable.show_more_blue_arrow;
	}

	@Override
	public RowClickListener getListener() {
		return listener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.app_field_item_related_items_row_show_more_button;
	}

	@Override
	public CharSequence getTitle() {
		return PodioApplication.getAppContext().getString(R.string.show_more);
	}
	
}
