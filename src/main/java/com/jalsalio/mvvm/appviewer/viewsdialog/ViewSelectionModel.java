/*
 * Loads an app's views and its last used view from ViewsCache, and on request from the network.
 * Each change goes out as a ViewSelectionUpdate, both to the optional listener and through
 * publish. Construction starts a chained cache read: first the views, then the last used view,
 * then publishState, which sends the current view, the view list and finally a CACHE_INITIALIZED
 * marker. refresh republishes the views held in memory and starts a ViewsFetcher request. That
 * request's result or error comes back to onResult or onError. selectView records a choice both in
 * memory and in the cache.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import android.content.ContentResolver;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.domain.AppView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewSelectionModel extends LoaderBase<ViewSelectionModel.ViewSelectionUpdate>
  implements ResultCallback<AppView[]>, ErrorCallback {

  private ViewSelectionListener listener;

  private long appId;
  private ContentResolver contentResolver;
  /**
   * A value of -1 with a null name means no view is chosen; publishState reports a current view
   * only when both are set.
   */
  private long currentViewId;
  private String currentViewName;
  /**
   * Null until the cache or the fetcher delivers views; onError replaces null with an empty list.
   */
  private List<AppView> views;
  private ViewsFetcher fetcher;

  private ViewsCache cache;
  /**
   * Set to true only at the end of publishState and never reset here.
   */
  private boolean loaded;

  public ViewSelectionModel(long appId, ContentResolver contentResolver,
    ViewSelectionListener listener) {
    this.appId = appId;
    this.contentResolver = contentResolver;
    this.listener = listener;

    fetcher = new ViewsFetcher();

    cache = new ViewsCache();
    currentViewId = -1;
    currentViewName = null;
    loaded = false;
    // Starts the cache chain only after every field is set, because its callbacks read appId and
    // cache and write the current view and views.
    cache.getViews(appId, createViewsCallback());
  }

  /**
   * Sends up to three updates in a fixed order: CURRENT_VIEW_ID when a view is remembered, VIEWS
   * when views are known, then CACHE_INITIALIZED after loaded is set and onLoaded fires. A
   * listener that builds rows from VIEWS therefore sees the current id first.
   */
  private void publishState() {
    if ((currentViewId != -1) && (currentViewName != null)) {
      ViewSelectionUpdate update = new ViewSelectionUpdate(currentViewId, currentViewName);
      if (listener != null) {
        listener.onUpdate(update);
      }
      publish(update);
    }

    if (views != null) {
      ViewSelectionUpdate update = new ViewSelectionUpdate(views);
      if (listener != null) {
        listener.onUpdate(update);
      }
      publish(update);
    }
    loaded = true;

    if (listener != null) {
      listener.onLoaded();
    }
    ViewSelectionUpdate update = new ViewSelectionUpdate();
    if (listener != null) {
      listener.onUpdate(update);
    }
    publish(update);
  }

  private ResultCallback<AppView[]> createViewsCallback() {
    return new ResultCallback<AppView[]>() {

      @Override
      public void onResult(AppView[] result) {
        // A null cache result leaves views as it was, so publishState skips the VIEWS update when
        // nothing was loaded before.
        if (result != null) {
          views = Arrays.asList(result);
        }
        // Reads the last used view only after the view list is handled, so one publishState call
        // reports both.
        cache.getLastUsedView(appId, createSingleViewCallback());
      }
    };
  }

  private ResultCallback<AppView> createSingleViewCallback() {
    return new ResultCallback<AppView>() {
      @Override
      public void onResult(AppView result) {
        // Without a remembered view, the id and name return to -1 and null, which also suppresses
        // the CURRENT_VIEW_ID update.
        if (result != null) {
          currentViewId = result.getId();
          currentViewName = result.getName();
        } else {
          currentViewId = -1;
          currentViewName = null;
        }
        publishState();
      }
    };
  }

  /**
   * Shows the views already in memory at once, then asks the server; a newer list arrives later
   * through onResult, and a failure arrives through onError.
   */
  public void refresh() {
    if (views != null) {
      ViewSelectionUpdate update = new ViewSelectionUpdate(views);
      if (listener != null) {
        listener.onUpdate(update);
      }
      publish(update);
    }
    fetcher.loadAllViews(appId, this, this);
  }

  public long getCurrentViewId() {
    return currentViewId;
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Success path of the fetcher: stores the fresh array in the cache before replacing views and
   * publishing a VIEWS update.
   */
  @Override
  public void onResult(AppView[] result) {
    cache.setViews(appId, result);
    views = Arrays.asList(result);
    ViewSelectionUpdate update = new ViewSelectionUpdate(views);
    if (listener != null) {
      listener.onUpdate(update);
    }
    publish(update);
  }

  /**
   * A null view clears the choice to -1 and null, and that null is still passed to the cache as
   * the app's last used view.
   */
  public void selectView(AppView view) {
    currentViewId = (view != null) ? view.getId() : -1;
    currentViewName = (view != null) ? view.getName() : null;
    cache.setLastUsedView(appId, view);

    // Unlike publishState, this sends an update even when the choice was cleared, carrying -1 and
    // a null name.
    ViewSelectionUpdate update = new ViewSelectionUpdate(currentViewId, currentViewName);
    if (listener != null) {
      listener.onUpdate(update);
    }
    publish(update);
  }

  /**
   * The error argument is not read. Views fall back to an empty list only when none are loaded, so
   * a loaded list is kept. The update sent is a VIEWS update marked loading with a null list.
   */
  @Override
  public void onError(PodioException error) {
    if (views == null) {
      views = new ArrayList<AppView>();
    }
    ViewSelectionUpdate update = new ViewSelectionUpdate(true, ViewSelectionUpdate.UpdateType.VIEWS);
    if (listener != null) {
      listener.onUpdate(update);
    }
    publish(update);
  }

  /**
   * Carries one kind of change, named by getType: the list for VIEWS, the id and name for
   * CURRENT_VIEW_ID, and nothing for CACHE_INITIALIZED. Fields that do not belong to the type keep
   * their defaults of null, 0 or false.
   */
  public static class ViewSelectionUpdate {

    public static enum UpdateType {
      VIEWS, CURRENT_VIEW_ID, CACHE_INITIALIZED
    }

    private List<AppView> views;
    private long viewId;
    private String viewName;
    private boolean loading;
    private UpdateType type;

    public ViewSelectionUpdate() {
      type = UpdateType.CACHE_INITIALIZED;
    }

    public ViewSelectionUpdate(List<AppView> views) {
      this.views = views;
      loading = false;
      type = UpdateType.VIEWS;
    }

    public ViewSelectionUpdate(long viewId, String viewName) {
      this.viewId = viewId;
      this.viewName = viewName;
      loading = false;
      type = UpdateType.CURRENT_VIEW_ID;
    }

    /**
     * Used for loading notices; views, id and name stay null, 0 and null.
     */
    public ViewSelectionUpdate(boolean loading, UpdateType type) {
      this.loading = loading;
      this.type = type;
    }

    public UpdateType getType() {
      return type;
    }

    public long getViewId() {
      return viewId;
    }

    public String getViewName() {
      return viewName;
    }

    public List<AppView> getViews() {
      return views;
    }

    public boolean isLoading() {
      return loading;
    }
  }

  /**
   * onLoaded fires once per publishState call, after any current view and views updates and before
   * CACHE_INITIALIZED.
   */
  public interface ViewSelectionListener {
    void onLoaded();

    void onUpdate(ViewSelectionUpdate update);
  }
}
