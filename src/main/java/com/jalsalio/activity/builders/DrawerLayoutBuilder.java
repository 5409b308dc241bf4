/*
 * Wires up a navigation drawer panel. The constructor finds a list view and two fixed rows (chat
 * and notifications) in the given layout and gives each row its label and icon. build() then fills
 * the list through a DrawerAdapter and binds each row's click to a Command. The two unread-count
 * setters later show or hide the badge on each row. The constructor needs a layout that holds
 * these views, and the rows respond to clicks only after build() has run.
 */
package com.jalsalio.activity.builders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.DrawerAdapter;
import com.jalsalio.pojos.DrawerEntityContainer;
import com.jalsalio.view.command.Command;
import com.jalsalio.widget.interfaces.DrawerBuilder;

import java.util.Collection;

public class DrawerLayoutBuilder implements DrawerBuilder {

	private ListView drawerPanelListView;
	private View rowChat;
	private View rowNotifications;
	private TextView countChat;
	private TextView countNotifications;

	/**
	 * Each view is looked up once and kept, so later count updates don't search the layout again.
	 * Both rows use the same inner ids (count, row_text, left_icon), so each of those lookups is
	 * scoped to its own row.
	 */
	public DrawerLayoutBuilder(ViewGroup drawerPanelLayout) {
		drawerPanelListView = (ListView) drawerPanelLayout
				.findViewById(R.id.drawer_list_view);
		rowChat = drawerPanelLayout.findViewById(R.id.row_chat);
		rowNotifications = drawerPanelLayout
				.findViewById(R.id.row_notifications);
		countChat = (TextView) rowChat.findViewById(R.id.count);
		countNotifications = (TextView) rowNotifications
				.findViewById(R.id.count);

		((TextView) rowChat.findViewById(R.id.row_text))
				.setText(R.string.dashboard_btn_messages);
		((TextView) rowNotifications.findViewById(R.id.row_text))
				.setText(R.string.dashboard_btn_notifications);

		((ImageView) rowChat.findViewById(R.id.left_icon))
				.setImageResource(R.drawable.drawer_ic_chat);

		((ImageView) rowNotifications.findViewById(R.id.left_icon))
				.setImageResource(R.drawable.drawer_ic_notifications);

	}

	@Override
	public void build(
			Context context,
			Collection<DrawerEntityContainer> drawerEntities,
			Command drawerCommandOpenConversationInbox,
			Command drawerCommandOpenNotificationInbox
			) {

		// Each call sets a fresh adapter on the list and replaces the rows' previous click
		// listeners.
		buildListView(context, drawerEntities);
		buildBottomPanel(drawerCommandOpenConversationInbox,
				drawerCommandOpenNotificationInbox);

	}

	private void buildBottomPanel(
			Command drawerCommandOpenConversationInbox,
			Command drawerCommandOpenNotificationInbox) {

		setBottomPanelRowClickListener(rowChat,
				drawerCommandOpenConversationInbox);

		setBottomPanelRowClickListener(rowNotifications,
				drawerCommandOpenNotificationInbox);

	}

	private void buildListView(Context context,
			Collection<DrawerEntityContainer> drawerEntities) {
		drawerPanelListView.setAdapter(new DrawerAdapter(context,
				drawerEntities));

	}

	private void setBottomPanelRowClickListener(View row,
			final Command command) {
		// The listener holds the given command and runs it on every click of the whole row.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				command.execute();
			}
		});
	}

	/**
	 * A count of 0 hides the badge but keeps its space (INVISIBLE). Any other value, negative too,
	 * is shown as decimal text, so 5 becomes "5".
	 */
	private void setCount(int count, TextView countView) {
		if (count != 0) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(count + "");
		} else {
			countView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setInboxNewUnreadCount(int newCount) {
		// findViewById can return null, and then the update is skipped.
		if (countNotifications != null)
			setCount(newCount, countNotifications);

	}

	@Override
	public void setMessageUnreadCount(int newCount) {
		if (countChat != null)
			setCount(newCount, countChat);

	}

}
