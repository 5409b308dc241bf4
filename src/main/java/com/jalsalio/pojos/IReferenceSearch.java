/*
 * Contract for entries in a reference search list. Each entry can be compared for sorting and
 * parcelled. It reports a display name, an icon as a bitmap or resource id, a type code, a
 * relevance rank and a selected flag.
 */
package com.jalsalio.pojos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcelable;

public interface IReferenceSearch extends Comparable<IReferenceSearch>, Parcelable {

	/**
	 * Type codes returned by getReferenceSearchType, numbered 0 through 7; EmailContact returns
	 * TYPE_EMAIL_CONTACT.
	 */
	public static final int TYPE_PODIO_SPACE_PROFILE = 0;
	public static final int TYPE_PODIO_USER = 1;
	public static final int TYPE_PODIO_SPACE = 2;
	public static final int TYPE_PHONEBOOK_CONTACT = 3;
	public static final int TYPE_EMAIL_CONTACT = 4;
	public static final int TYPE_SECTION = 5;
	public static final int TYPE_APP_REFERENCE = 6;
	public static final int TYPE_BUTTON = 7;

	public Bitmap getIconBitmap();

	public int getIconId();

	public String getName(Resources res);

	public int getReferenceSearchType();

	public int getRelevanceRank();

	public boolean isSelected();

	public void setRelevanceRank(int rank);

	public void setSelected(boolean selected);
}
