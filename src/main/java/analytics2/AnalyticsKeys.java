/*
 * Holds the fixed strings used for analytics. Each nested group holds the event names for one area
 * of the app. Its inner ParamKeys class holds the keys under which the event wrappers put values
 * into the Bundle passed to AnalyticsLogger.logEvent. The values are the exact text that gets
 * recorded, so editing one renames that event or parameter in the collected data, not just in
 * code. Some parameter strings repeat across groups, such as "context", "content_type" and
 * "has_files". Different events therefore report those values under one shared parameter name.
 */
package analytics2;

/**
 * A namespace of compile-time constants with no state or behaviour. The nested classes are static,
 * so a member is reached as AnalyticsKeys.Group.NAME without creating any instance.
 */
public class AnalyticsKeys {

    /**
     * Event names for the login, signup and password screens. AuthEvents sends all seven of them,
     * and only LOGIN_COMPLETE carries a parameter.
     */
    public static class AuthKeys {

        public static final String LOGIN_VIEW = "login_view";
        public static final String LOGIN_COMPLETE = "login_complete";
        public static final String SIGNUP_EMAIL_ENTER_VIEW = "signup_email_enter_view";
        public static final String SIGNUP_SETUP_USER_VIEW = "signup_setup_user_view";
        public static final String SIGNUP_EMAIL_SENT_VIEW = "signup_email_sent_view";
        public static final String FORGOT_PASSWORD_VIEW = "forgot_password_view";
        public static final String RESET_PASSWORD_EMAIL_VIEW = "reset_password_email_view";

        /**
         * The bundle key for the login method string, which AuthEvents.logLoginComplete passes
         * through unchanged.
         */
        public static class AuthParamKeys {

            public static final String LOGIN_METHOD = "login_method";
        }
    }

    /**
     * Navigation event names. NavigationEvents attaches a scope parameter to the first five
     * (SEARCH through CONNECTIONS) and sends the other five with no bundle.
     */
    public static class NavigationKeys {

        public static final String SEARCH = "navigation_search";
        public static final String STREAM = "navigation_stream";
        public static final String TASKS = "navigation_tasks";
        public static final String CALENDAR = "navigation_calendar";
        public static final String CONNECTIONS = "navigation_connections";
        public static final String WORKSPACE_APPS = "navigation_workspace_apps";
        public static final String ALL_WORKSPACES = "navigation_all_workspaces";
        public static final String SETTINGS = "navigation_settings";
        public static final String CHAT = "navigation_chat";
        public static final String NOTIFICATIONS = "navigation_notifications";

        /**
         * CONTEXT carries a NavigationScope constant name, so the recorded values are "global" or
         * "workspace".
         */
        public static class NavigationParamKeys {

            public static final String CONTEXT = "context";
        }
    }

    /**
     * ConnectionEvents sends all three connection events without parameters.
     */
    public static class ConnectionKeys {

        public static final String ADD = "connection_add";
        public static final String UPDATE = "connection_update";
        public static final String DELETE = "connection_delete";
    }

    public static class CommentKeys {

        public static final String CREATE = "comment_create";

        /**
         * CONTEXT here receives a free string from CommentEvents, unlike the enum-backed context
         * values sent by navigation and search.
         */
        public static class CommentParamKeys {
            public static final String CONTEXT = "context";
        }
    }

    /**
     * Event names used by ContentEvents, which sends every one of them with a single content_type
     * parameter.
     */
    public static class ContentKeys {
        public static final String SELECT = "select_content";
        public static final String FOLLOW = "follow_content";
        public static final String UNFOLLOW = "unfollow_content";
        public static final String LIKE = "like_content";
        public static final String UNLIKE = "unlike_content";

        /**
         * CONTENT_TYPE receives a ContentEvents.ContentType name such as "task". SearchParamKeys
         * reuses the same text for a free-form type passed to SearchEvents.
         */
        public static class ContentParamKeys {
            public static final String CONTENT_TYPE = "content_type";
        }
    }

    public static class SearchKeys {
        public static final String PERFORM = "perform_search";
        public static final String SELECT_RESULT = "select_search_result";

