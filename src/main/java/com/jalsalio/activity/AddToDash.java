/*
 * Lets the user choose which apps of one space, and the space itself, appear on their dashboard,
 * and stores that choice in the local dashboard table. onCreate reads the space from the intent
 * and starts GetAddedDashboardIcons, which fills pickedDashboardObjects with the rows already
 * saved. Only after that does it start the cursor loader for the space's apps; the first load
 * triggers a server refresh, and the receiver restarts the loader when that refresh returns. Taps
 * on app rows and on the space row toggle entries in pickedDashboardObjects, keyed by app id, with
 * key 0 for the space. On every pause, DashboardInserter replaces the saved rows for this user and
 * space with the current picks and broadcasts that it has finished.
 */
package com.jalsalio.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.SparseArrayCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.AddToDashAdapter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.DashboardObject;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.AppDashboardHandler;
import com.jalsalio.service.handler.Operations;
import com.jalsalio.service.receiver.DataReceiver;

import org.codehaus.jackson.JsonNode;

public class AddToDash extends PodioActionBarActivity
			implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    
    /**
     * Columns the adapter reads. The loader filters them by space_id and orders them by position.
     */
    private final static String[] APPS_PROJECTIONS = new String[] {"_id", 
            "space_id", "name",
            "item_name", "icon_id"};
    private final static String APPS_SORT_ORDER = "position ASC";

	private final static int ADD_TO_DASH_LOADER = 0;
	
    private AddToDashAdapter adapter;

    private ViewSwitcher appsSwitcher;
    private LinearLayout appListHolder;
    
	private LoaderManager loaderManager;
	private ListView list;
	private DataReceiver receiver;
	private API api;

	/**
	 * False until the first local load has asked the server for fresh apps. While it is false, the
	 * loading view stays up even when the local table has no rows.
	 */
	private boolean appInitialRefreshComplete;
	/**
	 * Shared by the click handlers, the adapter and both background tasks. Key 0 holds the space
	 * entry; every other key is an app id.
	 */
	private SparseArrayCompat<DashboardObject> pickedDashboardObjects;
	private long spaceId;
	private boolean spaceIsRegular;
	private String spaceName;
	
	private ImageView spaceIcon;
	private TextView spaceNameView;

	@Override
	public int getChildLayoutViewId() {
		return R.layout.act_add_to_dash;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		disableNavigationDrawer();
		
		setActionBarTitle(R.string.add_to_home_screen);
		spaceIcon = (ImageView) findViewById(R.id.space_icon);
		spaceNameView = (TextView) findViewById(R.id.space_name);
		
		list = (ListView) findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		
		pickedDashboardObjects = new SparseArrayCompat<DashboardObject>();
		// If the extras are missing, the space id is 0, the name is null and the space counts as
		// regular.
		spaceId = getIntent().getLongExtra("space_id", 0);
		spaceName = getIntent().getStringExtra("space_name");
		spaceIsRegular = getIntent().getBooleanExtra("space_is_regular", true);
		
		if (spaceIsRegular) {
			spaceIcon.setImageResource(R.drawable.workspaceicon);
		} else {
			spaceIcon.setImageResource(R.drawable.green_employeenetwork);
		}
		spaceNameView.setText(spaceName);
		
		api = PodioApplication.getAPI();
		
		// Success and failure both restart the loader, so the list leaves the loading state and
		// shows whatever the local table now holds.
		receiver = new DataReceiver(new Handler(), new AppDashboardHandler(spaceId), this) {
			
			@Override
			public void onChildPostExecute(JsonNode node) {
				if (loaderManager != null) {
					loaderManager.restartLoader(ADD_TO_DASH_LOADER, null, AddToDash.this);
				}
			}

			@Override
			public boolean onFailure(boolean internalError, JsonNode result) {
				if (loaderManager != null) {
					loaderManager.restartLoader(ADD_TO_DASH_LOADER, null, AddToDash.this);
				}
				return false;
			}

			@Override
			public void onServerResponse(int resultCode, String resultData) {}
			
		};
		
        appsSwitcher = (ViewSwitcher) findViewById(R.id.apps_switcher);
        appListHolder = (LinearLayout) findViewById(R.id.app_list_holder);

		// Assigned before the picks task starts, because that task's onPostExecute calls
		// initLoader on it.
		loaderManager = getSupportLoaderManager();
		
		new GetAddedDashboardIcons().execute();
	}

	@Override
	public CursorLoader onCreateLoader(int id, Bundle args) {
	    // Shows the spinner for the first load, and for any load made before the server refresh
	    // was requested.
	    if (adapter == null || !appInitialRefreshComplete) {
            showAppListLoading();
        }
		String where = "space_id=?";
        String[] whereParams = new String[] { String.valueOf(spaceId) };
        return new CursorLoader(this, Podio.CONTENT_URI_APPS_DASHBOARD.buildUpon().build(), 
                   APPS_PROJECTIONS, where, whereParams, APPS_SORT_ORDER);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only regular spaces ever call initLoader, so only they have a loader to destroy.
		if (spaceIsRegular) {
			loaderManager.destroyLoader(ADD_TO_DASH_LOADER);
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
		// Toggles the checkbox here, so a tap anywhere on the row flips it.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);		
		checkBox.setChecked(!checkBox.isChecked());
		
		if (checkBox.isChecked()) {
			DashboardObject dashboardObj = new DashboardObject();
			dashboardObj.type = 7;
			// The row's data arrives as view tags keyed by view ids: check_box holds the icon id,
			// avatar the title, icon the space id and title the app id.
			dashboardObj.iconId = (String) view.getTag(R.id.check_box);
			dashboardObj.title = (String) view.getTag(R.id.avatar);
			dashboardObj.spaceId = (Integer) view.getTag(R.id.icon);
			dashboardObj.appId = (Integer) view.getTag(R.id.title);
			// Keyed by app id, so picking the same app again overwrites its entry instead of
			// adding a second one.
			pickedDashboardObjects.put(dashboardObj.appId, dashboardObj);
		} else {
			// A null tag means the row has no app id to remove.
			Integer appId = (Integer) view.getTag(R.id.title);
			if (appId != null) {
				pickedDashboardObjects.remove(appId);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
		    adapter.changeCursor(null);
	    }
		if (list != null) {
			list.setAdapter(null);
		}
	}
	
	@Override 
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Worked case: the first load returns 0 rows with the flag false, so the spinner stays and
		// refresh runs. The receiver then restarts the loader, and the second load, now with the
		// flag true, shows the list even if it is still empty.
		if (data.getCount() > 0 || appInitialRefreshComplete) {
            hideAppListLoading();
            appListHolder.setVisibility(View.VISIBLE);
		}
		// A new adapter is built on each load and given the shared picks, so the checkboxes
		// reflect them.
		adapter = new AddToDashAdapter(this, data, pickedDashboardObjects);
		list.setAdapter(adapter);
		
		// fetch the app list from the server once after the first local load
        if (!appInitialRefreshComplete) {
            refresh();
            appInitialRefreshComplete = true;
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();				
		// Runs on each pause, so leaving or backgrounding the screen saves the current picks.
		new DashboardInserter().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected boolean onUpPressed() {
		return true;
	}
	
	@Override
    protected void refresh() {
	    // Non-regular spaces never fetch apps from the server.
	    if (spaceIsRegular) {
    		startAPIService(api.getSpaceApps(String.valueOf(spaceId), receiver));
	    }    
    }
	
	public void showAppListLoading() {
        // Child index 1 is shown while loading; hideAppListLoading switches back to index 0.
        appsSwitcher.setDisplayedChild(1);
    }
	
	public void hideAppListLoading() {
        appsSwitcher.setDisplayedChild(0);
    }
	
	/**
	 * Handles the space row's click. The checkbox is looked up inside the clicked add_space view.
	 */
	public void buttonClick(View view) {
		if (view.getId() == R.id.add_space) {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);		
			checkBox.setChecked(!checkBox.isChecked());
			
			if (checkBox.isChecked()) {
				DashboardObject dashboardObj = new DashboardObject();
				dashboardObj.type = 8;
				dashboardObj.title = spaceName;
				dashboardObj.spaceId = spaceId;
				dashboardObj.isRegularSpace = spaceIsRegular;
				// GetAddedDashboardIcons maps saved rows of type 8 back to this key 0 when it
				// restores the picks.
				pickedDashboardObjects.put(0, dashboardObj);
			} else {
				pickedDashboardObjects.remove(0);
			}
		}
	}
	
	private class DashboardInserter extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				String where = "user_id=? AND space_id=?";
               	String[] whereParams=  new String[] { account.getLoggedInUserId(),
                   				String.valueOf(spaceId) };
				// Deletes every saved row for this user and space first, so after the inserts the
				// table holds exactly the current picks.
				getContentResolver().delete(Podio.CONTENT_URI_DASHBOARD, where, whereParams);
				
				Operations operations = new Operations();
               	operations.setAuthority("com.jalsalio");
               	
               	int covNumber = pickedDashboardObjects.size();
               	
               	// Each insert is applied as its own batch and then cleared, so the operations list
               	// never carries more than one insert.
               	for (int i = 0; i < covNumber; i++) {
               		DashboardObject dashboardObj = pickedDashboardObjects.valueAt(i);
                		
					ContentValues contentValues = new ContentValues(8);
					contentValues.put("user_id", account
							.getLoggedInUserId());
					contentValues.put("title", dashboardObj.title);
					contentValues.put("icon_id", dashboardObj.iconId);
					contentValues.put("type", dashboardObj.type);
					contentValues.put("space_id", dashboardObj.spaceId);
					contentValues.put("app_id", dashboardObj.appId);
               		contentValues.put("is_regular_space", dashboardObj.isRegularSpace);
               			
               		operations.newInsert(Podio.CONTENT_URI_DASHBOARD)
            				.withValues(contentValues).build();
               			
               		getContentResolver().applyBatch(operations.getAuthority(),
               				operations.getContentProviderOperations());
               		operations.clearContentProviderOperations();                 			
               	}
               	
	          } catch (RemoteException ignore) {

	          } catch (OperationApplicationException ignore) {

	          }

			// Both exceptions are caught outside the loop, so a failure stops further inserts
			// while the delete and the earlier inserts stand. onPostExecute still broadcasts
			// afterwards.
			return null;
		}
		
		@Override
		protected void onPostExecute(Void voids) {
			// Sent through LocalBroadcastManager, so only receivers inside this app that
			// registered for this action learn that saving has finished.
			Intent intent = new Intent("storing_the_shortcut_changes_have_completed");
            LocalBroadcastManager.getInstance(AddToDash.this).sendBroadcast(intent);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	private class GetAddedDashboardIcons extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Becomes true when a saved row has type 8, the type buttonClick gives the space
			// entry.
			boolean isSpacePicked = false;
			String where = "user_id=? AND space_id=?";
           	String[] whereParams =  new String[] { account.getLoggedInUserId(),
               				String.valueOf(spaceId) };
           	Cursor cursor = getContentResolver().query(Podio.CONTENT_URI_DASHBOARD, null, where, whereParams, null);
           	// Restores earlier choices so the checkboxes show what is already on the dashboard;
           	// the cursor is closed once the rows are read.
           	if (cursor.moveToFirst()) {
           		do {
           			DashboardObject dashboardObj = new DashboardObject();
           			dashboardObj.type = cursor.getInt(cursor.getColumnIndex("type"));
					dashboardObj.iconId = cursor.getString(cursor.getColumnIndex("icon_id"));
           			dashboardObj.title = cursor.getString(cursor.getColumnIndex("title"));
       				dashboardObj.spaceId = cursor.getInt(cursor.getColumnIndex("space_id"));
       				dashboardObj.appId = cursor.getInt(cursor.getColumnIndex("app_id"));
           			
    	           	if (dashboardObj.type == 8) {
    	           		isSpacePicked = true;
    	           		// isRegularSpace is not read from the row; it is taken from the current
    	           		// intent.
    	           		dashboardObj.isRegularSpace = spaceIsRegular;
    	           		pickedDashboardObjects.put(0, dashboardObj);
    	           	} else {
    	           		pickedDashboardObjects.put(dashboardObj.appId, dashboardObj);
    	           	}
           		} while (cursor.moveToNext());
           	}
           	cursor.close();
			return isSpacePicked;
		}
		
		@Override
		protected void onPostExecute(Boolean isSpacePicked) {
			if (isSpacePicked) {
				CheckBox checkBox = (CheckBox) findViewById(R.id.check_box);		
				// The space checkbox is checked to match the saved selection.
				checkBox.setChecked(true);
			}
			
	        // The loader starts only now, after the saved picks are loaded, so the first adapter
	        // already shows them checked. Non-regular spaces skip the app list entirely.
	        if (spaceIsRegular) {
				loaderManager.initLoader(ADD_TO_DASH_LOADER, null, AddToDash.this);
		        
	        } else {
	        	hideAppListLoading();
	    		appListHolder.setVisibility(View.GONE);
	        }
		}
		
	}

}
