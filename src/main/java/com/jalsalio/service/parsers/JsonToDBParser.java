/*
 * Turns Jackson JsonNode trees for apps, app items, comments, contacts, conversations and their
 * events, dashboard apps, filters, notifications, orgs, spaces, stream objects and tasks into
 * Android ContentValues rows keyed by column name. Most public parse methods first call
 * jsonToContentValueParser, which copies the top-level fields listed in one
 * JsonFieldToDBTableMappers map, and then add columns read from nested objects. Every method
 * except parseRelatedItems stamps the row with System.currentTimeMillis() at parse time. Explicit
 * puts made after the mapper copy replace any mapped column of the same name, because
 * ContentValues keeps one value per key. The class keeps no state between calls; parseConversation
 * also reads the logged-in user id from the UserAccount singleton.
 */
package com.jalsalio.service.parsers;

import android.content.ContentValues;
import android.util.Log;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.utils.AppUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each parse method builds and returns a new ContentValues, so one instance can serve any number
 * of calls in any order.
 */
public class JsonToDBParser {

    /**
     * These constants are JSON field names looked up in the incoming nodes; the column names
     * written to ContentValues are separate string literals, even where the text is the same.
     */
    private static final String USER_ID = "user_id";

    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String TYPE = "type";

    private static final String AVATAR_ID = "avatar_id";

    private static final String AVATAR = "avatar";

    private static final String CREATED_VIA = "created_via";

    private static final String CREATED_BY = "created_by";

    private static final String REFS = "refs";

    private static final String APP_ID = "app_id";

    private static final String SPACE_ID = "space_id";

    private static final String APP = "app";

    private static final String RANK = "rank";

    private static final String LINK = "link";

    private static final String IMAGE = "image";

    private static final String TITLE = "title";

    private static final String REF = "ref";

    private static final String ITEM_NAME = "item_name";

    private static final String LIVE_ID = "live_id";

    private static final String LIVE = "live";

    private static final String UNREAD = "unread";

    private static final String STARRED = "starred";

    private static final String COMPLETED_VIA = "completed_via";

    private static final String COMPLETED_BY = "completed_by";

    private static final String RESPONSIBLE = "responsible";

    private static final String STATUS = "status";

    private static final String RICH_VALUE = "rich_value";

    private static final String VALUE = "value";

    private static final String SPACE = "space";

    private static final String PROFILE_ID = "profile_id";

    private static final String FILE_ID = "file_id";

    private static final String DESCRIPTION = "description";

    private static final String PARTICIPANTS = "participants";

    private static final String ADDRESS = "address";

    private static final String ICON_ID = "icon_id";

    private static final String DATA = "data";

    private static final String ORG = "org";

    private static final String ORG_ID = "org_id";

    private static final String ALLOW_ATTACHMENTS = "allow_attachments";

    private static final String THUMBNAIL_LINK = "thumbnail_link";

    private static final String CONFIG = "config";

    /**
     * Walks only the direct fields of node and copies each field whose name is a key in
     * jsonFieldToDBFieldMapper into the column named by that key's value. Fields not in the map
     * are ignored, and map keys missing from node add nothing. Nested objects are not searched, so
     * only top-level fields can be mapped this way.
     */
    private ContentValues jsonToContentValueParser(
            ContentValues contentValues,
            HashMap<String, String> jsonFieldToDBFieldMapper, JsonNode node) {

        // A null target gets a fresh ContentValues; a given one is filled in place and returned,
        // so columns it already holds survive unless a mapped field has the same column name.
        if (contentValues == null) {
            contentValues = new ContentValues();
        }

        /*
         * loop over the fields we are interested and get them from the JSON
         * node
         */
        for (Iterator<String> fieldName = node.getFieldNames(); fieldName
                .hasNext();) {
            String name = fieldName.next();
            if (jsonFieldToDBFieldMapper.containsKey(name)) {
                String dbColumnName = jsonFieldToDBFieldMapper.get(name);
                // Objects and arrays are stored as their JSON text, e.g. a field holding [1,2]
                // becomes the string "[1,2]", so readers must parse that column again.
                if (node.path(name).isContainerNode()) {
                    String jsonData = node.get(name).toString();
                    contentValues.put(dbColumnName, jsonData);
                } else {
                    // Scalars are stored as text whatever their JSON type, e.g. the number 42
                    // becomes "42".
                    String value = node.path(name).asText();
                    // Text that AppUtils.isEmptyText treats as empty is stored as the placeholder
                    // "N/A" instead, so readers of mapped text columns must test for that marker
                    // rather than for an empty string.
                    if (AppUtils.isEmptyText(value)) {
                        value = "N/A";
                    }
                    contentValues.put(dbColumnName, value);
                }
            }
        }

        return contentValues;
    }

