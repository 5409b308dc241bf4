/*
 * Binds rows of a conversation list from a database cursor and handles each row's swipe-revealed
 * buttons for read state, starring and adding a task. newView inflates a row and stores a
 * ConversationRowHolder as its tag. bindView reads that holder back, fills avatars, names, time,
 * subject and excerpt, and tags the row and its buttons with the conversation id. Button clicks
 * hand the id to an ItemStateHelper that has this adapter as its callback, and onResult re-queries
 * the provider through reloadConversations, which swaps the cursor and resets the swipe state. The
 * adapter is also registered as the swipe handler's toggle listener, whose two methods switch the
 * buttons' listeners off and on.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;

import app.provider.PodioContract;

import com.jalsalio.R;
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.activity.adapters.listeners.SwipeTouchListener;
import com.jalsalio.activity.builders.IntentBuilder;
import com.jalsalio.activity.datahelpers.DataHelper;
import com.jalsalio.activity.datahelpers.ItemStateHelper;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.utils.ImageLoader;

public class ConversationListAdapter extends CursorAdapter implements
        View.OnClickListener, DataHelper.Callback, SwipeTouchListener.ClickToggleListener {


    /**
     * Caches a row's child views so bindView and onClick need no repeated lookups; newView stores
     * it as the row view's plain tag.
     */
    private class ConversationRowHolder {
        public ImageView starredIcon;
        public LinearLayout avatarGroupTwo;
        public ImageView avatarSplit1;
        public ImageView avatarSplit2;
        public LinearLayout avatarGroupThree;
        public ImageView avatarTriple1;
        public ImageView avatarTriple2;
        public ImageView avatarTriple3;
        public ImageView avatar;
        public TextView names;
        public TextView subject;
        public TextView excerpt;
        public TextView lastEventTime;
        public FrameLayout itemLayout;
        public LinearLayout options;
        public ImageView unreadButton;
        public ImageView starredButton;
        public ImageView addTaskButton;

    }

    private static final String TASK_TYPE = "task";
    /**
     * Set once in the constructor; reloadConversations reads 1 as starred only, 2 as unread only,
     * and any other value as all conversations.
     */
    private int filterMode;
    private MainDrawerActivity activity;
    private LayoutInflater inflater;
    AccountSession userSession;
    private ApiIntents service;
    private ImageLoader imageLoader;
    /**
     * Starts at -1 and is compared with the clicked position in openConversationItem, so a click
     * on that position opens nothing.
     */
    private int openPosition;
    private ItemStateHelper conversationActions;
    private SwipeTouchListener swipeHandler;
    /**
     * Start time for the 100 ms gap that openConversationItem requires before it opens a
     * conversation.
     */
    private long lastClickTime = 0;

    public ConversationListAdapter(int mode, MainDrawerActivity activity,
            Cursor c, ListView list) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the base adapter observe the cursor for content
        // changes.
        super(activity, c,
                FLAG_REGISTER_CONTENT_OBSERVER);
        this.filterMode = mode;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.userSession = AccountSession.getInstance();
        service = PodioApplication.getService();
        imageLoader = PodioApplication.getDataStore();
        // The helper gets this adapter as its DataHelper.Callback, so the results it reports come
        // to onResult.
        conversationActions = new ItemStateHelper(this.activity, this);
        // The open width comes from a dimension resource, already converted to pixels by
        // getDimension.
        swipeHandler = new SwipeTouchListener(activity, list,
                activity.getResources().getDimension(R.dimen.message_item_open_visible_width));
        this.openPosition = -1;
    }

    /**
     * Starts the intent from buildAddTaskIntent with the literal "conversation" type, the
     * conversation id and the subject or excerpt taken from the add-task button's tag.
     */
    private void openConversation(int id, String subject) {
        Intent intent = IntentBuilder.buildAddTaskIntent(
                "conversation", id, subject);

        activity.startActivity(intent);
    }

    /**
     * Builds the medium-size image URL for an avatar id and hands it, with the target view, to the
     * shared image loader.
     */
    private void loadAvatar(String id, ImageView avatar) {
        // Load the image
        String url = service.getMediumImageUrl(id);
        imageLoader.loadImage(url, avatar);
    }

    /**
     * Chooses one of three avatar layouts from the comma-separated participant_avatars column and
     * shows only that one, then fills the names line. One id shows the single avatar, two show the
     * split pair, and three or more fill the triple group with the first three; for "a,b,c,d" the
     * length is 4, so the default branch loads a, b and c and d is not shown.
     */
    private void bindAvatars(Cursor cursor, ConversationRowHolder holder) {
        String[] participantAvatars = cursor.getString(
                cursor.getColumnIndex("participant_avatars"))
                .split(",");

        switch (participantAvatars.length) {
        case 1:
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatarGroupTwo.setVisibility(View.INVISIBLE);
            holder.avatarGroupThree.setVisibility(View.INVISIBLE);

            loadAvatar(participantAvatars[0], holder.avatar);
            break;
        case 2:
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.avatarGroupTwo.setVisibility(View.VISIBLE);
            holder.avatarGroupThree.setVisibility(View.INVISIBLE);

            loadAvatar(participantAvatars[0], holder.avatarSplit1);
            loadAvatar(participantAvatars[1], holder.avatarSplit2);

            break;
        default:
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.avatarGroupTwo.setVisibility(View.INVISIBLE);
            holder.avatarGroupThree.setVisibility(View.VISIBLE);

            loadAvatar(participantAvatars[0], holder.avatarTriple1);
            loadAvatar(participantAvatars[1], holder.avatarTriple2);
            loadAvatar(participantAvatars[2], holder.avatarTriple3);
            break;
        }

        // The names arrive one per line; when the last line separator is not at index 0, the text
        // from it onward is cut, then the remaining separators become commas. For the three lines
        // Ann, Bob and Cid, the cut leaves the first two and the label reads Ann, Bob.
        String names = cursor.getString(cursor
                .getColumnIndex("participant_names"));
        int index = 0;

        if ((index = names.lastIndexOf(System.getProperty("line.separator"))) > 0) {
            names = names.substring(0, index);
        }

        holder.names.setText(names.replaceAll(
                System.getProperty("line.separator"), ", "));
    }

    /**
     * Styles the row from the unread and starred columns, where only the value 1 counts as set.
     * Each button's selected state mirrors its column, and onClick later reads that selected state
     * as the current value before toggling it.
     */
    private void bindState(Cursor cursor, ConversationRowHolder holder) {
        Resources res = activity.getResources();
        boolean flag = (cursor.getInt(cursor
                .getColumnIndex("unread")) == 1) ? true
                : false;

        if (flag) {
            holder.itemLayout.setBackgroundResource(R.drawable.list_selector_unread);
            holder.names.setTypeface(null, Typeface.BOLD);
            holder.lastEventTime.setTextColor(res.getColor(R.color.text_default));
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.list_selector_read);
            holder.names.setTypeface(null, Typeface.NORMAL);
            holder.lastEventTime.setTextColor(res.getColor(R.color.text_support));
        }
        holder.unreadButton.setSelected(flag);

        flag = (cursor.getInt(cursor.getColumnIndex("starred")) == 1) ? true
                : false;

        if (flag == true) {
            holder.starredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.starredIcon.setVisibility(View.GONE);
        }

        holder.starredButton.setSelected(flag);
    }

    @Override
    public void onResult(boolean success) {
        // Reloads whether or not the action succeeded, so the list re-reads the provider's state
        // after any toggle.
        reloadConversations();
    }

    @Override
    public void disableItemClicks(View view) {

        // Detaches the listeners and turns off clicking and focus on the three option buttons in
        // the given row, so they take no input until enableItemClicks runs.
        view.findViewById(R.id.unread).setOnClickListener(null);
        view.findViewById(R.id.starred).setOnClickListener(null);
        view.findViewById(R.id.add_task).setOnClickListener(null);
        view.findViewById(R.id.unread).setClickable(false);
        view.findViewById(R.id.starred).setClickable(false);
        view.findViewById(R.id.add_task).setClickable(false);
        view.findViewById(R.id.unread).setFocusable(false);
        view.findViewById(R.id.starred).setFocusable(false);
        view.findViewById(R.id.add_task).setFocusable(false);

    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which rejects positions
        // past the cursor's rows.
        return false;
    }

    @Override
    public void enableItemClicks(View view) {

        // Restores clicking, focus and this adapter as click listener on the three option buttons,
        // undoing every step of disableItemClicks.
        view.findViewById(R.id.unread).setClickable(true);
        view.findViewById(R.id.starred).setClickable(true);
        view.findViewById(R.id.add_task).setClickable(true);
        view.findViewById(R.id.unread).setFocusable(true);
        view.findViewById(R.id.starred).setFocusable(true);
        view.findViewById(R.id.add_task).setFocusable(true);
        view.findViewById(R.id.unread).setOnClickListener(this);
        view.findViewById(R.id.starred).setOnClickListener(this);
        view.findViewById(R.id.add_task).setOnClickListener(this);

    }

   

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The swipe handler is attached and set as touch listener on every bind, since a recycled
        // row reaches bindView without passing through newView again.
        swipeHandler.attachView(view);
        view.setOnTouchListener(swipeHandler);

        ConversationRowHolder holder = (ConversationRowHolder) view
                .getTag();

        // Get id
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // Key -19 carries the conversation id; openConversationItem reads it from the row and
        // onClick reads it from each button.
        view.setTag(-19, id);

        // Bindings
        bindAvatars(cursor, holder);

        // Time
        holder.lastEventTime.setText(DateHelper.formatRelativeDate(cursor
                .getString(cursor
                        .getColumnIndex("last_event_on"))));

        String subject = cursor.getString(cursor
                .getColumnIndex("subject"));

        float density = activity.getResources()
                .getDisplayMetrics().density;

        if (!AppUtils.isBlankValue(subject)) {
            holder.subject.setVisibility(View.VISIBLE);
            holder.subject.setText(subject);
        } else {
            holder.subject.setVisibility(View.GONE);
        }

        String excerpt = cursor
                .getString(cursor
                        .getColumnIndex("excerpt"));

        holder.excerpt.setText(excerpt);

        holder.itemLayout.setVisibility(View.VISIBLE);

        holder.starredButton.setTag(-19, id);
        holder.unreadButton.setTag(-19, id);

        holder.addTaskButton.setTag(-19, id);

        // The add-task button carries under key -20 the subject, or the excerpt when the subject
        // is blank, and onClick passes it to openConversation.
        String subjectAndId = !AppUtils.isBlankValue(subject) ? subject : excerpt;
        holder.addTaskButton.setTag(-20, subjectAndId);

        bindState(cursor, holder);

    }

    /**
     * Opens the conversation for a tapped row, using the id bindView stored under key -19, unless
     * no more than 100 ms have passed since lastClickTime or the row is at openPosition. The
     * intent is started for a result with request code 987.
     */
    public void openConversationItem(AdapterView<?> parent, View view,
            int position, long id) {
        if ((System.currentTimeMillis() - lastClickTime) > 100L
                && openPosition != position) {
            Intent intent = IntentBuilder.buildConversationIntent(
                    (Integer) view.getTag(-19), true);

            activity.startActivityForResult(intent, 987);
        }

    }

    /**
     * Toggles the swipe state of the pressed row and returns true, reporting the long press as
     * handled.
     */
    public boolean onItemLongPress(AdapterView<?> parent, View view,
            int position, long id) {
        swipeHandler.toggleView(view);
        return true;
    }

    /**
     * Re-queries the provider with the filter from filterMode, newest last_event_on first, and a
     * limit 20 rows above the adapter's current count; with 40 rows shown the limit is 60, so each
     * call can grow the list by up to 20.
     */
    public void reloadConversations() {
        String where = null;
        String[] selectionArgs = null;

        switch (filterMode) {
        case 1:
            // Starred only
            where = "starred=?";
            selectionArgs = new String[] { "1" };
            break;

        case 2:
            // Unread only
            where = "unread=?";
            selectionArgs = new String[] { "1" };
            break;
        default:
            where = null;
            selectionArgs = null;
            break;
        }

        int amountOfConversationsInList = getCount();
        int amountOfConversationsToLoad = 20 + amountOfConversationsInList;
        CursorLoader loader = new CursorLoader(
                activity, PodioContract.CONVERSATION_URI.buildUpon()
                        .appendQueryParameter("limit", String
                                .valueOf(amountOfConversationsToLoad)).build(),
                null, where, selectionArgs, "last_event_on DESC");

        // loadInBackground runs the query on the calling thread here, and changeCursor swaps in
        // the result and closes the old cursor.
        changeCursor(loader.loadInBackground());
        // Swipe state belongs to the old rows, so it is reset after the cursor is replaced.
        swipeHandler.resetState();

    }

    @Override
    public long getItemId(int position) {
        // Moves the adapter's shared cursor to the position and returns its _id column, which is
        // the stable id that hasStableIds promises.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only positions inside the cursor's rows are enabled.
        return position < getCursor().getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates a row and collects its child views into a new holder kept as the row's tag.
        // Each call also sets the swipe view id and this adapter as toggle listener on the shared
        // swipe handler, repeating the same values for every row.
        ConversationRowHolder holder = new ConversationRowHolder();
        View rowView = inflater
                .inflate(R.layout.list_item_conversation, parent, false);
        swipeHandler.setSwipeViewId(R.id.conversation_item);
        swipeHandler.setClickToggleListener(this);

        // Set the item layout on which add the swipe listener only
        holder.itemLayout = (FrameLayout) rowView
                .findViewById(R.id.conversation_item);

        holder.starredIcon = (ImageView) rowView.findViewById(R.id.item_starred);

        // Avatar group
        holder.avatarGroupTwo = (LinearLayout) rowView.findViewById(R.id.group1);
        holder.avatarSplit1 = (ImageView) rowView.findViewById(R.id.avatar_split_1);
        holder.avatarSplit2 = (ImageView) rowView.findViewById(R.id.avatar_split_2);

        holder.avatarGroupThree = (LinearLayout) rowView.findViewById(R.id.group2);
        holder.avatarTriple1 = (ImageView) rowView
                .findViewById(R.id.avatar_tripple_split_1);
        holder.avatarTriple2 = (ImageView) rowView
                .findViewById(R.id.avatar_tripple_split_2);
        holder.avatarTriple3 = (ImageView) rowView
                .findViewById(R.id.avatar_tripple_split_3);

        holder.avatar = (ImageView) rowView.findViewById(R.id.avatar);

        holder.names = (TextView) rowView.findViewById(R.id.names);
        holder.subject = (TextView) rowView.findViewById(R.id.subject);
        holder.excerpt = (TextView) rowView.findViewById(R.id.excerpt);
        holder.lastEventTime = (TextView) rowView.findViewById(R.id.last_event_time);

        holder.options = (LinearLayout) rowView
                .findViewById(R.id.conversation_options);

        holder.unreadButton = (ImageView) rowView.findViewById(R.id.unread);
        holder.starredButton = (ImageView) rowView.findViewById(R.id.starred);
        holder.addTaskButton = (ImageView) rowView.findViewById(R.id.add_task);

        rowView.setTag(holder);

        return rowView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {

        // The conversation id comes from the button's -19 tag and is handed to the helper before
        // any action runs.
        int id = (Integer) v.getTag(-19);
        ConversationRowHolder holder;

        conversationActions.setItemId(id);

        switch (v.getId()) {
        case R.id.unread:
            // The selected state means unread, so the current state goes to toggleRead, the row is
            // restyled to the opposite state, and only then is the selection flipped.
            conversationActions.toggleRead(v.isSelected());

            // The holder is read from the FrameLayout three parents above the button, so the
            // layout must keep the button at that depth under the row tagged with the holder; a
            // null tag skips the restyle.
            holder = (ConversationRowHolder) ((FrameLayout) v
                    .getParent().getParent().getParent()).getTag();
            if (holder != null) {
                Resources res = activity.getResources();
                if (v.isSelected()) {
                    holder.itemLayout
                            .setBackgroundResource(R.drawable.list_selector_read);
                    holder.names.setTypeface(null, Typeface.NORMAL);
                    holder.lastEventTime.setTextColor(res
                            .getColor(R.color.text_support));
                } else {
                    holder.itemLayout
                            .setBackgroundResource(R.drawable.list_selector_unread);
                    holder.names.setTypeface(null, Typeface.BOLD);
                    holder.lastEventTime.setTextColor(res
                            .getColor(R.color.text_default));
                }

            }

            v.setSelected(!v.isSelected());
            break;
        case R.id.starred:
            // Same order as the unread case: the helper gets the current starred state, the star
            // icon found three parents up is shown or hidden for the new state, then the selection
            // flips.
            conversationActions.toggleStarred(v.isSelected());
            ImageView icon = (ImageView) ((FrameLayout) v
                    .getParent().getParent().getParent())
                    .findViewById(R.id.item_starred);

            if (v.isSelected()) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
            }

            v.setSelected(!v.isSelected());
            break;
        case R.id.add_task:
            // Starts the add-task intent with the subject or excerpt stored on the button under
            // key -20.
            openConversation(id, (String) v.getTag(-20));
            break;
        default:
            break;
        }
    }

}
