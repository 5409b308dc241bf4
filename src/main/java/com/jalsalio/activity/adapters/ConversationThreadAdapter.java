/*
 * Renders one conversation thread from a cursor of events, followed by one row for each user who
 * is typing. getCount adds the typing users to the cursor rows, and getItemViewType and getView
 * handle positions past the cursor themselves; cursor positions go through CursorAdapter to
 * newView and bindView. newView picks the event, own-message or other-message layout from the
 * action and the sender, and bindView dispatches on the action to a binder that fills the text,
 * with messages also getting grouping, attachments and embeds. Clicks on an avatar open the
 * contact screen for the user id stored in the avatar's tag.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import app.config.ApiParams.NotificationTypes;
import app.provider.PodioContract;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.mvvm.utils.MarkdownTextRenderer;
import com.jalsalio.pojos.LabelItem;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.utils.FeatureFlag;
import com.jalsalio.utils.ImageLoader;
import com.jalsalio.widget.EmbedViewer;
import com.jalsalio.widget.FileViewerOld;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationThreadAdapter extends CursorAdapter implements
        View.OnClickListener {

    /**
     * Child views for one row plus senderType, fixed in newView; holder is set only for event
     * layouts and avatar only for other people's messages, and fields a layout lacks stay null.
     */
    private class ThreadViewHolder {
        public FrameLayout holder;
        public LinearLayout contentLayout;
        public int senderType;
        public ImageView avatar;
        public TextView createdOn;
        public TextView text;
        public FileViewerOld fileViewer;
        public EmbedViewer embedViewer;
    }

    private static final String KEY_NAME = "name";
    private static final String KEY_TEXT = "text";
    private static final String KEY_FILES = "files";
    private static final String KEY_EMBED = "embed";
    private static final String KEY_EMBED_FILE = "embed_file";

    /**
     * These values must stay within 0 to 3 to match getViewTypeCount, and getItemViewType must
     * pick them with the same tests newView uses for layouts, so recycled rows get a matching
     * layout.
     */
    private static final int VIEW_TYPE_MINE = 0;
    private static final int VIEW_TYPE_OTHER = 1;
    private static final int VIEW_TYPE_EVENT = 2;
    private static final int VIEW_TYPE_TYPING = 3;

    private LayoutInflater inflater;

    private ApiIntents service;
    private ImageLoader imageLoader;

    AccountSession userSession;

    /**
     * Users shown as typing rows after the cursor rows; setTypingUsers replaces the list.
     */
    private List<LabelItem> typingUsers;
    private MarkdownTextRenderer markdownRenderer;

    public ConversationThreadAdapter(Context context, Cursor cursor) {
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        this.inflater = LayoutInflater.from(context);
        this.userSession = AccountSession.getInstance();
        service = PodioApplication.getService();
        imageLoader = PodioApplication.getDataStore();
        typingUsers = new ArrayList<LabelItem>();
        markdownRenderer = new MarkdownTextRenderer(context);

    }

    /**
     * The four call binders each fill the event text from a string resource with created_by_name
     * as its only format argument.
     */
    private void bindCallAccepted(ThreadViewHolder holder, Cursor cursor) {
        Object[] args = new Object[] { cursor.getString(cursor
                .getColumnIndex("created_by_name")) };
        holder.text.setText(mContext.getString(R.string.call_accepted, args));
    }

    private void bindCallDeclined(ThreadViewHolder holder, Cursor cursor) {
        Object[] args = new Object[] { cursor.getString(cursor
                .getColumnIndex("created_by_name")) };
        holder.text.setText(mContext.getString(R.string.call_declined, args));
    }

    private void bindCallEnded(ThreadViewHolder holder, Cursor cursor) {
        Object[] args = new Object[] { cursor.getString(cursor
                .getColumnIndex("created_by_name")) };
        holder.text.setText(mContext.getString(R.string.call_ended, args));
    }

    private void bindCallStarted(ThreadViewHolder holder, Cursor cursor) {
        Object[] args = new Object[] { cursor.getString(cursor
                .getColumnIndex("created_by_name")) };
        holder.text.setText(mContext.getString(R.string.call_started, args));
    }

    /**
     * Binds a chat message: loads the sender's avatar for others, decides whether the bubble
     * starts a new group, and fills text, files and embeds from the JSON in the data column.
     */
    private void bindMessage(ThreadViewHolder holder, Cursor cursor) {

        // Avatar
        String avatarPath = cursor.getString(cursor
                .getColumnIndex("created_by_avatar"));
        if (holder.senderType == VIEW_TYPE_OTHER) {
            String url = service.getMediumImageUrl(avatarPath + "");
            imageLoader.loadImage(url, holder.avatar);
        }
        // Content
        int currentUserId = cursor.getInt(cursor
                .getColumnIndex("created_by_user_id"));
        String currentDate = cursor.getString(cursor
                .getColumnIndex("created_on"));
        long currentDateMillis = DateHelper.parseMillis(currentDate);
        long previousDateMillis = 0;
        int previousUserId = 0;
        // The previous row is read by moving the shared cursor back and then forward, so the data
        // read further down comes from the current row again. For the first row the move lands
        // before the first row, so the previous time and user stay 0 and a new group always
        // starts.
        cursor.moveToPrevious();
        if (!cursor.isBeforeFirst()) {
            previousDateMillis = DateHelper
                    .parseMillis(cursor.getString(cursor
                            .getColumnIndex("created_on")));
            previousUserId = cursor
                    .getInt(cursor
                            .getColumnIndex("created_by_user_id"));
        }
        cursor.moveToNext();

        // A new bubble group starts after ten minutes or with another sender
        if (currentDateMillis - previousDateMillis > 600000L
                || currentUserId != previousUserId) {

            holder.createdOn.setVisibility(View.VISIBLE);
            holder.createdOn.setText(DateHelper.formatRelativeDate(currentDate));

            // Color
            if (holder.senderType == VIEW_TYPE_OTHER) {
                setBubbleBackground(holder.contentLayout, R.drawable.gray_bubble);
                holder.avatar.setVisibility(View.VISIBLE);
                // The user id goes in the avatar's tag as a string for onClick to build the
                // contact URI.
                holder.avatar.setTag(currentUserId + "");
                holder.avatar.setOnClickListener(this);
            } else {
                setBubbleBackground(holder.contentLayout, R.drawable.blue_bubble);
            }

        } else {
            holder.createdOn.setVisibility(View.GONE);

            // Hide avatar
            if (holder.senderType == VIEW_TYPE_OTHER) {
                setBubbleBackground(holder.contentLayout, R.drawable.gray_bubble_no_tail);
                // INVISIBLE rather than GONE keeps the avatar's space, so the bubble stays in the
                // same position as the group's first one.
                holder.avatar.setVisibility(View.INVISIBLE);
            } else {
                setBubbleBackground(holder.contentLayout, R.drawable.blue_bubble_no_tail);
            }
        }

        String text;
        try {
            // The data column is parsed with Jackson; an IOException while parsing leaves the text
            // empty and skips the file, embed and width steps.
            String eventData = cursor.getString(cursor
                    .getColumnIndex("data"));
            JsonNode eventDataNode = PodioApplication.getObjectMapper()
                    .readValue(eventData, JsonNode.class);

            text = eventDataNode.get(KEY_TEXT).asText();

            // Files
            JsonNode files = eventDataNode.get(KEY_FILES);
            // showFiles and bindEmbed report whether they showed anything; either one widens the
            // bubble to its parent's width, otherwise the bubble wraps its content.
            boolean hasFile = holder.fileViewer.showFiles(files,
                    false, 1, -1);

            // Embeds
            JsonNode embed = eventDataNode.get(KEY_EMBED);
            JsonNode embedFile = eventDataNode.get(KEY_EMBED_FILE);
            boolean hasEmbed = holder.embedViewer.bindEmbed(embed, embedFile, -1);
            
            //Hack for sizing the bubble when there are attachments
            if (hasEmbed
                    || hasFile) {
                holder.contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                holder.contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            
        } catch (IOException e) {
            text = "";
        }
        // With the markdown flag on, the renderer gets the primary color for others' messages and
        // white for the user's own; otherwise the plain text gets links from all Linkify patterns.
        if(FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
            markdownRenderer.renderMarkdown(holder.text, text, true, false, false,
                holder.senderType == VIEW_TYPE_OTHER ? R.color.color_primary : R.color.color_white);
        } else {
            holder.text.setText(text);
            Linkify.addLinks(holder.text, Linkify.ALL);
        }
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's, so the
     * padding is read first and applied again afterwards.
     */
    @SuppressWarnings("deprecation")
    private void setBubbleBackground(View view, int resourceId){
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resourceId);
        view.setPadding(left, top, right, bottom);        
    }
    
    /**
     * Uses the name field of the JSON in the data column as format argument; on a JSONException
     * the text is not set.
     */
    private void bindParticipantJoined(ThreadViewHolder holder, Cursor cursor) {
        try {
            JSONObject eventData = new JSONObject(cursor.getString(cursor
                    .getColumnIndex("data")));
            holder.text.setText(mContext.getString(
                    R.string.participant_joined_conversation,
                    new Object[] { eventData.get(KEY_NAME) }));
        } catch (JSONException e) {
        }
    }

    /**
     * Same steps as bindParticipantJoined, with the left-conversation string.
     */
    private void bindParticipantLeft(ThreadViewHolder holder, Cursor cursor) {
        try {
            JSONObject eventData = new JSONObject(cursor.getString(cursor
                    .getColumnIndex("data")));
            holder.text.setText(mContext.getString(
                    R.string.participant_left_conversation,
                    new Object[] { eventData.get(KEY_NAME) }));
        } catch (JSONException e) {
        }
    }

    /**
     * Formats the changed-subject string with created_by_name only; the new subject itself is not
     * read here.
     */
    private void bindSubjectChanged(ThreadViewHolder holder, Cursor cursor) {
        Object[] args = new Object[] { cursor.getString(cursor
                .getColumnIndex("created_by_name")) };
        holder.text.setText(mContext
                .getString(R.string.changed_subject, args));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads back the holder set in newView and stores the event id on the row under key -19
        // before binding by action type.
        ThreadViewHolder holder = (ThreadViewHolder) view.getTag();

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        view.setTag(-19, id);

        NotificationTypes.NotificationType type = NotificationTypes.TYPE_MAP.get(cursor
                .getString(cursor
                .getColumnIndex("action")));

        // An action missing from TYPE_MAP gives null and is bound like DEFAULT.
        if (type == null) {
            type = NotificationTypes.NotificationType.DEFAULT;
        }

        // Event layouts may come back from a DEFAULT row with hidden children.
        if (holder.holder != null) {
            for (int i = 0; i < holder.holder.getChildCount(); i++) {
                holder.holder.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        switch (type) {
        case MESSAGE:
            bindMessage(holder, cursor);
            break;
        case PARTICIPANT_ADD:
            bindParticipantJoined(holder, cursor);
            break;
        case PARTICIPANT_LEAVE:
            bindParticipantLeft(holder, cursor);
            break;
        case LIVE_START:
            bindCallStarted(holder, cursor);
            break;
        case LIVE_END:
            bindCallEnded(holder, cursor);
            break;
        case SUBJECT_CHANGE:
            bindSubjectChanged(holder, cursor);
            break;
        case LIVE_ACCEPT:
            bindCallAccepted(holder, cursor);
            break;
        case LIVE_DECLINE:
            bindCallDeclined(holder, cursor);
            break;
        // Unknown actions got the event layout from newView, since null differs from MESSAGE
        // there, so holder.holder is set and all its children are hidden, leaving an empty row.
        case DEFAULT:
            for (int i = 0; i < holder.holder.getChildCount(); i++) {
                holder.holder.getChildAt(i).setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    public int getCount() {
        // We add the amount of typing users in the count
        return super.getCount() + typingUsers.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (position < super.getCount()) {

            Cursor cursor = (Cursor) getItem(position);

            NotificationTypes.NotificationType type = NotificationTypes.TYPE_MAP.get(cursor
                    .getString(cursor
                            .getColumnIndex("action")));

            if (type != NotificationTypes.NotificationType.MESSAGE) {
                return VIEW_TYPE_EVENT;
            }
            
            
            
            int senderUserId = cursor.getInt(cursor
                    .getColumnIndex("created_by_user_id"));

            if (senderUserId == Integer.parseInt(userSession.getUserId())) {
                return VIEW_TYPE_MINE;
            } else {
                return VIEW_TYPE_OTHER;
            }
        } else {
            return VIEW_TYPE_TYPING;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position < super.getCount()) {
            // It is a conversation
            return super.getView(position, convertView, parent);

        } else {
            View rowView = convertView;
            if (rowView == null) {
                // Inflated without a parent, so layout parameters from the root element of the XML
                // are not applied.
                rowView = inflater.inflate(
                        R.layout.list_item_conversation_typing_other, null);
            }

            ImageView avatar = (ImageView) rowView.findViewById(R.id.avatar);

            LabelItem participant = typingUsers.get(position
                    - super.getCount());

            // A null avatar or the string "0" shows the default profile image instead of loading a
            // URL.
            if (participant.avatar == null
                    || participant.avatar.equals("0")) {
                avatar.setImageResource(R.drawable.default_profile);
            } else {
                String url = service.getMediumImageUrl(participant.avatar
                        + "");
                imageLoader.loadImage(url, avatar);
            }

            avatar.setTag(participant.userId + "");
            avatar.setOnClickListener(this);

            final ImageView typingIcon = (ImageView) rowView
                    .findViewById(R.id.typing_icon);
            typingIcon.setBackgroundResource(R.anim.typing);

            // The animation starts from a posted Runnable, on a later turn of the UI thread after
            // getView has returned, not while the row is being built.
            typingIcon.post(new Runnable() {

                @Override
                public void run() {
                    AnimationDrawable typingAnimation = (AnimationDrawable) typingIcon
                            .getBackground();
                    typingAnimation.start();
                }
            });

            return rowView;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean isEnabled(int position) {
        // Typing rows lie past the cursor's count and are disabled.
        return position < getCursor().getCount();
    }

    public void setTypingUsers(List<LabelItem> typingUsersIds) {
        // Keeps the given list itself rather than a copy and notifies observers, so getCount and
        // getView pick up the new typing rows.
        this.typingUsers = typingUsersIds;
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        ThreadViewHolder holder = new ThreadViewHolder();

        int senderUserId = cursor.getInt(cursor
                .getColumnIndex("created_by_user_id"));

        View rowView;
        holder.senderType = VIEW_TYPE_MINE;

        if (senderUserId == Integer.parseInt(userSession.getUserId())) {
            holder.senderType = VIEW_TYPE_MINE;
        } else {
            holder.senderType = VIEW_TYPE_OTHER;
        }

        NotificationTypes.NotificationType type = NotificationTypes.TYPE_MAP.get(
                cursor.getString(cursor.getColumnIndex("action")));
        
        if (type != NotificationTypes.NotificationType.MESSAGE) {
            rowView = inflater.inflate(
                    R.layout.list_item_conversation_event_action, parent, false);

            // Content
            holder.holder = (FrameLayout) rowView
                    .findViewById(R.id.layout_holder);
            holder.contentLayout = (LinearLayout) rowView.findViewById(R.id.text_content_layout);
            holder.text = (TextView) rowView.findViewById(R.id.text);
            rowView.setTag(holder);

        } else {
            if (holder.senderType != VIEW_TYPE_OTHER) {
                rowView = inflater.inflate(
                        R.layout.list_item_conversation_event_me, parent, false);
            } else {
                rowView = inflater.inflate(
                        R.layout.list_item_conversation_event_other, parent, false);
                holder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
            }

            // Content
            holder.contentLayout = (LinearLayout) rowView.findViewById(R.id.text_content_layout);
            holder.createdOn = (TextView) rowView.findViewById(R.id.created_on);
            holder.text = (TextView) rowView.findViewById(R.id.text);
            holder.fileViewer = (FileViewerOld) rowView.findViewById(R.id.file_viewer_old);
            holder.embedViewer = (EmbedViewer) rowView.findViewById(R.id.embed_viewer);

            rowView.setTag(holder);
        }

        return rowView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.avatar:
            // Show profile for the person
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = PodioContract.CONTACT_URI.buildUpon()
                    .appendEncodedPath((String) v.getTag()).build();
            intent.putExtra("use_user_id", true);
            intent.setData(uri);
            mContext.startActivity(intent);
            break;
        }

    }
}
