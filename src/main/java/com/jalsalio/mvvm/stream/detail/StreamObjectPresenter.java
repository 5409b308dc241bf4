/*
 * Loads one stream object through a StreamLoader and publishes it to its listener as an expanded
 * StreamItemViewModel. It also holds the comments view model and the CommentsPage that the
 * fragment binds. It listens both to the feed, for results, and to the current view model, and any
 * change in that view model triggers a new detail load. A timer is touched on each non-empty
 * result, and isLoading reports that timer's expiry.
 */
package com.jalsalio.mvvm.stream.detail;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.comments.CommentsPage;
import com.jalsalio.mvvm.comments.CommentsViewModel;
import com.jalsalio.mvvm.stream.StreamItemViewModel;
import com.jalsalio.mvvm.stream.StreamLoader;
import com.jalsalio.mvvm.stream.StreamPresenter;
import com.jalsalio.mvvm.stream.StreamPresenter.ObjectResult;
import com.jalsalio.mvvm.stream.StreamPresenter.StreamResult;
import com.jalsalio.mvvm.stream.StreamPresenter.StreamResult.Kind;
import com.jalsalio.mvvm.utils.Expirable;
import com.jalsalio.mvvm.utils.TimeoutTimer;
import models.StreamObject;

public class StreamObjectPresenter extends BasePresenter<StreamItemViewModel>
		implements Callback<StreamResult>, DataListener<Void> {

    private StreamItemViewModel streamObject;
    private StreamLoader streamFeed;
    private CommentsViewModel commentsPresenter;
    private CommentsPage commentForm;
    private Expirable loadingState;

    public StreamObjectPresenter(StreamObjectFilter filter) {
    	// The feed and the comments view model are built from the same filter, so they refer to
    	// the same object.
    	streamFeed = new StreamPresenter(filter);
    	streamFeed.addListener(this);
    	commentsPresenter = new CommentsViewModel(filter.getType(),
    			filter.getId(), true);
    	commentForm = new CommentsPage();
    	loadingState = new TimeoutTimer();
    }

    public void reloadStreamObject() {
    	publish(streamObject);
    }

    public StreamItemViewModel getStreamObject() {
        return streamObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsalio.mvvm.Callback#onResult(java.lang.Object)
     */
    @Override
    public void onResult(StreamResult result) {
    	// Results of any kind other than STREAM_OBJECT are ignored.
    	if (result.getKind() == Kind.STREAM_OBJECT ){
	    	ObjectResult response = (ObjectResult) result;

	        // An empty item republishes the previous object, which is null if nothing has loaded
	        // yet, so listeners still leave their loading state.
	        if (response.getItem() != null) {

	        	loadingState.touch();
	        	StreamObject object = response.getItem();

	            // The old view model is detached before it is replaced, so only the current one
	            // can trigger refreshes.
	            if (streamObject != null) {
	                streamObject.removeListener();
	            }

				streamObject = new StreamItemViewModel(
						StreamItemViewModel.DisplayMode.EXPANDED,
						object, false, result.getSource());
	            streamObject.addListener(this);

	            publish(streamObject);
        	} else {
	            // Empty response
	            publish(streamObject);
        	}
    	}
    }

    @Override
    public void onDataChanged(Void data) {
    	refreshFeed();
    }

    public void resetLoading(){
    	loadingState.reset();
    }

    /**
     * Detaches from the old loader before attaching to the new one; the new loader must not be
     * null.
     */
    public void setStreamFeed(StreamLoader since) {
    	if (streamFeed != null) {
    		streamFeed.removeListener(this);
    	}
		streamFeed = since;
		streamFeed.addListener(this);
	}

    /**
     * Reports the expiry of the timer touched in onResult, not whether a request is in flight.
     */
    public boolean isLoading(){
    	return loadingState.isExpired();
    }

	public void refreshFeed() {
		streamFeed.loadDetail();
	}

	public CommentsPage getCommentForm() {
		return commentForm;
	}

	public CommentsViewModel getCommentsPresenter() {
		return commentsPresenter;
	}

}
