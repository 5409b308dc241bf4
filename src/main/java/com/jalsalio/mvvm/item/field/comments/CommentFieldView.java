/*
 * Binds a comment field entry to a row view showing the author, date, text, attached files or
 * embed, an optional list of vote options and a like control. setup reads everything from the
 * model's comment and registers two listeners. One is on the comment's question and rebuilds the
 * option list. The other is on the comment and re-runs the like setup. refreshViews detaches the
 * avatar click and the comment listener, so a recycled view must pass through it before setup
 * binds a new model. The like toggle updates its labels in place instead of rebinding the whole
 * row.
 */
package com.jalsalio.mvvm.item.field.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.comments.CommentItemViewModel;
import com.jalsalio.mvvm.embedviewer.EmbedView;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.files.FilesView;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.voting.VoteOption;
import com.jalsalio.mvvm.item.voting.VoteOptionsAdapter;
import com.jalsalio.mvvm.question.QuestionStore;
import com.jalsalio.mvvm.utils.MarkdownTextRenderer;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.FeatureFlag;
import com.jalsalio.utils.ViewUtils;
import com.jalsalio.widget.AvatarViews;
import com.jalsalio.widget.ScrollViewableListView;

import analytics2.AnalyticsLogger;
import analytics2.ContentEvents;

import java.util.List;

