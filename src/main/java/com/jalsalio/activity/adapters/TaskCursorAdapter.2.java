package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.activity.fragments.TaskListFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.TaskHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;

import app.provider.PodioContract;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

/**
 * Endless task list backed by a local cursor. Each page is requested through the API service, and
 * then the cursor is re-queried with a limit one page larger.
 */
public class TaskCursorAdapter extends EndlessAdapter{
	
	private final Context context;
	private final int listType;
	private Cursor cursor;
	private final int spaceMode;
	private final int spaceId;
	
	private final ApiIntents apiService;
	
	private volatile boolean pending;
	private boolean hasMore;
	private TaskHandler requestHandler;
	private final ReceiverWithHandler resultReceiver;
	
	/**
	 * Holds a single permit, which the receiver releases when a request succeeds or fails.
	 */
	private Semaphore loadSemaphore = new Semaphore(1);
	
	private TaskListFragment.ViewState paging;
	
	public TaskCursorAdapter(TaskListFragment.ViewState paging, Context context, Cursor cursor) {
		super(new ItemCheckHost(context, cursor));
		
		this.paging = paging;
		this.cursor = cursor;
		this.context = context;
		this.listType = paging.getTabIndex();
		this.hasMore = true;

		this.spaceMode = paging.getContentType();
		this.spaceId = paging.getSpaceId();
		this.apiService = PodioApplication.getService();
		requestHandler = new TaskHandler(spaceMode);
		
	    resultReceiver = new ReceiverWithHandler(new Handler(), requestHandler, context) {
	    	
	    	@Override
	    	public void onSuccess(JsonNode node) {
	    		// A response of 20 or more entries counts as a full page, so another may follow.
	    		// For example, 20 keeps paging on and 19 ends it.
	    		if((node.size() - 20)>=0){
	    			hasMore = true;
	    		}else{
	    			hasMore = false;
	    		}
	    		loadSemaphore.release();
	    	}

	    	
			@Override
			public void onError(int error, String message) {
				
			}
			
			@Override
			public boolean onFailure(boolean willRetry, JsonNode errorBody) {
				// Clears pending so that the next cacheInBackground call may send a new request
				// after a failure.
				loadSemaphore.release();
				pending = false;
				return false;
			}
	    };
	}
	
	private Intent buildRequestIntent() {
		int offset;
		offset = getWrappedAdapter().getCount();
		// The offset is the number of rows already shown, so the request continues after them.
		requestHandler.setKeepExisting(offset);
		
		switch (listType) {
		case 4:// completed tasks
			if (spaceMode == 0) {
				return apiService.getCompletedTasksForUser(offset,resultReceiver);
			} else {
				return apiService.getCompletedTasks(spaceId, offset,resultReceiver);
			}
			
		case 5:// delegated tasks
			if (spaceMode == 0) {
				return apiService.getTasksCreatedByUser(offset, resultReceiver);
			} else {
				return apiService.getSpaceTasksCreatedByUser(spaceId, offset, resultReceiver);
			}
		default:
			if (spaceMode == 0) {
				return apiService.getOpenTasks(offset, resultReceiver);
			} else {
				return apiService.getSpaceOpenTasks(spaceId, offset, resultReceiver);
			}
		}
	}
	
	/**
	 * Paging runs only while 19 to 249 rows are shown and the last response was a full page.
	 */
	private boolean canLoadMore(){ 
		return getWrappedAdapter().getCount()>=19 && 
			   getWrappedAdapter().getCount()<250 && hasMore;
	}
	
	private Cursor queryCursor() {
		String uid = AccountSession.getInstance().getUserId();
		String spaceFilter = "";
		if (spaceMode == 1) {
			spaceFilter = " AND space_id=?";
		}
		
		String selection = "";
		String[] selectionArgs;
		String orderBy;
		switch (listType) {
		case 4:// completed tasks
			selection = "completed=? AND completed_by_id=?" + spaceFilter;
			selectionArgs = new String[] { "1", uid};
			if (spaceMode == 1) {
				selectionArgs = new String[] { "1", uid, String.valueOf(spaceId)};
			}
			orderBy = "completed_on DESC";
			break;
		case 5:// delegated tasks
			Log.d("Test", "endless DELAGATE");
			selection = "completed=? AND responsible_user_id<>? AND created_by_id=?" + spaceFilter;
			selectionArgs = new String[] { "0", uid, uid };
			if (spaceMode == 1) {
				selectionArgs = new String[] { "0", uid, uid, String.valueOf(spaceId) };
			}
			orderBy = "responsible_name ASC, due_on ASC";
			break;
		default:
			// open tasks
			selection = "completed=? AND responsible_user_id=?" + spaceFilter;
			selectionArgs = new String[] { "0", uid };
			if (spaceMode == 1) {
				selectionArgs = new String[] { "0", uid, String.valueOf(spaceId) };
			}
			orderBy = "due_on ASC";
			break;
		}
		
		// The limit grows by one page. For example, 40 rows shown gives a limit of 60.
		paging.setLoadedCount(getWrappedAdapter().getCount()+20);
		
		// query
		return context.getContentResolver().query(PodioContract.TASK_URI.buildUpon()
											  	.appendQueryParameter("limit", String.valueOf(paging.getLoadedCount()))
				  								.build(), 
												null, selection, selectionArgs, orderBy);
	}
	
	// runs on UI thread
	@Override
	protected void appendCachedData() {

		// pending is set once a request was sent and the cursor re-queried. The new cursor is
		// swapped in on the UI thread, and clearing pending allows the next request.
		if (pending) {
			updateCursor(cursor);
			pending = false;
		}
	}

	// runs on background thread
	// should return true if there are more pages to cache
	@Override
	protected boolean cacheInBackground() {
		
		boolean result = canLoadMore();
		
		if(result){
			try {
				// Sends no second request while the previous result is still waiting for
				// appendCachedData.
				if(!pending){
					((MainDrawerActivity) context).handleIntent(buildRequestIntent());
						
					pending = true;
					
					// Waits at most 120 seconds for a permit. The cursor is re-queried whether or
					// not one was obtained.
					loadSemaphore.tryAcquire(120, TimeUnit.SECONDS);
					
					// query cursor again
					cursor = queryCursor();
					
					// Checked again because the receiver may have changed hasMore.
					result=canLoadMore();
				}
			}catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
		return result;
	}

	public void updateCursor(Cursor cursor) {
		getWrappedAdapter().changeCursor(cursor);
	}
	
	public Cursor getCursor5(){
		
		return getWrappedAdapter().getCursor();
	}
	
	@Override
	protected View getPendingView(ViewGroup parent) {
		
		View loadingView = null;
		// The loading row appears only while more pages can load. Otherwise an empty view takes
		// its place.
		if(canLoadMore()){
			loadingView = LayoutInflater.from(context).inflate(R.layout.list_view_loading_more, null);
		}else{
			loadingView = new View(context);
		}
		
		return loadingView;
	}

	@Override
	public ItemCheckHost getWrappedAdapter() {
		return (ItemCheckHost) super.getWrappedAdapter();
	}

	public void setItemListener(ItemCheckHost.ItemListener listener) {
		getWrappedAdapter().setItemListener(listener);
	}
}