    /**
     * Convenience overload that always starts from a fresh ContentValues.
     */
    private ContentValues jsonToContentValueParser(
            HashMap<String, String> jsonFieldToDBFieldMapper, JsonNode node) {
        return jsonToContentValueParser(null, jsonFieldToDBFieldMapper, node);
    }

    /**
     * Copies node's value for key, as text, into addressObj under the same key, and only when node
     * has that key. A JSONException from put is caught and ignored, leaving addressObj as it was.
     */
    private void parseAndAddAddressElement(JSONObject addressObj,
            JsonNode node, String key) {

        if (node.has(key)) {
            try {
                addressObj.put(key, node.path(key).asText());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * parent must carry a config object with name, item_name, description, icon_id and
     * allow_attachments; get returns null for an absent key, so a missing one ends in a
     * NullPointerException.
     */
    public ContentValues parseApp(JsonNode parent) {
        ContentValues app = jsonToContentValueParser(
                JsonFieldToDBTableMappers.appMapper, parent);
        app.put("timestamp", System.currentTimeMillis());
        JsonNode config = parent.get("config");
        // These config values are written after the mapper copy, so they replace any mapped column
        // with the same name.
        app.put("name", config.get("name").asText());
        app.put("item_name", config.get("item_name").asText());
        app.put("description", config.get("description")
                .asText());
        app.put("icon_id", config.get("icon_id").asInt());
        app.put("allow_attachments",
                config.get("allow_attachments").asBoolean());
        return app;
    }

    /**
     * commentCount comes from the caller and is stored as text through String.valueOf, whereas
     * parseStreamObject and parseTasks store their count as an int.
     */
    public ContentValues parseAppItems(JsonNode item, int commentCount) {
        ContentValues contentValues = jsonToContentValueParser(
                JsonFieldToDBTableMappers.appItemFieldMapper, item);
        contentValues.put("timestamp",
                System.currentTimeMillis());

        /*
         * Parse app info
         */

        JsonNode app = item.get(APP);

        // item must contain an app object because get returns null when absent; the fields inside
        // it use path, so a missing one yields "" for text or 0 for numbers.
        contentValues.put("app_name", app.path(NAME).asText());
        contentValues
                .put("item_name", app.path(ITEM_NAME).asText());
        // The icon id is kept as text here, while parseApp and parseDashboardApps store icon_id as
        // an int.
        contentValues.put("app_icon", app
                .path(ICON_ID).asText());
        contentValues.put("app_id", app.path(APP_ID).asInt());
        contentValues
                .put("space_id", app.path(SPACE_ID).asInt());

        /*
         * Parse participants info
         */

        contentValues.put("participants",
                item.path(PARTICIPANTS).toString());

        /*
         * Parse created by info
         */

        JsonNode createdBy = item.get(CREATED_BY);

        // The creator id comes from user_id and created_via from inside the created_by object,
        // whereas parseComment, parseStreamObject and parseTasks read id and take the via name
        // from a top-level created_via object.
        contentValues.put("created_by_id",
                createdBy.path(USER_ID).asText());
        contentValues.put("created_by_name",
                createdBy.path(NAME).asText());
        contentValues.put("created_by_type",
                createdBy.path(TYPE).asText());
        contentValues.put("created_by_avatar",
                createdBy.path(AVATAR_ID).asText());
        contentValues.put("created_via",
                createdBy.path(CREATED_VIA).asText());

        /*
         * Parse comment count info
         */

        contentValues.put("comment_count",
                String.valueOf(commentCount));

        /*
         * Parse ref array
         */

        String refsJsonFormat = item.path(REFS).toString();
        // The refs array is kept whole as JSON text rather than split into columns.
        contentValues.put("refs", refsJsonFormat);

        /*
         * grants
         */
        Integer grantId = null;
        // item must have a grant key. When its value is JSON null, grantId stays null and grant_id
        // is stored as SQL NULL; otherwise the grant object must hold grant_id.
        JsonNode grant = item.get("grant");
        if (!grant.isNull()) {
            grantId = grant.get("grant_id").asInt();
        }
        // grant_count must be present, because get returns null for a missing key.
        Integer grantCount = item.get("grant_count").asInt();
        contentValues.put("grant_id", grantId);
        contentValues.put("grant_count", grantCount);

        return contentValues;
    }

    /**
     * parent must contain ref, created_by and created_via objects; ref also needs type and id,
     * read with get, while the creator fields use path and default to "".
     */
    public ContentValues parseComment(JsonNode parent) {
        ContentValues comment = jsonToContentValueParser(
                JsonFieldToDBTableMappers.commentsMapper, parent);
        comment.put("timestamp", System.currentTimeMillis());
        // reference node
        JsonNode ref = parent.get("ref");
        comment.put("ref_type", ref.get("type").asText());
        // ref_id is stored as an int, e.g. a ref id given as 17 or "17" becomes 17.
        comment.put("ref_id", ref.get("id").asInt());

        // Created by info
        JsonNode createdBy = parent.get("created_by");
        comment.put("created_by_id",
                createdBy.path(ID).asText());
        comment.put("created_by_name",
                createdBy.path(NAME).asText());
        comment.put("created_by_type",
                createdBy.path(TYPE).asText());
        comment.put("created_by_avatar",
                createdBy.path(AVATAR_ID).asText());

        // Created via
        JsonNode createdVia = parent.get("created_via");
        // Only the name of the created_via object is kept.
        comment.put("created_via_name", createdVia.path(NAME)
                .asText());

        return comment;
    }

    /**
     * Builds a contact row from mapped fields, an address column holding JSON text, and optional
     * image columns.
     */
    public ContentValues parseContact(JsonNode item) {
        ContentValues contact = jsonToContentValueParser(
                JsonFieldToDBTableMappers.contactMapper, item);

        // In developer builds this logs the row as it stands after the mapper copy, before the
        // address, timestamp and image columns are added.
        if (AppBuildConfig.DEV_MODE) {
            Log.i("DevUser", contact.toString());
        }

        // The address column holds a JSON object string built from several fields of item; see
        // parseContactJSONAddressToString.
        contact.put("address",
                parseContactJSONAddressToString(item));

        contact.put("timestamp", System.currentTimeMillis());

        // Image columns are written only when item has an image field; link and file_id use path,
        // so a missing one is stored as "".
        if (item.has(IMAGE)) {
            JsonNode image = item.get(IMAGE);
            if (image != null) {
                contact.put("image_link", image.path(LINK)
                        .asText());
                contact.put("image_file_id",
                        image.path(FILE_ID).asText());
            }
        }
        return contact;
    }

    /**
     * Builds one JSON object from the contact's address fields. Only the first element of the
     * address array is kept, plus city, zip, state and country when present, e.g. {"address":["1
     * Elm Rd"],"city":"Oslo"} gives a string holding "address":"1 Elm Rd" and "city":"Oslo". With
     * none of these fields the result is "{}".
     */
    private String parseContactJSONAddressToString(JsonNode parent) {

        JSONObject addreesObj = new JSONObject();

        if (parent.has(ADDRESS)) {
            // size() is 0 for an empty array and for a scalar node, so in both cases no address
            // key is added.
            if (parent.get(ADDRESS).size() > 0) {
                try {
                    addreesObj.put(ADDRESS,
                            parent.path(ADDRESS).get(0).asText());
                } catch (JSONException e) {
                }
            }
        }

        parseAndAddAddressElement(addreesObj, parent, "city");
        parseAndAddAddressElement(addreesObj, parent, "zip");
        parseAndAddAddressElement(addreesObj, parent, "city");
        parseAndAddAddressElement(addreesObj, parent, "state");
        parseAndAddAddressElement(addreesObj, parent, "country");

        return addreesObj.toString();
    }

    /**
     * Builds a conversation row: live_id, the participants flattened into four delimited strings,
     * the starred and unread flags, and whether the conversation is direct.
     */
    public ContentValues parseConversation(JsonNode item) {

        ContentValues conversation = jsonToContentValueParser(
                JsonFieldToDBTableMappers.conversationMapper, item);

        // live_id is the live object's live_id when both exist, otherwise 0.
        if (item.has(LIVE) && item.get("live").has(LIVE_ID)) {
            conversation.put("live_id", item.get(LIVE)
                    .get(LIVE_ID).asInt());
        } else {
            conversation.put("live_id", 0);
        }

        JsonNode participants = item.get(PARTICIPANTS);

        // item must have a type; is_direct is true only when it is exactly "direct".
        boolean isDirect = item.get(TYPE).asText().equals("direct");

        StringBuilder avatarBuilder = new StringBuilder();
        StringBuilder namesBuilder = new StringBuilder();
        StringBuilder profileIdBuilder = new StringBuilder();
        StringBuilder userIdBuilder = new StringBuilder();

        // The logged-in user id is parsed with Integer.parseInt, so it must be a decimal integer
        // string or a NumberFormatException is thrown.
        int loggInUserId = Integer.parseInt(UserAccount.getInstance()
                .getLoggedInUserId());
        UserAccount.getInstance().getLoggedInUserAccountName();
        // Defaults used for the trailing self entry when the logged-in user is not found among the
        // participants: an empty name and ids of 0.
        String myName = "";
        int myProfileID = 0;
        int myUserId = 0;

        // The logged-in user's entry is held back and appended after the others. With participants
        // A (user 5) and the user (user 9), the user ids become "5,9", and the names list A's name
        // then the user's. The avatar list gets no entry for the user, so it has one element fewer
        // than the other three lists. With a single participant the user test is skipped, that
        // entry is listed as another participant, and the trailing slot still gets the defaults.
        for (int i = 0; i < participants.size(); i++) {
            JsonNode participant = participants.get(i);
            if (participant.get("user_id").asInt() == loggInUserId
                    && participants.size() != 1) {
                myName = participant.get("name").asText();
                myProfileID = participant.get("profile_id").asInt();
                myUserId = participant.get("user_id").asInt();
                continue;
            }
            String name = participant.get("name").asText();
            int profileID = participant.get("profile_id").asInt();
            int userID = participant.get("user_id").asInt();
            JsonNode avatarNode = participant.get("avatar");
            int avatar;
            // A missing or JSON null avatar is stored as 0.
            if (avatarNode == null || avatarNode.isNull()) {
                avatar = 0;
            } else {
                avatar = participant.get("avatar").asInt();
            }
            // Every entry is followed by its separator, and the last separator is cut off below.
            avatarBuilder.append(avatar + ",");
            namesBuilder.append(name + System.getProperty("line.separator"));
            profileIdBuilder.append(profileID + ",");
            userIdBuilder.append(userID + ",");
        }

        // The logged-in user's name and ids always go last, after every other participant.
        namesBuilder
                .append(myName + System.getProperty("line.separator"));
        profileIdBuilder.append(myProfileID + ",");
        userIdBuilder.append(myUserId + ",");

        // substring drops the final separator, e.g. "3,7," becomes "3,7".
        conversation.put("participant_avatars",
                avatarBuilder.substring(0, avatarBuilder.length() - 1));
        conversation.put("participant_names",
                namesBuilder.substring(0, namesBuilder.length() - 1)
                        .toString());
        conversation.put("participant_profile_ids",
                profileIdBuilder.substring(0, profileIdBuilder.length() - 1));
        conversation.put("participant_user_ids",
                userIdBuilder.substring(0, userIdBuilder.length() - 1));

        // starred and unread must be present, because get returns null for an absent key.
        conversation.put("starred", item.get(STARRED)
                .asBoolean());
        conversation.put("unread", item.get(UNREAD).asBoolean());
        conversation.put("is_direct", isDirect);
        conversation.put("timestamp", System.currentTimeMillis());
        return conversation;
    }

    /**
     * conversationId comes from the caller and is stored as given, not read from item.
     */
    public ContentValues parseConversationEvent(JsonNode item, int conversationId) {
        ContentValues conversationEvent = jsonToContentValueParser(
                JsonFieldToDBTableMappers.conversationEventMapper, item);
        conversationEvent.put("conversation_id",
                conversationId);

        // created_by must hold user_id, avatar and name; all three use get, so any missing key
        // fails with a NullPointerException.
        JsonNode createdBy = item.get(CREATED_BY);
        int createdByUserId = createdBy.get("user_id").asInt();
        int createdByAvatar = createdBy.get("avatar").asInt();
        String createdByName = createdBy.get(NAME).asText();

        conversationEvent.put("created_by_user_id",
                createdByUserId);
        conversationEvent.put("created_by_avatar",
                createdByAvatar);
        conversationEvent.put("created_by_name", createdByName);
        conversationEvent.put("timestamp", System.currentTimeMillis());

        return conversationEvent;
    }

    /**
     * position is stored as the caller gave it; item must contain a config object with name,
     * item_name, description and icon_id.
     */
    public ContentValues parseDashboardApps(JsonNode item, int position) {
        ContentValues contentValues = jsonToContentValueParser(
                JsonFieldToDBTableMappers.appDashboardMapper, item);
        contentValues.put("timestamp",
                System.currentTimeMillis());

        JsonNode config = item.get(CONFIG);

        contentValues.put("name",
                config.get(NAME).asText());
        contentValues.put("item_name",
                config.get(ITEM_NAME).asText());
        contentValues.put("description",
                config.get(DESCRIPTION).asText());
        contentValues.put("icon_id",
                config.get(ICON_ID).asInt());
        contentValues.put("position",
                position);
        return contentValues;
    }

    /**
     * position, appId and viewId come from the caller. The created_by column receives only the
     * creator's name, and the path chain stores "" when created_by or its name is missing.
     */
    public ContentValues parseFilteredItems(JsonNode item, int position, int appId, int viewId) {
        ContentValues contentValues = jsonToContentValueParser(
                JsonFieldToDBTableMappers.filteredItemsMapper, item);
        contentValues.put("timestamp", System.currentTimeMillis());
        contentValues.put("position", position);
        contentValues.put("app_id", appId);
        contentValues.put("view_id", viewId);
        contentValues.put("created_by", item.path(CREATED_BY).path(NAME).asText());
        return contentValues;
    }

    /**
     * Adds the caller's appId to the mapped filter fields.
     */
    public ContentValues parseFilters(JsonNode item, int appId) {
        ContentValues contentValues = jsonToContentValueParser(
                JsonFieldToDBTableMappers.filtersMapper, item);
        contentValues.put("timestamp", System.currentTimeMillis());
        contentValues.put("app_id", appId);
        return contentValues;
    }

    /**
     * Combines a notification item with its context node: the context supplies ref type and id
     * and, when available, the app name.
     */
    public ContentValues parseNotification(JsonNode item,
            JsonNode contextNode) {

        // contextNode must contain ref; type and id use path, so a missing one is stored as "".
        String contextRefType = contextNode.get(REF).path(TYPE).asText();
        String contextRefId = contextNode.get(REF).path(ID).asText();
        ContentValues notification = jsonToContentValueParser(
                JsonFieldToDBTableMappers.notifMapper, item);
        notification.put("timestamp", System.currentTimeMillis());
        notification.put("context_ref_type", contextRefType);
        notification.put("context_ref_id", contextRefId);
        // item must contain user and created_by objects. The user avatar comes from the avatar
        // key, while the creator avatar comes from avatar_id.
        notification.put("user_id", item.get("user").path(USER_ID).asText());
        notification.put("user_name", item.get("user").path(NAME).asText());
        notification.put("user_avatar", item.get("user").path(AVATAR).asText());
        notification.put("created_by_id", item.get(CREATED_BY).path(ID).asText());
        notification.put("created_by_name", item.get(CREATED_BY).path(NAME).asText());
        notification.put("created_by_type", item.get(CREATED_BY).path(TYPE).asText());
        notification.put("created_by_avatar", item.get(CREATED_BY).path(AVATAR_ID).asText());
        // get app name
        if (contextNode.get(DATA).get(APP) != null) {
            // Reached only when the context's data object has an app field, so app_name is
            // otherwise not written. contextNode must still contain data, or get(DATA) returns
            // null before the test.
            JsonNode app = contextNode.get(DATA).get(APP);
            String appName = app.path(NAME).asText();
            notification.put("app_name", appName);
        }
        return notification;
    }

    /**
     * item must contain ref, org and space objects, each read with get; the fields inside them use
     * path and default to "".
     */
    public ContentValues parseNotificationInbox(JsonNode item) {
        ContentValues inboxNotification = jsonToContentValueParser(
                JsonFieldToDBTableMappers.notificationsMapper, item);
        inboxNotification.put("timestamp", System.currentTimeMillis());
        inboxNotification.put("ref_id", item.get(REF)
                .path(ID).asText());
        inboxNotification.put("ref_type", item.get(REF)
                .path(TYPE).asText());
        inboxNotification.put("org_id", item.get(ORG).path(ID)
                .asText());
        inboxNotification.put("org_name", item.get(ORG)
                .path(NAME).asText());
        inboxNotification.put("org_id", item.get(ORG)
                .path(ORG_ID).asText());
        inboxNotification.put("org_name",
                item.get(ORG).path(NAME).asText());
        // space_id is stored as text here, while parseAppItems and parseStreamObject store it as
        // an int.
        inboxNotification.put("space_id",
                item.get(SPACE).path(SPACE_ID).asText());
        inboxNotification.put("space_name",
                item.get(SPACE).path(NAME).asText());
        return inboxNotification;
    }

    /**
     * item must have org_id, rank and name; the image thumbnail and created_by columns are written
     * only when their source fields exist.
     */
    public ContentValues parseOrg(JsonNode item) {
        ContentValues contentValues = jsonToContentValueParser(
                JsonFieldToDBTableMappers.orgMapper, item);
        contentValues.put("timestamp", System.currentTimeMillis());
        contentValues.put("org_id", item.get(ORG_ID).asInt());
        contentValues.put("rank", item.get(RANK).asInt());
        contentValues.put("name", item.get(NAME).asText());
        // The thumbnail needs both an image object and a thumbnail_link inside it; otherwise no
        // thumbnail_url column is written.
        if (item.has(IMAGE)
                && item.get(IMAGE).has(THUMBNAIL_LINK)) {
            contentValues.put("thumbnail_url", item.get(IMAGE)
                    .get(THUMBNAIL_LINK).asText());
        }
        // created_by is optional here, unlike in parseAppItems, parseComment, parseStreamObject
        // and parseTasks, which read it without a check.
        if (item.has(CREATED_BY)) {
            contentValues.put("created_by_id", item.get(CREATED_BY)
                    .path(USER_ID).asText());
            contentValues.put("created_by_name", item.get(CREATED_BY)
                    .path(NAME).asText());
            contentValues.put("created_by_avatar", item.get(CREATED_BY)
                    .path(AVATAR_ID).asText());
        }
        return contentValues;
    }

    /**
     * Builds the row without the mapper. _id is set to appId, so rows for different views of the
     * same app share one _id. filtered and total use path and default to 0.
     */
    public ContentValues parsePresentFilter(JsonNode rootNode, int appId, int viewId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", appId);
        contentValues.put("timestamp", System.currentTimeMillis());
        contentValues.put("app_id", appId);
        contentValues.put("view_id", viewId);
        contentValues.put("filtered", rootNode.path("filtered").asInt());
        contentValues.put("total", rootNode.path("total").asInt());
        return contentValues;
    }

    /**
     * Stores the whole related items tree as a single JSON string under the given item id.
     */
    public ContentValues parseRelatedItems(int itemId, JsonNode relatedItems) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("item_id", itemId);
        contentValues.put("response_array",
                relatedItems.toString());
        return contentValues;
    }

    /**
     * item must have name, type, rank and space_id. is_regular_space is false only when type is
     * exactly "emp_network".
     */
    public ContentValues parseSpaces(JsonNode item, int orgId) {
        ContentValues spaces = jsonToContentValueParser(
                JsonFieldToDBTableMappers.spaceMapper, item);
        spaces.put("timestamp", System.currentTimeMillis());
        spaces.put("org_id", orgId);
        spaces.put("name", item.get(NAME).asText());
        spaces.put("is_regular_space", !item.get(TYPE).asText()
                .equals("emp_network"));
        spaces.put("rank", item.get(RANK).asInt());
        spaces.put("space_id", item.get(SPACE_ID).asInt());
        if (item.has(CREATED_BY)) {
            spaces.put("created_by_id", item.get(CREATED_BY)
                    .path(USER_ID).asText());
            spaces.put("created_by_name", item.get(CREATED_BY)
                    .path(NAME).asText());
            spaces.put("created_by_avatar", item.get(CREATED_BY)
                    .path(AVATAR_ID).asText());
        }
        return spaces;
    }

    /**
     * Builds a stream row from mapped fields, the optional content fields of data, file info for
     * file objects, and the space, org, app and creator objects.
     */
    public ContentValues parseStreamObject(JsonNode item, int commentCount) {

        ContentValues contentValues = jsonToContentValueParser(
                JsonFieldToDBTableMappers.streamObjectFieldMapper, item);

        contentValues.put("comment_count", commentCount);

        // item must contain a data object. value and rich_value are stored as text, and embed and
        // embed_file as JSON text, each only when present.
        JsonNode data = item.get(DATA);

        /*
         * Parse common fields
         */

        if (data.has(VALUE)) {
            contentValues.put("value", data.get(VALUE).asText());
        }
        if (data.has(RICH_VALUE)) {
            contentValues.put("rich_value",
                    data.get(RICH_VALUE).asText());
        }
        if (data.has("embed")) {
            contentValues.put("embed", data.get("embed")
                    .toString());
        }

        if (data.has("embed_file")) {
            contentValues.put("embed_file",
                    data.get("embed_file").toString());
        }

        /*
         * Parse file info
         */

        String streamObjType = item.get(TYPE).asText();
        String fileJsonFormat;
        // For file objects the whole data object is wrapped as a one-element JSON array string,
        // e.g. data {"file_id":3} gives "[ {"file_id":3} ]"; other types write no files column.
        if (streamObjType.equals("file")) {
            fileJsonFormat = "[ " + item.get(DATA) + " ]";
            contentValues.put("files", fileJsonFormat);
        }

        /*
         * Parse space info
         */

        JsonNode space = item.get(SPACE);
        // space must be present with space_id, name and type, all read with get.
        contentValues.put("space_id",
                space.get(SPACE_ID).asInt());
        contentValues.put("space_name",
                space.get(NAME).asText());
        contentValues.put("space_type",
                space.get(TYPE).asText());

        /*
         * Parse org info
         */

        JsonNode org = item.get(ORG);
        // org must be present; org_id uses path and defaults to 0, but name uses get and must
        // exist.
        contentValues.put("org_id", org.path(ORG_ID).asInt());
        contentValues.put("org_name", org.get(NAME).asText());

        /*
         * Parse app info
         */
        if (item.has(APP)) {
            // app is optional; when it is absent, no app_id or app_name column is written.
            JsonNode app = item.get(APP);
            contentValues.put("app_id", app.path(APP_ID).asInt());
            contentValues.put("app_name", app.path(NAME).asText());
        }

        // General info

        /*
         * Record the time of parsing
         */

        contentValues.put("timestamp", System.currentTimeMillis());

        /*
         * Parse created by info
         */

        JsonNode createdBy = item.get(CREATED_BY);
        // The creator id comes from the id key of created_by, stored as text.
        contentValues.put("created_by_id",
                createdBy.path(ID).asText());
        contentValues.put("created_by_name",
                createdBy.path(NAME).asText());
        contentValues.put("created_by_type",
                createdBy.path(TYPE).asText());
        contentValues.put("created_by_avatar",
                createdBy.path(AVATAR_ID).asText());

        /*
         * Parse created via info
         */

        contentValues.put("created_via_name", item
                .get(CREATED_VIA).get(NAME).asText());

        return contentValues;
    }

    /**
     * Builds a task row from mapped fields, the creator, an optional reminder, completion, the
     * responsible user, an optional reference and the status.
     */
    public ContentValues parseTasks(JsonNode item, int commentsCount) {

        ContentValues contentValues = jsonToContentValueParser(
                JsonFieldToDBTableMappers.taskFieldMapper, item);
        contentValues.put("timestamp", System.currentTimeMillis());
        contentValues.put("comment_count", commentsCount);
        /*
         * Parse created by info
         */

        JsonNode createdBy = item.get(CREATED_BY);
        contentValues.put("created_by_id",
                createdBy.path(ID).asText());
        contentValues.put("created_by_name",
                createdBy.path(NAME).asText());
        contentValues.put("created_by_type",
                createdBy.path(TYPE).asText());
        contentValues.put("created_by_avatar",
                createdBy.path(AVATAR_ID).asText());

        /*
         * Parse created via info
         */

        contentValues.put("created_via_name", item
                .get(CREATED_VIA).path(NAME).asText());

        /*
         * Parse reminder
         */

        if (item.has("reminder")) {
            // remind_delta is -1 when reminder is absent or JSON null. Otherwise it is the
            // reminder's remind_delta, or 0 when that key is missing, because path gives a missing
            // node that reads as 0.
            JsonNode reminder = item.get("reminder");
            if (reminder != null && !reminder.isNull()) {
                contentValues.put("remind_delta", reminder
                        .path("remind_delta").asInt());
            } else {
                contentValues.put("remind_delta", -1);
            }
        } else {
            contentValues.put("remind_delta", -1);
        }

        /*
         * Parse info about who completed the task
         */

        if (item.has(COMPLETED_BY)) {
            // Completion columns are written only when completed_by exists and is not null; in
            // that case completed_via must also be present, because it is read with get.
            JsonNode completedBy = item.get(COMPLETED_BY);
            if (completedBy != null && !completedBy.isNull()) {
                // The completer id is stored as an int, while created_by_id above is text.
                contentValues.put("completed_by_id", completedBy
                        .path(ID).asInt());
                contentValues.put("completed_by_name",
                        completedBy.path(NAME).asText());
                contentValues.put("completed_by_avatar",
                        completedBy.path(AVATAR).asText());
                contentValues.put("completed_by_type",
                        completedBy.path(TYPE).asText());
                contentValues.put("completed_via_name", item
                        .get(COMPLETED_VIA).path(NAME).asText());
            }
        }

        /*
         * Parse responsible info
         */

        JsonNode responsible = item.get(RESPONSIBLE);
        // responsible must be present; its fields use path, so missing ones become 0 or "".
        contentValues.put("responsible_user_id", responsible
                .path(USER_ID).asInt());
        contentValues.put("responsible_profile_id", responsible
                .path(PROFILE_ID).asInt());
        contentValues.put("responsible_name", responsible
                .path(NAME).asText());
        // The responsible avatar is stored as an int, while completed_by_avatar above is stored as
        // text.
        contentValues.put("responsible_avatar", responsible
                .path(AVATAR).asInt());

        /*
         * Parse reference info
         */

        if (item.has(REF)) {
            // has_ref is false when ref is absent or JSON null; otherwise ref_id, ref_type and
            // ref_title are filled from it.
            JsonNode ref = item.get(REF);
            if (ref != null && !ref.isNull()) {
                contentValues.put("has_ref", true);
                contentValues.put("ref_id", ref.path(ID)
                        .asInt());
                contentValues.put("ref_type",
                        ref.path(TYPE).asText());

                String refTitle = ref.path(TITLE).asText();
                contentValues.put("ref_title", refTitle);
                // ref_item_name and ref_icon_id are written only when ref.data.config exists; that
                // config must then contain item_name and icon_id.
                if (ref.has(DATA)) {
                    JsonNode data = ref.get(DATA);
                    if (data.has("config")) {
                        JsonNode config = data.get("config");
                        String refItemName = config.get(ITEM_NAME).asText();
                        int refIconId = config.get(ICON_ID).asInt();
                        contentValues.put("ref_item_name",
                                refItemName);
                        contentValues.put("ref_icon_id",
                                refIconId);
                    }
                }
            } else {
                contentValues.put("has_ref", false);
            }
        } else {
            contentValues.put("has_ref", false);
        }

        /*
         * Parse status
         */

        boolean isComplete = item.get(STATUS).asText().equals("completed");
        // item must have a status; completed is true only for the exact text "completed".
        contentValues.put("completed", isComplete);
        return contentValues;
    }
}