public class CommentFieldView extends FieldBlockView implements
DataListener, View.OnClickListener {

	private CommentFieldModel model;

	/**
	 * Created only by the context/fragment-manager constructor and only when the markdown flag is
	 * on; setup reads it under the same flag.
	 */
	private MarkdownTextRenderer markdownRenderer;

	/**
	 * Both this and the files callbacks are set only by the first constructor and are passed to
	 * the files view and the who-liked dialog.
	 */
	private FragmentManager fragmentManager;

	private FilesListener filesCallbacks;

	private View divider;

	private AvatarViews commentWidget;

	private TextView createdBy;

	private TextView createdOn;

	private TextView commentText;

	private LinearLayout embedContainer;

	private FilesView filesView;

	private EmbedView embedView;

	private View likeLayout;

	private TextView likeButton;

	private View heartContainer;

	private ImageView seeLikesButton;

	private TextView likeCount;

	/**
	 * Holds vote options; its visibility and adapter are set in setup and its adapter is replaced
	 * again in onDataChanged.
	 */
	private ScrollViewableListView questionView;

	private List<VoteOption> questions;

	private VoteOptionsAdapter questionAdapter;

	public CommentFieldView(Context context, FragmentManager fm, FilesListener callbacks) {
		super(context);
		if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
			markdownRenderer = new MarkdownTextRenderer(context);
		}
		fragmentManager = fm;
		filesCallbacks = callbacks;
	}

	public CommentFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	public void initViews() {
		// Inflating with this as parent attaches the layout to the view, so every lookup below
		// searches this view's own children.
		View rootView = View.inflate(getContext(), R.layout.list_item_comment, this);
		divider = rootView.findViewById(R.id.comment_divider);
		commentWidget = new AvatarViews(rootView);
		createdBy = (TextView) rootView.findViewById(R.id.created_by);
		createdOn = (TextView) rootView.findViewById(R.id.created_on);
		commentText = (TextView) rootView.findViewById(R.id.comment);
		embedContainer = (LinearLayout) rootView.findViewById(R.id.embed_file_container);
		filesView = (FilesView) rootView.findViewById(R.id.files_view);
		embedView = (EmbedView) rootView.findViewById(R.id.embed_view);
		likeLayout = rootView.findViewById(R.id.like_layout);
		heartContainer = rootView.findViewById(R.id.count_heart_container);
		likeButton = (TextView) rootView.findViewById(R.id.like_btn);
		seeLikesButton = (ImageView) rootView.findViewById(R.id.see_likes_btn);
		likeCount = (TextView) rootView.findViewById(R.id.like_count);
		questionView = (ScrollViewableListView) rootView.findViewById(R.id.question_view);
	}

	@Override
	public void refreshViews() {
		// Clears the share listener so a recycled row for a non-editable comment cannot keep the
		// previous comment's avatar action.
		commentWidget.avatar.setOnClickListener(null);
		filesView.refresh();

		if (model != null) {
			CommentItemViewModel comment = model.getComment();
			// Detaches the comment listener added in setup; the question listener registered there
			// is not removed here.
			comment.removeListener();
		}
	}

	@Override
	protected void setup(FieldViewModel viewModel) {
		// The cast requires this view to be bound only to comment entries; any other field model
		// throws ClassCastException.
		model = (CommentFieldModel) viewModel;
		final CommentItemViewModel comment = model.getComment();
		if (comment.getQuestion() != null) {
			// Registers this view, so question changes arrive in onDataChanged and rebuild the
			// option list.
			comment.getQuestion().addListener(this);
		}
		comment.addListener(new DataListener<Event2>() {

			@Override
			public void onDataChanged(Event2 data) {
				// Each comment event refreshes only the like area, not the text, files or options.
				setupLike(comment);

			}
		});

		if (model.isExpanded()) {
			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.INVISIBLE);
		}

		comment.attachWidget(commentWidget);
		if (comment.isEditable()) {
			// Only editable comments get an avatar click, which opens the comment's share intent
			// through onClick.
			commentWidget.avatar.setOnClickListener(this);
		}

		createdBy.setText(comment.getAuthorName());
		createdOn.setText(comment.getCreatedOn());

		if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
			markdownRenderer.renderMarkdown(commentText, comment.getRichText(),
			    true, true, false, R.color.color_primary);
		} else {
			ViewUtils.setRichText(commentText, comment.getRichText());
		}

		// The option list is shown only when the comment has a question and at least one option;
		// otherwise it is hidden.
		if (comment.getQuestion() != null && QuestionStore.getCommentOptions(comment).size() != 0) {
			// The option list is fetched twice, once for the size check and once for the adapter.
			questionView.setVisibility(View.VISIBLE);
			// This event is logged on every bind of a comment with options, including rebinding a
			// recycled row.
			AnalyticsLogger.logEvent("share_a_question_comment_displayed", null);
			questions = QuestionStore.getCommentOptions(comment);
			questionAdapter = new VoteOptionsAdapter(getContext(), questions);
			questionView.setAdapter(questionAdapter);
			questionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The vibration happens before the offline check, so an offline tap still
					// vibrates but selects nothing.
					AppUtils.vibrate2();
					if (AppUtils.toastIfOffline()) {
						return;
					}

					// The clicked list position is passed as the option index, so the adapter
					// order must match the store's option order.
					QuestionStore.selectOptionFromComment(comment, position);

				}
			});
		} else {
			questionView.setVisibility(View.GONE);
		}

		FilesAdder filesAdder = comment.getFiles();

		// The files view is set up even when there are no files; its container is hidden below in
		// that case.
		filesView.setup(fragmentManager, filesAdder, filesCallbacks);

		EmbedViewModel embed = comment.getEmbedViewer();
		if (embed.isValid()) {
			embedView.setup(embed);
			embedView.setVisibility(View.VISIBLE);
		} else {
			embedView.setVisibility(View.GONE);
		}
		// The container is hidden only when there is neither a valid embed nor any file; for
		// example, one file with no embed keeps it visible with the embed hidden.
		if (embed.isValid() == false && filesAdder.isEmpty()) {
			embedContainer.setVisibility(View.GONE);
		} else {
			embedContainer.setVisibility(View.VISIBLE);
		}

		// Runs once at bind time, and again from the comment listener on each later event.
		setupLike(comment);
	}

	/**
	 * Rebuilds the like area from the comment's current state and replaces any listeners set on
	 * earlier calls.
	 */
	private void setupLike(final CommentItemViewModel comment) {
		// The count and listeners are still set when the flag hides the layout, so enabling it
		// later needs no other setup.
		likeLayout.setVisibility(FeatureFlag.LIKE_COMMENT.isEnabled() ? View.VISIBLE : View.GONE);

		likeCount.setText(comment.getLikeCount().toString());

		// Set liked state and icon
		if (comment.isLiked()) {
			likeButton.setText(R.string.unlike);
			seeLikesButton.setImageResource(R.drawable.ic_heart_red_18dp);
		} else {
			likeButton.setText(R.string.like);
			seeLikesButton.setImageResource(R.drawable.ic_heart_blue_18dp);
		}

		// Like or unlike the comment
		LikeToggleListener toggleListener = new LikeToggleListener(likeButton, seeLikesButton,
		    likeCount, comment);

		likeButton
		    .setOnClickListener(toggleListener);

		// Show who liked this comment
		if (comment.getLikeCount().intValue() > 0) {
			heartContainer.setOnClickListener(createWhoLikedListener(comment));
		} else {
			heartContainer.setOnClickListener(null);
		}
	}

	private OnClickListener createWhoLikedListener(final CommentItemViewModel comment) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both dialog buttons do nothing, so the dialog is informational; it is shown
				// under the tag whoLikedComment.
				comment.createWhoLikedDialog(new AlertDialogFragment.ButtonListener() {

					@Override
					public void onAccept() {
					// Nothing
					}

					@Override
					public void onDecline() {
					// Nothing
					}

				}).show(fragmentManager, "whoLikedComment");

			}
		};
	}

	/**
	 * Flips the like state and updates the label, icon and count directly. The heart container's
	 * click action is left as it was until setupLike runs again.
	 */
	private static class LikeToggleListener implements View.OnClickListener {

		private CommentItemViewModel comment;

		private TextView likeLabel;

		private TextView likeCountLabel;

		private ImageView likeIcon;

		public LikeToggleListener(TextView likeLabel, ImageView likeIcon, TextView countLabel,
		    CommentItemViewModel comment) {
			this.likeLabel = likeLabel;
			this.likeCountLabel = countLabel;
			this.likeIcon = likeIcon;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			toggleLike();
		}

		private void toggleLike() {
			// The branch depends on the state before the call: a liked comment is unliked and
			// shown with the blue heart, otherwise it is liked and shown with the red heart.
			if (comment.isLiked()) {
				comment.unlike();
				likeLabel.setText(R.string.like);
				likeIcon.setImageResource(R.drawable.ic_heart_blue_18dp);
				ContentEvents.logUnlikeContent(ContentEvents.ContentType.comment);
			} else {
				comment.like();
				likeLabel.setText(R.string.unlike);
				likeIcon.setImageResource(R.drawable.ic_heart_red_18dp);
				ContentEvents.logLikeContent(ContentEvents.ContentType.comment);
			}

			// The count is read after like or unlike, so the label shows what the view model
			// reports at that moment.
			likeCountLabel.setText(comment.getLikeCount().toString());
		}

	}

	@Override
	public void onClick(View v) {
		// Reached only from the avatar, which gets this listener only for editable comments.
		CommentItemViewModel comment = model.getComment();
		getContext().startActivity(comment.getShareIntent());
	}

	@Override
	public void onDataChanged(Object data) {
		// The adapter is rebuilt with the current options so the list shows them.
		questions = QuestionStore.getFieldCommentOptions(model);
		questionAdapter = new VoteOptionsAdapter(getContext(), questions);
		questionView.setAdapter(questionAdapter);
	}

}
