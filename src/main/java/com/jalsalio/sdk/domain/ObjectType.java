package com.jalsalio.sdk.domain;

import java.util.Locale;

/**
 * The kinds of objects the API refers to, named as the API names them ("item", "status", "task"...).
 */
public enum ObjectType {
	action, alert, app, app_field, app_revision, bulletin, comment, conversation, file, form, grant,
	item, item_participation, item_revision, label, linked_account, message, notification, org, profile, question,
	question_answer, rating, share, space, space_member, status, system, tag, task, task_action, user, view, vote,
	widget, unknown;

	/**
	 * @return the type with the given API name, {@link #unknown} for a name not known here, or
	 *         null for a null name.
	 */
	public static ObjectType getType(String name) {
		// A null name gives null rather than unknown, so callers can tell a missing type from one
		// not known here.
		if (name == null) {
			return null;
		}
		try {
			// Trimming and lowercasing in Locale.US lets "Item " find item whatever the device
			// locale's case rules are.
			return ObjectType.valueOf(name.trim().toLowerCase(Locale.US));
		} catch (IllegalArgumentException e) {
			return unknown;
		}
	}

}
