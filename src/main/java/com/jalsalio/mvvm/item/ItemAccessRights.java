/*
 * Turns the rights reported on a loaded item or application into six yes/no permission flags,
 * which the item screen reads through getters. Each constructor first clears every flag. The item
 * constructor then sets all six from the item's rights, and the application constructor sets only
 * view and update. The no-argument constructor leaves everything false and serves as the state
 * before anything has loaded.
 */
package com.jalsalio.mvvm.item;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.ItemPresenter.ApplicationEvent;
import com.jalsalio.mvvm.item.ItemPresenter.ItemEvent;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.Right;

public class ItemAccessRights {

	private boolean canView;
	private boolean canUpdate;
	private boolean canComment;
	private boolean canAddTask;
	private boolean canGrant;
	
	private boolean canDelete;
	
	public ItemAccessRights(ItemEvent event) {
		canView = false;
		canUpdate = false;
		canComment = false;
		canAddTask = false;
		canGrant = false;

        canDelete = false;

		// The event must carry an item. Each flag is its own hasAllRights check for one right: an
		// item with view and comment rights but no update right gives canView and canComment true
		// and canUpdate false.
		Item2 item = event.getItem();
		canComment = item.hasAllRights(Right.comment);
		canView = item.hasAllRights(Right.view);
		canUpdate = item.hasAllRights(Right.update);
		canAddTask = item.hasAllRights(Right.add_task);
		canGrant = item.hasAllRights(Right.grant);
        canDelete = item.hasAllRights(Right.delete);
	}

	public ItemAccessRights(ApplicationEvent event) {
		canView = false;
		canUpdate = false;
		canComment = false;
		canAddTask = false;
		canGrant = false;

        canDelete = false;

		// For an application canView comes from view and canUpdate from add_item; the other flags
		// stay false.
		canView = event.getApplication().hasAllRights(Right.view);
		canUpdate = event.getApplication().hasAllRights(Right.add_item);
	}

	public ItemAccessRights() {
		canView = false;
		canUpdate = false;
		canComment = false;
		canAddTask = false;
		canGrant = false;

        canDelete = false;
	}

	/**
	 * Returns a string resource id rather than text, so callers must resolve it against a context.
	 */
	public int getNoAccessMessage() {
		return R.string.sorry_you_dont_have_access_to_this_content;
	}

	public boolean getCanAddTask() {
		return canAddTask;
	}

	public boolean getCanComment() {
		return canComment;
	}

	public boolean getCanUpdate() {
		return canUpdate;
	}

	public boolean getCanDelete() {
		return canDelete;
	}

	public boolean getCanGrant() {
		return canGrant;
	}

	public boolean getCanView() {
		return canView;
	}
}
