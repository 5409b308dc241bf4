/*
 * Turns a JSON array of activity records into ActivityItemNovoda entries and feeds them to
 * ActivityOnStreamItemView instances off the UI thread. Each entry carries display text, a
 * drawable id and a time string. displayActivity looks up the view's Long tag in a shared cache.
 * On a miss it pushes the JSON and view onto a stack that one background ActivityLoader thread
 * drains: the thread parses the JSON, caches the result under the tag and posts an
 * ActivityItemDisplayer to the UI thread. The cache and the stack are each guarded by
 * synchronizing on themselves, while getActivities parses on the calling thread and returns null
 * on any failure.
 */
package com.jalsalio.async;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.pojos.ActivityItemNovoda;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.widget.ActivityOnStreamItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class ActivityInStreamLoader {
    private final ActivityLoader activityLoaderThread = new ActivityLoader();
    /**
     * Maps a view tag to its parsed item; a stored null means the JSON was parsed and yielded
     * nothing, which displayActivity tells apart from a miss by using containsKey.
     */
    private final HashMap<Long, ActivityItemNovoda> cache = new HashMap<Long, ActivityItemNovoda>();
    /**
     * Pending requests are held on a Stack, so the loader pops the newest request first.
     */
    private final ActivityQueue activityQueue = new ActivityQueue();
    private Resources resources;
    private Context context;
    /**
     * Created lazily by getMapper and used both by the loader thread and by callers of
     * getActivities.
     */
    private ObjectMapper mapper;

    private static final String DATA = "data";
    private static final String APP = "app";
    private static final String ITEM_NAME = "item_name";
    private static final String ITEM = "item";
    private static final String FIVESTAR = "fivestar";
    private static final String ACTIVITY_TYPE = "activity_type";
    private static final String QUESTION_ANSWER = "question_answer";
    private static final String QUESTION_OPTION = "question_option";
    private static final String TEXT = "text";
    private static final String COMPLETE = "complete";
    private static final String ASSIGN = "assign";
    private static final String DELETE = "delete";
    private static final String START = "start";
    private static final String STOP = "stop";
    private static final String ACTIVE = "active";
    private static final String UPDATE_DUE_DATE = "update_due_date";
    private static final String INCOMPLETE = "incomplete";
    private static final String FILE = "file";
    private static final String TASK = "task";
    private static final String COMMENT = "comment";
    private static final String ITEM_REVISION = "item_revision";
    private static final String GRANT = "grant";
    private static final String STATUS = "status";
    private static final String ACCEPTED = "accepted";
    private static final Object TENTATIVE = "tentative";
    private static final String REFERENCE = "reference";
    private static final String LIKE = "like";
    private static final String RATING = "rating";
    private static final String VALUE = "value";
    private static final String TYPE = "type";
    private static final String USER = "user";
    private static final String NAME = "name";
    private static final String THUMBS = "thumbs";
    private static final String YESNO = "yesno";
    private static final String TITLE = "title";
    private static final String TASK_ACTION = "task_action";
    private static final String ITEM_PARTICIPATION = "item_participation";
    private static final String CREATED_BY = "created_by";
    private static final String CREATED_ON = "created_on";

    public ActivityInStreamLoader(Context context) {
        // The loader runs one step below normal priority, so parsing competes less with the UI
        // thread.
        activityLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        this.context = context;
        resources = context.getApplicationContext().getResources();
    }

    public void clearMem() {
        synchronized (cache) {
            cache.clear();
        }
    }

    /**
     * Shows the cached result for the row whose id is the view's tag, or queues the JSON for
     * background parsing on a miss; the tag must be a Long or the cast fails.
     */
    public void displayActivity(String json, ActivityOnStreamItemView activityView) {
        Long id = (Long) activityView.getTag();
        boolean cached;
        ActivityItemNovoda item;
        // Both reads happen under one lock, so a concurrent put can't make containsKey and get
        // disagree.
        synchronized (cache) {
            cached = cache.containsKey(id);
            item = cache.get(id);
        }
        if (cached) {
            if (item != null) {
                activityView.showRating(item);
            } else {
                // A cached null means parsing produced no item, so any rating the view shows is
                // cleared.
                activityView.removeRatings();
            }
        } else {
            queueActivityItem(json, context, activityView);
        }
    }

    /**
     * Same as getActivities(json, true); any failure is swallowed and yields null, not an empty
     * list.
     */
    public ArrayList<ActivityItemNovoda> getActivities(String json) {
        ArrayList<ActivityItemNovoda> list = null;
        try {
            list = init(json, true);
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * When showComments is false, entries whose action equals the comment-added string are
     * dropped; null is returned on any exception.
     */
    public ArrayList<ActivityItemNovoda> getActivities(String json, boolean showComments) {
        ArrayList<ActivityItemNovoda> list = null;
        try {
            list = init(json, showComments);
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Parses the whole array but keeps only the first entry; an empty array or a failure yields
     * null, which the loader caches like a real result.
     */
    private ActivityItemNovoda getActivity(String json) {
        ActivityItemNovoda novoda = null;
        try {
            ArrayList<ActivityItemNovoda> list = init(json, true);
            novoda = list.size() > 0 ? list.get(0) : null;
        } catch (Exception e) {
        }

        return novoda;
    }

    /**
     * Builds one ObjectMapper on first use and reuses it for later parses.
     */
    protected ObjectMapper getMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        return mapper;
    }

    /**
     * Builds one entry per element of the root array, apart from entries dropped by the
     * showComments filter. Each element must have a created_by field: node.get returns null when
     * it is absent, and the resulting NullPointerException reaches the caller. Other lookups use
     * path, so a missing field reads as an empty string or 0.
     */
    private ArrayList<ActivityItemNovoda> init(String activityListJson, boolean showComments) throws Exception {
        JsonNode activityRootNode = getMapper().readValue(activityListJson, JsonNode.class);
        ArrayList<ActivityItemNovoda> list = new ArrayList<ActivityItemNovoda>();

        Iterator<JsonNode> nodes = activityRootNode.getElements();
        while (nodes.hasNext()) {
            JsonNode node = nodes.next();
            String name = node.get(CREATED_BY).path(NAME).asText();
            String type = node.path(TYPE).asText();
            // created_on is passed as text to TimeZoneUtils, and the string it returns becomes the
            // entry's time.
            String time = TimeZoneUtils.getLocalNiceTimeDiffFromUTC(node.path(CREATED_ON).asText());
            String action = "";
            int imageId = 0;
            JsonNode dataNode = node.path(DATA);

            // These checks are separate ifs, but a type can equal at most one constant, so at most
            // one of them sets action and imageId; other types keep an empty action and imageId 0
            // here.
            if (type.equals(ITEM_REVISION)) {
                action = resources.getString(R.string.activity_type_msg_edited);
                imageId = R.drawable.stream_edit;
            }
            if (type.equals(STATUS)) {
                action = resources.getString(R.string.activity_type_msg_status_update);
                imageId = R.drawable.stream_comment;
            }
            if (type.equals(TASK)) {
                action = resources.getString(R.string.activity_type_msg_task_added);
                imageId = R.drawable.stream_task;
            }
            if (type.equals(COMMENT)) {
                action = resources.getString(R.string.activity_type_msg_comment_added);
                imageId = R.drawable.stream_comment;
            }
            if (type.equals(FILE)) {
                imageId = R.drawable.stream_file;
                action = resources.getString(R.string.activity_type_msg_file_added);
            }
            // For task_action the drawable is fixed and data.type picks the message; for example,
            // "start" selects activity_type_msg_task_started, and a sub-type not listed leaves
            // action empty.
            if (type.equals(TASK_ACTION)) {
                imageId = R.drawable.stream_task;
                String value = dataNode.path(TYPE).asText();
                if (value.equals(COMPLETE)) {
                    action = resources.getString(R.string.activity_type_msg_task_completed);
                }
                if (value.equals(ASSIGN)) {
                    action = resources.getString(R.string.activity_type_msg_task_assigned);
                }
                if (value.equals(DELETE)) {
                    action = resources.getString(R.string.activity_type_msg_task_deleted);
                }
                if (value.equals(START)) {
                    action = resources.getString(R.string.activity_type_msg_task_started);
                }
                if (value.equals(STOP)) {
                    action = resources.getString(R.string.activity_type_msg_task_stopped);
                }
                if (value.equals(ACTIVE)) {
                    action = resources.getString(R.string.activity_type_msg_task_activated);
                }
                if (value.equals(UPDATE_DUE_DATE)) {
                    action = resources.getString(R.string.activity_type_msg_task_due_date_updated);
                }
                if (value.equals(INCOMPLETE)) {
                    action = resources.getString(R.string.activity_type_msg_task_reopened);
                }
            }

            // activity_type only matters together with type "item": item plus reference gets its
            // own sentence below, while any other item activity falls through to the generic
            // name-plus-action text.
            String activityType = node.path(ACTIVITY_TYPE).asText();
            // These five cases build a whole sentence from a resource string, with the user's name
            // as a format argument, instead of appending an action phrase.
            if (type.equals(ITEM_PARTICIPATION) || type.equals(QUESTION_ANSWER) || (type.equals(ITEM) && activityType.equals(REFERENCE)) ||
                    type.equals(GRANT) || type.equals(RATING)) {

                String text = "";
                if (type.equals(ITEM_PARTICIPATION)) {
                    // Any status other than accepted or tentative, including a missing one read as
                    // an empty string, is treated as not attending.
                    String status = dataNode.path(STATUS).asText();
                    if (status.equals(ACCEPTED)) {
                        text = resources.getString(R.string.activity_participant_is_attending, name);
                        imageId = R.drawable.stream_attending;
                    } else if (status.equals(TENTATIVE)) {
                        imageId = R.drawable.stream_attending;
                        text = resources.getString(R.string.activity_participant_maybe_attending, name);
                    } else {
                        text = resources.getString(R.string.activity_participant_is_not_attending, name);
                        imageId = R.drawable.stream_not_attending;
                    }
                } else if (type.equals(QUESTION_ANSWER)) {
                    imageId = R.drawable.stream_tick;
                    String pollAnswer = dataNode.path(QUESTION_OPTION).path(TEXT).asText();
                    text = resources.getString(R.string.activity_poll_answer, name, pollAnswer);
                } else if (type.equals(ITEM) && activityType.equals(REFERENCE)) {
                    String appItemName = dataNode.path(APP).path(ITEM_NAME).asText();
                    String itemTitle = dataNode.path(TITLE).asText();
                    text = resources.getString(R.string.activity_referenced_this_from, name, appItemName, itemTitle);
                } else if (type.equals(GRANT)) {
                    String shareName = dataNode.path(USER).path(NAME).asText();
                    imageId = R.drawable.stream_share;
                    text = resources.getString(R.string.activity_grant, name, shareName);
                } else if (type.equals(RATING)) {
                    // data.type chooses the rating scale and data.value its reading; a like with
                    // value 0 or less, or a scale not listed, leaves text empty and imageId 0.
                    String likeType = dataNode.path(TYPE).asText();
                    int value = dataNode.path(VALUE).asInt();
                    if (likeType.equals(LIKE)) {
                        if (value > 0) {
                            text = resources.getString(R.string.activity_liked, name);
                            imageId = R.drawable.stream_like;
                        }
                    } else if (likeType.equals(FIVESTAR)) {
                        // The value is passed as an integer format argument, so value 4 formats
                        // activity_fivestar with the name and 4.
                        text = resources.getString(R.string.activity_fivestar, name, value);
                        imageId = R.drawable.stream_star;
                    } else if (likeType.equals(YESNO)) {
                        // A positive value selects the activity_no resources; zero or negative,
                        // including a missing value read as 0, selects activity_yes.
                        if (value > 0) {
                            text = resources.getString(R.string.activity_no, name);
                            imageId = R.drawable.stream_no;
                        } else {
                            text = resources.getString(R.string.activity_yes, name);
                            imageId = R.drawable.stream_yes;
                        }
                    } else if (likeType.equals(THUMBS)) {
                        // Same split as yesno: value 1 gives activity_thumbs_down, and value 0
                        // gives activity_thumbs_up.
                        if (value > 0) {
                            text = resources.getString(R.string.activity_thumbs_down, name);
                            imageId = R.drawable.stream_thumb_down;
                        } else {
                            text = resources.getString(R.string.activity_thumbs_up, name);
                            imageId = R.drawable.stream_thumb_up;
                        }
                    }
                }
                // The entry is added first and then taken off the end again if the showComments
                // filter matches its action.
                ActivityItemNovoda rating = new ActivityItemNovoda();
                rating.text = text;
                rating.imageId = imageId;
                rating.time = time;
                list.add(rating);

                if (!showComments && action.equals(resources.getString(R.string.activity_type_msg_comment_added))) {
                    list.remove(list.size() - 1);
                }

            } else {
                ActivityItemNovoda rating = new ActivityItemNovoda();
                // Types not handled above still produce an entry, which reads as the name followed
                // by a space and an empty action.
                rating.text = name + " " + action;
                rating.imageId = imageId;
                rating.time = time;
                list.add(rating);

                // Only type comment sets the comment-added action, so with showComments false it
                // is comment activities that get removed here.
                if (!showComments && action.equals(resources.getString(R.string.activity_type_msg_comment_added))) {
                    list.remove(list.size() - 1);
                }
            }
        }
        return list;
    }

    /**
     * Drops any earlier pending request for the same view before pushing, so a view has at most
     * one pending request and only its newest JSON is parsed.
     */
    private void queueActivityItem(String json, Context activity, ActivityOnStreamItemView activityView) {
        // Store json and view in queue
        activityQueue.Clean(activityView);
        ActivityToLoad p = new ActivityToLoad(json, activityView);
        synchronized (activityQueue.activityToLoad) {
            activityQueue.activityToLoad.push(p);
            // notifyAll wakes the loader if it is blocked in wait on this same stack.
            activityQueue.activityToLoad.notifyAll();
        }

        // Start thread if it's not started yet
        if (activityLoaderThread.getState() == Thread.State.NEW)
            activityLoaderThread.start();
    }

    /**
     * The loader stops either by the interrupt throwing out of wait or at the Thread.interrupted
     * check after the current request.
     */
    public void stopThread() {
        activityLoaderThread.interrupt();
    }


    //Task for the queue
    private class ActivityToLoad {
        public String json;
        public ActivityOnStreamItemView activityView;

        public ActivityToLoad(String l, ActivityOnStreamItemView activityView) {
            json = l;
            this.activityView = activityView;
        }
    }

    class ActivityQueue {
        /**
         * Guarded by synchronizing on the stack itself, both here and in the loader.
         */
        private Stack<ActivityToLoad> activityToLoad = new Stack<ActivityToLoad>();

        public void Clean(ActivityOnStreamItemView activityView) {
            synchronized (activityToLoad) {
                // j only advances when nothing was removed, because remove shifts the following
                // elements down by one index.
                for (int j = 0; j < activityToLoad.size(); ) {
                    if (activityToLoad.get(j).activityView == activityView) {
                        activityToLoad.remove(j);
                    } else ++j;
                }
            }
        }
    }

    class ActivityLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    //thread waits until there are activities in the
                    //queue to be loaded
                    synchronized (activityQueue.activityToLoad) {
                        // A plain if rather than a loop: the next block checks the size again, so
                        // a wakeup with nothing queued just yields a null request and goes round
                        // again.
                        if (activityQueue.activityToLoad.size() == 0) {
                            activityQueue.activityToLoad.wait();
                        }
                    }
                    ActivityToLoad activityToLoad = null;
                    // The wait and the pop take the lock separately, so Clean may remove the entry
                    // in between; the size check keeps pop away from an empty stack.
                    synchronized (activityQueue.activityToLoad) {
                        if (activityQueue.activityToLoad.size() != 0) {
                            activityToLoad = activityQueue.activityToLoad.pop();
                        }
                    }
                    if (activityToLoad != null) {
                        ActivityItemNovoda item = getActivity(activityToLoad.json);
                        synchronized (cache) {
                            // The tag is read again at put time, and the result is cached even
                            // when it is null.
                            cache.put((Long) activityToLoad.activityView.getTag(), item);
                        }

                        ActivityItemDisplayer bd = new ActivityItemDisplayer(item, activityToLoad.activityView);
                        // The view must have been created with an Activity context, because it is
                        // cast here to post work to the UI thread.
                        Activity a = (Activity) activityToLoad.activityView.getContext();
                        a.runOnUiThread(bd);

                    }
                    // Thread.interrupted also clears the flag; an interrupt that arrives while a
                    // request is being handled is seen here once that request is done.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    //Used to display the activity item in the UI thread
    class ActivityItemDisplayer implements Runnable {
        ActivityItemNovoda item;
        ActivityOnStreamItemView activityView;

        public ActivityItemDisplayer(ActivityItemNovoda i, ActivityOnStreamItemView p) {
            item = i;
            activityView = p;
        }

        /**
         * Runs on the UI thread; a null item clears the view's ratings, matching the cached-null
         * case in displayActivity.
         */
        public void run() {
            if (item != null) {
                activityView.showRating(item);
            } else {
                activityView.removeRatings();
            }
        }
    }
}