        /**
         * PERFORM carries CONTEXT and SEARCH_STRING. SELECT_RESULT carries SEARCH_STRING,
         * CONTENT_TYPE and the integer RESULT_INDEX, so CONTEXT is set on only one of the two
         * events.
         */
        public static class SearchParamKeys {
            public static final String CONTEXT = "context";
            public static final String SEARCH_STRING = "search_string";
            public static final String RESULT_INDEX = "result_index";
            public static final String CONTENT_TYPE = "content_type";
        }
    }

    public static class StatusKeys {
        public static final String CREATED = "status_created";

        /**
         * StatusEvents stores WORKSPACE_ID as a long and HAS_FILES as a boolean. HAS_FILES has the
         * same text as the task parameter, so both events share that parameter name.
         */
        public static class StatusParamKeys {
            public static final String WORKSPACE_ID = "workspace_id";
            public static final String HAS_FILES = "has_files";
        }
    }

    public static class TaskKeys {
        public static final String VIEW = "view_tasks";
        public static final String CREATE = "create_task";
        public static final String EDIT = "edit_task";
        public static final String DELETE = "delete_task";
        public static final String COMPLETE = "complete_task";

        /**
         * FILTER goes only with VIEW and holds a TaskFilter name. CONTEXT, HAS_DUE_DATE,
         * IS_DELEGATED and HAS_FILES go only with CREATE.
         */
        public static class TaskParamKeys {
            public static final String FILTER = "task_filter";
            public static final String CONTEXT = "context";
            public static final String HAS_DUE_DATE = "has_due_date";
            public static final String IS_DELEGATED = "is_delegated";
            public static final String HAS_FILES = "has_files";
        }
    }

    /**
     * FavoriteEvents picks WORKSPACE or APP when the new state is favorite and the UNFAVORITE_
     * variant otherwise, so each toggle yields one of two distinct event names.
     */
    public static class FavoriteKeys {
        public static final String WORKSPACE = "favorite_workspace";
        public static final String APP = "favorite_app";
        public static final String UNFAVORITE_WORKSPACE = "unfavorite_workspace";
        public static final String UNFAVORITE_APP = "unfavorite_app";
    }

    public static class AppKeys {
        public static final String SELECT_LIST_VIEW = "app_select_list_view";
        public static final String SELECT_BADGE_VIEW = "app_select_badge_view";
        public static final String VIEW_SELECTED = "app_view_selected";
        public static final String ITEM_SORTING = "app_item_sorting";

        /**
         * SORT_BY holds the caller's sort string for ITEM_SORTING. The other three app events are
         * sent with no bundle.
         */
        public static class AppParamKeys {
            public static final String SORT_BY = "sort_by";
        }
    }

    public static class ItemKeys {
        public static final String CREATE = "create_item";
        public static final String EDIT = "edit_item";
        public static final String SHARE = "share_item";
        public static final String REFRESH = "refresh_item";
        public static final String DELETE = "delete_item";
    }

    /**
     * NotificationEvents sends each of these without parameters, one name per action.
     */
    public static class NotificationKeys {
        public static final String MARK_ALL_READ = "notifications_mark_all_read";
        public static final String SHOW_UNREAD = "notifications_show_unread";
        public static final String SHOW_READ = "notifications_show_read";
        public static final String SHOW_AT_ME = "notifications_show_@me";
    }

    /**
     * ConversationEvents sends each of these with no bundle. Read/unread and star/unstar are
     * separate event names rather than one event with a flag.
     */
    public static class ConversationKeys {
        public static final String VIEW_ALL = "conversation_view_all";
        public static final String VIEW_UNREAD = "conversation_view_unread";
        public static final String VIEW_STARRED = "conversation_view_starred";
        public static final String MARK_READ = "conversation_mark_read";
        public static final String MARK_UNREAD = "conversation_mark_unread";
        public static final String CREATE = "conversation_create";
        public static final String LEAVE = "conversation_leave";
        public static final String STAR = "conversation_star";
        public static final String UNSTAR = "conversation_unstar";
    }

