package com.jalsalio.activity.interfacas;

/**
 * Interface for contact private fragments. DiscardContactChanges() and
 * SaveContactChanges() methods are called by the activity if it needs
 * to discard or if the user wants so save changes made to the contact.
 * HasChanges() is called to check whether changes were made on the add
 * contact screen.
 */

public interface IContactAddFragment {

	/************************************************************************
	 * Called by the Activity if the user wants to discard his changes.
	 ************************************************************************/
	void discardContactChanges();

	/************************************************************************
	 * Called by the Activity if the user wants to save his changes. So the
	 * Fragment is responsible now to take over the changes.
	 ************************************************************************/
	void saveContactChanges();

	/************************************************************************
	 * Called by the Activity to check whether the contact has unsaved
	 * changes.
	 ************************************************************************/
	boolean hasChanges();

}
