/*
 * Maps a notification to a drawable resource id for its icon. The public method switches on the
 * notification type. Rating, vote and participation types are cast to their subclasses and passed
 * to private helpers, which pick an icon from the rating kind and value, the voting kind, or the
 * participation status. Any type, kind or status without a case yields 0 instead of a resource id.
 */
package com.jalsalio.mvvm.notifications;

import com.jalsalio.R;
import com.jalsalio.sdk.domain.Notifications.Notification;
import com.jalsalio.sdk.domain.Notifications.ParticipationNotification;
import com.jalsalio.sdk.domain.Notifications.RatingNotification;
import com.jalsalio.sdk.domain.Notifications.VoteNotification;

public class NotificationIcons {

	/**
	 * Several types share one icon: all four grant types map to the share drawable, and
	 * self_kicked_from_space shares its icon with space_delete. The casts below assume that a
	 * rating, vote or participation notification is the matching subclass; any other object throws
	 * ClassCastException.
	 */
	public int getNotificationIcon(Notification notification) {
		switch (notification.getType()) {
		case alert:
			return R.drawable.notification_at;
		case grant_create:
		case grant_create_other:
		case grant_delete:
		case grant_delete_other:
			return R.drawable.share;

		case file:
			return R.drawable.notification_message_attach;
		case creation:
			return R.drawable.notification_create;
		case delete:
			return R.drawable.notification_red_dot;
		case update:
			return R.drawable.notification_update;
		case rating:
			return getRatingIcon((RatingNotification) notification);
		case vote:
			return getVotingIcon((VoteNotification) notification);
		case comment:
			return R.drawable.notification_new_comment;
		case answer:
			return R.drawable.notification_tick;
		case reminder:
			return R.drawable.notification_reminder;
		case member_reference_add:
			return R.drawable.notification_user_add;
		case member_reference_remove:
			return R.drawable.notification_user_remove;
		case participation:
			return getParticipationIcon((ParticipationNotification) notification);
		case self_kicked_from_space:
		case space_delete:
			return R.drawable.notification_delete_space;
		case space_create:
		case space_invite:
		case role_change:
		case space_member_request:
			return R.drawable.notification_add_space;
		default:
			return 0;
		}

	}

	private int getParticipationIcon(ParticipationNotification participation) {
		// Invited and tentative both show the grey dot, and declined reuses the red dot that the
		// delete type also shows.
		switch (participation.getItemParticipation().getStatus()) {
		case invited:
			return R.drawable.notification_grey_dot;
		case accepted:
			return R.drawable.notification_green_dot;
		case declined:
			return R.drawable.notification_red_dot;
		case tentative:
			return R.drawable.notification_grey_dot;
		default:
			return 0;
		}
	}

	private int getRatingIcon(RatingNotification rating) {
		// The value only matters for approved, thumbs and yesno. A value of exactly 0 is not
		// positive, so an approved rating with value 0 gets the thumbs-down icon.
		int value = rating.getRating().getValue();
		switch (rating.getRating().getType()) {
		case approved:
			if (value > 0) {
				return R.drawable.notification_thumbs_up;
			}
			return R.drawable.notification_thumbs_down;
		case thumbs:
			if (value > 0) {
				return R.drawable.notification_thumbs_down;
			}
			return R.drawable.notification_thumbs_up;
		case yesno:
			if (value > 0) {
				return R.drawable.notification_cancel;
			}
			return R.drawable.notification_greeb_arrow;
		case unknown:
		case like:
			return R.drawable.notification_like;
		case fivestar:
			return R.drawable.notification_star;
		default:
			return 0;
		}
	}

	private int getVotingIcon(VoteNotification vote) {
		switch (vote.getVote().getVoting().getKind()) {
		case answer:
			return R.drawable.notification_voting;
		case fivestar:
			return R.drawable.notification_star;
		default:
			return 0;
		}
	}
}
