/*
 * Loads the logged-in user's dashboard rows through a CursorLoader and assembles the navigation
 * drawer from them. When the load finishes, the entries are concatenated in a fixed order: the
 * first fixed entries, a favorites group header, one entry per dashboard row (or an empty
 * placeholder), then the closing fixed entries. The whole list goes to the DrawerBuilder together
 * with the conversation and notification inbox commands. Row types other than the two supported
 * shortcut kinds, or a null cursor, raise a NullPointerException. onLoadFinished catches it, wipes
 * the dashboard table and opens the stream activity instead of building the drawer.
 */
package com.jalsalio.activity.datahelpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.pojos.DrawerEntityContainer;
import com.jalsalio.pojos.DrawerEntityContainer.EntityType;
import com.jalsalio.rest.Podio;
import com.jalsalio.view.command.Command;
import com.jalsalio.view.command.DrawerCommand.CommandKey;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandAddAppsAndWorkspaces;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandDeleteShortcut;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandLogOut;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenAppItemAdd;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenAppShortcut;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenConversationInbox;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenGlobalActivityStream;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenGlobalCalendar;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenGlobalContacts;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenGlobalSearch;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenGlobalTasks;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenNotificationInbox;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenSettings;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenStatusAdd;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenTaskAdd;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenWorkspaceShortcut;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandOpenWorkspaces;
import com.jalsalio.view.command.DrawerCommand.DrawerCommandSendFeedback;
import com.jalsalio.widget.interfaces.DrawerBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the data for all drawer entities and parses it to the builder for
 * creating the layout of the drawer
 */
public class DrawerDataLoader implements LoaderCallbacks<Cursor> {

    /**
     * Supplies the strings, the content resolver and the context that every drawer command is
     * built with.
     */
    private PodioActivity podioActivity;
    private DrawerBuilder drawerBuilder;
    /**
     * Matched against the user_id column, so only this user's dashboard rows are loaded.
     */
    private String loggedinUserId;

    public DrawerDataLoader(PodioActivity podioActivity, DrawerBuilder drawerBuilder, String loggedinUserId) {
        this.podioActivity = podioActivity;
        this.drawerBuilder = drawerBuilder;
        this.loggedinUserId = loggedinUserId;
    }

    /**
     * Builds the favorites section from the cursor. With two rows the result is [favorites header,
     * row 1, row 2]; with no rows it is [favorites header, empty placeholder]. A null cursor
     * throws at moveToFirst, which onLoadFinished catches.
     */
    private ArrayList<DrawerEntityContainer> constructDynamicDrawerEntities(Cursor cursor) {
        ArrayList<DrawerEntityContainer> parsedDrawerEntities = new ArrayList<DrawerEntityContainer>();
        DrawerEntityContainer dynamicEntity;
        if (cursor.moveToFirst()) {
            do {
                dynamicEntity = createDynamicDrawerEntityContainer(cursor);
                // createDynamicDrawerEntityContainer returns null only for a null cursor, so for a
                // real row every entry is added or an exception ends the loop.
                if (dynamicEntity != null) {
                    parsedDrawerEntities.add(dynamicEntity);
                }
            } while (cursor.moveToNext());
        }
        if (parsedDrawerEntities.isEmpty()) {
            parsedDrawerEntities.add(createEmptyGroupEntity());
        }
        // The header is inserted at index 0 after the loop, so it sits above both the placeholder
        // and the shortcut entries.
        parsedDrawerEntities.add(0, createFavouriteGroupEntity());
        return parsedDrawerEntities;
    }

    /**
     * Returns six entries in display order: search, activity stream, tasks, calendar, contacts and
     * workspaces. Only activity stream and tasks also carry a secondary add command with the add
     * icon.
     */
    private ArrayList<DrawerEntityContainer> constructFirstStaticDrawerEntities() {
        ArrayList<DrawerEntityContainer> entities = new ArrayList<DrawerEntityContainer>();

        DrawerEntityContainer searchEntity = new DrawerEntityContainer();
        searchEntity.setTitle(podioActivity.getString(R.string.description_search));
        searchEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenGlobalSearch(podioActivity),
                R.drawable.drawer_ic_search);
        entities.add(searchEntity);

