/*
 * Defines how a drawer is built from entity containers with left and right icon commands, and how
 * its message and inbox unread counts are updated.
 */
package com.jalsalio.widget.interfaces;

import android.content.Context;

import com.jalsalio.pojos.DrawerEntityContainer;
import com.jalsalio.view.command.Command;

import java.util.Collection;

public interface DrawerBuilder {
	
	/**
	 * Builds a drawer for the given containers
	 */
	public void build(Context context, Collection<DrawerEntityContainer> containers, Command commandIconLeft, Command commandIconRight);
	
	public void setMessageUnreadCount(int unreadCount);
	
	public void setInboxNewUnreadCount(int unreadCount);

}
