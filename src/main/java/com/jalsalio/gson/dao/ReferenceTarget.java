/*
 * Base for serialized targets that writes a "type" string; MailTarget, SpaceTarget and UserTarget
 * each pass one of these constants and add their own "id".
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

public class ReferenceTarget {
	protected static final String TYPE_MAIL = "mail";
	protected static final String TYPE_PROFILE = "profile";
	protected static final String TYPE_SPACE = "space";
	protected static final String TYPE_USER = "user";

	@SerializedName("type")
	private String mType;

	public ReferenceTarget(String type) {
		mType = type;
	}
}
