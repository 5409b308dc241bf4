/*
 * Shows and links the avatar of a User entity, whose type can be user, app, system or unknown. The
 * entity comes from the constructor or from setEntity and is read on every call, so with the
 * no-argument constructor setEntity has to come first. bindAvatar fills the image and circle
 * radius of an AvatarViews holder. isAvatarSupported and createIntent decide whether tapping the
 * avatar leads anywhere. dpToPx is a separate conversion that uses no entity state.
 */
package com.jalsalio.mvvm.utils;

import android.content.Intent;
import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.User;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.widget.AvatarViews;

public class AvatarHelper {
    private User entity;

    public AvatarHelper(User entity) {
        this.entity = entity;
    }

    public AvatarHelper() {
    }

    /**
     * Uses the system-wide density and truncates the product, so 3 dp at density 1.5 gives 4.5 and
     * returns 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns null for system and unknown types, so callers must check the result before starting
     * it.
     */
    public Intent createIntent() {
        if (this.isAvatarSupported()) {
            if (entity.getType() == ObjectType.app) {
                return ActivityIntents.appIntentLong(
                        entity.getId(),
                        entity.getAvatarId(),
                        entity.getName(),
                        false);
            } else {
                // Users open their profile by getUserId, not by getId as apps do.
                return ActivityIntents.profileIntent(entity.getUserId(), true, 2);
            }
        }
        return null;
    }

    public boolean isAvatarSupported() {
        ObjectType type = entity.getType();
        return type == ObjectType.user || type == ObjectType.app;
    }

    public void setEntity(User entity) {
        this.entity = entity;
    }

    public void bindAvatar(AvatarViews avatarViews) {
        // Each handled type sets the radius first: the half-height dimension makes a round avatar,
        // while zero keeps app icons square.
        switch (this.entity.getType()) {
            case user:
                // The radius is read from the dimension resource, already in pixels.
                avatarViews.avatarCircle.setRadius(avatarViews.avatar.getResources().getDimensionPixelSize(R.dimen.avatar_icon_half_height));
                DownloadableFileInfo image = this.entity.getImage();
                // A missing image passes a null URL to the data store's loader, and otherwise the
                // medium variant of the thumbnail is requested.
                String url = image != null ? image.getThumbnailLink() + "/medium" : null;
                PodioApplication.getDataStore().loadImage(url, avatarViews.avatar);
                break;
            case app:
                avatarViews.avatarCircle.setRadius(0);
                avatarViews.avatar.setImageResource(AppUtils.getIconResId(String.valueOf(this.entity.getAvatarId())));
                break;
            case system:
                avatarViews.avatarCircle.setRadius(avatarViews.avatar.getResources().getDimensionPixelSize(R.dimen.avatar_icon_half_height));
                avatarViews.avatar.setImageResource(R.drawable.podio_avatar);
                break;
            case unknown:
                avatarViews.avatarCircle.setRadius(avatarViews.avatar.getResources().getDimensionPixelSize(R.dimen.avatar_icon_half_height));
                avatarViews.avatar.setImageResource(R.drawable.default_profile);
                break;
            // Any other type leaves both views as they were, including an image from an earlier
            // bind.
            default:
                break;
        }
    }
}
