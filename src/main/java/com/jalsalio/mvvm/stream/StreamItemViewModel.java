/*
 * Builds the view model for one stream entry, working out at construction everything its row
 * shows: title, byline parts, embed, question, permissions, space data, intents, activity rows,
 * comments and files. DisplayMode decides what is built and exposed. Collapsed keeps every
 * activity but exposes only the first, and builds no comments. Expanded drops comment activities
 * and lists the comments separately. The like flag changes after construction: toggleLike flips it
 * and calls the RatingViewModel, which reports back through onResult, and onResult sets the final
 * value and notifies observers with publish.
 */
package com.jalsalio.mvvm.stream;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.comments.CommentItemViewModel;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.files.FilesAdder.AdderColor;
import com.jalsalio.mvvm.files.FilesAdder.AdderDisplayMode;
import com.jalsalio.mvvm.question.QuestionStore;
import com.jalsalio.mvvm.question.QuestionViewModel;
import com.jalsalio.mvvm.rating.RatingViewModel;
import com.jalsalio.mvvm.utils.AvatarHelper;
import com.jalsalio.mvvm.utils.MarkdownTextRenderer;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Embed;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.Right;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.utils.FeatureFlag;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.utils.ViewUtils;
import com.jalsalio.widget.AvatarViews;

import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.builders.FilteredItemsExtrasException;
import com.jalsalio.activity.builders.ItemAppIdException;
import com.jalsalio.activity.builders.SpaceExtrasException;

import java.util.ArrayList;
import java.util.List;

import stream.Activity;
import stream.FileStreamItem;
import stream.StatusStreamItem;
import stream.StreamItem;

