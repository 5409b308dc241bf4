/*
 * Groups app-wide constants: sentinels, paging sizes, sync intervals, and nested interfaces of
 * intent actions and extras, request codes, preference keys, and error and type codes. Fields in
 * the nested interfaces are implicitly public, static and final. Each value is a compile-time
 * constant copied into the code that uses it, so changing one needs a rebuild of every user.
 */
package app.config;

public class AppConstants {

    /**
     * Sentinel for a missing ID. It only stands apart from real IDs while those are never
     * negative.
     */
    public static final int INVALID_ID = -1;
    public static final String NOT_AVAILABLE = "N/A";

    public static final int PAGE_SIZE = 20;

    /**
     * Integer division: 20 / 2 = 10. An odd PAGE_SIZE would round down.
     */
    public static final int SMALL_PAGE_SIZE = PAGE_SIZE / 2;

    /**
     * Milliseconds, computed in int arithmetic and then widened to long. 1000 * 60 * 20 =
     * 1,200,000 ms (20 minutes) and 1000 * 60 * 10 = 600,000 ms (10 minutes), both far below the
     * int limit.
     */
    public static final long
            LONG_SYNC_INTERVAL = 1000 * 60 * 20,
            SHORT_SYNC_INTERVAL = 1000 * 60 * 10;

    public static final String FILE_PREFIX = "Podio_";

    public interface RequestCodes {
        /**
         * Thirteen distinct codes, listed from high to low with gaps (no 992 and nothing from 995
         * to 999). A new code must not repeat one of these values when results are matched by
         * value.
         */
        public static final int
                REQUEST_A = 1001,
                REQUEST_B = 1000,
                REQUEST_C = 994,
                REQUEST_D = 993,
                REQUEST_E = 991,
                REQUEST_F = 990,
                REQUEST_G = 989,
                REQUEST_H = 988,
                REQUEST_I = 987,
                REQUEST_J = 986,
                REQUEST_K = 985,
                REQUEST_L = 984,
                REQUEST_M = 983;
    }

    public interface IntentActions {
        /**
         * Every action except STORING_SHORTCUT_DONE carries the package-style prefix, and each
         * string is matched exactly.
         */
        public static final String
                STORING_SHORTCUT_DONE = "storing_the_shortcut_changes_have_completed",
                ACTION_ADD_TO_DASH = "com.jalsalio.intent.action.ADD_TO_DASH",
                ACTION_PICK_SPACE = "com.jalsalio.intent.action.PICK_SPACE",
                ACTION_TASK_ADD = "com.jalsalio.intent.action.TASK_ADD",
                ACTION_TASK_ADD_EDIT = "com.jalsalio.intent.action.TASK_ADD_EDIT",
                ACTION_CREATE_CONVERSATION = "com.jalsalio.intent.action.CREATE_CONVERSATION",
                ACTION_INITIATE_ALARM = "com.jalsalio.intent.action.INITIATE_ALARM",
                ACTION_KILL_SIGNED_IN = "com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES",
                ACTION_KILL_SIGNED_OUT = "com.jalsalio.intent.action.KILL_ALL_SIGNED_OUT_ACTIVITIES",
                ACTION_WIDGET_ITEM_CLICK = "com.jalsalio.intent.action.ACTION_TASKS_WIDGET_ITEM_CLICK",
                ACTION_WIDGET_LIST_REFRESH = "com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH",
                ACTION_WIDGET_LIST_NEXT_PAGE = "com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE",
                ACTION_WIDGET_RESET_STATE = "com.jalsalio.intent.action.ACTION_TASKS_WIDGET_RESET_STATE",
                ACTION_WIDGET_INIT_STATE = "com.jalsalio.intent.action.ACTION_TASKS_WIDGET_INIT_STATE";
    }

    public interface IntentExtras {

        /**
         * PODIO_PREFIX must be declared first because the later keys concatenate it at compile
         * time; IMAGE_URL, for example, becomes the prefix followed by IMAGE_URL. NAME and
         * NAME_KEY share the value "name", so they address the same extra. MAIL, NAME, SPACE_ID
         * and APP_ID also equal the matching ApiParams keys.
         */
        public static final String
                PODIO_PREFIX = "com.jalsalio.",

