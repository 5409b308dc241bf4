/*
 * Renders task rows with a completion checkbox, a comment badge and section headers, and wraps
 * that adapter in an EndlessAdapter that pages more tasks in from the server. bindView compares
 * each row with the row before it, through getGroupHeader or getResponsibleHeader, to decide
 * whether to show a header. Checkbox clicks go through onClick to a CheckListener. Endless sends a
 * request from a background thread, waits on a semaphore until the result receiver releases it,
 * requeries the local provider with a larger limit, and swaps that cursor in on the UI thread.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.cursoradapter.widget.CursorAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.activity.fragments.TaskListFragment;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.TaskHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;

import app.provider.PodioContract;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class TaskCursorAdapter extends CursorAdapter implements View.OnClickListener
{
    private int layoutResId;
    private LayoutInflater inflater;
    private CheckListener checkListener;
    /**
     * Supplies the signed-in user's id, which bindView compares with each row's responsible user.
     */
    AccountSession session;

    // Group heading separator labels
    private final static HashMap<String, String> SEPARATOR_LABELS;
    /**
     * Labels are resolved once, when the class loads, from the application context; getGroupHeader
     * looks them up by a row's group_value.
     */
    static
    {
        SEPARATOR_LABELS = new HashMap<>();
        SEPARATOR_LABELS.put("overdue", PodioApplication.getAppContext().getString(R.string.task_page_seperator_overdue));
        SEPARATOR_LABELS.put("today", PodioApplication.getAppContext().getString(R.string.task_page_seperator_today));
        SEPARATOR_LABELS.put("tomorrow", PodioApplication.getAppContext().getString(R.string.task_page_seperator_tomo));
        SEPARATOR_LABELS.put("upcoming", PodioApplication.getAppContext().getString(R.string.task_page_seperator_upcoming));
        SEPARATOR_LABELS.put("later", PodioApplication.getAppContext().getString(R.string.task_page_seperator_later));
    }

    public TaskCursorAdapter(Context context, Cursor c)
    {
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.list_item_task;
        this.session = AccountSession.getInstance();
    }

    /**
     * Binds the data from the provided cursor to the view and it's tag
     *
     * @see androidx.cursoradapter.widget.CursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The holder was attached as the tag in newView, so every row passed in here carries one.
        TaskViewHolder holder = (TaskViewHolder) view.getTag();

        // Set the checkbox state
        holder.checkBox.setChecked(false);
        // Store the position on the checkbox for future reference.
        holder.checkBox.setTag(cursor.getPosition());

        // Set the views and tags
        holder.assignedToView.setText(cursor.getString(cursor.getColumnIndex("responsible_name")));
        holder.headingView.setText(cursor.getString(cursor.getColumnIndex("text")));

        // If the task is reference to other stuff set stuff
        if (cursor.getInt(cursor.getColumnIndex("has_ref")) == 1)
            holder.spaceView.setText(cursor.getString(cursor.getColumnIndex("ref_title")));
        else
            holder.spaceView.setText("");

        // Set the task state and pre-check if completed
        final boolean isCompleted = cursor.getInt(cursor.getColumnIndex("completed")) == 1;
        // The checkbox was cleared above, so a recycled row never keeps a stale check; only
        // completed tasks end up checked.
        if (isCompleted)
            holder.checkBox.setChecked(true);

        // Set the comment count
        final int commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        // A positive count swaps the forward arrow for the comment badge, so 3 comments shows "3"
        // and hides the arrow; a count of zero shows the arrow and hides the badge.
        if (commentCount > 0)
        {
            holder.forwardIcon.setVisibility(View.GONE);
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.commentCountView.setText(Integer.toString(commentCount));
        }
        else
        {
            holder.forwardIcon.setVisibility(View.VISIBLE);
            holder.commentContainer.setVisibility(View.GONE);
        }

        // Display the group heading

        // Check if we are viewing a group heading for yourself or for someone
        // responsible for another task

        if (!isCompleted && cursor.getInt(cursor.getColumnIndex("responsible_user_id")) == Integer.parseInt(session.getUserId()))
        {
            // Reached only for open tasks whose responsible user is the signed-in user; these get
            // a due-group header.
            String header = getGroupHeader(cursor.getPosition());
            if (!AppUtils.isBlankValue(header))
            {
                holder.headerView.setVisibility(View.VISIBLE);

                // Normalises case so that a label of "TODAY" or "today" is shown as "Today".
                if (header.length() > 0)
                {
                    String firstLetter = header.substring(0, 1).toUpperCase(Locale.ENGLISH);
                    String otherLetters = header.substring(1).toLowerCase(Locale.ENGLISH);
                    header = firstLetter + otherLetters;
                }
                else
                    holder.headerView.setVisibility(View.GONE);

                holder.headerView.setText(header);
            }
            else
                holder.headerView.setVisibility(View.GONE);
        }
        else if (cursor.getInt(cursor.getColumnIndex("responsible_user_id")) != Integer.parseInt(session.getUserId()))
        {
            // Tasks owned by someone else are grouped under the responsible person's name;
            // completed tasks of the signed-in user fall through to the last branch and show no
            // header.
            String header = getResponsibleHeader(cursor.getPosition());
            if (header.length() > 0)
            {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(header);
            }
            else
                holder.headerView.setVisibility(View.GONE);
        }
        else
            holder.headerView.setVisibility(View.GONE);
    }

    /**
     * Returns the current position of the active cursor
     *
     * @return the cursor position
     */
    public int getCurrentPosition()
    {
        // This is wherever the shared cursor was last moved, and getItem and bindView both move
        // it, so it need not match a visible row.
        return getCursor().getPosition();
    }

    /**
     * Returns true if the task placed before the given position has been completed
     *
     * @return completed
     */
    public boolean isCompleted(int position)
    {
        // Reads the row at position - 1, so passing 5 reports whether row 4 is completed; getItem
        // also moves the shared cursor to that row.
        Cursor tasksCursor = (Cursor) getItem(position - 1);
        return tasksCursor.getInt(tasksCursor.getColumnIndex("completed")) == 1 ? true : false;
    }

    /**
     * Gets the group value of the task in the referenced cursor position and
     * compares it to the group value of the task placed on position -1
     *
     * Puts a heading on the row if the former is different to the latter
     *
     * @param position
     * @return the separator label, or an empty string if no heading is needed
     */
    public String getGroupHeader(int position)
    {
        // getItem moves the adapter's single cursor, and the previous-row lookup below leaves it
        // at position - 1, so bindView reads all the columns it needs before asking for a header.
        Cursor tasksCursor = (Cursor) getItem(position);

        String currentVal = null;
        // A blank group value is replaced by "-1" before it is compared with the previous row.
        if (AppUtils.isBlankValue(tasksCursor.getString(tasksCursor.getColumnIndex("group_value"))))
            currentVal = String.valueOf(-1);
        else
            currentVal = tasksCursor.getString(tasksCursor.getColumnIndex("group_value"));

        // At position 0 compareVal stays empty, so the first row always differs and its label is
        // looked up; a group_value of "today" yields the today label.
        String compareVal = "";
        if (position > 0)
        {
            Cursor compareCursor = (Cursor) getItem(position - 1);
            compareVal = compareCursor.getString(compareCursor.getColumnIndex("group_value"));
        }
        // Equal consecutive values mean the same group, so only the first row of each run returns
        // a label and the rows after it return an empty string.
        if (!currentVal.equals(compareVal))
            return SEPARATOR_LABELS.get(currentVal);

        return "";
    }

    /**
     * Returns the name of the person responsible and compares it to the name of
     * the person responsible for the last task
     *
     * @param position
     * @return the responsible name, or an empty string if it matches the previous task
     */
    public String getResponsibleHeader(int position)
    {
        // Follows the same pattern as getGroupHeader but on responsible_name: a null name returns
        // empty, and a non-empty name at position 0 is always returned because compareName starts
        // empty.
        Cursor tasksCursor = (Cursor) getItem(position);

        String currentName = tasksCursor.getString(tasksCursor.getColumnIndex("responsible_name"));

        String compareName = "";

        if (position > 0)
        {
            Cursor compareCursor = (Cursor) getItem(position - 1);
            compareName = compareCursor.getString(compareCursor.getColumnIndex("responsible_name"));
        }

        if (currentName != null && !currentName.equals(compareName))
            return currentName;

        return "";
    }

    public void setCheckListener(CheckListener listner)
    {
        this.checkListener = listner;
    }

    @Override
    public boolean hasStableIds()
    {
        // CursorAdapter takes ids from the cursor's _id column, so ids follow the tasks rather
        // than their positions.
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Rows at or past the cursor count are disabled, so only rows backed by task data can be
        // selected.
        return position < getCursor().getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        TaskViewHolder holder = new TaskViewHolder();

        // Inflating with no parent means the root layout parameters in the row layout are not
        // applied.
        View view = inflater.inflate(layoutResId, null);
        holder.headingView = view.findViewById(R.id.tasks_list_item_heading);
        holder.assignedToView = view.findViewById(R.id.tasks_list_item_assigned_to);
        holder.spaceView = view.findViewById(R.id.tasks_list_item_space);
        holder.checkBox = view.findViewById(R.id.tasks_list_item_checkbox);
        holder.forwardIcon = view.findViewById(R.id.li_stream_item_forward);
        holder.commentCountView = view.findViewById(R.id.comment_no_txt);
        holder.commentContainer = view.findViewById(R.id.comment_no_div);
        holder.headerView = view.findViewById(R.id.tasks_list_item_header);

        // Set the on click listener for the checkbox
        holder.checkBox.setOnClickListener(this);

        // Set the view tag holder
        view.setTag(holder);
        // Every task row gets the same accessibility description.
        view.setContentDescription("task row");

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // The position comes from the tag set in bindView, so it names the row this checkbox was
        // last bound to; getItemId moves the cursor there and returns its _id, narrowed to int.
        CheckBox checkbox = (CheckBox) v;

        // Get the stored position of the clicked checkbox from it's tag
        int position = (Integer) v.getTag();

        // Lookup the cursor id
        int id = (int) getItemId(position);

        // Notify the listener of an onClick
        if (checkListener != null)
            checkListener.onCheckBoxClicked(checkbox, position, id);
    }

    /**
     * ViewHolder for an Task
     */
    private class TaskViewHolder
    {
        public TextView headingView;
        public TextView assignedToView;
        public TextView spaceView;
        public CheckBox checkBox;
        public ImageView forwardIcon;
        public TextView commentCountView;
        public LinearLayout commentContainer;
        public TextView headerView;
    }

    /**
     * Callback interface used by the adapter when the user click the checkbox
     */
    public interface CheckListener
    {
        /**
         * Invoked when the user clicks on the checkbox on a task item
         *
         * @param checkbox The checkbox the user clicked.
         * @param position The clicked checkboxes position in the list.
         * @param id       The clicked checkboxes id.
         */
        void onCheckBoxClicked(CheckBox checkbox, int position, int id);
    }

    /**
     * EndlessAdapter calls cacheInBackground off the UI thread while a pending view is shown, then
     * calls appendCachedData on the UI thread to apply the result.
     */
    public static class Endless extends EndlessAdapter{
    
        private final Context context;
        private final int listType;
        private Cursor cursor;
        private final int spaceMode;
        private final int spaceId;
    
        private final ApiIntents apiService;
    
        /**
         * Set after a request is sent and cleared once the new cursor is applied or the request
         * fails; it is volatile because the background loader and the UI thread both touch it.
         */
        private volatile boolean pending;
        private boolean hasMore;
        private TaskHandler requestHandler;
        private final ReceiverWithHandler resultReceiver;
    
        /**
         * Starts with no permits; the receiver releases one when a request succeeds or fails.
         */
        private Semaphore loadSemaphore = new Semaphore(0);
    
        private TaskListFragment.ViewState paging;
    
        public Endless(TaskListFragment.ViewState paging, Context context, Cursor cursor) {
            super(new TaskCursorAdapter(context, cursor));
        
            this.paging = paging;
            this.cursor = cursor;
            this.context = context;
            // The tab index picks the query: 4 for completed tasks, 5 for delegated tasks,
            // anything else for open tasks. A content type of 0 requests user-wide tasks and any
            // other value requests the space's tasks, but the local query adds the space filter
            // only when the value is 1.
            this.listType = paging.getTabIndex();
            this.hasMore = true;

            this.spaceMode = paging.getContentType();
            this.spaceId = paging.getSpaceId();
            this.apiService = PodioApplication.getService();
            requestHandler = new TaskHandler(spaceMode);
        
            // The callbacks run through a Handler bound to the looper of the constructing thread,
            // which releases the semaphore while cacheInBackground waits on another thread.
            resultReceiver = new ReceiverWithHandler(new Handler(), requestHandler, context) {
            
                @Override
                public void onSuccess(JsonNode node) {
                    // A page of 20 or more nodes means more may follow: 20 nodes keep hasMore
                    // true, while 12 set it false.
                    if((node.size() - 20)>=0){
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                    loadSemaphore.release();
                }

            
                @Override
                public void onResult(int error, String message) {
                
                }
            
                @Override
                public boolean handleError(boolean willRetry, JsonNode errorBody) {
                    // Releasing here also unblocks the waiting loader when a request fails, and
                    // clearing pending lets the next cacheInBackground call send a fresh request.
                    loadSemaphore.release();
                    pending = false;
                    return false;
                }
            };
        }
    
        private Intent buildRequestIntent() {
            int offset;
            // The offset is the number of rows already shown, so with 40 rows loaded the request
            // starts at 40; the same count is passed to the handler.
            offset = getWrappedAdapter().getCount();
            requestHandler.setKeepExisting(offset);
        
            switch (listType) {
            case 4:// completed tasks
                if (spaceMode == 0) {
                    return apiService.getCompletedTasksForUser(offset,resultReceiver);
                } else {
                    return apiService.getCompletedTasks(spaceId, offset,resultReceiver);
                }
            
            case 5:// delegated tasks
                if (spaceMode == 0) {
                    return apiService.getTasksCreatedByUser(offset, resultReceiver);
                } else {
                    return apiService.getSpaceTasksCreatedByUser(spaceId, offset, resultReceiver);
                }
            default:
                if (spaceMode == 0) {
                    return apiService.getOpenTasks(offset, resultReceiver);
                } else {
                    return apiService.getSpaceOpenTasks(spaceId, offset, resultReceiver);
                }
            }
        }
    
        /**
         * Paging goes on only while at least 19 rows are shown, fewer than 250 are loaded and the
         * last page was full; 19 rows with hasMore true allow a load, but 250 rows stop it.
         */
        private boolean canLoadMore(){ 
            return getWrappedAdapter().getCount()>=19 && 
                   getWrappedAdapter().getCount()<250 && hasMore;
        }
    
        /**
         * Rebuilds the local query for the same tab and space choice as buildRequestIntent,
         * raising the row limit by one page.
         */
        private Cursor queryCursor() {
            String uid = AccountSession.getInstance().getUserId();
            String spaceFilter = "";
            if (spaceMode == 1) {
                spaceFilter = " AND space_id=?";
            }
        
            String selection = "";
            String[] selectionArgs;
            String orderBy;
            switch (listType) {
            case 4:// completed tasks
                selection = "completed=? AND completed_by_id=?" + spaceFilter;
                selectionArgs = new String[] { "1", uid};
                if (spaceMode == 1) {
                    selectionArgs = new String[] { "1", uid, String.valueOf(spaceId)};
                }
                orderBy = "completed_on DESC";
                break;
            case 5:// delegated tasks
                Log.d("Test", "endless DELAGATE");
                // Delegated means open tasks the user created but assigned to someone else.
                selection = "completed=? AND responsible_user_id<>? AND created_by_id=?" + spaceFilter;
                selectionArgs = new String[] { "0", uid, uid };
                if (spaceMode == 1) {
                    selectionArgs = new String[] { "0", uid, uid, String.valueOf(spaceId) };
                }
                orderBy = "responsible_name ASC, due_on ASC";
                break;
            default:
                // open tasks
                selection = "completed=? AND responsible_user_id=?" + spaceFilter;
                selectionArgs = new String[] { "0", uid };
                if (spaceMode == 1) {
                    selectionArgs = new String[] { "0", uid, String.valueOf(spaceId) };
                }
                orderBy = "due_on ASC";
                break;
            }
        
            // The limit grows by 20 past the current row count, so 40 shown rows ask the provider
            // for 40 + 20 = 60; the new total is also saved in the shared view state.
            paging.setLoadedCount(getWrappedAdapter().getCount()+20);
        
            // query
            return context.getContentResolver().query(PodioContract.TASK_URI.buildUpon()
                                                      .appendQueryParameter("limit", String.valueOf(paging.getLoadedCount()))
                                                      .build(), 
                                                    null, selection, selectionArgs, orderBy);
        }
    
        // runs on UI thread
        @Override
        protected void appendCachedData() {

            // The cursor fetched in the background is swapped in only when a request was made, and
            // clearing pending lets a later scroll request another page.
            if (pending) {
                updateCursor(cursor);
                pending = false;
            }
        }

        // runs on background thread
        // should return true if there are more pages to cache
        @Override
        protected boolean cacheInBackground() {
        
            boolean result = canLoadMore();
        
            if(result){
                try {
                    // The pending check keeps a second request from being sent before the previous
                    // page has been applied.
                    if(!pending){
                        ((MainDrawerActivity) context).handleIntent(buildRequestIntent());
                        
                        pending = true;
                    
                        // Blocks this background thread until the receiver releases a permit or
                        // 120 seconds pass; the result of the wait is ignored and the provider is
                        // queried either way.
                        loadSemaphore.tryAcquire(120, TimeUnit.SECONDS);
                    
                        // query cursor again
                        cursor = queryCursor();
                    
                        // Checked again after the load, so a short page or the 250-row cap ends
                        // paging.
                        result=canLoadMore();
                    }
                }catch (InterruptedException ex) {
                    // An interrupt skips the requery and returns the value computed before the
                    // request.
                    ex.printStackTrace();
                }
            }
        
            return result;
        }

        public void updateCursor(Cursor cursor) {
            // changeCursor closes the old cursor and rebinds the rows to the new one.
            getWrappedAdapter().changeCursor(cursor);
        }
    
        public Cursor getCursor5(){
        
            return getWrappedAdapter().getCursor();
        }
    
        @Override
        protected View getPendingView(ViewGroup parent) {
        
            View loadingView = null;
            // The loading row shows only while more can be loaded; otherwise an empty View fills
            // the pending slot, so nothing visible is added at the end.
            if(canLoadMore()){
                loadingView = LayoutInflater.from(context).inflate(R.layout.list_view_loading_more, null);
            }else{
                loadingView = new View(context);
            }
        
            return loadingView;
        }

        @Override
        public TaskCursorAdapter getWrappedAdapter() {
            // The constructor always wraps a TaskCursorAdapter, so this cast holds.
            return (TaskCursorAdapter) super.getWrappedAdapter();
        }

        public void setCheckListener(CheckListener listener) {
            getWrappedAdapter().setCheckListener(listener);
        }
    }
}
