/*
 * Binds StreamItemViewModels into recycled StreamObjectViews and opens the screen of the item that
 * was tapped. Each row keeps its position in a view tag so the one shared click listener can find
 * its item. Screens are launched with request code 987, which the list fragment answers with a
 * refresh.
 */
package com.jalsalio.mvvm.stream.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.stream.StreamItemViewModel;
import com.jalsalio.mvvm.stream.StreamObjectView;

import java.util.List;

import analytics2.ContentEvents;

public class StreamListAdapter extends BaseAdapter implements View.OnClickListener {

  private Context context;
  private List<StreamItemViewModel> items;
  private StreamPageSource source;
  private ResultLauncher launcher;
  private FragmentManager fragmentManager;
  private FilesListener fileCallbacks;

  public StreamListAdapter(Context context, ResultLauncher launcher,
                           StreamPageSource source, List<StreamItemViewModel> items,
                           FragmentManager fragmentManager, FilesListener fileCallbacks) {
    super();
    this.context = context;
    this.launcher = launcher;
    this.source = source;
    this.items = items;
    this.fragmentManager = fragmentManager;
    this.fileCallbacks = fileCallbacks;
  }

  @Override
  public StreamItemViewModel getItem(int position) {
    return items.get(position);
  }

  /**
   * Replaces the list without notifying observers itself.
   */
  public void setItems(List<StreamItemViewModel> items) {
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // The row id is the position, so ids do not stay stable across reloads.
    return position;
  }

	private static class ViewHolder {
		public StreamObjectView view;
	}

  @Override
  public View getView(int position, View view, ViewGroup parent) {
	  ViewHolder holder;

    // A row is inflated only when no recycled view is offered; the holder on its tag keeps the
    // StreamObjectView.
    if (view == null) {
		  holder = new ViewHolder();

      StreamObjectView newView = (StreamObjectView) View.inflate(context,
          R.layout.list_item_stream_object, null);

		  view = holder.view = newView;

		  view.setTag(holder);
    } else {
      // We already have a view to reuse.
		  holder = (ViewHolder) view.getTag();
    }

    StreamItemViewModel item = getItem(position);

    holder.view.refreshFiles();
    holder.view.bind(item, fragmentManager, fileCallbacks);
    
    // The position is stored again on every bind, so a recycled row reports its current item to
    // onClick.
    holder.view.setTag(-22, Integer.valueOf(position));
    holder.view.setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View view) {
    // An item without a navigation intent shows a short unsupported toast instead, since 0 is
    // Toast.LENGTH_SHORT; the selection is logged in both cases.
    StreamItemViewModel item = getItem((Integer) view.getTag(-22));
      Intent navigationIntent = item.getNavigationIntent();
    if (navigationIntent != null) {
      launcher.startActivityForResult(navigationIntent, 987);
    } else {
      Toast.makeText(context, context.getString(R.string.notification_unsupported), 0).show();
    }
    ContentEvents.logSelectContent(ContentEvents.ContentType.status);
  }
}
