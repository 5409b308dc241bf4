package com.jalsalio.mvvm.appviewer;

/**
 * Key of the item pages stored for one view of an app; its JSON and toString carry the view id.
 */
public class ItemListKey {
	private long viewId;

	public ItemListKey(long viewId) {
		this.viewId = viewId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ItemListKey)) {
			return false;
		}
		// Equality rests on the view id alone, matching hashCode.
		return viewId == ((ItemListKey) o).viewId;
	}

	@Override
	public int hashCode() {
		// Folds the long into an int by XORing its two 32-bit halves, as Long.hashCode does.
		return (int) (viewId ^ (viewId >>> 32));
	}

	@Override
	public String toString() {
		return "{name=ITEM_LIST, id=" + viewId + "}";
	}
}