public class StreamItemViewModel extends BasePresenter<Void> implements
    Callback<Event>
{
  private String title;

  private QuestionViewModel question;

  private String typeLabel; // Byline

  private String creatorName; // Byline

  private CharSequence createdOn; // Byline

  private String spaceName; // Byline

  /**
   * Set to -1 when the item has no space.
   */
  private long spaceId;

  private EmbedViewModel embedViewer;

  private List<CommentItemViewModel> comments;

  private List<StreamActivityItem> activityItems;

  private DisplayMode mode;

  private boolean liked;

  private Intent detailIntent;

  private boolean hasSpace;

  private boolean canComment;

  private boolean canRate;

  /**
   * Also true when there is no space, and demo spaces count as regular.
   */
  private boolean spaceIsRegular;

  private boolean canAddTask;

  private RatingViewModel ratingViewModel;

  private AvatarHelper userActions;

  private Intent navigationIntent;

  private FilesAdder files;

  private MarkdownTextRenderer markdownRenderer;

  public StreamItemViewModel(DisplayMode mode, StreamItem item,
      boolean navigationUp,
      StreamPresenter.StreamResult.Source answerObserver)
  {

    // The renderer exists only if the flag is on here. renderTitle uses it only behind the same
    // flag check, so it relies on the flag reading the same at render time.
    if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
      markdownRenderer = new MarkdownTextRenderer(PodioApplication.getAppContext());
    }

    // Registered as the callback before any like or unlike can be sent, so onResult receives every
    // rating event.
    ratingViewModel = new RatingViewModel(item.getType(), item.getId());
    ratingViewModel.setCallback(this);

    // Mode must be assigned before titleOf runs, because titleOf reads it to pick the status text.
    this.mode = mode;
    title = titleOf(item);
    typeLabel = typeLabelOf(item);
    creatorName = item.getCreatedBy().getName();
    createdOn = DateHelper.getRelativeTime(item.getCreatedOnString());

    Embed embed = embedOf(item);
    DownloadableFileInfo file = embedFileOf(item);
    embedViewer = new EmbedViewModel(embed, file);

    // The question comes from QuestionStore rather than being built here, and answerObserver is
    // passed along with the item.
    question = QuestionStore.getOrCreateQuestion(item, answerObserver);

    canAddTask = item.hasRights(Right.add_task);
    canComment = item.hasRights(Right.comment);
    canRate = item.hasRights(Right.rate);

    detailIntent = ActivityIntents.taskAddRefIntent(
        item.getType().name(), item.getId(), item.getTitle()
    );

    // Without a space the defaults are id -1, an empty name that leaves the byline's space part
    // blank, and a regular space.
    hasSpace = item.getSpace() != null;
    if (hasSpace) {
      spaceId = item.getSpace().getSpaceId();
      spaceName = item.getSpace().getName();
      spaceIsRegular = (item.getSpace().getType() == Space2.SpaceType.regular) ||
          (item.getSpace().getType() == Space2.SpaceType.demo);
    }
    else {
      spaceId = -1;
      spaceName = "";
      spaceIsRegular = true;
    }

    navigationIntent = navigationIntentOf(item, navigationUp);

    userActions = new AvatarHelper(item.getCreatedBy());

    activityItems = new ArrayList<StreamActivityItem>();
    // Collapsed keeps every activity here, and getVisibleActivities later trims the list to the
    // first.
    for (Activity activity : item.getActivity()) {
      // Expanded items list their comments separately
      if (this.mode == DisplayMode.COLLAPSED
          || (this.mode == DisplayMode.EXPANDED && activity.getType() != com.jalsalio.sdk.domain.ObjectType.comment))
      {
        activityItems.add(new StreamActivityItem(activity));
      }
    }

    comments = new ArrayList<CommentItemViewModel>();
    // In collapsed mode the comment list stays empty rather than null.
    if (mode == DisplayMode.EXPANDED) {
      for (CommentDto comment : item.getComments()) {
        comments.add(new CommentItemViewModel(comment));
      }
    }

    // Liked only when the user's like rating is exactly 1.
    liked = item.getUserRatings().getLike() == 1;

    List<DownloadableFileInfo> files;
    // A file item carries its single file outside getFiles, so it is wrapped in a one-element
    // list.
    if (item.getType() == com.jalsalio.sdk.domain.ObjectType.file) {
      FileStreamItem fileItem = (FileStreamItem) item;
      files = new ArrayList<DownloadableFileInfo>();
      files.add(fileItem.getFile());
    }
    else {
      files = item.getFiles();
    }

    this.files = new FilesAdder(
        (mode == DisplayMode.EXPANDED) ? AdderDisplayMode.EXPANDED
            : AdderDisplayMode.COLLAPSED, AdderColor.DARK_GRAY, files
    );
  }

  /**
   * Non-status items use their plain title. Collapsed status items use the raw status value when
   * markdown is on, because renderTitle formats it, and getTitle otherwise. Expanded status items
   * always use the rich value, whatever the flag says.
   */
  private String titleOf(StreamItem item) {
    if (item.getType() != com.jalsalio.sdk.domain.ObjectType.status) {
      return item.getTitle();
    }
    else {
      StatusStreamItem statusItem = (StatusStreamItem) item;

      if (mode == DisplayMode.COLLAPSED) {
        if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
          return statusItem.getStatus().getValue();
        }
        else {
          return statusItem.getTitle();
        }
      }
      else {
        return statusItem.getStatus().getRichValue();
      }
    }
  }

  /**
   * Item types use the item name from their application's configuration, and any type without a
   * case gets an empty label.
   */
  private String typeLabelOf(StreamItem item) {
    String typeLabel = "";
    Resources resources = PodioApplication.getAppContext().getResources();
    switch (item.getType()) {
      case status:
        typeLabel = resources.getString(R.string.status);
        break;
      case action:
        typeLabel = resources.getString(R.string.action);
        break;
      case item:
        typeLabel = item.getApplication().getConfiguration().getItemName();
        break;
      case task:
        typeLabel = resources.getString(R.string.task);
        break;
      case file:
        typeLabel = resources.getString(R.string.file);
        break;
      default:
        typeLabel = "";
    }
    return typeLabel;
  }

  /**
   * Only status items carry an embed. Other types give null, and null is passed on to
   * EmbedViewModel.
   */
  private Embed embedOf(StreamItem item) {
    if (item.getType() == ObjectType.status) {
      return ((StatusStreamItem) item).getStatus().getEmbed();
    }
    else {
      return null;
    }
  }

  private DownloadableFileInfo embedFileOf(StreamItem item) {
    if (item.getType() == ObjectType.status) {
      return ((StatusStreamItem) item).getStatus().getEmbedFile();
    }
    else {
      return null;
    }
  }

  /**
   * When referenceIntent throws ItemAppIdException, the item is opened by its application id
   * instead. The filtered-items and space exceptions leave the result null. The up-as-back extra
   * is added only when referenceIntent succeeds.
   */
  private Intent navigationIntentOf(StreamItem item, boolean navigationUp) {
    Intent navigationIntent = null;
    try {
      navigationIntent = ActivityIntents.referenceIntent(
          item.getType(), item.getId()
      );

      // Up navigation acts as back for all types except items, tasks and profiles
      if (navigationUp
          && !(item.getType() == com.jalsalio.sdk.domain.ObjectType.item)
          && !(item.getType() == com.jalsalio.sdk.domain.ObjectType.task)
          && !(item.getType() == com.jalsalio.sdk.domain.ObjectType.profile))
      {
        navigationIntent.putExtra("is_navigation_up_a_back_behaviour", true);
      }
    }
    catch (ItemAppIdException e) {
      // Fall back to opening the item directly by its app id
      navigationIntent = ActivityIntents.viewItemIntent(
          item.getApplication().getAppId(), item.getId()
      );
    }
    catch (FilteredItemsExtrasException | SpaceExtrasException e) {
      // Vi kan ikke navigere til item'et
    }
    return navigationIntent;
  }

  public boolean isLiked() {
    return liked;
  }

  public Intent getShareIntent() {
    return userActions.createIntent();
  }

  /**
   * The format arguments are, in order, type label, creator, relative time and space name.
   */
  public String getByLine() {
    Resources resources = PodioApplication.getAppContext().getResources();
    return resources.getString(
        R.string.stream_object_by_on, typeLabel, creatorName, createdOn,
        spaceName
    );
  }

  public List<CommentItemViewModel> getComments() {
    return comments;
  }

  public EmbedViewModel getEmbedViewer() {
    return embedViewer;
  }

  /**
   * Returns 1 in collapsed mode and 0 in expanded mode.
   */
  public int getCollapsedItemCount() {
    return mode == DisplayMode.COLLAPSED ? 1 : 0;
  }

  public FilesAdder getFiles() {
    return files;
  }

  public Intent getNavigationIntent() {
    return navigationIntent;
  }

  public QuestionViewModel getQuestion() {
    return question;
  }

  public long getSpaceId() {
    return spaceId;
  }

  public String getSpaceName() {
    return spaceName;
  }

  /**
   * The isEmpty check is needed because subList(0, 1) on an empty list would throw. The result is
   * a view backed by activityItems, not a copy.
   */
  public List<StreamActivityItem> getVisibleActivities() {
    if (mode == DisplayMode.COLLAPSED && !activityItems.isEmpty()) {
      return activityItems.subList(0, 1);
    }
    else {
      return activityItems;
    }
  }

  public DisplayMode getMode() {
    return mode;
  }

  public Intent getDetailIntent() {
    return detailIntent;
  }

  public String getTitle() {
    return title;
  }

  public boolean hasSpace() {
    return hasSpace;
  }

  public boolean canShare() {
    return userActions.isAvatarSupported();
  }

  public boolean canComment() {
    return canComment;
  }

  public boolean canRate() {
    return canRate;
  }

  public boolean isRegularSpace() {
    return spaceIsRegular;
  }

  public boolean canAddTask() {
    return canAddTask;
  }

  public enum DisplayMode {
    EXPANDED, COLLAPSED
  }

  /**
   * The flag flips right away so the UI responds before the request finishes; onResult sets
   * the final state.
   */
  public void toggleLike() {
    if (liked) {
      liked = false;
      ratingViewModel.unlike();
    }
    else {
      liked = true;
      ratingViewModel.like();
    }
  }

  @Override
  public void onResult(Event event) {
    boolean success = event.isSuccess();
    switch (event.getType()) {
      case UNLIKE:
        liked = !success;
        break;
      case LIKE:
        liked = success;
        break;
    }
    publish(null);
  }

  public void setShareListener(AvatarViews shareButton) {
    userActions.bindAvatar(shareButton);
  }

  /**
   * Replaces the question taken from QuestionStore at construction.
   */
  public void setQuestion(QuestionViewModel question) {
    this.question = question;
  }

  /**
   * Renders the title chosen by titleOf for the same mode. Collapsed and expanded pass opposite
   * boolean settings to the markdown renderer. Without markdown, collapsed uses setText and
   * expanded uses ViewUtils.setPlainText.
   */
  public void renderTitle(TextView titleView) {

    String title = getTitle();

    if (mode == DisplayMode.COLLAPSED) {
      if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
        markdownRenderer.renderMarkdown(titleView, title, false, false, true, R.color.color_primary);
      }
      else {
        titleView.setText(title);
      }
    }
    else {
      if (FeatureFlag.MARKDOWN_SUPPORT.isEnabled()) {
        markdownRenderer.renderMarkdown(titleView, title, true, true, false, R.color.color_primary);
      }
      else {
        ViewUtils.setPlainText(titleView, title);
      }
    }
  }
}