        //Global constants
        MAIL = "mail",
                NAME = "name",
                USER_REMOTE_ID = "user_remote_id",
                NAME_KEY = "name",
                SIGNUP_METHOD = "signup_method",
                SPACE_ID = "space_id",
                APP_ID = "app_id",
                SPACE_NAME = "space_name",
                CONTENT_TYPE = "content_type",
                SPACE_IS_REGULAR = "space_is_regular",
                APP_NAME = "app_name",
                ITEM_ID = "item_id",
                APP_ICON_ID = "app_icon_id",
                IMAGE_DETAIL_ARRAY = "image_detail_array",
                CURRENT_IMAGE_DETAIL_INDEX = "current_image_detail_index",
                IMAGE_URL = PODIO_PREFIX + "IMAGE_URL",
                REF_NAME = PODIO_PREFIX + "ref_name",
                CONTACT_ITEM = PODIO_PREFIX + "contact_item",
                CONTACT_ITEMS = PODIO_PREFIX + "contact_items",
                STREAM_TYPE = PODIO_PREFIX + "stream_type",
                REQUEST_CODE = PODIO_PREFIX + "request_code",
                ITEM_CREATED = PODIO_PREFIX + "item_created";

        /**
         * The ID key keeps its mixed-case value, reference_type_ID, and must be matched with
         * exactly that spelling.
         */
        public static final String
                REFERENCE_TYPE = "reference_type",
                REFERENCE_TYPE_ID = "reference_type_ID";

        /**
         * Keys are grouped by the areas named in the inline comments. Some carry the package-style
         * prefix and some do not, and each is matched only by its full string.
         */
        public static final String
                PRESENCE_EXTRA = "com.jalsalio.created_method",
                SHARE_MIME_TYPE = "com.jalsalio.share_mime_type",
                TQSK_ID = "activity_tqsk_id",
                // Signed-out constants
                INACTIVE_ORG_NAME = "inactive_org_name",
                INACTIVE_ORG_ID = "inactive_org_id",
                // SignIn constants
                USE_USER_ID = "use_user_id",
                CONTACT_NAME = "contact_name",
                ORIGIN = "origin",
                // Main constants
                NOTIFICATION_TYPE = "notification_type",
                IS_CREATE_CONTACT = "is_create_contact",
                IS_EDIT_CONTACT = "is_edit_contact",
                SELECTED_TAB_INDEX = "selected_tab_index",
                IS_NAVIGATION_UP_BEHAVIOUR = "is_navigation_up_a_back_behaviour",
                FINISH_AS_BACK_BEHAVIOUR = "finish_as_back_behaviour",
                TAB_CONTENT_INDEX = "com.jalsalio.tab_content_index",
                PROMOTION = "com.jalsalio.promotion",
                GRANT_MESSAGE = "grant_message",
                // Task app widget related constants
                TASK_ID = "com.jalsalio.TASK_ID",
                ITEM_VIEW_TYPE = "com.jalsalio.ITEM_VIEW_TYPE",
                APP_WIDGET_ID = "com.jalsalio.APP_WIDGET_ID",
                APP_WIDGET_TASKS_REFRESH_TYPE = "com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE",
                APP_WIDGET_TASKS_LAUNCHED_FROM = "com.jalsalio.APP_WIDGET_TASKS_LAUNCHED_FROM",
                // Push payload related keys
                PUSH_PAYLOAD_TYPE = "push_payload_type",
                PUSH_PAYLOAD_ID = "push_payload_id",
                // Item Activity Related
                ITEM_ACTIVITY_MODE = "com.jalsalio.ITEM_ACTIVITY_MODE",
                ITEM_SCROLL = "item_scroll",
                // Global Activity Related
                IS_GLOBAL_CONTEXT = "is_global_context",
                // Activity sharing
                SHARE_INTENT = "com.jalsalio.SHARE_INTENT";
    }

