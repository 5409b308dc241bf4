/*
 * Holds the string keys used for API request and response fields, plus a lookup that turns
 * notification type strings into an enum. The top-level constants are plain compile-time strings.
 * NotificationTypes builds its read-only map once in a static initializer, and ProfileParams
 * groups the profile field keys.
 */
package app.config;

import com.jalsalio.utils.DefaultValueMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApiParams {

    /**
     * ERROR and ERROR_TYPE hold the same value, "error", so they are interchangeable when a field
     * is read or written.
     */
    public static final String
            PRESENCE = "presence",
            REF_ID = "ref_id",
            REF_TYPE = "ref_type",
            ITEM = "item",
            TASK = "task",
            CONVERSATION = "conversation",
            IOS_NET_PROMOTER_SCORE = "ios_net_promoter_score",
            IOS_BANNER = "ios_banner",
            APP = "app",
            PODIO = "podio",
            TYPE = "type",
            NAME = "name",
            TEXT = "text",
            STATUS = "status",
            FILE = "file",
            ID = "id",
            MAIL = "mail",
            USER_ID = "user_id",
            PROFILE_ID = "profile_id",
            IMAGE = "image",
            LINK = "link",
            LIMIT = "limit",
            APP_ID = "app_id",
            SPACE_ID = "space_id",
            SPACE_NAME = "space_name",
            ERROR = "error",
            ERROR_PARAMETERS = "error_parameters",
            NEW_USER_CREATED = "new_user_created",
            NOT_FOUND = "not_found",
            ERROR_TYPE = "error",
            SSO_USER_NOT_FOUND = "sso.user_not_found",
            SSO_LINKED_ACCOUNT_UNVERIFIED = "sso.linked_account_unverified",
            SSO_ENFORCED_DOMAIN = "sso.enforced.domain",
            RIGHTS = "rights",
            USER = "user",
            PROFILE = "profile";
    public static class NotificationTypes {

        /**
         * DEFAULT has no matching string below; its only use here is as the default value passed
         * to the map's constructor.
         */
        public static enum NotificationType {
            MESSAGE,
            PARTICIPANT_ADD,
            PARTICIPANT_LEAVE,
            LIVE_START,
            LIVE_END,
            SUBJECT_CHANGE,
            LIVE_ACCEPT,
            LIVE_DECLINE,
            DEFAULT
        }

        /**
         * One private wire string per enum constant except DEFAULT, reachable from outside only
         * through TYPE_MAP.
         */
        private static final String
                MESSAGE = "message",
                PARTICIPANT_ADD = "participant_add",
                PARTICIPANT_LEAVE = "participant_leave",
                LIVE_START = "live_start",
                LIVE_END = "live_end",
                SUBJECT_CHANGE = "subject_change",
                LIVE_ACCEPT = "live_accept",
                LIVE_DECLINE = "live_decline";

        /**
         * Public and not final: it starts as an empty HashMap, and the static block below replaces
         * it, so code running after class initialization sees the unmodifiable map.
         */
        public static Map<String, NotificationType> TYPE_MAP = new HashMap<String, NotificationType>();
        static {
            // The wrapper created below delegates lookups to this DefaultValueMap, so lookup
            // behaviour comes from it.
            Map<String, NotificationType> typeMap = new DefaultValueMap<String, NotificationType>(NotificationType.DEFAULT);
            typeMap.put(MESSAGE, NotificationType.MESSAGE);
            typeMap.put(PARTICIPANT_ADD, NotificationType.PARTICIPANT_ADD);
            typeMap.put(PARTICIPANT_LEAVE, NotificationType.PARTICIPANT_LEAVE);
            typeMap.put(LIVE_START, NotificationType.LIVE_START);
            typeMap.put(LIVE_END, NotificationType.LIVE_END);
            typeMap.put(SUBJECT_CHANGE, NotificationType.SUBJECT_CHANGE);
            typeMap.put(LIVE_ACCEPT, NotificationType.LIVE_ACCEPT);
            typeMap.put(LIVE_DECLINE, NotificationType.LIVE_DECLINE);
            // After wrapping, put or remove on TYPE_MAP throws UnsupportedOperationException, and
            // typeMap is not kept anywhere else.
            TYPE_MAP = Collections.unmodifiableMap(typeMap);
        }
    }

    public static final class ProfileParams {

        public static final String
                IDENTIFIER = "identifier",
                LOCALE = "locale",
                TIMEZONE = "timezone",
                PROPERTIES = "properties",
                EXPERIMENTS = "experiments";
    }


}
