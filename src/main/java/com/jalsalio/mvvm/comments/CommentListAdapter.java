/*
 * Binds a list of comment view models to recycled list rows, showing author, date, text, likes,
 * attached files, an embed and an optional question poll for each comment. Two lists parallel to
 * the comments hold a vote-option list and an adapter for each position, or null where the comment
 * has no question with options. They are rebuilt whenever the comments are replaced or a null data
 * event arrives. getView registers the adapter as a listener on each comment and its question, so
 * model changes reach onDataChanged and refresh the list. Rows themselves are not selectable;
 * clicks are handled by widgets inside the row.
 */
package com.jalsalio.mvvm.comments;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.embedviewer.EmbedView;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.files.FilesView;
import com.jalsalio.mvvm.item.voting.VoteOption;
import com.jalsalio.mvvm.item.voting.VoteOptionsAdapter;
import com.jalsalio.mvvm.question.QuestionStore;
import com.jalsalio.mvvm.utils.MarkdownTextRenderer;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.FeatureFlag;
import com.jalsalio.utils.ViewUtils;
import com.jalsalio.widget.AvatarViews;

import analytics2.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for viewing item comments.
 */
public class CommentListAdapter extends BaseAdapter implements OnClickListener, DataListener<Event2> {
	
	/**
	 * Caches the views found in one inflated row so a recycled row can be rebound without repeated
	 * findViewById lookups. Access goes through static getters and setters that take the holder as
	 * an argument.
	 */
	public static class CommentViewHolder {
	    private AvatarViews avatar;
        private TextView comment;
        private View divider;
        private View countHeartContainer;
        private TextView createdBy;
        private TextView createdOn;
        private LinearLayout embedFileContainer;
        private FilesView filesView;
        private EmbedView embedView;
        private View likeLayout;
        private TextView likeButton;
        private TextView likeCount;
        private ListView questionView;
        private ImageView seeLikesButton;

        static AvatarViews getAvatar(CommentViewHolder holder) {
            return holder.avatar;
        }

        static TextView getComment(CommentViewHolder holder) {
            return holder.comment;
        }

        static View getDivider(CommentViewHolder holder) {
            return holder.divider;
        }

        static View getCountHeartContainer(CommentViewHolder holder) {
            return holder.countHeartContainer;
        }

        static TextView getCreatedBy(CommentViewHolder holder) {
            return holder.createdBy;
        }

        static TextView getCreatedOn(CommentViewHolder holder) {
            return holder.createdOn;
        }

        static LinearLayout getEmbedFileContainer(CommentViewHolder holder) {
            return holder.embedFileContainer;
        }

        static EmbedView getEmbedView(CommentViewHolder holder) {
            return holder.embedView;
        }

        static FilesView getFilesView(CommentViewHolder holder) {
            return holder.filesView;
        }

        static TextView getLikeButton(CommentViewHolder holder) {
            return holder.likeButton;
        }

        static TextView getLikeCount(CommentViewHolder holder) {
            return holder.likeCount;
        }

        static View getLikeLayout(CommentViewHolder holder) {
            return holder.likeLayout;
        }

        static ListView getQuestionView(CommentViewHolder holder) {
            return holder.questionView;
        }

        static ImageView getSeeLikesButton(CommentViewHolder holder) {
            return holder.seeLikesButton;
        }

        static void setAvatar(CommentViewHolder holder, AvatarViews avatar) {
            holder.avatar = avatar;
        }

        static void setComment(CommentViewHolder holder, TextView comment) {
            holder.comment = comment;
        }

        static void setDivider(CommentViewHolder holder, View divider) {
            holder.divider = divider;
        }

        static void setCountHeartContainer(CommentViewHolder holder, View countHeartContainer) {
            holder.countHeartContainer = countHeartContainer;
        }

        static void setCreatedBy(CommentViewHolder holder, TextView createdBy) {
            holder.createdBy = createdBy;
        }

        static void setCreatedOn(CommentViewHolder holder, TextView createdOn) {
            holder.createdOn = createdOn;
        }

        static void setEmbedFileContainer(CommentViewHolder holder, LinearLayout embedFileContainer) {
            holder.embedFileContainer = embedFileContainer;
        }

        static void setEmbedView(CommentViewHolder holder, EmbedView embedView) {
            holder.embedView = embedView;
        }

        static void setFilesView(CommentViewHolder holder, FilesView filesView) {
            holder.filesView = filesView;
        }

        static void setLikeButton(CommentViewHolder holder, TextView likeButton) {
            holder.likeButton = likeButton;
        }

