package com.jalsalio.activity.parsers;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import androidx.collection.SparseArrayCompat;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.GsonParser;
import com.jalsalio.gson.dao.TargetParamsContactItemFieldDAO;
import com.jalsalio.gson.dao.TargetParamsItemFieldDAO;
import com.jalsalio.gson.dao.TargetParamsReferenceFieldDAO;
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.gson.dto.ItemDTO;
import com.jalsalio.gson.dto.SpaceContactDTO;
import com.jalsalio.gson.dto.UserDTO;
import com.jalsalio.pojos.AppFieldCategory;
import com.jalsalio.pojos.Location;
import com.jalsalio.pojos.appfields.AppFieldLinkButtonData;
import com.jalsalio.pojos.appfields.AppFieldLocationButtonData;
import com.jalsalio.pojos.appfields.AppReferenceValues;
import com.jalsalio.pojos.appfields.CategoryValues;
import com.jalsalio.pojos.appfields.ContactValues;
import com.jalsalio.pojos.appfields.DateValues;
import com.jalsalio.pojos.appfields.DefaultValues;
import com.jalsalio.pojos.appfields.DurationValues;
import com.jalsalio.pojos.appfields.FileValues;
import com.jalsalio.pojos.appfields.LinkValues;
import com.jalsalio.pojos.appfields.LocationValues;
import com.jalsalio.pojos.appfields.MoneyValues;
import com.jalsalio.pojos.appfields.NumberValues;
import com.jalsalio.pojos.appfields.ProgressValues;
import com.jalsalio.pojos.appfields.TextValues;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.FileUtils;
import com.jalsalio.utils.PNovodaLog;
import com.jalsalio.utils.TimeZoneUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class EditItemValuesParser {

    private boolean viewRights;
    private Activity activity;

    private List<DefaultValues> deletedEditFields;
    private SparseArrayCompat<DefaultValues> editFieldsMap;
    private FileValues editFiles;
    private long mEditItemId;

    private GsonParser mParser;

    public EditItemValuesParser(Activity activity, boolean viewRights, long editItemId) {
        this.activity = activity;
        editFieldsMap = new SparseArrayCompat<DefaultValues>();
        deletedEditFields = new ArrayList<DefaultValues>();
        // This holds the item-level files, not a field. It is created once and reused, and only
        // its upload list is reset on each parse. The type 0 and field id 0 separate it from the
        // image (type 1) and video (type 2) FileValues.
        editFiles = new FileValues(activity, 0, 0, false, activity.getString(R.string.files), "",
                Integer.MAX_VALUE);
        this.viewRights = viewRights;
        mEditItemId = editItemId;
        mParser = new GsonParser();
    }

    public void generateAppFields(Cursor cursor) {
        // Both collections are reset so that parsing a new cursor replaces the values instead of
        // merging them. deletedEditFields is never cleared, so deleted fields build up over
        // repeated calls.
        editFieldsMap.clear();
        editFiles.mUploadingFilesAndImages.clear();

        // parse fields
        parseFields(cursor);

        // parse files
        parseFiles(cursor);
    }

    public List<DefaultValues> getDeletedEditFields() {
        return deletedEditFields;
    }

    private int getDelta(JsonNode fieldNode) {
        // The delta must be a numeric string. A missing or non-numeric value throws
        // NumberFormatException, which aborts parseFields.
        return Integer.parseInt(ParserUtils.getValue(fieldNode, CONFIG, DELTA));
    }

    private String getDescription(JsonNode fieldNode) {
        return ParserUtils.getValue(fieldNode, CONFIG, DESCRIPTION);
    }

    public SparseArrayCompat<DefaultValues> getEditFieldsMap() {
        return editFieldsMap;
    }

    public FileValues getEditFiles() {
        return editFiles;
    }

    private int getFieldId(JsonNode fieldNode) {
        // get() returns null when field_id is absent, so a field without an id fails here. label
        // uses path() instead and yields "" when it is missing.
        return fieldNode.get(FIELD_ID).asInt();
    }

    private String getLabel(JsonNode fieldNode) {
        return fieldNode.path(LABEL).asText();
    }

    private boolean getRequired(JsonNode fieldNode) {
        return Boolean.parseBoolean(ParserUtils.getValue(fieldNode, CONFIG, REQUIRED));
    }

    private void parseAppRefField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // get apps
        JsonNode appNode = field.get(CONFIG).get(SETTINGS);
        List<AppDTO> apps = mParser.getApps(appNode.get(APPS).toString());

        // remove apps which don't have add item right
        ArrayList<AppDTO> copyApps = new ArrayList<AppDTO>(apps);
        // Iterates over a copy so that removing from apps inside the loop does not throw
        // ConcurrentModificationException. The apps left are the only ones offered as reference
        // targets.
        for (AppDTO mApp : copyApps) {
            if (!mApp.getRights().contains("add_item"))
                apps.remove(mApp);
        }

        // get settings
        TargetParamsItemFieldDAO settings = new TargetParamsReferenceFieldDAO("item_field",
                fieldId, false, apps);
        // Excludes the item being edited, so the reference field cannot point back at its own
        // item.
        settings.addNotItemIds(mEditItemId);

        // make appRefField
        AppReferenceValues appRefField = new AppReferenceValues(activity, fieldId, required, label,
                description, delta, settings);

        // get title, app icon_id (for app icon), app name, space name and
        // item_id --> seperate lists
        ArrayList<String> refTitles = ParserUtils.getValues(field, VALUES, VALUE, TITLE);
        ArrayList<String> appIconIds = ParserUtils.getValues(field, VALUES, VALUE, APP, ICON_ID);
        ArrayList<String> appNames = ParserUtils.getValues(field, VALUES, VALUE, APP, CONFIG, NAME);
        ArrayList<String> spaceNames = ParserUtils.getValues(field, VALUES, VALUE, "space", "name");
        ArrayList<String> itemIds = ParserUtils.getValues(field, VALUES, VALUE, "item_id");

        // iterate through lists and add title to the item_id positions to
        // set right titles to right item_id input fields
        Iterator<String> appIconIdsItr = appIconIds.iterator(); // app
        // icon_id
        Iterator<String> appNamesItr = appNames.iterator();
        Iterator<String> spaceNamesItr = spaceNames.iterator();
        Iterator<String> itemIdsItr = itemIds.iterator(); // item_ids

        Iterator<String> refTitlesItr = refTitles.iterator();
        int relevanceRank = 0;
        // The value lists are read in step, one entry from each per reference. They must all have
        // the same length and order as refTitles. A shorter list makes next() throw, and the
        // exception propagates up to the catch in parseFields. That skips this field.
        while (refTitlesItr.hasNext()) {
            String title = refTitlesItr.next();
            int appIconId = Integer.parseInt(appIconIdsItr.next());
            String appName = appNamesItr.next();
            String spaceName = spaceNamesItr.next();
            int itemId = Integer.parseInt(itemIdsItr.next());

            // add new appRef to array
            ItemDTO itemDTO = new ItemDTO(itemId, title, true, relevanceRank++, appName, appIconId,
                    spaceName);
            appRefField.mPickedAppReferences.add(itemDTO);
        }

        // freshly parsed values count as unedited
        appRefField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(appRefField);

        } else { // add field to edit map
            // Keyed by field id, so a second field with the same id replaces the first.
            editFieldsMap.put(fieldId, appRefField);
        }
    }

    private void parseCategoryField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // True only when the setting is exactly "list". Any other display value gives false.
        boolean display = ParserUtils.getValue(field, CONFIG, SETTINGS, DISPLAY).equals("list");
        boolean multiple = Boolean.parseBoolean(ParserUtils.getValue(field, CONFIG, SETTINGS,
                MULTIPLE));

        List<String> catStatusList = ParserUtils.getValues(field, CONFIG, SETTINGS, OPTIONS,
                STATUS);
        List<String> catTextList = ParserUtils.getValues(field, CONFIG, SETTINGS, OPTIONS, TEXT);
        List<String> catIdList = ParserUtils.getValues(field, CONFIG, SETTINGS, OPTIONS, ID);
        List<String> catColorList = ParserUtils.getValues(field, CONFIG, SETTINGS, OPTIONS, COLOR);

        // values
        List<String> pickedCatIds = ParserUtils.getValues(field, VALUES, VALUE, ID);

        // define list to get the object with int id
        SparseArrayCompat<AppFieldCategory> catSparseArray = new SparseArrayCompat<AppFieldCategory>();
        List<AppFieldCategory> catOrderList = new ArrayList<AppFieldCategory>();

        // The option lists are indexed together, so option i takes its status, text, id and color
        // from position i of each list. They are assumed to be the same length as catStatusList.
        for (int i = 0; i < catStatusList.size(); i++) {
            // create category object and set individual attributes
            AppFieldCategory catTmp = new AppFieldCategory();
            catTmp.status = catStatusList.get(i);// status
            catTmp.text = catTextList.get(i);// text
            catTmp.id = Integer.parseInt(catIdList.get(i));// id
            // The color is stored without a leading '#', so one is added before parsing. For
            // example, "DCEBD8" becomes "#DCEBD8". A value that Color.parseColor cannot read
            // throws IllegalArgumentException, which skips this field in parseFields.
            catTmp.color = Color.parseColor("#" + catColorList.get(i));// color
            // The same option is held twice. It is keyed by id for the lookup below and kept in
            // catOrderList in configuration order. Both hold the same object, so marking it picked
            // shows up in both.
            catSparseArray.put(catTmp.id, catTmp);// put cat-object to array
            catOrderList.add(catTmp);
        }

        // Every picked id is compared with every option, which costs picked x options comparisons.
        // A picked option is forced to "active" even if it is configured otherwise, so a selection
        // already stored on the item still appears.
        for (String categoryId : pickedCatIds) {
            for (int i = 0, catCount = catSparseArray.size(); i < catCount; i++) {
                AppFieldCategory catTmp = catSparseArray.valueAt(i);
                if (catTmp.id == Integer.parseInt(categoryId)) {
                    catTmp.status = "active";
                    catTmp.picked = true;
                }
            }
        }

        // make categories
        CategoryValues categoryField = new CategoryValues(activity, fieldId, required, label,
                description, multiple, catSparseArray, catOrderList, delta, display);

        // freshly parsed values count as unedited
        categoryField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(categoryField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, categoryField);
        }
    }

    private void parseContactField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // allowed contact types
        String contactType = ParserUtils.getValue(field, CONFIG, SETTINGS, "type");
        // Space contacts are allowed for "space_contacts" and "space_users_and_contacts". The
        // onlyUsers filter below is set only for "all_users".
        boolean filter_allowSpaceContacts = contactType.equals("space_contacts")
                || contactType.equals("space_users_and_contacts");

        // settings
        TargetParamsContactItemFieldDAO settings = new TargetParamsContactItemFieldDAO(
                "item_field", fieldId, contactType.equals("all_users"), // filter_onlyUsers
                filter_allowSpaceContacts); // filter_spaceContacts

        // make contactValues
        ContactValues contactValues = new ContactValues(activity, fieldId, required, label,
                description, settings, filter_allowSpaceContacts, delta);

        // Add contacts to contactsList which keep track of picked contact
        // id and avatar_id
        ArrayList<String> names = ParserUtils.getValues(field, VALUES, VALUE, "name");
        ArrayList<String> avatarIds = ParserUtils.getValues(field, VALUES, VALUE, "avatar");
        ArrayList<String> userIds = ParserUtils.getValues(field, VALUES, VALUE, "user_id");
        ArrayList<String> profileIds = ParserUtils.getValues(field, VALUES, VALUE, "profile_id");
        ArrayList<String> types = ParserUtils.getValues(field, VALUES, VALUE, TYPE);

        Iterator<String> avatarIdsItr = avatarIds.iterator();
        Iterator<String> userIdItr = userIds.iterator();
        Iterator<String> profileIdItr = profileIds.iterator();
        Iterator<String> typesItr = types.iterator();

        int relevanceRank = 0;
        // Names drive the loop, and the other value lists are read in step with it. Each list must
        // hold one entry per contact in the same order, or next() throws.
        for (String name : names) {
            // get avatar id
            String avatarIdString = avatarIdsItr.next();
            // A missing avatar or user id becomes 0 rather than failing in parseInt. A profile_id
            // has no such default and must always be present.
            if (AppUtils.isEmptyText(avatarIdString)) {
                avatarIdString = "0";
            }
            int avatarId = Integer.parseInt(avatarIdString);
            // get user_id
            String userIdString = userIdItr.next();
            if (AppUtils.isEmptyText(userIdString)) {
                userIdString = "0";
            }
            int userId = Integer.parseInt(userIdString);
            // get profile_id
            int profileId = Integer.parseInt(profileIdItr.next());

            String type = typesItr.next();

            // Only type "user" builds a UserDTO. Every other type is treated as a space contact,
            // which drops userId.
            if (type.equals("user")) {
                UserDTO userDTO = new UserDTO(userId, profileId, avatarId, name);
                userDTO.setRelevanceRank(relevanceRank++);
                contactValues.mPickedContacts.add(userDTO);
            } else {
                SpaceContactDTO spaceContactDTO = new SpaceContactDTO(profileId, avatarId, name);
                spaceContactDTO.setRelevanceRank(relevanceRank++);
                contactValues.mPickedContacts.add(spaceContactDTO);
            }
        }

        // freshly parsed values count as unedited
        contactValues.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(contactValues);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, contactValues);
        }
    }

    private void parseDateField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);
        // time
        String timeSetting = ParserUtils.getValue(field, CONFIG, SETTINGS, "time");
        // Both date settings default to ENABLED. Only the exact strings "required" and "disabled"
        // change them, so unknown values stay ENABLED.
        DateValues.TIME_SETTINGS timeSet = DateValues.TIME_SETTINGS.ENABLED;
        if (timeSetting.equals("required")) {
            timeSet = DateValues.TIME_SETTINGS.REQUIRED;

        } else if (timeSetting.equals("disabled")) {
            timeSet = DateValues.TIME_SETTINGS.DISABLED;
        }

        // end
        String endSetting = ParserUtils.getValue(field, CONFIG, SETTINGS, "end");
        DateValues.DATE_END_SETTINGS endSet = DateValues.DATE_END_SETTINGS.ENABLED;
        if (endSetting.equals("required")) {
            endSet = DateValues.DATE_END_SETTINGS.REQUIRED;

        } else if (endSetting.equals("disabled")) {
            endSet = DateValues.DATE_END_SETTINGS.DISABLED;
        }

        String startDate = ParserUtils.getValue(field, VALUES, START_DATE);
        String startTime = ParserUtils.getValue(field, VALUES, START_TIME);

        DateValues dateValues = new DateValues(activity, fieldId, required, label, description,
                delta, timeSet, endSet);

        // set start date
        dateValues.startDate = startDate;
        // The start date is always split and converted, even when it is empty. The start time is
        // set only when present, so an all-day value keeps the default time fields.
        dateValues.startYear = TimeZoneUtils.getLocalYearFromLocal(startDate);
        dateValues.startMonth = TimeZoneUtils.getLocalMonthFromLocal(startDate);
        dateValues.startDay = TimeZoneUtils.getLocalDayFromLocal(startDate);
        dateValues.startDateMillis = TimeZoneUtils.getLocalDateInMillisFromLocal(dateValues.startYear,
                dateValues.startMonth, dateValues.startDay);
        
        // set start time
        if (!AppUtils.isEmptyText(startTime)) {
            dateValues.startTime = startTime;
            dateValues.startHour = TimeZoneUtils.getLocalHourFromLocal(startTime);
            dateValues.startMin = TimeZoneUtils.getLocalMinFromLocal(startTime);
            dateValues.startTimeMillis = TimeZoneUtils.getLocalTimeInMillisFromLocal(
                    dateValues.startHour, dateValues.startMin);
        }

        // set end date if available
        String endDate = ParserUtils.getValue(field, VALUES, END);
        // The presence of an end is tested on the "end" key, but the date itself is read from
        // "end_date". Both keys are expected together.
        if (!AppUtils.isEmptyText(endDate)) {
            dateValues.endDate = ParserUtils.getValue(field, VALUES, END_DATE);
            String endTime = ParserUtils.getValue(field, VALUES, END_TIME);
            if (!AppUtils.isEmptyText(endTime)) {
                dateValues.endTime = endTime;
                dateValues.endHour = TimeZoneUtils.getLocalHourFromLocal(endTime);
                dateValues.endMin = TimeZoneUtils.getLocalMinFromLocal(endTime);
                dateValues.endTimeMillis = TimeZoneUtils.getLocalTimeInMillisFromLocal(
                        dateValues.endHour, dateValues.endMin);
            }
            
            // The end date fields are filled whether or not an end time exists. This mirrors the
            // start handling.
            dateValues.endYear = TimeZoneUtils.getLocalYearFromLocal(dateValues.endDate);
            dateValues.endMonth = TimeZoneUtils.getLocalMonthFromLocal(dateValues.endDate);
            dateValues.endDay = TimeZoneUtils.getLocalDayFromLocal(dateValues.endDate);
            dateValues.endDateMillis = TimeZoneUtils.getLocalDateInMillisFromLocal(
                    dateValues.endYear, dateValues.endMonth, dateValues.endDay);
        }

        // freshly parsed values count as unedited
        dateValues.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(dateValues);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, dateValues);
        }
    }

    private void parseDurationField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String title = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        String durationString = ParserUtils.getValue(field, VALUES, VALUE);
        // An empty or missing duration throws in parseInt, so every duration field must carry a
        // value.
        int duration = Integer.parseInt(durationString);

        // make durationValues
        DurationValues durationField = new DurationValues(activity, fieldId, required, title,
                description, delta);

        // set duration
        durationField.duration = duration;

        // freshly parsed values count as unedited
        durationField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(durationField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, durationField);
        }
    }

    private void parseFields(Cursor cursor) {
        // getColumnIndex returns -1 when the cursor has no "fields" column, and getString then
        // fails. The caller must pass a cursor that includes it.
        String fields = cursor.getString(cursor.getColumnIndex("fields"));
        // fields
        if (!AppUtils.isEmptyText(fields)) {
            JsonNode root = null;
            try {
                // A single object is parsed like a one-element array. An exception from one field
                // is logged and skips only that field, so the other fields still reach the map.
                root = PodioApplication.getMapper().readValue(fields, JsonNode.class);
                if (root.isArray()) {
                    for (JsonNode field : root) {
                        try {
                            parseFieldValues(field);
                        } catch (Exception e) {
                            PNovodaLog.e("Error parsing json");
                            e.printStackTrace();
                        }
                    }
                } else {
                    parseFieldValues(root);
                }
            } catch (Exception e) {
                PNovodaLog.e("Error parsing json");
                e.printStackTrace();
            }
        }
    }

    /**
     * Contact and app-reference fields are parsed only when viewRights is set. Unknown types are
     * ignored, so they appear in neither the map nor the deleted list.
     */
    private void parseFieldValues(JsonNode field) {
        String fieldType = field.path(TYPE).asText();
        if (fieldType.equals("text")) {
            parseTextField(field);

        } else if (fieldType.equals("contact") && viewRights) {
            parseContactField(field);

        } else if (fieldType.equals("category")) {
            parseCategoryField(field);

        } else if (fieldType.equals("date")) {
            parseDateField(field);

        } else if (fieldType.equals("embed")) {
            parseLinksField(field);

        } else if (fieldType.equals("image")) {
            parseImageField(field);

        } else if (fieldType.equals("video")) {
            parseVideoField(field);

        } else if (fieldType.equals("location")) {
            parseLocationField(field);

        } else if (fieldType.equals("number")) {
            parseNumberField(field);

        } else if (fieldType.equals("money")) {
            parseMoneyField(field);

        } else if (fieldType.equals("duration")) {
            parseDurationField(field);

        } else if (fieldType.equals("progress")) {
            parseProgressField(field);

        } else if (fieldType.equals("app") && viewRights) {
            parseAppRefField(field);
        }
    }

    /**
     * On a parse error the upload list stays as cleared by generateAppFields, so the item shows no
     * files.
     */
    private void parseFiles(Cursor cursor) {
        String files = cursor.getString(cursor.getColumnIndex("files"));

        if (!AppUtils.isEmptyText(files)) {
            try {
                JsonNode jsonNode = PodioApplication.getMapper().readValue(files, JsonNode.class);
                editFiles.mUploadingFilesAndImages = FileUtils.parseFilesToUploadingFileList(
                        activity, jsonNode, false);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void parseImageField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // make image Values (file type 1)
        FileValues imageField = new FileValues(activity, 1, fieldId, required,
                label, description, delta);

        // set images
        imageField.mUploadingFilesAndImages = FileUtils.parseFilesToUploadingFileList(activity,
                field.get(VALUES), true);

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(imageField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, imageField);
        }
    }

    private void parseLinksField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // make links Values
        LinkValues linkField = new LinkValues(activity, fieldId, required, label, description,
                delta);

        // get title
        List<String> titles = ParserUtils.getValues(field, VALUES, EMBED, TITLE);

        // get descriptions
        List<String> descList = ParserUtils.getValues(field, VALUES, EMBED, DESCRIPTION);

        // get embed Ids
        List<String> embedIdList = ParserUtils.getValues(field, VALUES, EMBED, EMBED_ID);

        // get thumbnailLinks
        List<String> thumbList = ParserUtils.getValues(field, VALUES, FILE, THUMBNAIL_LINK);

        // get file Ids
        List<String> fileIdList = ParserUtils.getValues(field, VALUES, FILE, FILE_ID);

        // iterate through lists and create a link for each title / iterator
        Iterator<String> descItr = descList.iterator();// descriptions
        Iterator<String> embedIdItr = embedIdList.iterator();// embed_ids
        Iterator<String> thumbItr = thumbList.iterator();// thumbnailLinks List
        Iterator<String> fileIdItr = fileIdList.iterator();// file_id list

        for (String title : titles) {
            // information
            String desc = descItr.next();

            String thumbUrl = thumbItr.next();
            // "/badge" is appended only to a non-empty thumbnail link. An empty link stays empty.
            if (thumbUrl.length() > 0) {
                thumbUrl += "/badge";
            }

            long embedId = Long.parseLong(embedIdItr.next());
            String fileIdString = fileIdItr.next();
            // A link without a file keeps fileId 0. The embed id, by contrast, must always be
            // numeric.
            long fileId = 0;
            if (fileIdString != null && fileIdString.length() > 0) {
                fileId = Long.parseLong(fileIdString);
            }
            // set and add Link
            AppFieldLinkButtonData link = new AppFieldLinkButtonData(title, desc, thumbUrl,
                    embedId, fileId, null);
            linkField.links.add(link);
        }

        // freshly parsed values count as unedited
        linkField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(linkField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, linkField);
        }
    }

    private void parseLocationField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // make location values
        LocationValues locationField = new LocationValues(activity, fieldId, required, label,
                description, delta);
        // values
        List<String> locQueries = ParserUtils.getValues(field, VALUES, VALUE);

        // convert location queries to address objects
        Geocoder geocoder = new Geocoder(activity);

        List<Location> locations = new ArrayList<Location>();

        for (String query : locQueries) {
            List<Address> addrs = null;
            try {
                // Geocoding makes a blocking lookup for each location, so this method should not
                // run on the UI thread. Only the first match is used.
                addrs = geocoder.getFromLocationName(query, 1);
                // A location is kept even when no address or an IOException comes back. Only the
                // query text is stored then, so the count of locations always matches locQueries.
                if (addrs.isEmpty()) {
                    Location loc = new Location(query);
                    locations.add(loc);
                } else {
                    Location tmpLoc = new Location(query);
                    tmpLoc.setAddress(addrs.get(0));
                    locations.add(tmpLoc);
                }
            } catch (IOException e) {
                Location tmpLoc = new Location(query);
                locations.add(tmpLoc);
            }
        }

        // iterate through locations and create a button for each address
        for (Location location : locations) {
            Address locAddr = location.getAddress();
            // file Name = Query Name
            String fileName = location.getQuery();
            // The title prefers the first address line. It falls back to the query when there is
            // no address or that line is empty.
            if (locAddr != null) {
                fileName = locAddr.getAddressLine(0);
            }
            // If no Location Address was found display query in
            // locationButton
            if (fileName.length() == 0) {
                // getAddressLine(0) may return null, and then the length check fails. This relies
                // on a non-null first line whenever an address exists.
                fileName = location.getQuery();
            }
            // Description = address
            String fileDes = "";
            if (locAddr != null) {
                StringBuffer temp = new StringBuffer();
                // Lines after the first are joined with ", " and the final separator is removed.
                // For example, lines {"Main St 1","Berlin","Germany"} give "Berlin, Germany".
                for (int index = 1; index <= locAddr.getMaxAddressLineIndex(); index++) {
                    temp.append(locAddr.getAddressLine(index) + ", ");
                }
                if (temp.length() >= 2) {
                    fileDes = temp.substring(0, temp.length() - 2);
                }
            }

            // drawable resource id of the location icon
            String path = "2130838716";

            // address -> If no Location Address was found, display query in
            // edit
            // location
            String address = location.getQuery();
            // set and add button
            AppFieldLocationButtonData appFieldLocationButtonData = new AppFieldLocationButtonData(
                    fileName, fileDes, path, address, null);

            locationField.locations.add(appFieldLocationButtonData);
        }

        // freshly parsed values count as unedited
        locationField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(locationField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, locationField);
        }
    }

    private void parseMoneyField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // settings
        List<String> currencies = ParserUtils.getValues(field, CONFIG, SETTINGS, ALLOWED_CURRENCIES);

        // value and currency
        String valueString = ParserUtils.getValue(field, VALUES, VALUE);
        String currency = ParserUtils.getValue(field, VALUES, CURRENCY);

        // Money and number values must parse as doubles. An empty value throws and skips this
        // field.
        double value = Double.parseDouble(valueString);

        // make money values
        MoneyValues moneyField = new MoneyValues(activity, fieldId, required, label, description,
                currencies, delta);
        // set value
        moneyField.amount = value;
        moneyField.pickedCurrency = currency;

        // freshly parsed values count as unedited
        moneyField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(moneyField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, moneyField);
        }
    }

    private void parseNumberField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // value
        String valueString = ParserUtils.getValue(field, VALUES, VALUE);
        double value = Double.parseDouble(valueString);

        // make number values
        NumberValues numberField = new NumberValues(activity, fieldId, required, label,
                description, delta);

        // set value
        numberField.number = value;

        // freshly parsed values count as unedited
        numberField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(numberField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, numberField);
        }
    }

    private void parseProgressField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // value
        String valueString = ParserUtils.getValue(field, VALUES, VALUE);
        // Progress must be an integer string. A decimal such as "50.5" throws
        // NumberFormatException.
        int value = Integer.parseInt(valueString);

        // make progress values
        ProgressValues progressField = new ProgressValues(activity, fieldId, required, label,
                description, delta);

        // set value
        progressField.progress = value;

        // freshly parsed values count as unedited
        progressField.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(progressField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, progressField);
        }
    }

    private void parseTextField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);
        String size = ParserUtils.getValue(field, CONFIG, SETTINGS, SIZE);

        // value
        String text = ParserUtils.getValue(field, VALUES, VALUE);

        // make text values
        TextValues editTextValues = new TextValues(activity, fieldId, required, label, description,
                size, delta);

        // set text
        editTextValues.text = text;
        // freshly parsed values count as unedited
        editTextValues.edited = false;

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(editTextValues);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, editTextValues);
        }
    }

    /**
     * Videos use the same file data model as images, with file type 2. Like images, they leave
     * edited as set by the constructor.
     */
    private void parseVideoField(JsonNode field) {
        // config
        int fieldId = getFieldId(field);
        boolean required = getRequired(field);
        String label = getLabel(field);
        String description = getDescription(field);
        int delta = getDelta(field);

        // make videoValues (file type 2)
        FileValues videoField = new FileValues(activity, 2, fieldId, required,
                label, description, delta);

        // values - same data model as images
        videoField.mUploadingFilesAndImages = FileUtils.parseFilesToUploadingFileList(activity,
                field.get(VALUES), true);

        // get status - if field is marked as deleted
        boolean fieldDeleted = ParserUtils.getValue(field, STATUS).equals(DELETED);

        // add to deleted list
        if (fieldDeleted) {
            deletedEditFields.add(videoField);

        } else { // add field to edit map
            editFieldsMap.put(fieldId, videoField);
        }
    }

    // JSON keys
    private static final String ALLOWED_CURRENCIES = "allowed_currencies";
    private static final String AVATAR = "avatar";
    private static final String APPS = "apps";
    private static final String APP = "app";
    private static final String COLOR = "color";
    private static final String CONFIG = "config";
    private static final String CURRENCY = "currency";
    private static final String DESCRIPTION = "description";
    private static final String DISPLAY = "display";
    private static final String DELETED = "deleted";
    private static final String DELTA = "delta";

    private static final String EMBED = "embed";
    private static final String FIELD_ID = "field_id";
    private static final String FILE = "file";
    private static final String FILE_ID = "file_id";
    private static final String END = "end";
    private static final String END_DATE = "end_date";
    private static final String END_TIME = "end_time";
    private static final String ID = "id";
    private static final String ITEM_ID = "item_id";
    private static final String LABEL = "label";
    private static final String MULTIPLE = "multiple";
    private static final String NAME = "name";
    private static final String OPTIONS = "options";
    private static final String PROFILE_ID = "profile_id";

    private static final String REQUIRED = "required";
    private static final String SETTINGS = "settings";
    private static final String SIZE = "size";

    private static final String START_DATE = "start_date";
    private static final String START_TIME = "start_time";
    private static final String STATUS = "status";
    private static final String TEXT = "text";
    private static final String THUMBNAIL_LINK = "thumbnail_link";
    private static final String TIME = "time";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String VALUES = "values";
    private static final String EMBED_ID = "embed_id";
    private static final String ICON_ID = "icon_id";
}
