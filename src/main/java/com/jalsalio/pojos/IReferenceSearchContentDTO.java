/*
 * Reference search entry that adds a numeric id and a flag for whether it can be removed from the
 * selected list.
 */
package com.jalsalio.pojos;

public interface IReferenceSearchContentDTO extends IReferenceSearch {

	public int getId();
	
	public boolean getRemovableFromSelectedList();
	
	public void setRemovableFromSelectedList(
		boolean removableFromSelectedList);
}