        static void setLikeCount(CommentViewHolder holder, TextView likeCount) {
            holder.likeCount = likeCount;
        }

        static void setLikeLayout(CommentViewHolder holder, View likeLayout) {
            holder.likeLayout = likeLayout;
        }

        static void setQuestionView(CommentViewHolder holder, ListView questionView) {
            holder.questionView = questionView;
        }

        static void setSeeLikesButton(CommentViewHolder holder, ImageView seeLikesButton) {
            holder.seeLikesButton = seeLikesButton;
        }
	}

    private Context context;
	private FilesListener fileListener;
	private FragmentManager fragmentManager;
	private MarkdownTextRenderer markdownRenderer;
	private List<CommentItemViewModel> comments = null;
    /**
     * Parallel to comments: entry i holds the vote options for comment i, or null when that
     * comment shows no question.
     */
    private List<List<VoteOption>> questionLists = new ArrayList<List<VoteOption>>();
    /**
     * Parallel to questionLists: entry i is the adapter wrapping questionLists entry i, or null
     * under the same condition.
     */
    private List<VoteOptionsAdapter> questionAdapters = new ArrayList<VoteOptionsAdapter>();
	
	public CommentListAdapter(final Context context,
			final FragmentManager fragmentManager, FilesListener fileListener,
			final List<CommentItemViewModel> comments) {
	
		this.context = context;

		// The renderer exists only when markdown is enabled, and getView checks the same flag
		// before it uses the renderer.
		if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
			this.markdownRenderer = new MarkdownTextRenderer(context);
		}
		
		this.fragmentManager = fragmentManager;
		this.fileListener = fileListener;
		this.comments = comments;

