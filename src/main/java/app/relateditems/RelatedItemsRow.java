/*
 * Base for rows in the related items list. Each subclass fixes its RowType in the constructor and
 * supplies the layout, the title, and an icon and click listener, either of which may be null.
 */
package app.relateditems;

import com.jalsalio.mvvm.item.field.related_items.RelatedItemsAdapter.RowClickListener;

public abstract class RelatedItemsRow {
	
	public enum RowType {
		RELATED_ITEMS_SECTION(0),
		RELATED_ITEM_ROW(1),
		SHOW_MORE_BUTTON(2);
		
		private int code;
		
		private RowType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	
	private RowType rowType;
	
	public RelatedItemsRow(RowType rowType) {
		this.rowType = rowType;
	}
	
	public RowType getRowType() {
		return rowType;
	}

	public abstract Integer getIconRes();
	
	public abstract RowClickListener getListener();

	public abstract int getLayoutId();
	
	public abstract CharSequence getTitle();
	
	
}