        DrawerEntityContainer activityStreamEntity = new DrawerEntityContainer();
        activityStreamEntity.setTitle(podioActivity.getString(R.string.dashboard_btn_activity_stream));
        activityStreamEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenGlobalActivityStream(
                podioActivity), R.drawable.drawer_ic_activity);
        activityStreamEntity.setCommand(CommandKey.SECONDARY_COMMAND, new DrawerCommandOpenStatusAdd(podioActivity),
                R.drawable.add_file_right_pressed);
        entities.add(activityStreamEntity);

        DrawerEntityContainer tasksEntity = new DrawerEntityContainer();
        tasksEntity.setTitle(podioActivity.getString(R.string.dashboard_btn_tasks));
        tasksEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenGlobalTasks(podioActivity),
                R.drawable.drawer_ic_tasks);
        tasksEntity.setCommand(CommandKey.SECONDARY_COMMAND, new DrawerCommandOpenTaskAdd(podioActivity),
                R.drawable.add_file_right_pressed);
        entities.add(tasksEntity);

        DrawerEntityContainer calendarEntity = new DrawerEntityContainer();
        calendarEntity.setTitle(podioActivity.getString(R.string.calendar));
        calendarEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenGlobalCalendar(podioActivity),
                R.drawable.drawer_ic_calendar);
        entities.add(calendarEntity);

        DrawerEntityContainer contactsEntity = new DrawerEntityContainer();
        contactsEntity.setTitle(podioActivity.getString(R.string.dashboard_btn_contacts));
        contactsEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenGlobalContacts(podioActivity),
                R.drawable.drawer_ic_contacts);
        entities.add(contactsEntity);

        DrawerEntityContainer workspacesEntity = new DrawerEntityContainer();
        workspacesEntity.setTitle(podioActivity.getString(R.string.dashboard_btn_org_spaces));
        workspacesEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenWorkspaces(podioActivity),
                R.drawable.drawer_ic_workspaces);
        entities.add(workspacesEntity);
        return entities;
    }

    /**
     * Returns four entries: an "other" group header with no command, followed by settings, send
     * feedback and log out, each with only a primary command.
     */
    private ArrayList<DrawerEntityContainer> constructLastStaticDrawerEntities() {
        ArrayList<DrawerEntityContainer> entities = new ArrayList<DrawerEntityContainer>();

        DrawerEntityContainer groupEntityOther = new DrawerEntityContainer();
        groupEntityOther.setTitle(podioActivity.getString(R.string.other));
        groupEntityOther.setEntityType(EntityType.GROUP_ENTITY);
        entities.add(groupEntityOther);

        DrawerEntityContainer settingsEntity = new DrawerEntityContainer();
        settingsEntity.setTitle(podioActivity.getString(R.string.actionbar_settings_global));
        settingsEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenSettings(podioActivity),
                R.drawable.drawer_ic_settings);
        entities.add(settingsEntity);

        DrawerEntityContainer sendFeedbackEntity = new DrawerEntityContainer();
        sendFeedbackEntity.setTitle(podioActivity.getString(R.string.actionbar_feedback));
        sendFeedbackEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandSendFeedback(podioActivity),
                R.drawable.drawer_ic_megaphone);
        entities.add(sendFeedbackEntity);

        DrawerEntityContainer logOutEntity = new DrawerEntityContainer();
        logOutEntity.setTitle(podioActivity.getString(R.string.actionbar_logout));
        logOutEntity.setCommand(CommandKey.PRIMARY_COMMAND, new DrawerCommandLogOut(podioActivity),
                R.drawable.drawer_ic_logout);
        entities.add(logOutEntity);

        return entities;
    }

    /**
     * Maps one dashboard row to its commands by type. Type 7 gets an app shortcut as primary and
     * an add-item command as secondary; type 8 gets a workspace shortcut as primary only. Both
     * types get a tertiary command that deletes the shortcut by the row's _id.
     */
    private Map<CommandKey, Command> createDynamicCommands(int dashboardType, Cursor cursor) {
        Map<CommandKey, Command> dynamicCommands = new HashMap<CommandKey, Command>();
        switch (dashboardType) {
        case 7: // app shortcut
            // Throws a NullPointerException for a null cursor, which is the exception type
            // onLoadFinished falls back on.
            isCursorValid(cursor);
            int appId = cursor.getInt(cursor.getColumnIndex("app_id"));
            int iconId = cursor.getInt(cursor.getColumnIndex("icon_id"));
            String appName = cursor.getString(cursor.getColumnIndex("title"));
            dynamicCommands.put(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenAppShortcut(podioActivity, appId,
                    iconId, appName));
            dynamicCommands.put(CommandKey.SECONDARY_COMMAND, new DrawerCommandOpenAppItemAdd(podioActivity, appId));
            break;
        case 8: // workspace shortcut
            isCursorValid(cursor);
            String title = cursor.getString(cursor.getColumnIndex("title"));
            int spaceId = cursor.getInt(cursor.getColumnIndex("space_id"));
            // Only a stored value of exactly 1 counts as a regular space; 0 or any other number
            // gives false.
            boolean isRegularSpace = cursor.getInt(cursor.getColumnIndex("is_regular_space")) == 1 ? true
                    : false;
            dynamicCommands.put(CommandKey.PRIMARY_COMMAND, new DrawerCommandOpenWorkspaceShortcut(podioActivity,
                    spaceId, title, isRegularSpace));
            break;
        default:
            // Any other type value, such as 3, ends the whole drawer build through this
            // NullPointerException and leads to the dashboard table being cleared.
            throw new NullPointerException("Given type for creating a drawer command is not supported");
        }
        // Runs for both supported types, so every dynamic entry can be removed from the drawer
        // through its tertiary command; the loader itself is passed to the delete command.
        int indexId = cursor.getInt(cursor.getColumnIndex("_id"));
        dynamicCommands.put(CommandKey.TERTIARY_COMMAND, new DrawerCommandDeleteShortcut(podioActivity, this, indexId));
        return dynamicCommands;
    }

    /**
     * Reads type, title and icon_id from the row the cursor currently points at. The cursor must
     * already be positioned by the caller, and the cursor is not moved here.
     */
    private DrawerEntityContainer createDynamicDrawerEntityContainer(Cursor cursor) {
        DrawerEntityContainer drawerEntity;
        if (cursor == null) {
            return null;
        } else {
            drawerEntity = new DrawerEntityContainer();
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String iconIdName = cursor.getString(cursor.getColumnIndex("icon_id"));

            drawerEntity.setTitle(title);
            drawerEntity.setCommands(createDynamicCommands(type, cursor));
            // The primary icon is derived from the row's icon name and type by
            // DrawerEntityContainer.getIconId, which also receives the cursor.
            drawerEntity.setIcon(CommandKey.PRIMARY_COMMAND,
                    DrawerEntityContainer.getIconId(iconIdName, type, cursor));
            // Only type 7 rows have a secondary command, so only app shortcuts get the add icon.
            if (drawerEntity.getDrawerCommands().containsKey(CommandKey.SECONDARY_COMMAND)) {
                drawerEntity.setIcon(CommandKey.SECONDARY_COMMAND, R.drawable.add_file_right_pressed);
            }
        }
        return drawerEntity;
    }

    /**
     * Placeholder shown when the user has no dashboard rows; it carries an arrow icon in the
     * secondary slot but no command.
     */
    private DrawerEntityContainer createEmptyGroupEntity() {
        DrawerEntityContainer emptyEntity = new DrawerEntityContainer();
        emptyEntity.setTitle(podioActivity.getString(R.string.no_favorites_yet));
        emptyEntity.setIcon(CommandKey.SECONDARY_COMMAND, R.drawable.drawer_ic_favorites_arrow);
        emptyEntity.setEntityType(EntityType.EMPTY_GROUP_ENTITY);
        return emptyEntity;
    }

    /**
     * Creates a group drawer entity with the string favourite, which contains a
     * secondary command.
     * 
     * @return The entity with command set.
     */
    private DrawerEntityContainer createFavouriteGroupEntity() {

        DrawerEntityContainer groupEntity = new DrawerEntityContainer();
        groupEntity.setTitle(podioActivity.getString(R.string.favorites));
        groupEntity.setCommand(CommandKey.SECONDARY_COMMAND, new DrawerCommandAddAppsAndWorkspaces(podioActivity),
                R.drawable.drawer_ic_wrench);

        groupEntity.setEntityType(EntityType.GROUP_ENTITY);

        return groupEntity;
    }

    /**
     * Resets the dashboard cleanup flag, deletes all dashboard table entries
     * and then opens the stream.
     */
    private void deleteDashboardTableEntries() {
        // The preference file is named after the package and opened in private mode.
        SharedPreferences privatePref = podioActivity.getSharedPreferences(podioActivity.getPackageName(),
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is cleared before the table delete starts.
        privatePref.edit().putBoolean("cleaned_old_dash", false).commit();
        new AsyncTask<ContentResolver, Void, Void>() {
            @Override
            protected Void doInBackground(ContentResolver... cr) {
                // A null selection deletes every dashboard row, not just those of the logged-in
                // user.
                cr[0].delete(Podio.CONTENT_URI_DASHBOARD, null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Opening the stream waits in onPostExecute until the delete has finished, and
                // then runs on the main thread.
                podioActivity.startActivity(ActivityIntentBuilder.buildStreamIntent(podioActivity));
            }
        }.execute(podioActivity.getContentResolver());
    }

    /**
     * In case that the needed cursor is not valid, we can't build a proper
     * command, so throw an error
     */
    private void isCursorValid(Cursor cursor) {
        // Guards the shortcut branches of createDynamicCommands; a null cursor is reported as a
        // NullPointerException so the same catch in onLoadFinished handles it.
        if (cursor == null) {
            throw new NullPointerException(
                    "The given cursor was invalid, but was needed for the specfic command to be created");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are not used; every load queries all columns of the dashboard
        // table for the logged-in user, in the provider's default order.
        String where = "user_id=?";
        String[] whereParams = new String[] { loggedinUserId };
        return new CursorLoader(podioActivity, Podio.CONTENT_URI_DASHBOARD, null, where, whereParams, null);
    }

    /**
     * Nothing to release here because no cursor reference is kept outside onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The order of the three addAll steps fixes the drawer layout: fixed top entries,
        // favorites section, then the closing entries. Any NullPointerException from building the
        // entries or from drawerBuilder.build skips the drawer and clears the dashboard data
        // instead.
        try {
            ArrayList<DrawerEntityContainer> finalList = constructFirstStaticDrawerEntities();
            finalList.addAll(constructDynamicDrawerEntities(cursor));
            finalList.addAll(constructLastStaticDrawerEntities());
            drawerBuilder
                    .build(podioActivity, finalList, new DrawerCommandOpenConversationInbox(podioActivity),
                            new DrawerCommandOpenNotificationInbox(podioActivity));
        } catch (NullPointerException e) { // the dashboard data could not be
                                           // used, so clear it
            deleteDashboardTableEntries();
        }
    }

}
