/*
 * Builds the navigation drawer for the dashboard from a loader query of the current user's
 * dashboard rows. The loader manager calls onCreateLoader and then onLoadFinished. onLoadFinished
 * joins fixed primary entries, one ViewFilter per usable favorite row and fixed secondary entries,
 * then hands the whole list to the Callbacks object. Each favorite row's type column decides which
 * commands it gets, keyed by CommandLevel. If building throws NullPointerException, including for
 * an unsupported row type, the stored dashboard is cleared in the background and the stream screen
 * is started instead.
 */
package com.jalsalio.activity.datahelpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.provider.PodioContract;

import com.jalsalio.R;
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.activity.builders.Callbacks;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.pojos.ViewFilter;
import com.jalsalio.pojos.ViewFilter.EntityType;
import com.jalsalio.view.command.Command;
import com.jalsalio.view.command.ActivityCommand.ClearDataCommand;
import com.jalsalio.view.command.ActivityCommand.CloseAppCommand;
import com.jalsalio.view.command.CommandLevel;
import com.jalsalio.view.command.ActivityCommand.DateCommand;
import com.jalsalio.view.command.ActivityCommand.DeleteItemCommand;
import com.jalsalio.view.command.ActivityCommand.HomeCommand;
import com.jalsalio.view.command.ActivityCommand.ItemCommand;
import com.jalsalio.view.command.ActivityCommand.OpenItemCommand;
import com.jalsalio.view.command.ActivityCommand.ProfileCommand;
import com.jalsalio.view.command.ActivityCommand.ReturnToStartCommand;
import com.jalsalio.view.command.ActivityCommand.SearchCommand;
import com.jalsalio.view.command.ActivityCommand.SendFeedbackCommand;
import com.jalsalio.view.command.ActivityCommand.SettingsCommand;
import com.jalsalio.view.command.ActivityCommand.ShowAppsCommand;
import com.jalsalio.view.command.ActivityCommand.ShowContactsCommand;
import com.jalsalio.view.command.ActivityCommand.ShowInboxCommand;
import com.jalsalio.view.command.ActivityCommand.ShowSpacesCommand;
import com.jalsalio.view.command.ActivityCommand.ShowTasksCommand;
import com.jalsalio.view.command.ActivityCommand.WorkspaceCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardDrawerLoader implements LoaderManager.LoaderCallbacks<Cursor> {

	private MainDrawerActivity activity;

	private Callbacks callback;

	private String userId;

	public DashboardDrawerLoader(MainDrawerActivity activity,
			Callbacks callback, String userId) {
		super();
		this.activity = activity;
		this.callback = callback;
		this.userId = userId;
	}

	/**
	 * Returns the favorites section: a header at index 0, then one entry per row that createItem
	 * turns into a non-null filter, or a single empty-label entry when there are none; three rows
	 * give four entries.
	 */
	private ArrayList<ViewFilter> buildFavoriteItems(Cursor cursor) {
		ArrayList<ViewFilter> favoriteItems = new ArrayList<ViewFilter>();

		/** Actual favorite items **/
		if (cursor.moveToFirst()) {
			do {
				ViewFilter favoriteViewFilter = createItem(cursor);
				if (favoriteViewFilter != null) {
					favoriteItems.add(favoriteViewFilter);
				}
			} while (cursor.moveToNext());

		}

		/** Empty label if there is no favorites **/
		if (favoriteItems.isEmpty()) {
			favoriteItems.add(createEmptyFavoritesItem());
		}

		/** Favorites header **/
		ViewFilter favoritesHeader = createFavoritesHeader();
		// The header is inserted last but at index 0, so the empty check above counts only real
		// favorites.
		favoriteItems.add(0, favoritesHeader);

		return favoriteItems;
	}

	/**
	 * Six fixed entries in drawer order, each with a primary command and icon. Only activity
	 * stream and tasks also get a secondary command, and workspaces also gets the view id
	 * R.id.action_workspaces.
	 */
	private ArrayList<ViewFilter> buildPrimaryItems() {
		ArrayList<ViewFilter> primaryItems = new ArrayList<ViewFilter>();

		/** Search **/
		ViewFilter searchViewFilter = new ViewFilter();
		searchViewFilter.setTitle(activity
				.getString(R.string.description_search));
		searchViewFilter.addCommand(CommandLevel.PRIMARY_COMMAND,
				new ShowAppsCommand(activity), R.drawable.drawer_ic_search);
		primaryItems.add(searchViewFilter);

		/** Activity stream **/
		ViewFilter activityStream = new ViewFilter();
		activityStream.setTitle(activity
				.getString(R.string.dashboard_btn_activity_stream));
		activityStream.addCommand(CommandLevel.PRIMARY_COMMAND,
				new ShowTasksCommand(activity), R.drawable.drawer_ic_activity);
		activityStream.addCommand(CommandLevel.SECONDARY_COMMAND,
				new WorkspaceCommand(activity),
				R.drawable.add_file_right_pressed);
		primaryItems.add(activityStream);

		/** Tasks **/
		ViewFilter tasks = new ViewFilter();
		tasks.setTitle(activity.getString(R.string.dashboard_btn_tasks));
		tasks.addCommand(CommandLevel.PRIMARY_COMMAND,
				new ReturnToStartCommand(activity), R.drawable.drawer_ic_tasks);
		tasks.addCommand(CommandLevel.SECONDARY_COMMAND, new SettingsCommand(activity),
				R.drawable.add_file_right_pressed);
		primaryItems.add(tasks);

		/** Calender **/
		ViewFilter calendar = new ViewFilter();
		calendar.setTitle(activity.getString(R.string.calendar));
		calendar.addCommand(CommandLevel.PRIMARY_COMMAND,
				new ShowContactsCommand(activity), R.drawable.drawer_ic_calendar);
		primaryItems.add(calendar);

		/** Connections **/
		ViewFilter connections = new ViewFilter();
		connections.setTitle(activity.getString(R.string.connections));
		connections.addCommand(CommandLevel.PRIMARY_COMMAND, new ShowSpacesCommand(
				activity), R.drawable.drawer_ic_contacts);
		primaryItems.add(connections);

		/** Workspaces **/
		ViewFilter spaces = new ViewFilter();
		spaces.setTitle(activity.getString(R.string.dashboard_btn_org_spaces));
		spaces.addCommand(CommandLevel.PRIMARY_COMMAND, new HomeCommand(activity),
				R.drawable.drawer_ic_workspaces);
		spaces.setViewId(R.id.action_workspaces);
		primaryItems.add(spaces);

		return primaryItems;
	}

	/**
	 * Fixed tail of the drawer: an "other" group header followed by settings, feedback and logout;
	 * the logout entry carries the view id R.id.action_logout.
	 */
	private ArrayList<ViewFilter> buildSecondaryItems() {
		ArrayList<ViewFilter> secondaryItems = new ArrayList<ViewFilter>();

		/** Other Header Item **/
		ViewFilter otherHeader = new ViewFilter();
		otherHeader.setTitle(activity.getString(R.string.other));
		otherHeader.setEntityType(EntityType.GROUP_ENTITY);
		secondaryItems.add(otherHeader);

		/** Settings **/
		ViewFilter settings = new ViewFilter();
		settings.setTitle(activity.getString(R.string.actionbar_settings_global));
		settings.addCommand(CommandLevel.PRIMARY_COMMAND, new ProfileCommand(activity),
				R.drawable.drawer_ic_settings);
		secondaryItems.add(settings);

		/** Feedback **/
		ViewFilter feedback = new ViewFilter();
		feedback.setTitle(activity.getString(R.string.actionbar_feedback));
		feedback.addCommand(CommandLevel.PRIMARY_COMMAND, new SendFeedbackCommand(
				activity), R.drawable.drawer_ic_megaphone);
		secondaryItems.add(feedback);

		/** Logout **/
		ViewFilter reset = new ViewFilter();
		reset.setTitle(activity.getString(R.string.actionbar_logout));
		reset.addCommand(CommandLevel.PRIMARY_COMMAND, new ClearDataCommand(activity),
				R.drawable.drawer_ic_logout);
		reset.setViewId(R.id.action_logout);
		secondaryItems.add(reset);

		return secondaryItems;
	}

	/**
	 * Maps a favorite row's type to its commands: type 7 gets primary and secondary commands and
	 * type 8 only a primary one. Both also get a tertiary DeleteItemCommand for the row's _id, and
	 * any other type throws.
	 */
	private Map<CommandLevel, Command> createCommands(int type, Cursor cursor) {
		Map<CommandLevel, Command> commands = new HashMap<CommandLevel, Command>();

		switch (type) {
		case 7:
			// Reads the current row, so the cursor must already be positioned by the loop in
			// buildFavoriteItems.
			checkCursor(cursor);

			// Create the commands
			int appId = cursor.getInt(cursor.getColumnIndex("app_id"));
			int iconId = cursor.getInt(cursor.getColumnIndex("icon_id"));
			String itemTitle = cursor.getString(cursor.getColumnIndex("title"));

			commands.put(CommandLevel.PRIMARY_COMMAND, new DateCommand(
					activity, appId, iconId, itemTitle));
			commands.put(CommandLevel.SECONDARY_COMMAND, new ItemCommand(
					activity, appId));

			break;
		case 8:
			checkCursor(cursor);

			String title = cursor.getString(cursor.getColumnIndex("title"));
			int spaceId = cursor.getInt(cursor.getColumnIndex("space_id"));
			// Only the integer value 1 counts as true.
			boolean appSpace = cursor.getInt(cursor.getColumnIndex("is_regular_space")) == 1;

			commands.put(CommandLevel.PRIMARY_COMMAND, new OpenItemCommand(
					activity, spaceId, title, appSpace));
			break;
		default:
			// onLoadFinished catches only NullPointerException, so an unknown type such as 9 leads
			// to a full dashboard reset rather than an uncaught exception.
			throw new NullPointerException(
					"Given type for creating a drawer command is not supported");
		}

		// Add the delete item command to all commands
		int dashboardItemId = cursor.getInt(cursor
				.getColumnIndex("_id"));

		// Reached only for types 7 and 8, since the default branch has already thrown.
		DeleteItemCommand deleteCommand = new DeleteItemCommand(activity,
				this, dashboardItemId);

		commands.put(CommandLevel.TERTIARY_COMMAND, deleteCommand);

		return commands;
	}

	/**
	 * Turns the current cursor row into a drawer entry. The title comes from the row and the
	 * commands from createCommands. The primary icon comes from ViewFilter.getIconResource, given
	 * the icon_id text, the type and the row. Returns null only for a null cursor.
	 */
	private ViewFilter createItem(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		ViewFilter viewFilter = new ViewFilter();

		int type = cursor.getInt(cursor
				.getColumnIndex("type"));
		String title = cursor.getString(cursor
				.getColumnIndex("title"));
		String icon = cursor.getString(cursor
				.getColumnIndex("icon_id"));

		viewFilter.setTitle(title);
		// Commands must be set before the check below, which decides the secondary icon from the
		// command map.
		viewFilter.setCommands(createCommands(type, cursor));
		viewFilter.setIcon(CommandLevel.PRIMARY_COMMAND,
				ViewFilter.getIconResource(icon, type,
						cursor));

		// Secondary action icon
		if (viewFilter.getCommands()
				.containsKey(CommandLevel.SECONDARY_COMMAND)) {
			// Only type 7 rows get a secondary command in createCommands, so only they get this
			// icon.
			viewFilter.setIcon(CommandLevel.SECONDARY_COMMAND,
					R.drawable.add_file_right_pressed);
		}

		return viewFilter;
	}

	/**
	 * The placeholder has no commands, only a secondary arrow icon and the EMPTY_GROUP_ENTITY
	 * type.
	 */
	private ViewFilter createEmptyFavoritesItem() {
		ViewFilter emptyLabelItem = new ViewFilter();
		emptyLabelItem.setTitle(activity.getString(R.string.no_favorites_yet));

		emptyLabelItem.setIcon(CommandLevel.SECONDARY_COMMAND,
				R.drawable.drawer_ic_favorites_arrow);

		emptyLabelItem.setEntityType(EntityType.EMPTY_GROUP_ENTITY);

		return emptyLabelItem;

	}

	/**
	 * Creates the Favorites header item and handle the Search Command
	 * 
	 * @return The Favorites header item
	 */
	private ViewFilter createFavoritesHeader() {
		/** Favorites header **/
		ViewFilter favorites = new ViewFilter();
		favorites.setTitle(activity.getString(R.string.favorites));
		favorites.addCommand(CommandLevel.SECONDARY_COMMAND, new SearchCommand(activity),
				R.drawable.drawer_ic_wrench);
		favorites.setEntityType(EntityType.GROUP_ENTITY);

		return favorites;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Restricts the query to rows whose user_id equals the id passed to the constructor; the
		// null projection and sort order request all columns in the provider's default order.
		final String selection = "user_id=?";
		final String[] selectionArgs = {userId};

		return new CursorLoader(activity, PodioContract.Uris.DASHBOARD_URI, null,
				selection, selectionArgs, null);
	}
	

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			ArrayList<ViewFilter> dashboardItems = buildPrimaryItems();

			List<ViewFilter> favoriteItems = buildFavoriteItems(cursor);
			dashboardItems.addAll(favoriteItems);

			/** Settings, feedback and logout **/
			dashboardItems.addAll(buildSecondaryItems());

			// The inbox and close-app commands are passed to the setup callback separately from
			// the list.
			callback.setup(activity, dashboardItems,
					new ShowInboxCommand(activity), new CloseAppCommand(activity));

		} catch (NullPointerException e) {
			// A null cursor fails at moveToFirst and an unsupported row type fails in
			// createCommands; both land here.
			resetDashboard();
		}
	}

	/**
	 * Marks the old dashboard as not cleaned in the preferences file named after the package,
	 * deletes the dashboard rows on a background thread, and then opens the stream screen.
	 */
	private void resetDashboard() {
		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getPackageName(), Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the delete task starts.
		prefs.edit().putBoolean("cleaned_old_dash", false).commit();

		// Clears the old dashboard from database
		new AsyncTask<ContentResolver, Void, Void>() {

			@Override
			protected Void doInBackground(ContentResolver... params) {
				ContentResolver contentResolver = params[0];
				// A null selection and null arguments put no filter on the delete, so rows for
				// every user id are targeted.
				contentResolver.delete(PodioContract.Uris.DASHBOARD_URI, null, null);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread only after the delete has returned.
				activity.startActivity(ActivityIntents.streamIntent());
			}
		}.execute(activity.getContentResolver());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Do nothing
	}

	/**
	 * Checks if the given cursor is valid
	 * 
	 * @param cursor
	 *            The cursor to check for validity
	 */
	private void checkCursor(Cursor cursor) {
		// Throws the same exception type that onLoadFinished catches, so a missing cursor also
		// triggers a reset.
		if (cursor == null) {
			throw new NullPointerException(
					"The given cursor was invalid, but was needed for the specfic command to be created");
		}
	}
}
