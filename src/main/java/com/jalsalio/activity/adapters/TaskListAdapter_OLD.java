/*
 * Binds rows of a task cursor to list item views, filling the title, responsible name, reference
 * title, completion box and comment count, and showing a banner above the first row of each group.
 * Open tasks the logged-in user is responsible for are grouped by group_value and get headers from
 * a static map of localized strings. Rows for other users are grouped by responsible name.
 * CursorAdapter calls newView to inflate a row and cache its child views in a Holder tag, then
 * calls bindView to fill it. Checkbox clicks are turned into a row position and id and passed to
 * the registered CheckBoxClickListener_OLD.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;

public class TaskListAdapter_OLD extends CursorAdapter implements View.OnClickListener {

	/**
	 * Filled once when the class loads, so the application context must already be available. The
	 * keys are the group_value strings a row may carry, and any other value has no header.
	 */
	private static final HashMap<String, String> taskHeaderMap = new HashMap<String, String>();

	static {
		taskHeaderMap.put(
				"overdue",
				PodioApplication.getContext().getString(
						R.string.task_page_seperator_overdue));
		taskHeaderMap.put(
				"today",
				PodioApplication.getContext().getString(
						R.string.task_page_seperator_today));
		taskHeaderMap.put(
				"tomorrow",
				PodioApplication.getContext().getString(
						R.string.task_page_seperator_tomo));
		taskHeaderMap.put(
				"upcoming",
				PodioApplication.getContext().getString(
						R.string.task_page_seperator_upcoming));
		taskHeaderMap.put(
				"later",
				PodioApplication.getContext().getString(
						R.string.task_page_seperator_later));
	}

	private LayoutInflater inflater;
	private int layout;
	UserAccount account;

	/**
	 * Receives the clicked box, the cursor position stored in its tag and the row id narrowed to
	 * int.
	 */
	public interface CheckBoxClickListener_OLD {
		void onCheckBoxClick(CheckBox checkBox, int checkBoxPosition, int itemId);
	}

	/**
	 * Child views of one inflated row, looked up once in newView and stored as the row view's tag
	 * so that bindView does not search the layout again.
	 */
	private class Holder {
		public TextView title;
		public TextView name;
		public TextView space;
		public CheckBox tick;
		public ImageView forwardArrow;
		public TextView commentNo;
		public LinearLayout comment;
		public TextView banner;
	}

	private CheckBoxClickListener_OLD listener;

	public TaskListAdapter_OLD(Context context, Cursor cursor) {
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		inflater = LayoutInflater.from(context);
		layout = R.layout.list_item_task;
		account = UserAccount.getInstance();
	}

	public void bindView(View convertView, Context context, Cursor cursor) {
		Holder holder = (Holder) convertView.getTag();
		// The box is reset first because recycled views keep the previous row's state. The tag
		// records this row's position for onClick.
		holder.tick.setChecked(false);
		holder.tick.setTag(cursor.getPosition());

		holder.name.setText(cursor.getString(cursor
				.getColumnIndex("responsible_name")));
		holder.title.setText(cursor.getString(cursor
				.getColumnIndex("text")));

		boolean hasRef = cursor.getInt(cursor
				.getColumnIndex("has_ref")) == 1;

		if (hasRef) {
			holder.space
					.setText(cursor.getString(cursor
							.getColumnIndex("ref_title")));
		} else {
			holder.space.setText("");
		}

		boolean completed = cursor.getInt(cursor
				.getColumnIndex("completed")) == 1;
		if (completed) {
			holder.tick.setChecked(true);
		}

		int commentNo = cursor.getInt(cursor
				.getColumnIndex("comment_count"));

		// With comments, the count replaces the forward arrow; without them, the arrow shows and
		// the count block hides. Setting both states each time means a recycled view never keeps
		// the other one.
		if (commentNo > 0) {
			holder.forwardArrow.setVisibility(View.GONE);
			holder.comment.setVisibility(View.VISIBLE);
			holder.commentNo.setText(Integer.toString(commentNo));

		} else {
			holder.forwardArrow.setVisibility(View.VISIBLE);
			holder.comment.setVisibility(View.GONE);

		}

		// Three cases: the user's own open tasks get due-group headers, other users' tasks (open
		// or completed) get a header when the responsible name changes, and the user's own
		// completed tasks get none. getLoggedInUserId must parse as an int or parseInt throws.
		if ((!completed)
				&& (cursor.getInt(cursor
						.getColumnIndex("responsible_user_id")) == Integer
						.parseInt(account.getLoggedInUserId()))) {
			String extraHeader;

			// The section helpers call getItem, which moves this same cursor to pos and then
			// pos-1, so no column of the current row is read after them.
			extraHeader = isNewActiveSection(cursor.getPosition());

			if (AppUtils.isEmptyText(extraHeader)) {
				holder.banner.setVisibility(View.GONE);

			} else {
				holder.banner.setVisibility(View.VISIBLE);
				// Capitalizes only the first letter and lowercases the rest: a header of "aBC"
				// becomes "Abc".
				if (extraHeader.length() > 0) {
					extraHeader = extraHeader.substring(0, 1).toUpperCase(
							Locale.ENGLISH)
							+ extraHeader.substring(1).toLowerCase(
									Locale.ENGLISH);

				} else {

					holder.banner.setVisibility(View.GONE);

					extraHeader = "";

				}
				holder.banner.setText(extraHeader);
			}
		} else if (cursor.getInt(cursor
				.getColumnIndex("responsible_user_id")) != Integer
				.parseInt(account.getLoggedInUserId())) {
			String extraHeader;
			extraHeader = isNewCompletedSection(cursor.getPosition());
			if (extraHeader.length() > 0) {

				holder.banner.setVisibility(View.VISIBLE);
				holder.banner.setText(extraHeader);
			} else {
				holder.banner.setVisibility(View.GONE);
			}
		} else {
			holder.banner.setVisibility(View.GONE);
		}

	}

	/**
	 * Reports the shared cursor's current position, which the section helpers in bindView may have
	 * moved to the row above.
	 */
	public int getPosition() {
		return getCursor().getPosition();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Takes a one-based number: taskNumber 1 reads cursor row 0.
	 */
	public boolean isComplete(int taskNumber) {
		Cursor cursor = (Cursor) getItem(taskNumber - 1);
		boolean isComplete = cursor.getInt(cursor
				.getColumnIndex("completed")) == 1;

		return isComplete;

	}

	@Override
	public boolean isEnabled(int position) {

		// Only positions backed by a cursor row are enabled; any position at or past getCount is
		// not.
		return (position < (getCursor().getCount()));
	}

	/**
	 * Returns the header for pos when its group_value differs from the row above, and "" when it
	 * matches. An empty group value becomes "-1", which has no map entry, so the result is then
	 * null. Row 0 is compared with "" and so always starts a section. Example: rows "today",
	 * "today", "later" give the today header, "", then the later header.
	 */
	public String isNewActiveSection(int pos) {

		String groupValue;
		String secGroupValue;

		Cursor cursor = (Cursor) getItem(pos);

		if (AppUtils.isEmptyText(cursor.getString(cursor
				.getColumnIndex("group_value")))) {
			groupValue = String.valueOf(-1);
		} else {
			groupValue = cursor.getString(cursor
					.getColumnIndex("group_value"));

		}

		if (pos > 0) {
			cursor = (Cursor) getItem(pos - 1);
			secGroupValue = cursor.getString(cursor
					.getColumnIndex("group_value"));
		} else {
			secGroupValue = "";
		}

		if (!groupValue.equals(secGroupValue)) {

			return taskHeaderMap.get(groupValue);
		}

		return "";
	}

	/**
	 * Returns the responsible name when it differs from the row above, and "" otherwise. A null
	 * name also gives "", and row 0 shows its name whenever it is non-null.
	 */
	public String isNewCompletedSection(int pos) {

		String curName;
		String secName;

		Cursor cursor = (Cursor) getItem(pos);
		curName = cursor.getString(cursor
				.getColumnIndex("responsible_name"));

		if (pos > 0) {
			cursor = (Cursor) getItem(pos - 1);
			secName = cursor.getString(cursor
					.getColumnIndex("responsible_name"));
		} else {

			secName = "";
		}

		if ((curName != null) && (!curName.equals(secName))) {
			return curName;
		}

		return "";
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Holder holder = new Holder();
		View result = inflater.inflate(layout, null);
		holder.title = (TextView) result
				.findViewById(R.id.tasks_list_item_heading);
		holder.name = (TextView) result
				.findViewById(R.id.tasks_list_item_assigned_to);
		holder.space = (TextView) result
				.findViewById(R.id.tasks_list_item_space);
		holder.tick = (CheckBox) result
				.findViewById(R.id.tasks_list_item_checkbox);
		holder.forwardArrow = (ImageView) result
				.findViewById(R.id.li_stream_item_forward);
		holder.commentNo = (TextView) result.findViewById(R.id.comment_no_txt);
		holder.comment = (LinearLayout) result.findViewById(R.id.comment_no_div);
		holder.banner = (TextView) result
				.findViewById(R.id.tasks_list_item_header);
		// This adapter handles every checkbox click; the position it reports comes from the tag
		// that bindView sets.
		holder.tick.setOnClickListener(this);
		result.setTag(holder);
		return result;
	}

	@Override
	public void onClick(View v) {
		CheckBox checkBox = (CheckBox) v;
		int pos = (Integer) v.getTag();
		// getItemId reads the cursor's _id column, as CursorAdapter requires; the long is narrowed
		// to int.
		int id = (int) getItemId(pos);
		if (listener != null) {
			listener.onCheckBoxClick(checkBox, pos, id);
		}

	}

	/**
	 * Only one listener is kept, so setting another replaces it. With none set, clicks are
	 * ignored.
	 */
	public void setCheckBoxClickListener(CheckBoxClickListener_OLD listener) {
		this.listener = listener;
	}

}