        // Must run after comments is assigned, because it iterates that list.
        buildQuestionLists();
	}

    /**
     * Rebuilds both parallel lists so their size and indexes match comments exactly. Because both
     * lists are cleared first and filled in order, add(i, ...) always lands at the end. A comment
     * gets a list and an adapter only when it has a question and QuestionStore returns a non-empty
     * option list. For example, comments [no question, question with 3 options] produce [null,
     * list of 3].
     */
    private void buildQuestionLists() {
        questionLists.clear();
        questionAdapters.clear();

        for (int i = 0; i < comments.size(); i++) {

            if (comments.get(i).getQuestion() != null
                    && QuestionStore.getCommentOptions(comments.get(i)).size() != 0) {

                questionLists.add(i, QuestionStore.getCommentOptions(comments.get(i)));
                questionAdapters.add(i, new VoteOptionsAdapter(context, questionLists.get(i)));
                questionAdapters.get(i).notifyDataSetChanged();

            } else {

                questionLists.add(i, null);
                questionAdapters.add(i, null);
            }

        }
    }

    /**
     * Builds a click handler that opens the who-liked dialog for this comment. The dialog's accept
     * and decline callbacks do nothing, so the dialog only displays information.
     */
    private OnClickListener createWhoLikedListener(final CommentItemViewModel comment) {

        return new OnClickListener() {

            @Override
            public void onClick(final View v) {
                AlertDialogFragment dlg = comment.createWhoLikedDialog(new AlertDialogFragment.ButtonListener() {
                    @Override
                    public void onAccept() {

                    }

                    @Override
                    public void onDecline() {

                    }
                });
                dlg.show(CommentListAdapter.this.fragmentManager, "whoLikedComment");
            }
        };
    }
    
	/**
	 * Together with isEnabled returning false, this stops rows from being selected or clicked as a
	 * whole; interaction goes through child views.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public CommentItemViewModel getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the ID, so IDs change when the comment list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
        // Follows the view-holder pattern: a new row is inflated and its holder is stored as the
        // view tag, while a recycled row reuses the holder from its tag. Every field set below
        // must therefore be reset for each position.
        CommentViewHolder holder;
        View result;

        if (view == null) {
            holder = new CommentViewHolder();

            result = View.inflate(context, R.layout.list_item_comment, null);

            CommentViewHolder.setDivider(holder, (View) result.findViewById(R.id.comment_divider));
            CommentViewHolder.setAvatar(holder, new AvatarViews(result));
            CommentViewHolder.setCreatedBy(holder, (TextView) result.findViewById(R.id.created_by));
            CommentViewHolder.setCreatedOn(holder, (TextView) result.findViewById(R.id.created_on));
            CommentViewHolder.setComment(holder, (TextView) result.findViewById(R.id.comment));
            CommentViewHolder.setEmbedFileContainer(holder, (LinearLayout) result.findViewById(R.id.embed_file_container));
            CommentViewHolder.setFilesView(holder, (FilesView) result.findViewById(R.id.files_view));
            CommentViewHolder.setEmbedView(holder, (EmbedView) result.findViewById(R.id.embed_view));
            CommentViewHolder.setLikeLayout(holder, (View) result.findViewById(R.id.like_layout));
            CommentViewHolder.setCountHeartContainer(holder, (View) result.findViewById(R.id.count_heart_container));
            CommentViewHolder.setLikeButton(holder, (TextView) result.findViewById(R.id.like_btn));
            CommentViewHolder.setSeeLikesButton(holder, (ImageView) result.findViewById(R.id.see_likes_btn));
            CommentViewHolder.setQuestionView(holder, (ListView) result.findViewById(R.id.question_view));
            CommentViewHolder.setLikeCount(holder, (TextView) result.findViewById(R.id.like_count));
            result.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
            result = view;
        }

        // The first row has no divider above it; INVISIBLE keeps the divider's space in the
        // layout, unlike GONE.
        if (position == 0) {
            CommentViewHolder.getDivider(holder).setVisibility(View.INVISIBLE);
        } else {
            CommentViewHolder.getDivider(holder).setVisibility(View.VISIBLE);
        }
		// Get the comment model
		final CommentItemViewModel comment = comments.get(position);
		// Registers this adapter so that changes to the comment or its question trigger
		// onDataChanged. This happens on every bind of the position.
		comment.addListener((DataListener<Event2>) this);
		if (comment.getQuestion() != null) {
			comment.getQuestion().addListener((DataListener<Event2>) this);
		}
        // Lets the comment model fill in the avatar views of this row.
        comment.attachWidget(CommentViewHolder.getAvatar(holder));
		// Make the avatar clickable, if the comment is editable (not an event, etc)
		if (comment.isEditable()) {
			// The row position is stored under tag key -22 for onClick to read back. Non-editable
			// comments clear both the tag and the listener, so a recycled row cannot keep an old
			// handler.
			CommentViewHolder.getAvatar(holder).avatar.setTag(-22, Integer.valueOf(position));
			CommentViewHolder.getAvatar(holder).avatar.setOnClickListener(this);
		} else {
			CommentViewHolder.getAvatar(holder).avatar.setTag(-22, null);
			CommentViewHolder.getAvatar(holder).avatar.setOnClickListener(null);
		}
		
		// Set comment text
		CommentViewHolder.getCreatedBy(holder).setText(comment.getAuthorName());
		CommentViewHolder.getCreatedOn(holder).setText(comment.getCreatedOn());

		// Like layout
        CommentViewHolder.getLikeLayout(holder).setVisibility(FeatureFlag.LIKE_COMMENT.isEnabled() ? View.VISIBLE : View.GONE);
        // getLikeCount returns an object, so it is converted with toString here; the same value is
        // unboxed for the greater-than-zero check below.
        CommentViewHolder.getLikeCount(holder).setText(comment.getLikeCount().toString());

        // Change the heart and button text depending on whether the user has liked this or not
		if (comment.isLiked()) {
            CommentViewHolder.getLikeButton(holder).setText(R.string.unlike);
            CommentViewHolder.getSeeLikesButton(holder).setImageResource(R.drawable.ic_heart_red_18dp);
        } else {
            CommentViewHolder.getLikeButton(holder).setText(R.string.like);
            CommentViewHolder.getSeeLikesButton(holder).setImageResource(R.drawable.ic_heart_blue_18dp);
        }

        // A new listener is attached on each bind so that it refers to this position's comment and
        // holder, not to the recycled row's previous ones.
        CommentViewHolder.getLikeButton(holder).setOnClickListener(new LikeClickListener(holder, comment));
		
		// Set the click listener to show who liked the item
		if (comment.getLikeCount() > 0) {
            // The who-liked dialog can be opened only when at least one like exists; with zero
            // likes the listener is removed.
            CommentViewHolder.getCountHeartContainer(holder).setOnClickListener(this.createWhoLikedListener(comment));
        } else {
            CommentViewHolder.getCountHeartContainer(holder).setOnClickListener(null);
        }
		
		if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
            markdownRenderer.renderMarkdown(CommentViewHolder.getComment(holder), comment.getRichText(), true, true, false,
                    R.color.color_primary);
        } else {
            ViewUtils.setRichText(CommentViewHolder.getComment(holder), comment.getRichText());
        }

        // Depends on questionLists having an entry for every position, which buildQuestionLists
        // keeps in step with comments.
        if (questionLists.get(position) != null) {
            CommentViewHolder.getQuestionView(holder).setVisibility(View.VISIBLE);
            // The analytics event is logged every time a row with a question is bound, including
            // rebinds of the same row.
            AnalyticsLogger.logEvent("share_a_question_comment_displayed", null);
            CommentViewHolder.getQuestionView(holder).setAdapter(questionAdapters.get(position));
            CommentViewHolder.getQuestionView(holder).setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the tapped option's index in the question list, which
                    // shadows the row position; it is passed to QuestionStore as the selected
                    // option. When offline, the vibration still happens but the selection is
                    // skipped.
                    AppUtils.vibrate2();
                    if (AppUtils.toastIfOffline()) {
                        return;
                    }
                    QuestionStore.selectOptionFromComment(comment, position);
                }
            });

        } else {
            CommentViewHolder.getQuestionView(holder).setVisibility(View.GONE);
        }
		
		// Files
		FilesAdder files = comment.getFiles();
        // The files view is refreshed and then set up with this comment's files and the shared
        // file listener.
        CommentViewHolder.getFilesView(holder).refresh();
        CommentViewHolder.getFilesView(holder).setup(fragmentManager, files, this.fileListener);
		
		// Embed
		EmbedViewModel embed = comment.getEmbedViewer();
		if (embed.isValid()) {
            CommentViewHolder.getEmbedView(holder).setup(embed);
            CommentViewHolder.getEmbedView(holder).setVisibility(View.VISIBLE);
        } else {
            CommentViewHolder.getEmbedView(holder).setVisibility(View.GONE);
        }
		
		// The container that holds both the embed and the files is hidden only when there is
		// neither a valid embed nor any file; either one alone keeps it visible.
		if (!embed.isValid() && files.isEmpty()) {
            CommentViewHolder.getEmbedFileContainer(holder).setVisibility(View.GONE);
        } else {
            CommentViewHolder.getEmbedFileContainer(holder).setVisibility(View.VISIBLE);
        }
		
		return result; 
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is enabled, so the ListView does not treat rows as clickable items.
		return false;
	}

	/**
	 * Handles the avatar clicks registered in getView. The tag under -22 holds the row position,
	 * or null for a non-editable comment, in which case nothing happens. Only the avatar ID is
	 * acted on, and it starts the activity from the comment's share intent.
	 */
	@Override
	public void onClick(View view) {
		// Find the position
		Object object = view.getTag(-22);
		if (object == null) return;
		
		// Get the comment at the given index
		CommentItemViewModel comment = this.getItem((Integer)object);
		
		// Depending on which button was pressed execute different code
		int id = view.getId();
		switch (id) {
		case R.id.avatar:
			context.startActivity(comment.getShareIntent());
			break;
		default:
			break;
		}
	}

	/**
	 * Only a null event rebuilds the parallel question lists before redrawing; any non-null event
	 * just redraws the rows from the current data.
	 */
	@Override
	public void onDataChanged(Event2 data) {
        if (data == null) {
            buildQuestionLists();
        }
        notifyDataSetChanged();
	}

    /**
     * Toggles a comment's like state and updates the row's button, heart icon and count directly,
     * without waiting for a data event. The count is read after like or unlike, so it shows
     * whatever value the model holds at that moment.
     */
    private static class LikeClickListener implements View.OnClickListener {
        private CommentViewHolder holder;
        private CommentItemViewModel comment;
        public LikeClickListener(CommentViewHolder holder, CommentItemViewModel comment) {
            this.holder = holder;
            this.comment = comment;
        }

        private void toggleLike() {
            if (comment.isLiked()) {

                comment.unlike();
                CommentViewHolder.getLikeButton(holder).setText(R.string.like);
                CommentViewHolder.getSeeLikesButton(holder).setImageResource(R.drawable.ic_heart_blue_18dp);

            } else {

                comment.like();
                CommentViewHolder.getLikeButton(holder).setText(R.string.unlike);
                CommentViewHolder.getSeeLikesButton(holder).setImageResource(R.drawable.ic_heart_red_18dp);

            }
            CommentViewHolder.getLikeCount(holder).setText(comment.getLikeCount().toString());
        }

        @Override
        public void onClick(View v) {
            toggleLike();
        }
    }

    /**
     * Replaces the data, rebuilds the question lists so their indexes match the new comments, then
     * redraws. The order matters because getView indexes questionLists by position.
     */
    public void setComments(List<CommentItemViewModel> comments) {
	    this.comments = comments;
        buildQuestionLists();
	    this.notifyDataSetChanged();
    }

}
