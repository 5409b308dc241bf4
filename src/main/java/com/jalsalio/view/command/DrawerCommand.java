/*
 * Builds the click actions for the side navigation drawer. Each nested subclass chooses a
 * destination intent in its constructor and passes it to the base class. The base class's execute
 * runs an optional tracking hook, closes the drawer and then starts that intent. Subclasses that
 * record the click override onPreExecute with one tracking call, and the rest keep the empty hook.
 * The log-out and delete-shortcut commands implement Command directly, so they neither close the
 * drawer nor start an intent; the delete command shows a one-item dialog instead.
 */
package com.jalsalio.view.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.datahelpers.DrawerDataLoader;
import com.jalsalio.tracking.TrackingNavigationHelper;
import com.jalsalio.utils.AppUtils;

/**
 * Implementation of the Command pattern for commands that target the side navigation drawer. 
 * 
 * Extend this class to adapt it to your use case.
 * 
 * Note: we may want to separate the command definition and the command invoker and receiver.
 * 
 * 
 */
public abstract class DrawerCommand implements Command {
    

    /**
     * Keys for the commands.
     *
     */
    public static enum CommandKey{
        PRIMARY_COMMAND, SECONDARY_COMMAND, TERTIARY_COMMAND
    }
    
    
    
    /**
     * Built once, when the command is constructed, and started again unchanged on every execute
     * call.
     */
    private Intent intent;
    /**
     * The activity's layout must contain a DrawerLayout with id drawer_layout, because execute
     * looks it up and calls closeDrawer on it without a null check.
     */
    private PodioActivity activity;
    
    public DrawerCommand(PodioActivity activity, Intent intent){
        this.activity = activity;
        this.intent = intent;
    }
    
    
    @Override
    public void execute() {
        // Runs the tracking hook first, so the click is recorded before the drawer closes and
        // navigation starts.
        onPreExecute();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Closes the drawer on the START edge, which matches the drawer placement this class
        // expects.
        drawerLayout.closeDrawer(Gravity.START);
        activity.startActivity(intent);                
    }

    /*
    * Hook for tracking interaction
    *
    */
   protected void onPreExecute(){
       
   }
   
   
   
   
    
