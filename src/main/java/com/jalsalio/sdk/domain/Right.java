package com.jalsalio.sdk.domain;

/**
 * The rights the API grants the user on an object, as listed in its "rights" array.
 */
public enum Right {
	view, update, delete, comment, rate, subscribe, share, grant, grant_view, add_item, add_task,
	add_file, add_status, add_app, add_space, add_widget, add_conversation, add_answer, add_hook,
	add_contact, add_question, add_member, add_view, add_field, add_filter, add_tag, download,
	install, export, reference, view_structure, view_members, view_contacts, view_admins,
	view_votes, view_space_members, update_view, delete_view, invite, block, answer, vote;

	/**
	 * @return true when every one of the wanted rights is among the granted ones.
	 */
	public static boolean hasAll(java.util.Collection<Right> granted, Right... wanted) {
		// Asking for no rights always passes, even when the granted list is null.
		if (wanted == null || wanted.length == 0) {
			return true;
		}
		// A null granted list holds no rights, so any wanted right fails.
		if (granted == null) {
			return false;
		}
		// Every wanted right must be granted; repeating one in wanted changes nothing.
		for (Right right : wanted) {
			if (!granted.contains(right)) {
				return false;
			}
		}
		return true;
	}

}
