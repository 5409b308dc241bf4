/*
 * Turns one stream Activity into the display data for a single row: an icon resource id, a
 * localized sentence that names the actor, and a relative creation time, all computed once in the
 * constructor. activityIcon and activityText each switch on the activity's type. For each type
 * they cast to the matching subclass, and they hand the rating, vote, participation and
 * task-action cases to helpers that switch again on the sub-kind. Strings come from the
 * application context's resources, so that context must exist before construction. Types with no
 * case get icon 0 and a null title.
 */
package com.jalsalio.mvvm.stream;

import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.Participation.ParticipationStatus;
import com.jalsalio.sdk.domain.Rating.RatingType;
import com.jalsalio.sdk.domain.TaskAction.TaskActionType;
import com.jalsalio.sdk.domain.TaskAssignAction;
import com.jalsalio.sdk.domain.User;
import com.jalsalio.sdk.domain.Voting.VotingKind;
import com.jalsalio.utils.DateHelper;

import stream.Activity;
import stream.FileActivity;
import stream.GrantActivity;
import stream.ParticipationActivity;
import stream.QuestionAnswerActivity;
import stream.RatingActivity;
import stream.ReferenceActivity;
import stream.TaskActionActivity;
import stream.TaskActivity;
import stream.VoteActivity;

public class StreamActivityItem extends BasePresenter<Void> {

	private String title;
	private int iconRes;
	private String createdOn;

	/**
	 * Each field is set here and never again, since the class has no setters, so a changed
	 * activity needs a new instance.
	 */
	public StreamActivityItem(Activity activity) {
		iconRes = activityIcon(activity);
		title = activityText(activity);
		// The relative time is captured as a String at construction, so it stays fixed for the
		// life of this object.
		createdOn = DateHelper.getRelativeTime(activity.getCreatedOnString()); 
	}

	/**
	 * Only accepted and declined have their own icons, and every other status falls to the maybe
	 * icon. The cast is valid because activityIcon calls this only for item_participation.
	 */
	private int participationIcon(Activity data) {
		ParticipationActivity activity = (ParticipationActivity) data;
		ParticipationStatus status = activity.getItemParticipation().getStatus();
		switch (status) {
		case accepted:
			return R.drawable.stream_attending;
		case declined:
			return R.drawable.stream_not_attending;
		default:
			return R.drawable.stream_maybe_attending;
		}
	}

	/**
	 * For fivestar the numeric value is passed as a format argument, so a value of 4 is formatted
	 * together with the user's name. For yesno, a value above 0 selects the no text, and 0 or
	 * below selects the yes text, which mirrors ratingIcon.
	 */
	private String ratingText(Activity data, User user) {
		Resources resources = PodioApplication.getAppContext().getResources();
		RatingActivity activity = (RatingActivity) data;
		RatingType type = activity.getRating().getType();
		int value = activity.getRating().getValue();

		switch (type) {
		case fivestar:
			return resources.getString(R.string.activity_fivestar, user.getName(), value);
		case yesno:
			return value > 0 ? resources.getString(R.string.activity_no, user.getName()) : resources.getString(R.string.activity_yes, user.getName());
		case thumbs:
			// A positive thumbs value selects the thumbs-down text, which matches ratingIcon's
			// thumbs branch.
			return value > 0 ? resources.getString(R.string.activity_thumbs_down, user.getName()) : resources.getString(R.string.activity_thumbs_up, user.getName());
		}

		// Reached for any rating type without a case, because the switch has no default. A null
		// type would already have thrown at the switch.
		return resources.getString(R.string.stream_object_activity_rating, user.getName());
	}

	/**
	 * Fivestar always shows a star, whatever its value. For thumbs, a value of 1 gives
	 * stream_thumb_down and 0 gives stream_thumb_up, and yesno splits on the sign in the same way.
	 */
	private int ratingIcon(Activity data) {
		RatingActivity activity = (RatingActivity) data;
		RatingType type = activity.getRating().getType();
		int value = activity.getRating().getValue();

		switch (type) {
		case fivestar:
			return R.drawable.stream_star;
		case thumbs:
			return value > 0 ? R.drawable.stream_thumb_down : R.drawable.stream_thumb_up;
		case yesno:
			return value > 0 ? R.drawable.stream_no : R.drawable.stream_yes;
		}

		return R.drawable.stream_like;
	}

	/**
	 * Every message names the activity's creator, and assign also names the assigned profile. For
	 * that case the action must be a TaskAssignAction or the cast throws. Action types with no
	 * case return null, which becomes the row title.
	 */
	private String taskActionText(Activity data) {
		User createdBy = data.getCreatedBy();
		Resources resources = PodioApplication.getAppContext().getResources();
		TaskActionActivity activity = (TaskActionActivity) data;
		TaskActionType type = activity.getTaskAction().getType();
		
		switch (type) {
		case complete:
			return resources.getString(R.string.stream_object_activity_task_completed, createdBy.getName());
		case incomplete:
			return resources.getString(R.string.stream_object_activity_task_reopened, createdBy.getName());
		case assign:
			TaskAssignAction taskAction = (TaskAssignAction) activity.getTaskAction();
			return resources.getString(R.string.stream_object_activity_task_assign, createdBy.getName(), taskAction.getProfile().getName());
		case update_due_date:
			return resources.getString(R.string.stream_object_activity_task_update_due_date, createdBy.getName());
		case update_description:
			return resources.getString(R.string.stream_object_activity_task_update_description, createdBy.getName());
		case update_ref:
			return resources.getString(R.string.stream_object_activity_task_update_ref, createdBy.getName());
		case update_text:
			return resources.getString(R.string.stream_object_activity_task_update_text, createdBy.getName());
		}
		
		return null;
	}

