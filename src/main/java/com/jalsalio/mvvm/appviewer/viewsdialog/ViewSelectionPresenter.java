/*
 * Turns ViewSelectionModel updates into what a views list shows: sorted rows with one checked, and
 * a title naming the chosen view. CURRENT_VIEW_ID updates refresh currentViewId and the title.
 * VIEWS updates rebuild the rows and publish a ViewListState, and CACHE_INITIALIZED publishes an
 * empty state. Building rows reads currentViewId, so the current view has to arrive before the
 * views for the right row to be checked. selectItem moves the check and hands the choice back to
 * the model.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionModel.ViewSelectionUpdate;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionModel.ViewSelectionUpdate.UpdateType;
import com.jalsalio.sdk.domain.AppView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewSelectionPresenter extends BasePresenter<ViewSelectionPresenter.ViewListState>
  implements Callback<ViewSelectionUpdate> {
  
  private ViewSelectionModel model;
  
  private long appId;
  private String appName;
  /**
   * -1 means no view is chosen, which checks the all items row.
   */
  private long currentViewId;
  
  private String title;
  private List<ViewItem2> items;
  private boolean showAll;
  private Resources resources;
  /**
   * The row holding the check; selectItem unchecks it when a row with another id is picked.
   */
  private ViewItem2 selectedItem;
  

  public ViewSelectionPresenter(long appId, String appName, ViewSelectionModel model,
    Context context) {
    this.appId = appId;
    this.appName = appName;
    this.currentViewId = -1;
    
    this.title = context.getString(R.string.all_items_of_app, appName);
    this.model = model;
    model.addListener(this);
    
    resources = context.getResources();
  }

  

  public String getGroupName() {
    return resources.getString(R.string.group_app_name_by_dot, appName);
  }

  public boolean isLoaded() {
    return model.isLoaded();
  }

  public boolean isShowAll() {
    return showAll;
  }

  @Override
  public void onResult(ViewSelectionUpdate update) {
    if (update.getType() == UpdateType.CURRENT_VIEW_ID) {
      if (!update.isLoading()) {
        // The id is read from the model, not from the update. The title takes the update's name,
        // or the app-wide text when the id is -1.
        currentViewId = model.getCurrentViewId();
        if (currentViewId == -1) {
          title = resources.getString(R.string.all_items_of_app, appName);
        } else {
          title = update.getViewName();
        }
      }
    } else if (update.getType() == UpdateType.CACHE_INITIALIZED) {
      // Empty state whose items are null.
      publish(new ViewListState());
    } else {
      // Loading notices are skipped, so after an error the rows published last stay in place.
      if (!update.isLoading() && update.getType() == UpdateType.VIEWS) {
        items = new ArrayList<ViewItem2>();
        // Created on each rebuild; it is checked when no view is chosen.
        ViewItem2 firstItem = new FixedItem(resources.getString(R.string.all_items_of_app, appName),
          true, ViewItem2.TYPE_ALL_VIEWS);
        items.add(firstItem);
        if (currentViewId == -1) {
          firstItem.setChecked(true);
          selectedItem = firstItem;
        }
        boolean addPrivate = false;
        boolean addPublic = false;
        // Each section header is added once, on the first private or first public view; where it
        // lands depends on the sort below.
        for (AppView view : update.getViews()) {
          if (view.isPrivate()) {
            if (!addPrivate) {
              items.add(new FixedItem(resources.getString(R.string.private_views), true,
                ViewItem2.TYPE_SECTION));
              addPrivate = true;
            }
          } else if (!addPublic) {
            items.add(new FixedItem(resources.getString(R.string.public_views), false,
              ViewItem2.TYPE_SECTION));
            addPublic = true;
          }
          ViewItem2 item = new ViewItem(view);
          // Compares against the last known current id; with -1 no view row matches, leaving the
          // all items row checked.
          if (item.getId() == currentViewId) {
            item.setChecked(true);
            selectedItem = item;
          }
          items.add(item);
        }
        // Final order comes from the rows' compareTo, not from the insertion order above.
        Collections.sort(items);
        publish(new ViewListState(items));
      }
    }
  }

  public void setShowAll(boolean showAll) {
    this.showAll = showAll;
  }

  /**
   * Example: with row 5 checked, picking row 8 checks 8, unchecks 5 and sets currentViewId to 8.
   * Picking the already selected row changes no checks, but the title update and the model call
   * still run.
   */
  public void selectItem(ViewItem2 item) {
    if (selectedItem == null) {
      item.setChecked(true);
      selectedItem = item;
    } else {
      if (selectedItem.getId() != item.getId()) {
        item.setChecked(true);
        selectedItem.setChecked(false);
        selectedItem = item;
      }
    }
    currentViewId = selectedItem.getId();
    title = selectedItem.getName();
    // The model stores this AppView as last used and publishes its own CURRENT_VIEW_ID update.
    model.selectView(selectedItem.getView());
  }

  public void reload() {
    model.refresh();
  }

  public long getAppId() {
    return appId;
  }

  public String getAppName() {
    return appName;
  }

  /**
   * CACHE_INITIALIZED states carry null items; VIEWS states carry the sorted rows.
   */
  public static class ViewListState {

    public static enum ListStateType {
      VIEWS, CACHE_INITIALIZED
    }

    private List<ViewItem2> items;
    private ListStateType type;

    public ViewListState() {
      type = ListStateType.CACHE_INITIALIZED;
    }

    public ViewListState(List<ViewItem2> items) {
      this.items = items;
      type = ListStateType.VIEWS;
    }

    public ListStateType getType() {
      return type;
    }

    public List<ViewItem2> getItems() {
      return items;
    }
  }
}
