package com.jalsalio.pojos;

public interface SelectableItem extends SelectableEntry {

	public int getId();

	public boolean getRemovableFromSelectedList();

	public void setRemovableFromSelectedList(boolean removableFromSelectedList);
}
