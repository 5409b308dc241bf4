/*
 * Turns one server notification group into the values an inbox row shows and the action a tap
 * performs. The constructor reads the newest entry of the group for id, text, date, type label,
 * badge and author avatar. It counts unviewed entries across the whole group and picks the intent
 * to launch. open() marks the item viewed locally and through the view model, then starts that
 * intent. When no activity handles it, open() falls back to a stream intent and finally to a
 * toast.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.builders.FilteredItemsExtrasException;
import com.jalsalio.activity.builders.ItemAppIdException;
import com.jalsalio.activity.builders.SpaceExtrasException;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.factories.FieldControllerFactory;
import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.mvvm.notifications.NotificationIcons;
import com.jalsalio.mvvm.notifications.NotificationTextBuilder;
import com.jalsalio.mvvm.utils.AvatarHelper;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.ItemNotifications;
import com.jalsalio.sdk.domain.Notifications;
import com.jalsalio.sdk.domain.Reference;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.tracking.ViewTracker;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.widget.AvatarViews;

import java.util.List;

public class NotificationItem {


    private NotificationsInboxViewModel viewModel;
    private boolean markedViewed;

    public Spanned getOtherActivitiesText() {
        return otherActivitiesText;
    }

    private Spanned otherActivitiesText;

    public String getDescription() {
        return description;
    }

    private String description;
    private String text;
    private AvatarHelper authorViewModel;
    private String createdDate;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NotificationItem that = (NotificationItem) o;

        // Two items are equal exactly when their notification ids match, and hashCode folds the
        // same 64-bit id into an int, so the pair stays consistent.
        return notificationId == that.notificationId;

    }

    public int getBadgeCount() {
        return badgeCount;
    }

    @Override
    public int hashCode() {
        // The upper and lower 32 bits are XORed, the same fold Long.hashCode uses; for id 5 the
        // upper half is 0, giving 5.
        return (int) (notificationId ^ (notificationId >>> 32));
    }

    private NotificationTextBuilder typeFormatter;
    private NotificationIcons badgeProvider;

    public Spanned getTypeLabel() {
        return typeLabel;
    }

    private Spanned typeLabel;
    private int badgeCount;
    public int getUnviewedCount() {
        return unviewedCount;
    }

    private int unviewedCount;
    private boolean isGrantCreate;

    public boolean hasBadge() {
        return badgeCount != 0;
    }

    private long notificationId;

    private Intent profileIntent;

    public void openProfile(Context context) {
        // If no profile intent was built for the author, tapping the author does nothing.
        if (this.profileIntent != null) {
            context.startActivity(this.profileIntent);
        }
    }

    private Intent targetIntent;

    private Intent fallbackIntent;

    public boolean isAuthorVerified() {
        return this.authorViewModel.isAvatarSupported();
    }

    private boolean allViewed;

    public boolean isAllViewed() {
        return allViewed;
    }

    public NotificationItem(NotificationData notification, NotificationsInboxViewModel model) {

        this.viewModel = model;
        // Every field comes from the last element of the group's list; an empty list throws here,
        // so each group needs at least one notification.
        Notifications.Notification notificationObject = getLatestNotification(notification);
        this.notificationId = notificationObject.getNotificationId();
        // Unviewed entries are counted over the whole group, not only the newest one; allViewed
        // below is true when this count is zero.
        this.unviewedCount = countUnviewed(notification);
        this.description = describe(notificationObject);
        this.text = notificationObject.getText();
        this.createdDate = DateHelper.getRelativeTime(notificationObject.getCreatedString());
        this.otherActivitiesText = buildOtherActivitiesText(notification);
        this.typeFormatter = new NotificationTextBuilder();
        // typeLabel must be set before resolveIntent runs, because the ItemAppIdException branch
        // compares it with the comment label.
        this.typeLabel = typeFormatter.getNotificationText(notification.getNotificationContext(), notificationObject.getType());
        this.badgeProvider = new NotificationIcons();
        this.badgeCount = badgeProvider.getNotificationIcon(notificationObject);
        this.authorViewModel = new AvatarHelper(notificationObject.getCreatedBy());
        profileIntent = authorViewModel.createIntent();
        // resolveIntent also sets fallbackIntent and isGrantCreate as side effects.
        this.targetIntent = resolveIntent(notification, notificationObject);
        this.allViewed = unviewedCount <= 0;
    }

    private Spanned buildOtherActivitiesText(NotificationData notification) {
        // The newest entry is shown on its own, so the rest of the group counts as others. A group
        // of 3 yields a bold 2 followed by the localized suffix, and a group of 1 yields an empty
        // span.
        int otherCount = notification.getNotifications().size() -1 ;
        if (otherCount == 0) {
            return new SpannableString("");
        }
        return Html.fromHtml("<b>" + otherCount + "</b> " + PodioApplication.getAppContext().getResources().getString(R.string.inbox_other_activities));
    }

    private String describe(Notifications.Notification notification) {
        // Comments show their text and item updates show a sentence about the changed field; every
        // other type gets an empty description.
        if (notification instanceof Notifications.CommentNotification) {
           return  ((Notifications.CommentNotification) notification).getComment().getValue();
        } else if (notification instanceof ItemNotifications.ItemUpdateNotification) {
           return describeFieldUpdate((ItemNotifications.ItemUpdateNotification)notification);
        }
        return "";
    }

    private String describeFieldUpdate(ItemNotifications.ItemUpdateNotification itemUpdateNotification) {
        Field2 updatedField = itemUpdateNotification.getData().getLastDiff();
        String author = itemUpdateNotification.getData().getCreated_by().getName();
        String fieldLabel = updatedField.getLabel();
        FieldTitled fieldDescriber = FieldControllerFactory.createController(updatedField);
        // When no controller exists or its title is empty, only the field label is used. Otherwise
        // updateNotificationDiff combines label and value before the author is added.
        String fieldText = fieldDescriber == null ? "" : fieldDescriber.getTitle();
        String fieldDescription = fieldLabel;
        if (!fieldText.isEmpty()) {
            fieldDescription = PodioApplication.getAppContext().getString(R.string.updateNotificationDiff, fieldLabel, fieldText);
        }
        return PodioApplication.getAppContext().getString(R.string.updateNotificationDetails, author, fieldDescription);
    }

    private Notifications.Notification getLatestNotification(NotificationData notificationData) {
        List<Notifications.Notification> notifications = notificationData.getNotifications();
        return notifications.get(notifications.size() - 1);
    }

    private int countUnviewed(NotificationData notificationData) {
        int count = 0;
        List<Notifications.Notification> notifications = notificationData.getNotifications();
        for (Notifications.Notification notification : notifications) {
            if (notification.getViewedOn() == null) {
                count++;
            }
        }
        return count;
    }

    private void launchFallback(Context context) {
        try {
            // With a null context nothing is started and no toast is shown.
            if (context != null) {
                context.startActivity(fallbackIntent);
            }
        } catch (ActivityNotFoundException anfe) {
            showUnsupportedToast(context);

        }

    }

    private void showUnsupportedToast(Context context) {
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.notification_unsupported), Toast.LENGTH_SHORT).show();
        }
    }

    private Intent resolveIntent(NotificationData notification, Notifications.Notification notificationObject) {
        Reference referenceElement = notification.getNotificationContext().getReference();
        int numberOfNotifications = notification.getNotifications().size();
        // The fallback is built before the try so it exists whichever branch throws, ready for
        // open() to use when the chosen activity is missing.
        fallbackIntent = ActivityIntents.streamObjectIntent(referenceElement.getType(), referenceElement.getId());
        try {
            // Groups with more than one entry open the group view whatever their type. A single
            // grant_create entry opens the grant screen and sets isGrantCreate for tracking.
            // Anything else opens the reference itself.
            if (numberOfNotifications > 1) {
                return ActivityIntents.groupIntent(referenceElement.getId(), referenceElement.getType(), true);
            } else if (notificationObject.getType() == Notifications.Notification.Type.grant_create) {
                isGrantCreate = true;
                Notifications.ItemContext x = (Notifications.ItemContext) notification.getNotificationContext();
                return ActivityIntents.notificationGrantIntent((Notifications.GrantNotification) notificationObject, x.getItem().getApplication().getAppId(), referenceElement.getId());
            }
            return ActivityIntents.referenceIntent(
                    referenceElement.getType(),
                    referenceElement.getId()
            );
        } catch (FilteredItemsExtrasException fie) {

            // When the reference intent throws FilteredItemsExtrasException, the context is
            // treated as an app context and the app view opens with the app's id, icon and name.
            AppInfo appCtx = ((Notifications.AppContext) notification.getNotificationContext()).getApp();
            AppInfo.AppConfiguration config = appCtx.getConfiguration();
            return ActivityIntents.appIntentLong(appCtx.getAppId(), config.getIconId(), config.getName(), false);

        } catch (SpaceExtrasException sie) {

        } catch (ItemAppIdException iar) {
            Notifications.ItemContext x = (Notifications.ItemContext) notification.getNotificationContext();
            // In the case that we have a comment notification referring to an item, we want to open the comment thread.
            if (this.getTypeLabel().toString().equalsIgnoreCase(PodioApplication.getAppContext().getResources().getString(R.string.comment))) {
                return ActivityIntents.itemViewScrollIntent(x.getItem().getApplication().getAppId(), referenceElement.getId(), true);
            } else {
                return ActivityIntents.viewItemIntent(x.getItem().getApplication().getAppId(), referenceElement.getId());
            }
        }
        // This is reached only when SpaceExtrasException is caught; it leaves targetIntent null,
        // so open() starts no activity.
        return null;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getText() {
        return text;
    }

    public boolean isMarkedViewed() {
        return markedViewed;
    }

    public void open(Context context) {
        // The server call is skipped only once the item is both marked locally and fully viewed.
        // The first open sets both flags through markViewed, so later opens do not call the view
        // model again. An item already fully viewed on load still triggers one call, since
        // markedViewed starts false.
        if (!markedViewed || !isAllViewed()) {
            markViewed();
            this.viewModel.markViewed(notificationId);
        }
        if (isGrantCreate) {
            ViewTracker.trackItemSharedView("notification");
        }
        try {
            // A null target starts nothing; a missing activity hands over to launchFallback, which
            // shows a toast if the fallback fails too.
            if (targetIntent != null) {
                context.startActivity(targetIntent);
            }
        } catch (ActivityNotFoundException anfe) {
            launchFallback(context);
        }
    }

    public void bindWidget(AvatarViews item) {
        this.authorViewModel.bindAvatar(item);
    }

    public void markViewed() {
        // Both flags are set, so isAllViewed reports true from now on even if unviewedCount was
        // above zero.
        markedViewed = true;
        allViewed = true;
    }
}
