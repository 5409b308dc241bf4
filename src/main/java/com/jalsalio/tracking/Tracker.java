package com.jalsalio.tracking;

import android.os.Bundle;

/**
 * Keys, scopes, labels and events used for tracking, and the operations a tracking service offers.
 */

public interface Tracker {
    // --------------------------------------------------------------------- //
    // ---------- Possible keys you can pass inside the tracking bundle ---- //
    // --------------------------------------------------------------------- //
    String LAUNCH_COUNT_KEY = "podio.launch_count";
    /**
     * PODIO_METHOD_ALT_KEY and PODIO_METHOD_OTHER_KEY hold the same string as this key, so values
     * written under either name overwrite each other in a Bundle.
     */
    String PODIO_METHOD_KEY = "podio.method";
    String PODIO_TYPE_KEY = "podio.type";
    String ORIGIN_KEY = "podio.origin";
    String MIMETYPE_KEY = "podio.mimetype";
    String COUNT_KEY = "podio.count";
    String ACTION_KEY = "podio.action";
    String SETTINGS_TYPE_KEY = "podio.settings_type";
    String SETTINGS_VALUE_KEY = "podio.settings_value";

    String APP_BUILD_KEY = "podio.global.app_build";
    String APP_CONFIGURATION_KEY = "podio.global.app_configuration";
    String APP_VERSION_KEY = "podio.global.app_version";
    String DEVICE_MODEL_KEY = "podio.global.device_model";
    String LOCALE_KEY = "podio.global.locale";
    String PLATFORM_KEY = "podio.global.platform";
    String INTERFACE_KEY = "podio.global.interface";
    String ORIENTATION_KEY = "podio.global.orientation";

    /**
     * This prefix has to be followed by an experiment key to form a full key, for example
     * podio.global.ab.<key>.
     */
    String AB_PREFIX = "podio.global.ab.";

    // --------------------------------------------------------------------- //
    // ------------------------- Possible scopes ----------------------- //
    // --------------------------------------------------------------------- //
    //"contacts"           - Contacts related tracking.
    String CONTACTS_SCOPE = "contacts";

    //"settings"           - Settings related tracking.
    String SETTINGS_SCOPE = "settings";

    // ONE_UX = "1ux"       - Prefix of the 1UX events.
    String ONE_UX_PREFIX = "1ux";

    //"tabs"               - This scope is used whenever someone interacts with the tabs.
    String TABS_SCOPE = "tabs";

    //"search               - This scope is used whenever someone interacts with search
    String SEARCH_SCOPE = "search";

    //"sslpin               - This scope is used when tracking SSL Pinning errors
    String SSLPIN_SCOPE = "sslpin";

    /**
     * This scope is shared by share actions and by the views of shared items.
     */
    String ITEM_SHARE_SCOPE = "item_share";

    //"errors"             - Errors related tracking.
    String ERRORS_SCOPE= "errors";

    // --------------------------------------------------------------------- //
    // --------- Possible methods inside each tracking service  ------------ //
    // --------------------------------------------------------------------- //
    String CONTACTS_GLOBAL_LIST = "contacts.global_list";
    String CONTACTS_SPACE_LIST = "contacts.space_list";
    String CONTACTS_GLOBAL_CONNECTION = "contacts.global_connection";
    String CONTACTS_SPACE_MEMBER = "contacts.space_member";
    String CONTACTS_SPACE_CONTACT = "contacts.space_contact";
    String CONTACTS_GLOBAL_SEARCH = "contacts.global_search";
    String CONTACTS_SPACE_SEARCH = "contacts.space_search";

    // --------------------------------------------------------------------- //
    // ---- Possible values one can pass to keys in the tracking bundle ---- //
    // --------------------------------------------------------------------- //
    String PODIO_METHOD_ALT_KEY = "podio.method";
    String PODIO_METHOD_OTHER_KEY = "podio.method";
    String CREATE_ACTION = "create";
    // --------------------------------------------------------------------- //
    // ---------- Possible labels that can be passed as options below ------- //
    // --------------------------------------------------------------------- //
    String GROUP_LABEL = "Group";
    String EVENT_LABEL = "Event";

    //"1ux.app_launch"                          - A user has launched the app.
    String APP_LAUNCH_EVENT = "1ux.app_launch";

    //"1ux.login.complete"                      - An existing user has completed logging in.
    String LOGIN_COMPLETE_EVENT = "1ux.login.complete";

    //"1ux.login.view"                          - Fired when a user is viewing the login form.
    String LOGIN_VIEW_EVENT = "1ux.login.view";

    //"1ux.signup.complete"                     - A user has completed signing up.
    String SIGNUP_COMPLETE_EVENT = "1ux.signup.complete";

    //"1ux.signup.setup_organization.view"      - Fired when a user is viewing the setup organization form.
    String SIGNUP_ORGANIZATION_VIEW_EVENT = "1ux.signup.setup_organization.view";

    //"1ux.signup.email_enter.view"             - Fired when a user is viewing the email entry form.
    String SIGNUP_EMAIL_ENTER_VIEW_EVENT = "1ux.signup.email_enter.view";

    //"1ux.signup.email_sent.view"              - Fired when a user is viewing the screen telling them that the email
    // has been sent.
    String SIGNUP_EMAIL_SENT_VIEW_EVENT = "1ux.signup.email_sent.view";

    //"1ux.signup.setup_user.view"              - Fired when a user is viewing the form required to setup a user
    // during signup.
    String SIGNUP_USER_VIEW_EVENT = "1ux.signup.setup_user.view";

    //"1ux.signup.email_verify"                 - Fired when a user's email has been verified during signup.
    String SIGNUP_EMAIL_VERIFY_EVENT = "1ux.signup.email_verify";

    //"create.create"                           - This event is triggered when an item is created.
    String CREATE_CREATE_EVENT = "create.create";

    //"errors.something_went_wrong"             - This event is triggered when a request to the Podio API fails.
    String SOMETHING_WENT_WRONG_EVENT = "errors.something_went_wrong";

    //"sslpin.error"                            - This event is triggered when SSL pinning fails.
    String SSLPIN_ERROR_EVENT = "sslpin.error";

    //"search.space"                            - This event is triggered when a user searches in a Space.
    // Property: selected_filter
    String SEARCH_SPACE_EVENT = "search.space";

    //"search.global"                           - This event is triggered when a user searches in Global search.
    // Property: selected_filter
    String SEARCH_GLOBAL_EVENT = "search.global";

    //"search.result_click"                     - This event is triggered when a user clicks on a row in the results.
    // Property: row_index with values 0-x
    String SEARCH_RESULT_CLICK_EVENT = "search.result_click";

    //"settings.changed"                        - This event is triggered when the user changes a setting.
    // Property_1: podio.settings_type
    // Property_2: podio.settings_value
    String SETTINGS_CHANGED_EVENT = "settings.changed";

    // --------------------------------------------------------------------- //
    // --------- Tracking function placeholders inside each service  ------- //
    // --------------------------------------------------------------------- //
    boolean track(Bundle trackingBundle);

    /**
     * All three methods report success or failure as a boolean.
     */
    boolean record(Bundle trackingBundle);

    boolean flush();
}