	/**
	 * A return of 0 means no drawable for voting kinds other than answer and fivestar.
	 */
	private int voteIcon(Activity data) {
		VoteActivity activity = (VoteActivity) data;
		VotingKind type = activity.getVote().getVoting().getKind();
		
		switch (type) {
		case answer:
			return R.drawable.stream_voting;
		case fivestar:
			return R.drawable.stream_star;
		}
		
		return 0;
	}

	/**
	 * The answer text takes the name, the chosen answer's text and the question, in that order.
	 * The fivestar text takes the name, the question and the rating. Other kinds return null.
	 */
	private String voteText(Activity data, User user) {
		Resources resources = PodioApplication.getAppContext().getResources();
		VoteActivity activity = (VoteActivity) data;
		VotingKind type = activity.getVote().getVoting().getKind();

		switch (type) {
		case answer:
			return resources.getString(R.string.stream_object_activity_vote_answer, user.getName(), activity.getVote().getAnswer().getText(), activity.getVote().getVoting().getQuestion());
		case fivestar:
			return resources.getString(R.string.stream_object_activity_vote_fivestar, user.getName(), activity.getVote().getVoting().getQuestion(), activity.getVote().getRating());
		}

		return null;
	}

	/**
	 * item_revision and task_action share the edit icon, and status and comment share the comment
	 * icon. An item activity gets the relationship icon only when its activity type is reference,
	 * and gets 0 otherwise.
	 */
	private int activityIcon(Activity activity) {
		switch (activity.getType()) {
		case task:
			return R.drawable.stream_task;
		case file:
			return R.drawable.stream_file;
		case grant:
			return R.drawable.stream_share;
		case rating:
			return ratingIcon(activity);
		case question_answer:
			return R.drawable.stream_tick;
		case vote:
			return voteIcon(activity);
		case item_participation:
			return participationIcon(activity);
		case item_revision:
		case task_action:
			return R.drawable.stream_edit;
		case status:
		case comment:
			return R.drawable.stream_comment;
		case item:
			if (activity.getActivityType() == Activity.ActivityType.reference) {
				return R.drawable.relationship;
			}
			return 0;
		}
			
		return 0;
	}

	/**
	 * Status and item_revision produce the same update text. An item activity that is not a
	 * reference matches no other case, so it falls through to the null return.
	 */
	private String activityText(Activity data) {
		Resources resources = PodioApplication.getAppContext().getResources();
		User createdBy = data.getCreatedBy();
		
		switch (data.getType()) {
		case comment:
			return resources.getString(R.string.stream_object_activity_comment, createdBy.getName());
		case task:
			return resources.getString(R.string.stream_object_activity_task, createdBy.getName(), ((TaskActivity) data).getTask().getText());
		case rating:
			return ratingText(data, createdBy);
		case task_action:
			return taskActionText(data);
		case status:
			return resources.getString(R.string.stream_object_activity_update, createdBy.getName());
		case item_revision:
			return resources.getString(R.string.stream_object_activity_update, createdBy.getName());
		case file:
			FileActivity fileActivity = (FileActivity) data;
			return resources.getString(R.string.stream_object_activity_file, createdBy.getName(), fileActivity.getFile().getName());
		case item_participation:
			return participationText(data, createdBy);
		case question_answer:
			return resources.getString(R.string.activity_poll_answer, createdBy.getName(), ((QuestionAnswerActivity) data).getQuestionAnswer().getQuestionOption().getText());
		case grant:
			String taget = ((GrantActivity) data).getGrant().getUser().getName();
			return resources.getString(R.string.activity_grant, createdBy.getName(), taget);
		case vote:
			return voteText(data, createdBy);
		case item:
			if (data.getActivityType() == Activity.ActivityType.reference) {
				String targetAppName = ((ReferenceActivity) data).getItem().getApplication().getItemName();
				String targetItemName = ((ReferenceActivity) data).getItem().getTitle();
				return resources.getString(R.string.activity_referenced_this_from, createdBy.getName(), targetAppName, targetItemName);
			}
		}
		
		return null;
	}

	/**
	 * Uses the same three-way split as participationIcon, so the text and the icon always agree.
	 */
	private String participationText(Activity data, User createdBy) {
		Resources resources = PodioApplication.getAppContext().getResources();
		ParticipationActivity activity = (ParticipationActivity) data;
		ParticipationStatus status = activity.getItemParticipation().getStatus();
		
		switch (status) {
		case accepted:
			return resources.getString(R.string.activity_participant_is_attending, createdBy.getName());
		case declined:
			return resources.getString(R.string.activity_participant_is_not_attending, createdBy.getName());
		default:
			return resources.getString(R.string.activity_participant_maybe_attending, createdBy.getName());
		}
	}
	
	public int getIconRes() {
		return iconRes;
	}

	public String getTitle() {
		return title;
	}
	
	public String getCreatedOn() {
		return createdOn;
	}
}
