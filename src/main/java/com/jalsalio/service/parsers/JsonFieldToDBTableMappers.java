/*
 * Holds fifteen static maps, one per kind of stored object, each from a JSON field name to the
 * column that receives its value; all are filled once in the static block when the class is first
 * used. Most maps send the object's own id field to _id, and a few rename a field, such as text to
 * text1 or group to group_value. The private constructor keeps the class from being instantiated.
 */
package com.jalsalio.service.parsers;

import java.util.HashMap;

/**
 * For each table, the JSON fields of an API object that are copied as they are, keyed by field
 * name, with the column that takes the value. Every column named here exists in the table the
 * parsed values are inserted into (app.provider.ContentSchema).
 */
public final class JsonFieldToDBTableMappers {

    /**
     * final fixes only the reference; the HashMap itself stays mutable, so a put from any code
     * changes it for every reader.
     */
    public static final HashMap<String, String> appMapper = new HashMap<String, String>();

    /**
     * item_id fills _id; every other field keeps its own name as the column.
     */
    public static final HashMap<String, String> appItemFieldMapper = new HashMap<String, String>();

    /**
     * comment_id maps to _id, so each comment row is keyed by the API's comment id.
     */
    public static final HashMap<String, String> commentsMapper = new HashMap<String, String>();

    /**
     * profile_id maps to _id; ContactsHandler also sets _id from profile_id itself after
     * parseContact, so that later put decides the stored key.
     */
    public static final HashMap<String, String> contactMapper = new HashMap<String, String>();

    public static final HashMap<String, String> conversationMapper = new HashMap<String, String>();

    public static final HashMap<String, String> conversationEventMapper = new HashMap<String, String>();

    /**
     * Holds only app_id and space_id; AppDashboardHandler puts _id and space_id again after
     * parseDashboardApps, and those later puts override whatever the parse copied.
     */
    public static final HashMap<String, String> appDashboardMapper = new HashMap<String, String>();

    /**
     * Fields of one notification, with notification_id as _id; NotificationHandler also sets _id
     * from notification_id after parsing.
     */
    public static final HashMap<String, String> notifMapper = new HashMap<String, String>();

    /**
     * Fields of a notification context; it has no entry for _id, and text goes to text1 as in
     * notifMapper.
     */
    public static final HashMap<String, String> notificationsMapper = new HashMap<String, String>();

    /**
     * Neither orgMapper nor spaceMapper maps any field to _id or to an org or space id column.
     */
    public static final HashMap<String, String> orgMapper = new HashMap<String, String>();

    public static final HashMap<String, String> spaceMapper = new HashMap<String, String>();

    public static final HashMap<String, String> streamObjectFieldMapper = new HashMap<String, String>();

    public static final HashMap<String, String> taskFieldMapper = new HashMap<String, String>();

    /**
     * Both filter_id and view_id map to _id, so an object of either kind fills the same key
     * column.
     */
    public static final HashMap<String, String> filtersMapper = new HashMap<String, String>();

    /**
     * item_id keeps its own column name here, unlike appItemFieldMapper, where it becomes _id.
     */
    public static final HashMap<String, String> filteredItemsMapper = new HashMap<String, String>();

