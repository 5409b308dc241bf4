package com.jalsalio.pojos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcelable;

public interface SelectableEntry extends Comparable<SelectableEntry>, Parcelable {

	public Bitmap getIconBitmap();

	public int getIconId();

	public String getName(Resources res);

	public int getReferenceSearchType();

	public int getRelevanceRank();

	public boolean isSelected();

	public void setRelevanceRank(int rank);

	public void setSelected(boolean selected);
}