    /**
     * Widget actions, which WidgetEvents sends without parameters.
     */
    public static class WidgetKeys {
        public static final String ACTION_BAR_CLICKED = "widget_action_bar_clicked";
        public static final String SHOW_MY_TASKS = "widget_show_my_tasks";
        public static final String SHOW_DELEGATED_TASKS = "widget_show_delegated_tasks";
        public static final String TASK_OPENED = "widget_task_opened";
        public static final String NEW_TASK = "widget_new_task";
    }

    /**
     * Settings event names. SettingsEvents sends UPDATE_NOTIFICATION and UPDATE_CALENDAR with a
     * bundle, and GIVE_FEEDBACK, PRIVACY, TERMS_OF_SERVICE and ABOUT without one.
     */
    public static class SettingsKeys {
        public static final String UPDATE_NOTIFICATION = "settings_update_notification";
        public static final String UPDATE_CALENDAR = "settings_update_calendar";
        public static final String UPDATE_USER = "settings_update_user";
        public static final String GIVE_FEEDBACK = "settings_give_feedback";
        public static final String HELP_AND_SUPPORT = "settings_help_and_support";
        public static final String PRIVACY = "settings_privacy";
        public static final String TERMS_OF_SERVICE = "settings_terms_of_service";
        public static final String ABOUT = "settings_about";
        public static final String EDIT_APP_LAYOUT = "settings_edit_app_layout";

        /**
         * Six of these keys are the boolean switches that logUpdateNotification writes, one per
         * argument. CALENDAR_TYPE sits in this class but belongs to UPDATE_CALENDAR.
         */
        public static class NotificationParamKeys {
            public static final String MESSAGES = "messages";
            public static final String REMINDERS = "reminders";
            public static final String SPACE_MEMBERSHIP = "space_membership";
            public static final String SUBSCRIBED_EVENTS = "subscribed_events";
            public static final String TASKS_MENTIONS = "tasks_mentions";
            public static final String MEETING_UPDATE = "meeting_update";
            public static final String CALENDAR_TYPE = "calendar_type";
        }
    }

    public static class PromotionKeys {
        public static final String DISPLAYED = "promotion_displayed";
        public static final String CLICKED = "promotion_clicked";
        public static final String ENDED = "promotion_ended";
        public static final String NPS_SUBMITTED = "promotion_nps_submitted";

        /**
         * CONTEXT_PARAM and ID_PARAM go with DISPLAYED, CLICKED and ENDED. NPS_SUBMITTED carries
         * CONTEXT_PARAM with NPS_ID_PARAM and NPS_SCORE_PARAM instead of ID_PARAM.
         */
        public static class PromotionParamKeys {
            public static final String CONTEXT_PARAM = "promotion_context";
            public static final String ID_PARAM = "promotion_id";
            public static final String NPS_ID_PARAM = "nps_id";
            public static final String NPS_SCORE_PARAM = "nps_score";
        }

        /**
         * GLOBAL_HOME_CONTEXT is the only context value, and PromotionEvents writes it into every
         * promotion event, so the context never varies per call.
         */
        public static class PromotionContextKeys {
            public static final String GLOBAL_HOME_CONTEXT = "android_global_home";
        }
    }

    /**
     * Paired names: one for when the limit notice is displayed and one for when its upgrade action
     * is clicked.
     */
    public static class ItemLimitKeys {
        public static final String LIMIT_EXCEEDED_DISPLAYED = "item_limit_exceeded_displayed";
        public static final String LIMIT_EXCEEDED_UPGRADE_CLICKED = "item_limit_exceeded_upgrade_clicked";
    }

    /**
     * Displayed and answered names for two vote kinds, five-star and poll.
     */
    public static class VoteKeys {
        public static final String FIVESTAR_DISPLAYED = "fivestar_vote_displayed";
        public static final String POLL_DISPLAYED = "poll_vote_displayed";
        public static final String FIVESTAR_ANSWERED = "fivestar_vote_answered";
        public static final String POLL_ANSWERED = "poll_vote_answered";
    }

    /**
     * Separate displayed names for the status and comment variants, plus one shared answered name.
     */
    public static class ShareQuestionKeys {
        public static final String STATUS_DISPLAYED = "share_a_question_status_displayed";
        public static final String COMMENT_DISPLAYED = "share_a_question_comment_displayed";
        public static final String ANSWERED = "share_a_question_answered";
    }
}