    public interface ListItemTypes {
        public static final int ITEM_TYPE_A = 4;
        public static final int ITEM_TYPE_B = 5;
        public static final int ITEM_TYPE_C = 6;
    }

    public interface MediaTypes {
        public static final String
                IMAGE = "image",VIDEO = "video";
    }

    public interface PreferenceKeys {
        /**
         * Constant names differ from their stored values; LOGGED_IN_ACCOUNT, for example, holds
         * loggedin_account. Renaming a constant changes nothing stored, but changing a value stops
         * it matching anything stored under the old one.
         */
        public static final String
                LOGGED_IN_ACCOUNT = "loggedin_account",
                FIRST_RUN = "first_run",
                CONTACT_TIME_STAMP = "contact_time_stamp",
                CLEANED_OLD_DASH = "cleaned_old_dash",
                LAST_SIGNED_IN_ACCOUNT_KEY = "com.jalsalio.LAST_SIGNED_IN_ACCOUNT_KEY",
                FIRST_TIME_DRAWER_SEEN = "com.jalsalio.IS_FIRST_TIME_DRAWER_IS_SEEN",
                CALENDAR_SETTINGS = "com.jalsalio.CALENDAR_SETTINGS",
                TASKS_WIDGET_CONFIGURED = "com.jalsalio.TASKS_APP_WIDGET_CONFIGURED",
                TASKS_WIDGET_TYPE = "com.jalsalio.TASKS_APP_WIDGET_TYPE",
                TASKS_WIDGET_SHOW_ONLY_TODAY = "com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY",
                APP_VERSION_CODE_KEY = "com.jalsalio.APP_VERSION_CODE";
    }

    public interface ContentTypeCodes {
        /**
         * Three consecutive codes from 0. ViewModeCodes reuses the same values, so the two sets
         * cannot be told apart by value alone.
         */
        public static final int
                TYPE_A = 0, TYPE_B = 1, TYPE_C = 2;
    }

    /**
     * All negative and not contiguous (no -1, -3, -4, -7, -8, -12, -13, -16 or -17), so none
     * equals INVALID_ID or any non-negative value.
     */
    public interface ErrorCodes {
        public static final int
                CODE_A = -2,
                CODE_B = -5,
                CODE_C = -6,
                CODE_D = -9,
                CODE_E = -10,
                CODE_F = -11,
                CODE_G = -14,
                CODE_H = -15,
                CODE_I = -18,
                CODE_J = -19,
                CODE_K = -20,
                CODE_L = -21,
                CODE_M = -22,
                CODE_N = -23,
                CODE_O = -24;
    }

    public interface ReferenceTypes {
        /**
         * CONVERSATION, ITEM, FILE and APP hold the same values as the ApiParams keys of the same
         * names.
         */
        public static final String
                CONVERSATION = "conversation",
                ITEM = "item",
                FILE = "file",
                SPACE = "space",
                APP = "app";
    }

    public interface ViewModeCodes {
        public static final int
                MODE_A = 0, MODE_B = 1, MODE_C = 2;
    }

    public interface TabTypes {
        /**
         * The numbering skips 2, so TAB_C is 3 and the rest run up to TAB_H at 8. Code that
         * indexes by these values must allow for the gap.
         */
        public static final int
                TAB_A = 0, TAB_B = 1, TAB_C = 3, TAB_D = 4,
                TAB_E = 5, TAB_F = 6, TAB_G = 7, TAB_H = 8;
    }

    public interface ShareFileParams {
        public static final String SHAREFILE = "sharefile";
    }

    public interface LiveParams {
        public static final String LIVE = "live";
    }

    public interface SsoParams {
        public static final String
                CODE = "code",
                SUBDOMAIN = "subdomain",
                APP_CP = "appcp",
                API_CP = "apicp",
                SSO_ERROR_DIALOG = "sso_error_dialog";
    }

    public interface TabPrefs {
        /**
         * One value is package-prefixed and the other is a bare key, so the two are not
         * interchangeable.
         */
        public static final String
                LAST_USED_TAB_PREF = "com.jalsalio.last_used_tab",
                LAST_USED_TAB_KEY = "last_used_tab";
    }

}
