/*
 * A clickable related-item row that remembers an app id, an item id, an icon resource and a title.
 * The row is its own click listener: a click builds a view-item intent for the two ids and
 * launches it through the host, and the result goes to the given listener.
 */
package app.relateditems;

import android.content.Intent;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.ActivityHost.ActivityResultListener;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemsAdapter.RowClickListener;

public class RelatedItemRow extends RelatedItemsRow implements RowClickListener {

	private int iconRes;
	
	private String title;

	private long itemId;
	
	private long appId;
	
	public RelatedItemRow(long appId, long itemId, int iconRes, String title) {
		super(RowType.RELATED_ITEM_ROW);
		this.iconRes = iconRes;
		this.title = title;
		this.itemId = itemId;
		this.appId = appId;
	}
	
	@Override
	public void onRowClick(ActivityHost activity, ActivityResultListener listener) {
		Intent intent = ActivityIntents.viewItemIntent(appId, itemId);
		// 987 is the request code for viewing a related item
		activity.launchForResult(listener, intent, 987);
	}
	
	@Override
	public Integer getIconRes() {
		return iconRes;
	}

	@Override
	public RowClickListener getListener() {
		// Returning this makes the row handle its own clicks through onRowClick.
		return this;
	}

	@Override
	public int getLayoutId() {
		return R.layout.app_field_item_related_items_row_related_item;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

}
