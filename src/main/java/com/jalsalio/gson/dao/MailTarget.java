/*
 * A reference target of type "mail" whose string id is serialized as "id" next to the inherited
 * "type".
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

public class MailTarget extends ReferenceTarget {

	@SerializedName("id")
	private String mId;

	public MailTarget(final String id) {
		super(TYPE_MAIL);
		mId = id;
	}
}
