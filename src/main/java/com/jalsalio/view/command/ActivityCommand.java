/*
 * Turns side drawer entries into executable actions. Each ActivityCommand holds the drawer
 * activity and a prebuilt Intent. execute runs the prepare hook (used by most subclasses to log
 * navigation or analytics events), closes the drawer, and then starts the intent. The nested
 * subclasses differ only in which ActivityIntents factory builds the intent and what prepare logs.
 * Several add FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK so the target replaces the
 * current task. ClearDataCommand and DeleteItemCommand implement Command directly instead of
 * launching an intent.
 */
package com.jalsalio.view.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalsalio.R;
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.activity.SendFeedback;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.datahelpers.DashboardDrawerLoader;
import com.jalsalio.tracking.NavigationTracker;
import com.jalsalio.utils.AppUtils;

import analytics2.NavigationEvents;
import analytics2.NavigationEvents.NavigationScope;
import analytics2.SettingsEvents;

/**
 * A base class for activity based actions.
 */
public abstract class ActivityCommand implements Command {
	/**
	 * Used both to find the drawer and to start the intent.
	 */
	private MainDrawerActivity activity;
	/**
	 * Built once in the constructor and reused on every execute.
	 */
	private Intent intent;
	
	/**
	 * Setup the command.
	 * @param activity drawer activity.
	 * @param intent activity to start for the activity command.
	 */
	public ActivityCommand(MainDrawerActivity activity, Intent intent) {
		this.activity = activity;
		// The intent is mutated in place by the package restriction below, so a caller passing a
		// shared intent sees that change too.
		this.intent = intent;
		// Force intent to go to current app.
		intent.setPackage(activity.getPackageName());
	}
	
	/**
	 * Prepare executing command. Override to implement use case, e.g. tracking.
	 */
	protected void prepare() {}
	
	@Override
	public void execute() {
		// Runs before the drawer closes and the activity starts, so events are logged even if the
		// launch fails.
		prepare();
		// Close drawer
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// The activity's layout must contain a DrawerLayout with id drawer_layout; otherwise
		// drawer is null and this call fails before anything is launched.
		drawer.closeDrawer(Gravity.START);
		// Launch the activity
		activity.startActivity(intent);
	}
	
	/**
	 * Send feedback.
	 */
	public static class SendFeedbackCommand extends ActivityCommand {
		public SendFeedbackCommand(final MainDrawerActivity activity) {
			// An explicit component intent to SendFeedback in this app.
			super(activity, new Intent(activity, SendFeedback.class));
		}
		
		@Override
		protected void prepare() {
			SettingsEvents.logGiveFeedback();
		}
	}
	
	/**
	 * Open a workspace.
	 */
	public static class OpenItemCommand extends ActivityCommand {
		public OpenItemCommand(final MainDrawerActivity activity, final int itemId, final String title, final boolean showApps) {
			// The title, item id and showApps flag are passed unchanged to the intent factory.
			super(activity, ActivityIntents.spaceIntent(title, itemId, showApps));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerShortcutWorkspace();
		}
	}

	/**
	 * Open the list of workspaces.
	 */
	public static class HomeCommand extends ActivityCommand {
		public HomeCommand(final MainDrawerActivity activity) {
			super(activity, ActivityIntents.rootIntent());
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerWorkspaces();
			NavigationEvents.logAllWorkspaces();
		}
	}

	/**
	 * Open task add.
	 */
	public static class SettingsCommand extends ActivityCommand {
		public SettingsCommand(final MainDrawerActivity activity) {
			// No prepare override, so nothing is logged for this command.
			super(activity, ActivityIntents.taskAddIntent());
		}
	}

	/**
	 * Open status add.
	 */
	public static class WorkspaceCommand extends ActivityCommand {
		public WorkspaceCommand(final MainDrawerActivity activity) {
			// Both flags passed to the factory are false.
			super(activity, ActivityIntents.statusAddIntent(false, false));
		}
	}

	/**
	 * Open settings.
	 */
	public static class ProfileCommand extends ActivityCommand {
		public ProfileCommand(final MainDrawerActivity activity) {
			super(activity, ActivityIntents.settingsIntent(activity));
		}
		
		@Override
		protected void prepare() {
			NavigationEvents.logSettings();
		}
	}

	/**
	 * Open the notification inbox in a new task.
	 */
	public static class CloseAppCommand extends ActivityCommand {
		public CloseAppCommand(final MainDrawerActivity activity) {
			// CLEAR_TASK only works together with NEW_TASK; the existing task is cleared, so the
			// launched screen becomes the root of its task.
			super(activity, ActivityIntents.notificationInboxIntent()
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerNotifications();
			NavigationEvents.logNotifications();
		}
	}

