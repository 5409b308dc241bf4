package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.sdk.domain.Task;
import com.jalsalio.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Task list with optional section banners; checkbox clicks are passed to a CheckBoxClickListener
 * by task id.
 */
public class TaskListAdapter extends BaseAdapter implements View.OnClickListener {

	private static class ViewHolder {
		public View view;
		public TextView title;
		public TextView name;
		public TextView space;
		public CheckBox tick;
		public ImageView forwardArrow;
		public TextView commentNo;
		public LinearLayout comment;
		public TextView banner;
	}

	public interface CheckBoxClickListener {
		public void onCheckBoxClick(boolean isChecked, int taskID);
	}

	private List<Task> tasks;
	private UserAccount account;

	private LayoutInflater inflater;
	private CheckBoxClickListener listener;

	/**
	 * Maps task group keys to their header text, read once when the class loads, so
	 * PodioApplication must already have a context.
	 */
	private static final HashMap<String, String> taskHeaderMap = new HashMap<String, String>();

	static {
		taskHeaderMap.put("overdue", PodioApplication.getContext().getString(R.string.task_page_seperator_overdue));
		taskHeaderMap.put("today", PodioApplication.getContext().getString(R.string.task_page_seperator_today));
		taskHeaderMap.put("tomorrow", PodioApplication.getContext().getString(R.string.task_page_seperator_tomo));
		taskHeaderMap.put("upcoming", PodioApplication.getContext().getString(R.string.task_page_seperator_upcoming));
		taskHeaderMap.put("later", PodioApplication.getContext().getString(R.string.task_page_seperator_later));
	}

	public TaskListAdapter(Context context, Collection<Task> tasks) {

		inflater = LayoutInflater.from(context);
		// The collection is copied, so later changes to the caller's collection do not reach the
		// adapter.
		this.tasks = new ArrayList<Task>(tasks);
		account = UserAccount.getInstance();
	}

	private ViewHolder createView(int position, ViewGroup parent) {

		ViewHolder viewholder = new ViewHolder();
		View view = inflater.inflate(R.layout.list_item_task, parent, false);

		viewholder.view = view;
		viewholder.title = (TextView) view.findViewById(R.id.tasks_list_item_heading);
		viewholder.name = (TextView) view.findViewById(R.id.tasks_list_item_assigned_to);
		viewholder.space = (TextView) view.findViewById(R.id.tasks_list_item_space);
		viewholder.tick = (CheckBox) view.findViewById(R.id.tasks_list_item_checkbox);
		viewholder.forwardArrow = (ImageView) view.findViewById(R.id.li_stream_item_forward);
		viewholder.commentNo = (TextView) view.findViewById(R.id.comment_no_txt);
		viewholder.comment = (LinearLayout) view.findViewById(R.id.comment_no_div);
		viewholder.banner = (TextView) view.findViewById(R.id.tasks_list_item_header);

		// The adapter itself handles clicks, reading the task id from the checkbox tag that
		// setViewData sets.
		viewholder.tick.setOnClickListener(this);
		view.setTag(viewholder);

		return viewholder;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Task getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return tasks.get(position).getTaskId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = createView(position, parent);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setViewData(tasks.get(position), holder, position);

		return holder.view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < tasks.size();
	}

	/**
	 * For the views that have headers, returns an empty string only if the
	 * previous header of that same type was the same, or the string representing the current header.
	 * This method assumes, but does not reason on, the incoming tasks being sorted by dates and group.
	 * 
	 * @param currentTask
	 *            - The task shown in this view.
	 * @param currentPosition
	 *            - The current position of this view.
	 * @return an empty string, or the correct header for the type of list item.
	 */
	public String isNewActiveSection(Task currentTask, int currentPosition) {
		String itemAtPos;
		// A task with no group gets the key -1, which has no map entry, so the header lookup
		// returns null.
		itemAtPos = (currentTask.getGroup() == null) ? String.valueOf(-1) : currentTask.getGroup();

		String itemAtPrevPos = "";
		if (currentPosition > 0) {
			Task previousTask = tasks.get(currentPosition - 1);
			// The previous task's missing group becomes "" here but -1 for the current task, so a
			// null group after another null group still differs.
			itemAtPrevPos = previousTask.getGroup() == null ? "" : previousTask.getGroup();
		}

		return itemAtPos.equals(itemAtPrevPos) ? "" : taskHeaderMap.get(itemAtPos);
	}

