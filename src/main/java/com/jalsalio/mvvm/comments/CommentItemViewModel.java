/*
 * Holds the display state of a single comment and keeps it current after likes. The constructor
 * copies fields from a CommentDto, creates rating, refresh, avatar and question helpers, and
 * registers itself as listener on the rating and refresh models. like and unlike go to the rating
 * model. A successful LIKE or UNLIKE event makes onResult ask the refresh model to refetch the
 * comment, and the resulting COMMENT event rebinds every field and publishes a CommentItemUpdate
 * with reload true. A failed event publishes reload false instead.
 */
package com.jalsalio.mvvm.comments;

import android.content.Intent;

import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.activity.fragments.dialogs.WhoLikedReferenceDialogFragment;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.question.QuestionStore;
import com.jalsalio.mvvm.question.QuestionViewModel;
import com.jalsalio.mvvm.rating.RatingViewModel;
import com.jalsalio.mvvm.utils.AvatarHelper;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Embed;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.Reference;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.widget.AvatarViews;

public class CommentItemViewModel extends BasePresenter<Event2>
        implements Callback<Event> {

    private long commentId;
    private Reference reference;
    private String authorName;
    private String createdOn;
    private String richText;
    private Integer likeCount;
    private Boolean liked;
    private FilesAdder files;

    private EmbedViewModel embedViewer;
    private AvatarHelper authorModel;
    private RatingViewModel ratingModel;
    private CommentRefreshModel commentModel;
    private QuestionViewModel questionModel;

    /**
     * The rating and refresh models are both keyed by the comment id; authorModel and
     * questionModel are built only here, so a later refresh does not rebuild them.
     */
    public CommentItemViewModel(CommentDto comment) {
        commentId = comment.getCommentId();
        reference = comment.getReference();
        ratingModel = new RatingViewModel(ObjectType.comment, comment.getCommentId());
        ratingModel.addListener(this);
        commentModel = new CommentRefreshModel(comment.getCommentId());
        commentModel.addListener(this);
        authorModel = new AvatarHelper(comment.getCreatedBy());
        questionModel = QuestionStore.createQuestionFrom(comment);
        bindComment(comment);
    }

    /**
     * Sets every displayed field; it runs from the constructor and again for each refreshed
     * comment. embedViewer and files are replaced with new objects each time, so views must read
     * the getters again after a reload, and createdOn is a relative-time string fixed at bind
     * time.
     */
    private void bindComment(CommentDto comment) {
        authorName = comment.getCreatedBy().getName();
        createdOn = DateHelper.getRelativeTime(comment.getCreatedOnString());
        richText = comment.getRichValue();
        likeCount = comment.getLikeCount();
        liked = comment.isLiked();
        Embed embed = comment.getEmbed();
        DownloadableFileInfo embedFile = comment.getEmbedFile();
        embedViewer = new EmbedViewModel(embed, embedFile);
        files = new FilesAdder(FilesAdder.AdderDisplayMode.COLLAPSED,
                FilesAdder.AdderColor.LIGHT_GRAY, comment.getFiles());
    }

    public EmbedViewModel getEmbedViewer() {
        return embedViewer;
    }

    /**
     * Returns the same constant for every comment item.
     */
    public int getViewType() {
        return 1;
    }

    public FilesAdder getFiles() {
        return files;
    }

    public String getRichText() {
        return richText;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public QuestionViewModel getQuestion() {
        return questionModel;
    }

    public WhoLikedReferenceDialogFragment createWhoLikedDialog(AlertDialogFragment.ButtonListener listener) {
        return DialogFactory.newWhoLikedDialog(ObjectType.getType("comment"), commentId,
                listener);
    }

    /**
     * Editability depends only on whether AvatarHelper supports the author's avatar, not on any
     * comment field.
     */
    public boolean isEditable() {
        return authorModel.isAvatarSupported();
    }

    public Boolean isLiked() {
        return liked;
    }

    /**
     * Changes no local state; liked and likeCount change only after the refresh that follows a
     * successful LIKE event.
     */
    public void like() {
        ratingModel.like();
    }

    public void unlike() {
        ratingModel.unlike();
    }

    @Override
    public void onResult(Event result) {
        // A failure of any event type, including a failed refetch, publishes reload false and
        // leaves the bound fields untouched.
        if (!result.isSuccess()) {
            publish(new CommentItemUpdate(false));
        } else {
            switch (result.getType()) {
                case LIKE:
                case UNLIKE:
                    // Nothing is published here; listeners learn the new like state only from the
                    // COMMENT event that the refresh produces.
                    commentModel.refresh();
                    break;
                case COMMENT:
                    // The cast assumes every successful COMMENT event comes from
                    // CommentRefreshModel; its comment is non-null because that model marks
                    // success only for a non-null result.
                    bindComment(((CommentRefreshModel.CommentResult) result).getComment());
                    publish(new CommentItemUpdate(true));
                    break;
                default:
            }
        }
    }

    public Intent getShareIntent() {
        return authorModel.createIntent();
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void attachWidget(AvatarViews authorWidget) {
        authorModel.bindAvatar(authorWidget);
    }

    public static class CommentItemUpdate extends Event2 {

        private boolean reload;

        public CommentItemUpdate(boolean reload) {
            super(EventType.COMMENT);
            this.reload = reload;
        }

        public boolean isReload() {
            return reload;
        }

    }

}
