/*
 * Reads the user's status and mobile notification settings, and writes settings with PUTs.
 * setPushNotificationTrue sends a one-entry map with push_notification set to true to
 * user/setting/, while mobile settings go to user/setting/mobile/.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.NotificationSettings;
import com.jalsalio.sdk.domain.UserStatus;

import java.util.Collections;

public class UserProvider extends Provider {

	public ApiRequest<UserStatus> getUserStatus() {
		return get(new Filter("user/status"), UserStatus.class);
	}

	public ApiRequest<NotificationSettings> getMobileUserSettings() {
		return get(new Filter("user/setting/mobile").endWithSlash(), NotificationSettings.class);
	}

	/**
	 * @param settings a MobileUserSettings, sent as it is
	 */
	public ApiRequest<Void> setMobileUserSettings(Object settings) {
		return put(new Filter("user/setting/mobile").endWithSlash(), settings, Void.class);
	}

	public ApiRequest<Void> setPushNotificationTrue() {
		return put(new Filter("user/setting").endWithSlash(), Collections.singletonMap("push_notification", true), Void.class);
	}

}