    /**
     * Keeps the empty hook, so opening the feedback chooser is not tracked.
     */
    public static class DrawerCommandSendFeedback extends DrawerCommand{
        public DrawerCommandSendFeedback(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildSendFeedbackChooserIntent());            
        }
    }
    
    /**
     * The space intent is built from the name, icon id and org flag given when the drawer entry is
     * created.
     */
    public static class DrawerCommandOpenWorkspaceShortcut extends DrawerCommand{
        public DrawerCommandOpenWorkspaceShortcut(PodioActivity activity, int iconId, String spaceName, boolean iconTypeIsOrg){
            super(activity, ActivityIntentBuilder.buildSpaceIntent(spaceName, iconId, iconTypeIsOrg));
        }
        
        /**
         * Records a shortcut-workspace click, which is kept separate from the general workspaces
         * entry below.
         */
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerShortcutWorkspaceClick();
        }
    }
    
    public static class DrawerCommandOpenWorkspaces extends DrawerCommand{
        public DrawerCommandOpenWorkspaces(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildWorkspacesIntent());            
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerWorkspacesClick();
        }
    }
    
    /**
     * Opens task creation without a tracking call, like the other add-item commands in this class.
     */
    public static class DrawerCommandOpenTaskAdd extends DrawerCommand{
        public DrawerCommandOpenTaskAdd(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildTaskAddGlobalIntent());
        }
    }
    
    public static class DrawerCommandOpenStatusAdd extends DrawerCommand{
        public DrawerCommandOpenStatusAdd(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildStatusAddGlobalIntent(activity));
        }
    }
    
    public static class DrawerCommandOpenSettings extends DrawerCommand{
        public DrawerCommandOpenSettings(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildSettingsIntent(activity));            
        }
    }    
    
    public static class DrawerCommandOpenNotificationInbox extends DrawerCommand{
        public DrawerCommandOpenNotificationInbox(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildNotificationInboxIntent());            
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerNotificationsClick();
        }
    }
    
    public static class DrawerCommandOpenGlobalTasks extends DrawerCommand{
        public DrawerCommandOpenGlobalTasks(PodioActivity activity){
            // Adds the extra finish_as_back_behaviour set to false on top of the built tasks
            // intent. None of the other commands here set that extra.
            super(activity, ActivityIntentBuilder.buildTasksGlobalIntent().putExtra("finish_as_back_behaviour", false));            
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerTasksClick();
        }
    }
    
    public static class DrawerCommandOpenGlobalSearch extends DrawerCommand{
        public DrawerCommandOpenGlobalSearch(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildSearchIntent(activity));            
        }
    }
    
    public static class DrawerCommandOpenGlobalContacts extends DrawerCommand{
        public DrawerCommandOpenGlobalContacts(PodioActivity activity){
            // Passes true to the contacts intent builder; what that flag selects is decided inside
            // the builder.
            super(activity, ActivityIntentBuilder.buildContactsIntent(true));            
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerContactsClick();
        }
        
    }
    
    public static class DrawerCommandOpenGlobalCalendar extends DrawerCommand{
        public DrawerCommandOpenGlobalCalendar(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildCalendarGlobalIntent(activity));
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerCalendarClick();
        }
    }
    
    public static class DrawerCommandOpenGlobalActivityStream extends DrawerCommand{
        public DrawerCommandOpenGlobalActivityStream(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildStreamIntent(activity));
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerActivityStreamClick();
        }
    }
    
    public static class DrawerCommandOpenConversationInbox extends DrawerCommand{
        public DrawerCommandOpenConversationInbox(PodioActivity activity){
            super(activity, ActivityIntentBuilder.buildConversationInboxIntent());            
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerConversationsClick();
        }
    }
    
    /**
     * The filtered-items intent is built from the app id, icon id and app name captured at
     * construction.
     */
    public static class DrawerCommandOpenAppShortcut extends DrawerCommand{
        public DrawerCommandOpenAppShortcut(PodioActivity activity, int appId, int iconId, String appName){
            super(activity, ActivityIntentBuilder.buildFilteredItemsIntent(appId, iconId, appName));            
        }
        
        protected void onPreExecute() {
            TrackingNavigationHelper.trackDrawerShortcutAppClick();
        }
    }
    
    public static class DrawerCommandOpenAppItemAdd extends DrawerCommand{
        public DrawerCommandOpenAppItemAdd(PodioActivity activity, int appId){
            super(activity, ActivityIntentBuilder.buildAppItemAddIntent(activity, appId));            
        }
    }
    
    /**
     * Does not extend DrawerCommand, so it skips the drawer close and the tracking hook and only
     * hands off to AppUtils.logOut.
     */
    public static class DrawerCommandLogOut implements Command{
        
        private Context context;
        
        public DrawerCommandLogOut(Context context){
            this.context = context;
        }
        
        @Override
        public void execute() {
            // The true argument is passed straight through to AppUtils.logOut.
            AppUtils.logOut(context, true);            
        }
    }
    
    /**
     * Also implements Command directly, so the drawer stays open while the confirmation dialog is
     * shown.
     */
    public static class DrawerCommandDeleteShortcut implements Command{
        
        /**
         * Holds the constructor's iconId argument; it is the value later passed to DeleteDashIcon.
         */
        private int indexId;
        private PodioActivity podioActivity;
        private DrawerDataLoader drawerDataLoader;
        
        public DrawerCommandDeleteShortcut(PodioActivity podioActivity, DrawerDataLoader drawerDataLoader, int iconId){
            this.indexId = iconId;
            this.podioActivity = podioActivity;
            this.drawerDataLoader = drawerDataLoader;
       }

        @Override
        public void execute() {
            // Wraps the activity in the Dialog style, so the AlertDialog built from this context
            // uses that theme.
            Context ctx = new ContextThemeWrapper(podioActivity, R.style.Dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            // The dialog lists only one item, so which is always 0, and the listener runs the
            // delete without checking it.
            builder.setItems(new String[] {podioActivity.getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only when the user taps the Delete item; dismissing the
                        // dialog leaves the shortcut in place.
                        new PodioActivity.DeleteDashIcon(podioActivity, drawerDataLoader).execute(indexId);
                    }
            });
            AlertDialog alert = builder.create();
            alert.show();            
        }
    }
    
    public static class DrawerCommandAddAppsAndWorkspaces extends DrawerCommand{
        public DrawerCommandAddAppsAndWorkspaces(PodioActivity activity){
            // Unlike most commands here, this one builds its intent without the activity and does
            // not override the tracking hook.
            super(activity, ActivityIntentBuilder.buildOrgSpacesAddToDashIntent());
        }
    }

    
}