	/**
	 * Open tasks.
	 */
	public static class ReturnToStartCommand extends ActivityCommand {
		public ReturnToStartCommand(final MainDrawerActivity activity) {
			// The extra is set to false before the task-clearing flags are added; the receiving
			// activity reads it under that key.
			super(activity, ActivityIntents.tasksIntent(activity).putExtra("finish_as_back_behaviour", false)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerTasks();
			NavigationEvents.logTasks(NavigationScope.global);
		}
	}

	/**
	 * Open search.
	 */
	public static class ShowAppsCommand extends ActivityCommand {
		public ShowAppsCommand(final MainDrawerActivity activity) {
			super(activity, ActivityIntents.searchIntent(activity));
		}
		
		@Override
		protected void prepare() {
			NavigationEvents.logSearch(NavigationScope.global);
		}
	}

	/**
	 * Open the list of contacts.
	 */
	public static class ShowSpacesCommand extends ActivityCommand {
		public ShowSpacesCommand(final MainDrawerActivity activity) {
			// The factory receives true and the result is launched as a fresh task.
			super(activity, ActivityIntents.listIntent(true)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerContacts();
			NavigationEvents.logConnections(NavigationScope.global);
		}
	}

	/**
	 * Open the calendar.
	 */
	public static class ShowContactsCommand extends ActivityCommand {
		public ShowContactsCommand(final MainDrawerActivity activity) {
			super(activity, ActivityIntents.calendarIntent(activity)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerCalendar();
			NavigationEvents.logCalendar(NavigationScope.global);
		}
	}

	/**
	 * Open the stream.
	 */
	public static class ShowTasksCommand extends ActivityCommand {
		public ShowTasksCommand(final MainDrawerActivity activity) {
			super(activity, ActivityIntents.streamIntent()
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerStream();
			NavigationEvents.logStream(NavigationScope.global);
		}
	}

	/**
	 * Open the dashboard.
	 */
	public static class ShowInboxCommand extends ActivityCommand {
		public ShowInboxCommand(final MainDrawerActivity activity) {
			super(activity, ActivityIntents.dashboardIntent()
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerConversations();
			NavigationEvents.logChat();
		}
	}

	/**
	 * Open an app.
	 */
	public static class DateCommand extends ActivityCommand {
		public DateCommand(final MainDrawerActivity activity, final int notificationSourceId, final int appId, final String title) {
			// The notification source id, app id and title go to the factory unchanged.
			super(activity, ActivityIntents.appIntent(notificationSourceId, appId, title));
		}
		
		@Override
		protected void prepare() {
			NavigationTracker.drawerShortcutApp();
		}
	}

	/**
	 * Open the item for editing.
	 */
	public static class ItemCommand extends ActivityCommand {
		public ItemCommand(final MainDrawerActivity activity, final int itemId) {
			super(activity, ActivityIntents.editItemIntent(itemId));
		}
	}
	
	/**
	 * Log out.
	 */
	public static class ClearDataCommand implements Command {
		/**
		 * Held until execute and then passed to AppUtils.logout.
		 */
		private Context context;
		
		public ClearDataCommand(final Context context) {
			this.context = context;
		}
		
		@Override
		public void execute() {
			// Runs immediately, with no confirmation step.
			AppUtils.logout(context, true);
		}
	}
	
	/**
	 * Handles deletion of an item. Is used as a command in the side menu.
	 */
	public static class DeleteItemCommand implements Command {
		/**
		 * Adapter position of the drawer entry to delete, given to the task on confirmation.
		 */
		private int position;
		private MainDrawerActivity activity;
		private DashboardDrawerLoader dataHelper;

		public DeleteItemCommand(final MainDrawerActivity activity, final DashboardDrawerLoader dataHelper, final int position) {
			this.position = position;
			this.activity = activity;
			this.dataHelper = dataHelper;
		}

		@Override
		public void execute() {
			// Wraps the activity so the dialog picks up the R.style.Dialog theme.
			Context ctx = new ContextThemeWrapper(activity, R.style.Dialog);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);

			// A single-entry list, so the clicked index is always 0 and is ignored.
			String[] items = { activity.getString(R.string.delete) };

			dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int item) {
					// Each confirmation creates a new task instance with the same activity, data
					// helper and position.
					new MainDrawerActivity.DeleteItemsTask(activity, dataHelper).execute(position);
				}
			});
			AlertDialog alert = dialogBuilder.create();
			alert.show();
		}
	}

	/**
	 * Open add to dashboard.
	 */
	public static class SearchCommand extends ActivityCommand {
		public SearchCommand(final MainDrawerActivity activity) {
			super(activity, ActivityIntents.addToDashIntent());
		}
	}
	
	/**
	 * Indicates at what level a command is located in side drawer.
	 */
	public enum CommandLevel {
		/**
		 * Primary, secondary and tertiary levels for placing a command in the side drawer.
		 */
		PRIMARY_COMMAND,
		SECONDARY_COMMAND,
		TERTIARY_COMMAND
	}
}
