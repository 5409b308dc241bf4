/*
 * Recomputes a task's completed flag and group_value in the content provider on a background
 * thread, then passes the completed flag given to the constructor to the callback. The argument to
 * execute is the new completed state. True always sets group today, and false derives the group
 * from the task's stored due_on.
 */
package com.jalsalio.activity.datahelpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import app.provider.PodioContract;

import com.jalsalio.utils.DateHelper;

import java.util.Calendar;

/**
 * Finds the new group for a complete or uncomplete task
 * 
 */
public class TaskGroupUpdater extends AsyncTask<Boolean, Void, Void> {

	private final DataHelper.Callback callback;

	private final boolean completed;

	private final Context context;

	private final int taskId;

	public TaskGroupUpdater(Context context, int taskId, boolean completed,
			DataHelper.Callback callback) {
		this.context = context;
		this.taskId = taskId;
		this.callback = callback;
		this.completed = completed;
	}

	@Override
	protected Void doInBackground(Boolean... params) {
		ContentValues update = new ContentValues();
		update.put("completed", params[0]);
		if (params[0]) {
			// Moved to "today"
			update.put("group_value", "today");
		} else {
			ContentResolver resolver = context.getContentResolver();
			Uri item = PodioContract.Uris.BASE_URI.buildUpon().appendEncodedPath("task")
					.appendEncodedPath(String.valueOf(taskId)).build();
			Cursor task = resolver.query(item,
					new String[] { "due_on" },
					"_id=?",
					new String[] { String.valueOf(taskId) }, null);
			// When no row matches, only the completed column is updated and group_value keeps its
			// old value.
			if (task.moveToFirst()) {
				// Find out if overdue, today or later
				Calendar dueOn = DateHelper.parseCalendar(task.getString(task
						.getColumnIndex("due_on")));
				Calendar today = Calendar.getInstance();
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.add(Calendar.DAY_OF_MONTH, 1);
				Calendar upcoming = Calendar.getInstance();
				upcoming.add(Calendar.DAY_OF_MONTH, 2);

				String groupValue;
				// The comparison is against the current instant, and only the exact day after
				// tomorrow counts as upcoming; a task due three days from now becomes later.
				if (dueOn.before(today)) {
					groupValue = "overdue";
				} else if (DateHelper.isSameDay(dueOn, today)) {
					groupValue = "today";
				} else if (DateHelper.isSameDay(dueOn, tomorrow)) {
					groupValue = "tomorrow";
				} else if (DateHelper.isSameDay(dueOn, upcoming)) {
					groupValue = "upcoming";
				} else {
					groupValue = "later";
				}

				update.put("group_value", groupValue);
			}
			task.close();
		}

		// The update goes to the row with the task's _id whether or not a group was found.
		context.getContentResolver().update(PodioContract.Uris.TASK_URI, update,
				"_id=?",
				new String[] { String.valueOf(taskId) });
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Callback may be null; completed is passed on unchanged.
		if (callback != null) {
			callback.onResult(completed);
		}
	}
}