    static {
        // HashMap iteration does not follow put order, so code walking a mapper sees its entries
        // in no fixed order.
        appMapper.put("app_id", "_id");
        appMapper.put("space_id", "space_id");
        appMapper.put("space", "space");
        appMapper.put("fields", "fields");
        appMapper.put("rights", "rights");

        appItemFieldMapper.put("item_id", "_id");
        appItemFieldMapper.put("app", "app");
        appItemFieldMapper.put("title", "title");
        appItemFieldMapper.put("link", "link");
        appItemFieldMapper.put("external_id", "external_id");
        appItemFieldMapper.put("created_on", "created_on");
        appItemFieldMapper.put("created_by", "created_by");
        appItemFieldMapper.put("fields", "fields");
        appItemFieldMapper.put("tasks", "tasks");
        appItemFieldMapper.put("files", "files");
        appItemFieldMapper.put("tags", "tags");
        appItemFieldMapper.put("ratings", "ratings");
        appItemFieldMapper.put("user_ratings", "user_ratings");
        appItemFieldMapper.put("rights", "rights");
        appItemFieldMapper.put("subscribed", "subscribed");

        commentsMapper.put("comment_id", "_id");
        commentsMapper.put("external_id", "external_id");
        commentsMapper.put("value", "value");
        commentsMapper.put("rich_value", "rich_value");
        commentsMapper.put("embed", "embed");
        commentsMapper.put("embed_file", "embed_file");
        commentsMapper.put("files", "files");
        commentsMapper.put("created_on", "created_on");
        commentsMapper.put("questions", "questions");

        // type is copied into its own type column, which is separate from the content_type column
        // that ContactsHandler sets.
        contactMapper.put("profile_id", "_id");
        contactMapper.put("user_id", "user_id");
        contactMapper.put("name", "name");
        contactMapper.put("title", "title");
        contactMapper.put("attention", "attention");
        contactMapper.put("url", "url");
        contactMapper.put("mail", "mail");
        contactMapper.put("phone", "phone");
        contactMapper.put("location", "location");
        contactMapper.put("zip", "zip");
        contactMapper.put("city", "city");
        contactMapper.put("country", "country");
        contactMapper.put("birthdate", "birthdate");
        contactMapper.put("about", "about");
        contactMapper.put("skill", "skill");
        contactMapper.put("image", "image");
        contactMapper.put("avatar", "avatar");
        contactMapper.put("skype", "skype");
        contactMapper.put("linkedin", "linkedin");
        contactMapper.put("twitter", "twitter");
        contactMapper.put("department", "department");
        contactMapper.put("role", "role");
        contactMapper.put("organization", "organization");
        contactMapper.put("vatin", "vatin");
        contactMapper.put("last_seen_on", "last_seen_on");
        contactMapper.put("app_store_title", "app_store_title");
        contactMapper.put("app_store_organization", "app_store_organization");
        contactMapper.put("app_store_about", "app_store_about");
        contactMapper.put("app_store_location", "app_store_location");
        contactMapper.put("app_store_url", "app_store_url");
        contactMapper.put("type", "type");

        // Only four conversation fields are copied; no entry here fills the starred or unread
        // columns that ConversationHandler deletes by.
        conversationMapper.put("conversation_id", "_id");
        conversationMapper.put("subject", "subject");
        conversationMapper.put("excerpt", "excerpt");
        conversationMapper.put("last_event_on", "last_event_on");

        conversationEventMapper.put("event_id", "_id");
        conversationEventMapper.put("action", "action");
        conversationEventMapper.put("data", "data");
        conversationEventMapper.put("created_on", "created_on");

        appDashboardMapper.put("app_id", "_id");
        appDashboardMapper.put("space_id", "space_id");

        // notification_id and inbox_item_id are separate fields and columns; only notification_id
        // becomes the key.
        notifMapper.put("notification_id", "_id");
        notifMapper.put("subscription_id", "subscription_id");
        notifMapper.put("inbox_item_id", "inbox_item_id");
        notifMapper.put("text", "text1");
        notifMapper.put("type", "type");
        notifMapper.put("starred", "starred");
        notifMapper.put("viewed_on", "viewed_on");
        notifMapper.put("user", "user");
        notifMapper.put("created_by", "created_by");
        notifMapper.put("created_on", "created_on");
        notifMapper.put("created_via", "created_via");
        notifMapper.put("data", "data");

        // ref is copied as one column; NotificationHandler separately puts the ref type and id
        // into ref_type and ref_id.
        notificationsMapper.put("text", "text1");
        notificationsMapper.put("ref", "ref");
        notificationsMapper.put("comment_count", "comment_count");
        notificationsMapper.put("data", "data");
        notificationsMapper.put("space", "space");
        notificationsMapper.put("org", "org");

        orgMapper.put("url", "url");
        orgMapper.put("url_label", "url_label");
        orgMapper.put("logo", "logo");
        orgMapper.put("type", "type");
        orgMapper.put("verified", "verified");
        orgMapper.put("created_on", "created_on");
        orgMapper.put("created_by", "created_by");
        orgMapper.put("role", "role");
        orgMapper.put("status", "status");
        orgMapper.put("grants_count", "grants_count");
        orgMapper.put("billing_interval", "billing_interval");
        orgMapper.put("user_limit", "user_limit");
        orgMapper.put("spaces", "spaces");
        orgMapper.put("sales_agent_id", "sales_agent_id");

        spaceMapper.put("role", "role");
        spaceMapper.put("rights", "rights");
        spaceMapper.put("subscribed", "subscribed");
        spaceMapper.put("url", "url");
        spaceMapper.put("url_label", "url_label");
        spaceMapper.put("info", "info");
        spaceMapper.put("created_by", "created_by");
        spaceMapper.put("auto_join", "auto_join");
        spaceMapper.put("post_on_new_app", "post_on_new_app");
        spaceMapper.put("post_on_new_member", "post_on_new_member");
        spaceMapper.put("privacy", "privacy");
        spaceMapper.put("created_on", "created_on");

        // The generic id field of a stream object becomes _id, so objects of every type share one
        // key column.
        streamObjectFieldMapper.put("id", "_id");
        streamObjectFieldMapper.put("type", "type");
        streamObjectFieldMapper.put("title", "title");
        streamObjectFieldMapper.put("link", "link");
        streamObjectFieldMapper.put("subscribed", "subscribed");
        streamObjectFieldMapper.put("activity", "activity");
        streamObjectFieldMapper.put("created_on", "created_on");
        streamObjectFieldMapper.put("last_update_on", "last_update_on");
        streamObjectFieldMapper.put("ratings", "ratings");
        streamObjectFieldMapper.put("user_ratings", "user_ratings");
        streamObjectFieldMapper.put("tasks", "tasks");
        streamObjectFieldMapper.put("files", "files");
        streamObjectFieldMapper.put("questions", "questions");

        taskFieldMapper.put("task_id", "_id");
        taskFieldMapper.put("space_id", "space_id");
        // group is the only task field renamed; private keeps its name as its column.
        taskFieldMapper.put("group", "group_value");
        taskFieldMapper.put("text", "text");
        taskFieldMapper.put("description", "description");
        taskFieldMapper.put("due_on", "due_on");
        taskFieldMapper.put("due_date", "due_date");
        taskFieldMapper.put("due_time", "due_time");
        taskFieldMapper.put("completed_on", "completed_on");
        taskFieldMapper.put("created_on", "created_on");
        taskFieldMapper.put("reminder", "reminder");
        taskFieldMapper.put("private", "private");
        taskFieldMapper.put("files", "files");
        taskFieldMapper.put("comments", "comments");

        filtersMapper.put("filter_id", "_id");
        filtersMapper.put("view_id", "_id");
        filtersMapper.put("name", "name");
        filtersMapper.put("filters", "filters");

        filteredItemsMapper.put("item_id", "item_id");
        filteredItemsMapper.put("title", "title");
        filteredItemsMapper.put("created_on", "created_on");
        filteredItemsMapper.put("rights", "rights");
    }

    /**
     * Private and empty, so the class serves only its static maps.
     */
    private JsonFieldToDBTableMappers() {
    }
}
