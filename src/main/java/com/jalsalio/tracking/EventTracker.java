/*
 * Defines the tracker contract and the string vocabulary callers put into event bundles: group
 * names, event names, default property keys and per-event property keys. Each event name is its
 * group plus a dotted suffix; for example, GROUP_CONTACTS + ".global_search" gives
 * "contacts.global_search". All three methods report success as a boolean, and in
 * BasicEventTracker true means a service was started.
 */
package com.jalsalio.tracking;

import android.os.Bundle;

public interface EventTracker {

    boolean flush();
    boolean setDefaultProperties(Bundle properties);
    boolean trackEvent(Bundle event);

    /**
     * Group names; the experiment-gated tracker prefixes an event's group with "mobile_tracking_"
     * to find its gating experiment, so "search" looks up "mobile_tracking_search".
     */
    static final String GROUP_CREATE = "create";
    static final String GROUP_1UX = "1ux";
    static final String GROUP_CONTACTS = "contacts";
    static final String GROUP_SETTINGS = "settings";
    static final String GROUP_SSL_PINNING = "sslpin";
    static final String GROUP_TABS = "tabs";
    static final String GROUP_SEARCH = "search";
    static final String GROUP_ITEM_SHARE = "item_share";


    /**
     * These are compile-time constants built from the group names, so renaming a group changes
     * every event name under it.
     */
    static final String EVENT_CONTACTS_GLOBAL_SEARCH = GROUP_CONTACTS + ".global_search";
    static final String EVENT_CONTACTS_GLOBAL_LIST = GROUP_CONTACTS + ".global_list";
    static final String EVENT_CONTACTS_GLOBAL_CONNECTION = GROUP_CONTACTS + ".global_connection";
    static final String EVENT_CONTACTS_SPACE_SEARCH = GROUP_CONTACTS + ".space_search";
    static final String EVENT_CONTACTS_SPACE_LIST = GROUP_CONTACTS + ".space_list";
    static final String EVENT_CONTACTS_SPACE_MEMBER = GROUP_CONTACTS + ".space_member";
    static final String EVENT_CONTACTS_SPACE_CONTACT = GROUP_CONTACTS + ".space_contact";
    static final String EVENT_SSL_ERROR = GROUP_SSL_PINNING + ".error";
    static final String EVENT_PUSH_NOTIFICATION_SETTINGS_CHANGED = GROUP_SETTINGS + ".changed";

    static final String EVENT_CREATE_CREATE = GROUP_CREATE + ".create";

    static final String EVENT_1UX_SIGNUP_EMAILENTER_VIEW = GROUP_1UX + ".signup.email_enter.view";
    static final String EVENT_1UX_SIGNUP_EMAILSENT_VIEW = GROUP_1UX + ".signup.email_sent.view";
    static final String EVENT_1UX_SIGNUP_EMAIL_VERIFY = GROUP_1UX + ".signup.email_verify";
    static final String EVENT_1UX_SIGNUP_SETUPUSER_VIEW = GROUP_1UX + ".signup.setup_user.view";
    static final String EVENT_1UX_SIGNUP_CREATEORGANIZATION_VIEW = GROUP_1UX + ".signup.setup_organization.view";
    static final String EVENT_1UX_SIGNUP_COMPLETE = GROUP_1UX + ".signup.complete";
    static final String EVENT_1UX_LOGIN_VIEW = GROUP_1UX + ".login.view";
    static final String EVENT_1UX_LOGIN_COMPLETE = GROUP_1UX + ".login.complete";
    /**
     * The experiment-gated tracker checks for this name and adds the launch count only to this
     * event.
     */
    static final String EVENT_1UX_APP_STARTED = GROUP_1UX + ".app_launch";

    static final String EVENT_SEARCH_GLOBAL = GROUP_SEARCH + ".global";
    static final String EVENT_SEARCH_SPACE = GROUP_SEARCH + ".space";
    static final String EVENT_SEARCH_RESULT_CLICK = GROUP_SEARCH + ".result_click";

    /**
     * Default-property keys, all under one shared dotted prefix.
     */
    static final String SUPERPROPERTY_DEVICE_PLATFORM = "podio.global.platform";
    static final String SUPERPROPERTY_APP_VERSION = "podio.global.app_version";
    static final String SUPERPROPERTY_APP_BUILD = "podio.global.app_build";
    static final String SUPERPROPERTY_DEVICE_MODEL = "podio.global.device_model";
    static final String SUPERPROPERTY_DEVICE_INTERFACE = "podio.global.interface";
    static final String SUPERPROPERTY_DEVICE_LOCALE = "podio.global.locale";
    static final String SUPERPROPERTY_APP_CONFIGURATION = "podio.global.app_configuration";
    /**
     * Ends with a dot, so a suffix can be appended directly to form a full key.
     */
    static final String SUPERPROPERTY_ABTEST_PREFIX = "podio.global.ab.";

    //General event properies
    static final String EVENT = "Event";
    /**
     * EVENT and PROPERTY_GROUP are read from each bundle by the gated tracker, which removes the
     * Group entry before sending.
     */
    static final String PROPERTY_GROUP = "Group";

    static final String PROPERTY_CREATE_TYPE = "podio.type";
    /**
     * PROPERTY_CREATE_METHOD, PROPERTY_LOGIN_METHOD and PROPERTY_SIGNUP_METHOD share one key, so a
     * single bundle can hold only one of them.
     */
    static final String PROPERTY_CREATE_METHOD = "podio.method";
    static final String PROPERTY_LAUNCH_COUNT = "podio.launch_count";
    static final String PROPERTY_LOGIN_METHOD = "podio.method";
    static final String PROPERTY_SIGNUP_METHOD = "podio.method";

    /**
     * Property describing the kind of push notifications setting modified.
     */
    static final String PROPERTY_SETTINGS_TYPE = "podio.settings_type";
    /**
     * Property describing the new value of a modified push notifications setting.
     */
    static final String PROPERTY_SETTINGS_TYPE_VALUE = "podio.settings_value";
    /**
     * Used with GROUP_ITEM_SHARE by the share-tap helper to record the action taken and where it
     * was taken.
     */
    static final String PROPERTY_ACTION = "podio.action";
    static final String PROPERTY_ORIGIN = "podio.origin";
    static final String PROPERTY_SHARE_MIMETYPE = "podio.mimetype";
    static final String PROPERTY_SHARE_COUNT = "podio.count";

}
