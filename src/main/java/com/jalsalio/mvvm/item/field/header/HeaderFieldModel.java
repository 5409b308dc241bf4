/*
 * Gathers the text, icon and share details shown in an item's header; the constructor computes all
 * of them once from the app, the item and the optional share info. Only the expanded flag changes
 * later, and the view flips it. getMaxLines and getBackgroundRes derive from that flag. isChanged
 * always returns false.
 */
package com.jalsalio.mvvm.item.field.header;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.RecentItem;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.User;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.DateHelper;

/**
 * Contains all data displayed in the header for an item.
 * 
 */

public class HeaderFieldModel extends FieldViewModel<Void> {

	private String title;
	private String subtitle;
	/**
	 * Volatile, so reads from other threads see the value written during construction.
	 */
	private volatile boolean shared;
	private String sharedMessage;
	private String sharedAvatarUrl;
	private String attribution;
	/**
	 * Starts true, so a freshly bound message is first drawn with 5 lines and the gradient
	 * background.
	 */
	private boolean expanded = true;
	private String iconId;
	private User createdBy;


	public HeaderFieldModel(AppInfo app,
			Item2 item,
			@Nullable RecentItem sharedInfo) {
		super(null);
		// This runs before the title field is set, so the item's title is passed directly as the
		// name used in the default share message.
		initShare(sharedInfo, item.getTitle());
		title = item.getTitle();
		subtitle = formatCreatedInfo(item);
		createdBy = item.getCreatedBy();
		// Integer.toString never returns null, so iconId is always set for headers built here.
		iconId = Integer.toString(app.getConfiguration().getIconId());

	}

	  /**
     * Will extract share information from the passed {@link RecentItem}.
     * <p/>
     * If there is no share information, the {@link #shared} flag will be set to
     * false.
     * <p/>
     * If no share message is found, a default message containing the passed
     * name will be used instead.
     */
    private void initShare(RecentItem sharedInfo, String appName) {
        shared = sharedInfo != null;

        if (shared) {

            sharedAvatarUrl = formatUserId(sharedInfo.getCreatedTime());
            sharedMessage = sharedInfo.getDescription();
            if (sharedMessage == null) {
                sharedMessage = PodioApplication.getAppContext().getString(
                        R.string.shared_default_message, appName);
            }
            // Builds an em dash, a space and the sharer's name.
            attribution = "\u2014" + " " + sharedInfo.getName();

        }
    }

    private String formatUserId(final long objectId) {
        return ApiIntents.ImageUrls.getImageUrl(String.valueOf(objectId),
                1);
    }

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TEXT_TYPE_HEADER;

    }

    @Override
    public boolean isChanged() {
        return false;
    }
 
	public String getIconId2() {
		return iconId;
	}

	public User getCreatedBy() {
		return createdBy;
	}

	public int getBackgroundRes() {
		return expanded ? R.drawable.light_yellow_with_gradient_drawable
				: R.color.color_yellow100;
	}

	public int getMaxLines() {
		// Expanded caps the message at 5 lines; collapsed removes the limit.
		return expanded ? 5 : Integer.MAX_VALUE;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getSharedMessage() {
		return sharedMessage;
	}

	public String getAvatarUrl() {
		return sharedAvatarUrl;
	}

	public String getAttribution() {
		return attribution;
	}

	public boolean isShared() {
		return shared;
	}
	
    /**
     * Builds "<relative time> <localized by> <creator name>". The item must have a creator, or the
     * getName call throws.
     */
    public String formatCreatedInfo(Item2 item) {

        String timeString = DateHelper.getRelativeTime(item
                .getCreatedDateString());
        String nameString = item.getCreatedBy()
                .getName();
        String byString = PodioApplication.getAppContext().getString(
                R.string.by);
        return timeString + " " + byString + " " + nameString;
    }

	public synchronized void setExpanded(boolean isExpanded) {
		expanded = isExpanded;

	}

	public synchronized boolean isExpanded() {
		return expanded;
	}

}
