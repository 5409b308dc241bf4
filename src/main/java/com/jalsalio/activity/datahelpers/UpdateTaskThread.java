/*
 * An AsyncTask that writes a task's completed flag through the content resolver and recomputes the
 * group it is listed under. It then calls the listener on the main thread. A completed task is
 * grouped as "today". An uncompleted one is sorted by its due_on value into overdue, today,
 * tomorrow, upcoming (two days ahead) or later.
 */
package com.jalsalio.activity.datahelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalsalio.rest.Podio;
import com.jalsalio.utils.TimeZoneUtils;

import java.util.Calendar;

public class UpdateTaskThread extends AsyncTask<Boolean, Void, Void> {
	private final PodioDataHelper.OnDataChangedListener dataHelpListener;
	private final Context context;
	private final int taskId;
	/**
	 * Handed to the listener unchanged; the outcome of the update does not affect it.
	 */
	private final boolean dataChangeFailed;
	
	public UpdateTaskThread(Context context,
							int taskId,
							boolean dataChangeFailed,
							PodioDataHelper.OnDataChangedListener dataHelpListener){
	
		this.context = context;
		this.taskId = taskId;
		this.dataHelpListener = dataHelpListener;
		this.dataChangeFailed = dataChangeFailed;
	}
	
	@Override
	protected Void doInBackground(Boolean... params) {
		ContentValues values = new ContentValues();
		values.put("completed", params[0]);
		
		if(params[0]){
			values.put("group_value", "today");
		
		}else{
			Uri uri = Podio.CONTENT_URI.buildUpon().appendEncodedPath("task")
																   .appendEncodedPath(String.valueOf(taskId))
																   .build();
			
			Cursor c = context.getContentResolver().query(uri,
				    new String[] { "due_on" }, "_id=?",
				    new String[] { String.valueOf(taskId) }, null);

			// When no row matches, group_value is not written and only completed is updated.
			if(c.moveToFirst()){
				Calendar due_on = TimeZoneUtils.getLocalCalendarObjectFromUtc(c.getString(c.getColumnIndex("due_on")));
				Calendar today = Calendar.getInstance();
				
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.add(Calendar.DAY_OF_MONTH, 1);
				
				Calendar upcoming = Calendar.getInstance();
				upcoming.add(Calendar.DAY_OF_MONTH, 2);
				
				// Anything three or more days ahead keeps "later".
				String group_value = "later";
				
				// Compared against the current instant, so a due time earlier today counts as
				// overdue: a task due at 09:00 seen at 14:00 is "overdue", not "today".
				if (due_on.before(today)){
					group_value = "overdue";
				}else if(TimeZoneUtils.isSameDay(due_on, today)){
					group_value = "today";
				}else if(TimeZoneUtils.isSameDay(due_on, tomorrow)){
					group_value = "tomorrow";
				}else if(TimeZoneUtils.isSameDay(due_on, upcoming)){
					group_value = "upcoming";	
				}
				
				values.put("group_value", group_value);
			}	
			c.close();
		}
		
		// Runs in both branches, matching the row by _id as a string argument.
		context.getContentResolver().update(Podio.CONTENT_URI_TASK, values,
				"_id=?", 
				new String[] { String.valueOf(taskId) });
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The listener is optional and runs on the main thread after the update.
		if (dataHelpListener != null) {
			dataHelpListener.onDataChanged(dataChangeFailed);
		}
	}
	
}
