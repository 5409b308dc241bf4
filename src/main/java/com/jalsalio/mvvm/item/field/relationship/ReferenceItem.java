/*
 * Adapts a linked item and its app into a ContactListItem row for the picked list and the
 * read-only list. The constructor copies the item id, app id, title and icon id, and builds the
 * subtitle. It also keeps the item itself so the model can write it back into the field's values.
 * Equality and hash use only the item id.
 */
package com.jalsalio.mvvm.item.field.relationship;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import app.contacts.ContactListItem;

import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.utils.AppUtils;

public class ReferenceItem implements ContactListItem {


	private String description;
	private long id;
	private String title;
	private int iconId;
	private Item2 podioItem;

	private long appId;

	public ReferenceItem(AppInfo app, Item2 podioItem) {
		this.id = podioItem.getId();
		this.appId = app.getAppId();
		this.title = podioItem.getTitle();

        Space2 space = podioItem.getSpace();
		// Example: app "Tasks" in space "Sales" gives "Tasks — Sales", and with no space just
		// "Tasks".
		this.description = app.getName() + (space != null ? " — " + space.getName() : "");
		this.iconId = app.getConfiguration().getIconId();
		this.podioItem = podioItem;
	}

	@Override
	public int getTypeCode() {
		return 1;
	}

	@Override
	public ItemType getType() {
		return ItemType.relationship;
	}

	@Override
	public void bindImage(ImageView icon) {
		icon.setImageDrawable(AppUtils.getIconDrawable(iconId + ""));
	}

	public long getId() {
		return id;
	}
	
	public Item2 getPodioItem() {
		return podioItem;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ReferenceItem other = (ReferenceItem) obj;
		// App id, title and the other fields are ignored, so items with the same id from two
		// different apps are equal.
		if (id != other.id) {
			return false;
		}
		return true;
	}

	

	public void openItem(Context context) {
		Intent i = ActivityIntents.viewItemIntent(appId, id);
		context.startActivity(i);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, consistent with equals; for example, id 0x100000002
		// gives 1 ^ 2 = 3.
		return (int) (id ^ (id >>> 32));
	}

}
