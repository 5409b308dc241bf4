package com.jalsalio.mvvm.stream.list;

import android.content.Intent;

import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.stream.StreamItemViewModel;
import com.jalsalio.mvvm.stream.StreamLoader;
import com.jalsalio.mvvm.stream.StreamPresenter;

import java.util.ArrayList;
import java.util.List;

import models.StreamObject;

/**
 * Turns stream results into collapsed item models and publishes the whole list after every
 * STREAM_LIST result, including failed ones.
 */
public class StreamListViewModel extends BasePresenter<List<StreamItemViewModel>>
        implements Callback<StreamPresenter.StreamResult>, StreamPageSource {

    private StreamListFilter streamContext;
    private StreamLoader dataSource;

    private List<StreamItemViewModel> items;

    private int loadedCount;

    private boolean hasMore;
    private boolean hasError;

    public StreamListViewModel(StreamListFilter listContext) {
        super();
        streamContext = listContext;

        dataSource = new StreamPresenter(listContext);
        dataSource.addListener(this);

        reset();
    }

    /**
     * Empty list, nothing loaded, more pages assumed, no error. Also runs on a
     * NETWORK_RESET_REFRESH result, after the page is built and before it is merged.
     */
    private void reset() {
        items = new ArrayList<>();
        loadedCount = 0;
        hasMore = true;
        hasError = false;
    }

    @Override
    public void onResult(StreamPresenter.StreamResult result) {
        if (result.getKind() == StreamPresenter.StreamResult.Kind.STREAM_LIST) {
            final StreamPresenter.ListResult listResult = (StreamPresenter.ListResult)result;
            if (listResult.getItems() != null) {
                final List<StreamItemViewModel> models = new ArrayList<>();

                for (StreamObject modelObj: listResult.getItems()) {
                    new ArrayList<>();
                    models.add(new StreamItemViewModel(StreamItemViewModel.DisplayMode.COLLAPSED,
                            modelObj, isSpaceContext(), result.getSource()));
                }
                // Resetting before the merge makes a reset refresh replace everything instead of
                // appending to the old list.
                if (listResult.getSource() == StreamPresenter.StreamResult.Source.NETWORK_RESET_REFRESH) {
                    reset();
                }

                // A page of ten or more items counts as full, so more may follow. For example, 10
                // items sets hasMore true and 9 sets it false.
                if (models.size() - 10 >= 0) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                if (listResult.getSource() == StreamPresenter.StreamResult.Source.CACHE) {
                    // remember where the cached items begin, so the next network result
                    // can replace them
                    loadedCount = items.size();

                    items.addAll(models);
                } else if (listResult.getSource() == StreamPresenter.StreamResult.Source.NETWORK
                        || listResult.getSource() == StreamPresenter.StreamResult.Source.NETWORK_RESET_REFRESH ) {
                    // need to get rid of possible stale data that was returned from the cache.
                    items = items.subList(0, loadedCount);
                    items.addAll(models);
                    // loadedCount marks the end of the network-confirmed items. Cached items added
                    // later sit beyond it.
                    loadedCount = items.size();
                }
            } else {
                // A null item list marks an error. The items are left unchanged and are still
                // published below.
                hasError = true;
            }

            // An empty list never asks for another page.
            if (items.isEmpty()) {
                hasMore = false;
            }

            publish(items);
        }
    }

    /**
     * Detaches this view model from the previous loader before attaching to the new one, so only
     * one loader delivers results.
     */
    public void setDataSource(StreamLoader dataSource) {
        if (this.dataSource != null) {
            this.dataSource.removeListener(this);
        }

        this.dataSource = dataSource;
        this.dataSource.addListener(this);
    }

    /**
     * This method will return true, if an error occurs on last pageLoad.
     * It should be used to signal, that loading was not successful and to
     * show a proper error message.
     * This value with get consumed, by settings it to default value in this call.
     * @return true, if an error did occur and consumption of the last result was not correct.
     */
    public boolean consumeErrorFlag() {
        if (hasError) {
            hasError = false;
            return true;
        }

        return false;
    }

    @Override
    public void reload() {
        dataSource.refresh();
    }

    @Override
    public void getNextPage() {
        dataSource.getNextPage();
    }

    @Override
    public boolean hasMore() {
        // An unconsumed error blocks paging until consumeErrorFlag clears it.
        return hasMore && !hasError;
    }

    public Intent createIntent() {
        if (isSpaceContext()) {
            return ActivityIntents.spaceStatusAddIntent(false, streamContext.getId(), streamContext.getLabel());
        } else {
            return ActivityIntents.statusAddIntent(true, false);
        }
    }

    public void notifyListChanged() {
        publish(items);
    }

    public boolean isSpaceContext() {
        return streamContext.getType() == StreamListFilter.FilterType.STREAM_SPACE;
    }
}