	/**
	 * For the views that have headers, returns an empty string only if the
	 * previous header of that same type was the same, or the string representing the current header.
	 * This method assumes, but does not reason on, the incoming tasks being sorted by responsible.
	 * 
	 * @param currentTask
	 *            - The task shown in this view.
	 * @param currentPosition
	 *            - The current position of this view.
	 * @return an empty string, or the correct header for the type of list item.
	 */
	public String isNewCompletedSection(Task currentTask, int currentPosition) {
		String itemAtPos;
		// A task with no responsible person never gets a banner.
		itemAtPos = currentTask.getResponsible() == null ? null : currentTask.getResponsible().getName();

		String itemAtPrevPos = "";
		if (currentPosition > 0) {
			Task previousTask = tasks.get(currentPosition - 1);
			itemAtPrevPos = previousTask.getResponsible() == null ? "" : previousTask.getResponsible().getName();
		}

		itemAtPos = (itemAtPos == null || itemAtPos.equals(itemAtPrevPos)) ? "" : itemAtPos;

		return itemAtPos;
	}

	@Override
	public void onClick(View button) {

		CheckBox box = (CheckBox) button;
		// The tag is a Long set in setViewData; intValue truncates ids beyond the int range.
		int taskId = ((Long) button.getTag()).intValue();

		if (listener != null) {
			listener.onCheckBoxClick(box.isChecked(), taskId);
		}
	}

	public void setCheckBoxClickListener(CheckBoxClickListener listener) {

		this.listener = listener;
	}

	public void setTasks(Collection<Task> tasks) {
		// Only replaces the list; the caller must call notifyDataSetChanged.
		this.tasks = new ArrayList<Task>(tasks);
	}

	private void setViewData(Task task, ViewHolder holder, int position) {

		// The checkbox is unchecked before the tag is changed, so the recycled row does not keep
		// the previous task's state.
		holder.tick.setChecked(false);

		holder.tick.setTag(Long.valueOf(task.getTaskId()));
		// A task with no responsible person shows an empty name.
		holder.name.setText(task.getResponsible() == null ? "" : task.getResponsible().getName());
		holder.title.setText(task.getText());
		if (task.getReference() != null) {
			holder.space.setText(task.getReference().getTitle());
		} else {
			holder.space.setText("");
		}

		boolean isCompleted = task.getStatus().equals(Task.Status.COMPLETED);
		holder.tick.setChecked(isCompleted);

		int comments = task.getComments().size();
		if (comments > 0) {
			holder.forwardArrow.setVisibility(View.GONE);
			holder.comment.setVisibility(View.VISIBLE);
			holder.commentNo.setText(Integer.toString(comments));
		} else {
			holder.forwardArrow.setVisibility(View.VISIBLE);
			holder.comment.setVisibility(View.GONE);
		}

		// Throws if the logged-in user id is not a number.
		boolean isTaskForLoggedInUser = task.getResponsible() != null && task.getResponsible().getUserId() == Long.parseLong(account.getLoggedInUserId());
		// Open tasks of the current user are grouped by date, tasks of others by responsible name,
		// and the current user's completed tasks get no banner.
		if (!isCompleted && isTaskForLoggedInUser) {
			String group = isNewActiveSection(task, position);
			if (!AppUtils.isEmptyText(group)) {
				holder.banner.setVisibility(View.VISIBLE);
				if (group.length() > 0) {
					// The header is title-cased in English rules, for example "OVERDUE" becomes
					// "Overdue".
					group = group.substring(0, 1).toUpperCase(Locale.ENGLISH) + group.substring(1).toLowerCase(Locale.ENGLISH);
				} else {
					holder.banner.setVisibility(View.GONE);
				}

				holder.banner.setText(group);
			} else {
				holder.banner.setVisibility(View.GONE);
			}
		} else if (!isTaskForLoggedInUser) {
			String name = isNewCompletedSection(task, position);
			if (name.length() > 0) {
				holder.banner.setVisibility(View.VISIBLE);
				holder.banner.setText(name);
			} else {
				holder.banner.setVisibility(View.GONE);
			}
		} else {
			holder.banner.setVisibility(View.GONE);
		}
	}

}
