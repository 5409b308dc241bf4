/*
 * Shows the stream as a swipe list with endless paging. A StreamListViewModel kept in the base
 * fragment's store survives recreation and serves as the page source. Each list it publishes
 * reaches onDataChanged, which creates a StreamEndlessAdapter on the first data and passes later
 * lists to that adapter. markRefreshed either loads the first page or, when an adapter exists,
 * drops it and reloads from scratch. Screens opened with request code 987 that return RESULT_OK
 * trigger a refresh.
 */
package com.jalsalio.mvvm.stream.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.question.QuestionStore;
import com.jalsalio.mvvm.stream.StreamItemViewModel;

import java.util.List;

public class StreamListFragment extends SwipeListFragment implements DataListener<List<StreamItemViewModel>>, ResultLauncher {

  private static final String FILTER_TYPE_KEY = "stream_list_filter_type";
  private StreamListViewModel presenter;
  private StreamEndlessAdapter adapter;

  private MenuItem addStatusItem;
  private MenuItem searchItem;
  private MenuItem refreshItem;

  /**
   * Search is shown only in a space context, while add-status and refresh are always shown once
   * the presenter and the items exist.
   */
  private void updateMenu() {
    if (presenter != null) {
      if (searchItem != null) {
        if (presenter.isSpaceContext()) {
          searchItem.setVisible(true);
        } else {
          searchItem.setVisible(false);
        }
      }

      if (addStatusItem != null) {
        addStatusItem.setVisible(true);
      }

      if (refreshItem != null) {
        refreshItem.setVisible(true);
      }
    }
  }

  public static StreamListFragment newInstance(StreamListFilter filter) {
    StreamListFragment fragment = new StreamListFragment();
    Bundle args = new Bundle();
    args.putParcelable(FILTER_TYPE_KEY, filter);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Restores the presenter from the store, or creates, stores and loads a new one.
   */
  private void setupPresenter() {
    // A new presenter is built from the filter in the arguments, subscribed and loaded. A stored
    // presenter is only resubscribed and asked to notify its list again.
    presenter = (StreamListViewModel) getStore().get(
        StreamListViewModel.class.getName());

    if (presenter == null) {
      StreamListFilter filter =
          (StreamListFilter) getArguments().getParcelable(FILTER_TYPE_KEY);
      presenter = new StreamListViewModel(filter);
      getStore().put(StreamListViewModel.class.getName(), presenter);
      presenter.addListener(this);
      markRefreshed();
    } else {
      presenter.addListener(this);
      presenter.notifyListChanged();
    }
  }

    @Override
    public void markRefreshed() {
        super.markRefreshed();

        // With no adapter, progress is shown and the first page is requested. With one, the
        // adapter is dropped and the scroll position reset, so the reloaded data builds a new
        // adapter in onDataChanged instead of being merged into the old one.
        if (adapter == null) {
            showProgress();
            presenter.getNextPage();
        } else {
            adapter = null;
            setPositionState(new SwipeListPositionState());
            presenter.reload();
        }
    }

  @Override
  protected CharSequence getEmptyTitle() {
    return null;
  }

  @Override
  protected CharSequence getEmptyDescription() {
    return getText(R.string.list_empty_title_stream);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.jalsalio.mvvm.DataListener#onDataChanged(java.lang.Object)
   */
  @Override
  public void onDataChanged(List<StreamItemViewModel> data) {
    // A new adapter restores the position saved across orientation changes, while updates to an
    // existing adapter keep the current scroll.
    SwipeScrollRestoreMode mode = SwipeScrollRestoreMode.RETAIN_CURRENT_POSITION;

    if (adapter == null) {
        mode = SwipeScrollRestoreMode.RETAIN_ORIENTATION_STATE_POSITION;

        // The fragment is passed as the ResultLauncher, so screens opened from rows report their
        // results to onActivityResult here.
        adapter = new StreamEndlessAdapter(getActivity(), this, data,
              presenter, getFragmentManager(), getFileHost());
    } else {
      adapter.onPageLoaded(data);
    }

    setAdapterWithMode(adapter, mode);
    showList();
      openHostSecondary();
  }

  @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupPresenter();

    updateMenu();
	}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 987:
            markRefreshed();
            break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.actionbar_stream, menu);
    searchItem = menu.findItem(R.id.actionbar_search);
    addStatusItem = menu.findItem(R.id.actionbar_add_status);
    refreshItem = menu.findItem(R.id.actionbar_refresh);

    updateMenu();

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The listener is removed only on destroy, since onPause does nothing, so data keeps arriving
    // while the fragment is paused.
    presenter.removeListener();
  }

  @Override
  public void onDestroyView() {
	  super.onDestroyView();
	  // Dropping the adapter together with the view makes the next onDataChanged build a fresh one
	  // for the new list view.
	  adapter = null;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view,
      int position, long id) {
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.actionbar_add_status:
        startActivityForResult(presenter.createIntent(), 987);
        return true;
      case R.id.actionbar_refresh:
        openHostPrimary();
        markRefreshed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    if (adapter != null) {
      // When the presenter reports an error flag, appending is restarted so paging can try again.
      // Otherwise, a set lastWasNew flag in QuestionStore only triggers a redraw and is then
      // cleared.
      if (presenter.consumeErrorFlag()) {
        adapter.restartAppending();
        adapter.notifyDataSetChanged();
      } else {
        if (QuestionStore.lastWasNew) {
          adapter.notifyDataSetChanged();
          QuestionStore.lastWasNew = false;
        }
      }
    }
  }
}
