/*
 * Holds one app reference entry; equality and hash code rest on appReferenceId alone, so entries
 * with the same id collapse in hash-based collections.
 */
package com.jalsalio.pojos.appfields.pojo;

public class AppReferenceItem {
	public final static String TYPE_USER = "user";
	public final static String TYPE_CONTACT = "contact";
	
	

	public int appReferenceId;
	public long iconId;

	public String appName;
	public String title;

	@Override
	public boolean equals(Object o) {
		return appReferenceId == ((AppReferenceItem) o).appReferenceId;
	}

	@Override
	public int hashCode() {
		return appReferenceId;
	}

	@Override
	public String toString() {
		return "";
	}
}
