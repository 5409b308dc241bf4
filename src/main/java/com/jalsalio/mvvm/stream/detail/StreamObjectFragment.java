/*
 * Shows one stream object with its header, its comments and a comment input, driven by a
 * StreamObjectPresenter kept in the base fragment's store so that it outlives the fragment. The
 * filter arrives through the arguments Bundle, and onActivityCreated uses it to restore or create
 * the presenter. onResume subscribes and then either loads the detail again or republishes the
 * stored object, and onDataChanged binds the result into the views and the menu. The hosting
 * activity forwards back and up presses here, and exitMode records which one happened so that
 * onAbandon can react to it.
 */
package com.jalsalio.mvvm.stream.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.BaseFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.comments.CommentsPage;
import com.jalsalio.mvvm.comments.CommentsView;
import com.jalsalio.mvvm.comments.CreateCommentView;
import com.jalsalio.mvvm.stream.StreamItemViewModel;
import com.jalsalio.mvvm.stream.StreamObjectView;

public class StreamObjectFragment extends BaseFragment implements
		DataListener<StreamItemViewModel>, CreateCommentView.CommentInputListener {

	/**
	 * Argument key under which newInstance stores the filter and onActivityCreated reads it back.
	 */
	private static final String FILTER_TYPE_KEY = "stream_object_filter_type";

	// Class members
	private StreamObjectFilter filter;

	// Presenter
	private StreamObjectPresenter presenter;

	// Views
	private CommentsView comments;
	private CreateCommentView createComment;
	private StreamObjectView header;
	private ViewSwitcher switcher;

	// Menu items
	private MenuItem addTaskItem;
	private MenuItem likeItem;

	/**
	 * Set by navigateUp or onBackPressed before the comment input gets a chance to handle the
	 * press; onAbandon reads it to decide between only hiding progress and finishing the activity.
	 */
	private ToolbarActivity.ExitMode exitMode;

	private MenuItem refreshItem;

	/**
	 * Menu items are still null when this runs before onCreateOptionsMenu, hence the checks. The
	 * like and add-task items follow the object's permissions and are left as they were while no
	 * object is loaded, while refresh is always made visible.
	 */
	private void updateMenu() {
		StreamItemViewModel item = presenter.getStreamObject();

		if (item != null) {
			if (likeItem != null) {
				likeItem.setVisible(item.canRate());

				if (item.canRate()) {
					updateLikeIcon(item);
				}
			}

			if (addTaskItem != null) {
				addTaskItem.setVisible(item.canAddTask());
			}
		}

		if (refreshItem != null) {
			refreshItem.setVisible(true);
		}
	}

	/**
	 * Passes the filter through the arguments rather than a constructor, so the framework can
	 * recreate the fragment with the same filter.
	 */
	public static StreamObjectFragment newInstance(StreamObjectFilter type) {
		StreamObjectFragment fragment = new StreamObjectFragment();

		Bundle args = new Bundle();
		args.putParcelable(FILTER_TYPE_KEY, type);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Its only caller is updateMenu, after canRate has been checked; it picks the solid drawable
	 * for a liked item and the light one otherwise.
	 */
	private void updateLikeIcon(StreamItemViewModel item) {
		if (item.isLiked()) {
			likeItem.setIcon(R.drawable.actionbar_like);
		} else {
			likeItem.setIcon(R.drawable.actionbar_like_light);
		}
	}

	/**
	 * Shows the loading state and restores the presenter from the store, or
	 * creates and stores a new one.
	 */
	private void setupPresenter() {
		// The progress child stays on screen until onDataChanged calls showContent.
		showLoading();

		// The presenter is stored under its class name, so a recreated fragment picks up the same
		// presenter and its loaded object; the filter is used only when no presenter is stored.
		presenter = (StreamObjectPresenter) getStore().get(
				StreamObjectPresenter.class.getName());

		if (presenter == null) {
			presenter = new StreamObjectPresenter(filter);
			getStore().put(StreamObjectPresenter.class.getName(), presenter);
		}
	}

	@Override
	public void markRefreshed() {
		super.markRefreshed();
		// Asks the feed to load the detail; the presenter publishes what arrives, and that reaches
		// onDataChanged.
		presenter.refreshFeed();
	}

	public void showContent() {
		// Child 0 of the ViewSwitcher is the content and child 1 is the progress view shown by
		// showLoading.
		switcher.setDisplayedChild(0);
	}

	/**
	 * @return {@code true} if the up navigation was handled here.
	 */
	public boolean navigateUp() {
		// Recorded first, so a later onAbandon sees an up press even when the comment input
		// consumes it.
		exitMode = ToolbarActivity.ExitMode.EXIT_UP;

		if (createComment.handleBackPressed()) {
			return true;
		}

		// Handle regular flow.
		Intent intent = getActivity().getIntent();
		// An intent extra can make up act like back, in which case the activity simply finishes.
		// Otherwise, when the loaded object belongs to a space, up opens that space and finishes
		// this screen. With no object or no space it returns false and leaves the up press to the
		// activity.
		boolean isBackBehaviour = intent.getBooleanExtra(
				"is_navigation_up_a_back_behaviour", false);

		StreamItemViewModel item = presenter.getStreamObject();

		if (isBackBehaviour) {
			getActivity().finish();
			return true;
		} else if (item != null) {
			// Navigate to the Space detail page.
			if (item.hasSpace()) {
				Intent spaceIntent = ActivityIntents.spaceLongIdIntent(
						item.getSpaceName(), item.getSpaceId(),
						item.isRegularSpace());
				startActivity(spaceIntent);
				getActivity().finish();
				return true;
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsalio.mvvm.DataListener#onDataChanged(java.lang.Object)
	 */
	@Override
	public void onDataChanged(StreamItemViewModel data) {
		// A null object still switches to the content view and calls openHostSecondary, but
		// nothing is bound.
		if (data != null) {
			updateMenu();

	        header.refreshFiles();
	        header.bind(data, getFragmentManager(), getFileHost());

	        // The presenter keeps one CommentsPage; its comments are replaced with those of the
	        // latest object before the list is bound.
	        CommentsPage commentsData = presenter.getCommentForm();
	        commentsData.setComments(data.getComments());
	        comments.bind(commentsData, getFragmentManager(), getFileHost());

	        createComment.bind(presenter.getCommentsPresenter(), this, this,
	        		getChildFragmentManager());
	        // The input is hidden when the object cannot be commented on.
	        createComment.setVisibility(data.canComment() ? View.VISIBLE
					: View.GONE);
		}
		showContent();
		openHostSecondary();
	}

	public void showLoading() {
		switcher.setDisplayedChild(1);
	}

	@Override
	public void onCommentPosted() {
		// After posting, the list is asked to scroll to the bottom and the object is loaded again,
		// so the comments shown come from fresh data.
		comments.requestScrollToBottom();
		openHostPrimary();
		markRefreshed();
	}

	@Override
	public void onAbandon() {
		// EXIT_UP only hides the host's progress. A back press, or no recorded exit at all since
		// exitMode starts as null, finishes the activity.
		if (exitMode == ToolbarActivity.ExitMode.EXIT_UP) {
			host.hideProgress();
		} else {
			// We need to return to the previous page.
			getActivity().finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The filter has to be read before setupPresenter, because a new presenter is built from
        // it.
        filter = getArguments().getParcelable(FILTER_TYPE_KEY);

        setupPresenter();

        setHasOptionsMenu(true);

        // The menu items may not exist yet; onCreateOptionsMenu calls updateMenu again once they
        // do.
        updateMenu();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 987 is the request code the add-task item uses. On success the object is reloaded and
		// RESULT_OK is passed on to whoever started this activity.
		case 987:
			if (resultCode == Activity.RESULT_OK) {
				markRefreshed();

				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK);					
				}
			}
			break;
		}
	}

    /**
     * Handle a back press event.
     *
     * @return True if we handled the back press.
     */
    public boolean onBackPressed() {
    	exitMode = ToolbarActivity.ExitMode.EXIT_BACK;
    	// Back is handled here only when the comment input consumes it; otherwise the activity
    	// performs its normal back.
    	boolean handled = createComment.handleBackPressed();
    	return handled ? true : false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.actionbar_stream_item, menu);

    	likeItem = menu.findItem(R.id.actionbar_like);
    	addTaskItem = menu.findItem(R.id.actionbar_add_task);
    	refreshItem = menu.findItem(R.id.actionbar_refresh);

    	updateMenu();

    	super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                         @Nullable Bundle savedInstanceState) {
        // The header is inflated with no parent and added as a list header, so it scrolls together
        // with the comments.
        View view = inflater.inflate(R.layout.fra_stream_object, container, false);

        switcher = (ViewSwitcher) view.findViewById(R.id.main_progress_switcher);
        comments = (CommentsView)view.findViewById(R.id.comments_view);

        header = (StreamObjectView) inflater.inflate(R.layout.inf_stream_object_header, null);
        comments.addHeaderView(header);

        createComment = (CreateCommentView)view. findViewById(R.id.create_comment);

        return view;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		createComment.clearInput();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalsalio.activity.fragments.BaseFragment#onOptionsItemSelected(android.
	 * view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This local holds the loaded view model, not the presenter; the add-task and like actions
		// act on it.
		StreamItemViewModel presenter = this.presenter.getStreamObject();

		switch (item.getItemId()) {
		case R.id.actionbar_add_task: {
			startActivityForResult(presenter.getDetailIntent(), 987);
			return true;
		}
		case R.id.actionbar_like: {
			// Setting RESULT_OK makes the screen that started this one refresh on return, as the
			// list fragment does for request code 987.
			presenter.toggleLike();
			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK);
			}
			return true;
		}
		case R.id.actionbar_refresh:
			openHostPrimary();
			markRefreshed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Unsubscribing on pause pairs with addListener in onResume, so no update reaches the
		// fragment while it is paused.
		presenter.removeListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The fragment subscribes before any loading starts, so it is already listening when a
		// result arrives. When the presenter's timer reports expiry the detail is loaded again;
		// otherwise the stored object is published again to rebind the views.
		presenter.addListener(this);

		if (presenter.isLoading()) {
			markRefreshed();
		} else {
			presenter.reloadStreamObject();
		}
	}
}
