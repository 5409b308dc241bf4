/*
 * Feeds calendar row models to an Android list, inflating one of four layouts per row type and
 * binding its text on each getView call. It holds the row list, the positions of today's event
 * rows, and the owning fragment and view model. setDataSet copies the rows, so later changes to
 * the caller's collection do not reach the list. Reaching either end of the list asks the view
 * model for another page in the matching time direction.
 */
package com.jalsalio.mvvm.calendar;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.exception.BindFailedException;

import java.util.ArrayList;
import java.util.Collection;

public class CalendarListAdapter extends BaseAdapter implements OnListEdgeListener {

	/**
	 * Inclusive range of positions whose event rows get the green today bar; event rows outside it
	 * hide the bar.
	 */
	private int firstTodayEventRow, lastTodayEventRow;
	private final LayoutInflater inflater;
	private CalendarListFragment calendarFragment;
	private CalendarListViewModel viewModel;
	private ArrayList<CalendarRowViewModel> viewModelRows;

	public CalendarListAdapter(CalendarListFragment fragment, CalendarListViewModel viewModel,
			Collection<CalendarRowViewModel> viewModelRows, int firstTodayEventRow, int lastTodayEventRow) {
		this.viewModel = viewModel;
		this.calendarFragment = fragment;
		this.inflater = LayoutInflater.from(fragment.getActivity());
		setDataSet(viewModelRows, firstTodayEventRow, lastTodayEventRow);
	}

	/**
	 * Relies on convertView having been made by createConvertView for the same row type, so its
	 * tag holds a matching ViewHolder; getItemViewType and getViewTypeCount make the list reuse
	 * views only within one type.
	 */
	private void bindView(final CalendarRowViewModel row, View convertView, final int position) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		switch (row.getRowType()) {
		case EVENT:
			final CalendarEventRowViewModel event = (CalendarEventRowViewModel) row;
			viewHolder.title.setText(event.getEventTitle());
			viewHolder.subtitle.setText(event.getSpaceAndAppName());

			// getStartTime throws before any text is set for an all-day row, so the catch swaps
			// both time views for the placeholder.
			try {
				viewHolder.startDate.setText(event.getStartTime());
				viewHolder.endDate.setText(event.getEndTime());
				viewHolder.startDate.setVisibility(View.VISIBLE);
				viewHolder.endDate.setVisibility(View.VISIBLE);
				viewHolder.allDayPlaceholder.setVisibility(View.GONE);
			} catch (CalendarEventRowViewModel.AllDayEventException e) {
				viewHolder.startDate.setVisibility(View.GONE);
				viewHolder.endDate.setVisibility(View.GONE);

				viewHolder.allDayPlaceholder.setVisibility(View.VISIBLE);
				viewHolder.allDayPlaceholder.setText(CalendarEventRowViewModel.getAllDayEventPlaceholder());
			}

			// The listener is set again on every bind, so a recycled view opens the item of the
			// row it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarFragment.startActivityForResult(ActivityIntentBuilder.buildAppItemIntent(event.getItemRefId()), 987);
				}
			});

			// Both branches set the visibility because a recycled view keeps the state of its
			// previous row.
			if ((position >= firstTodayEventRow) && (position <= lastTodayEventRow)) {
				viewHolder.greenTodayBar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.greenTodayBar.setVisibility(View.GONE);
			}
			break;
		case HEADER:
			CalendarHeaderRowViewModel header = (CalendarHeaderRowViewModel) row;
			viewHolder.title.setText(header.getTitle());
			if (header.isToday()) {
				viewHolder.title.setTypeface(null, Typeface.BOLD);
			} else {
				viewHolder.title.setTypeface(null, Typeface.NORMAL);
			}
			break;
		case LOADING:
			CalendarLoadingRowViewModel loading = (CalendarLoadingRowViewModel) row;
			viewHolder.title.setText(loading.getLoadingString());
			break;
		case EMPTY_EVENT:
			CalendarEmptyEventRowViewModel emptyEvent = (CalendarEmptyEventRowViewModel) row;
			viewHolder.title.setText(emptyEvent.getEmptyEventMessage());
			break;
		default:
			throw new BindFailedException("row ViewModel type not supported");
		}
	}

	private View createConvertView(CalendarRowViewModel row, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		View convertView;
		switch (row.getRowType()) {
		case EVENT:
			convertView = inflater.inflate(R.layout.list_item_calendar_event_row, parent, false);
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.sub_title);
			viewHolder.startDate = (TextView) convertView.findViewById(R.id.start_date);
			viewHolder.endDate = (TextView) convertView.findViewById(R.id.end_date);
			viewHolder.allDayPlaceholder = (TextView) convertView.findViewById(R.id.all_day);
			// Only event rows fill these extra holder fields; other types leave them null, and
			// bindView never reads them for those types.
			viewHolder.greenTodayBar = convertView.findViewById(R.id.green_bar);
			break;
		case HEADER:
			convertView = inflater.inflate(R.layout.list_item_calendar_header_row, parent, false);
			break;
		case LOADING:
			convertView = inflater.inflate(R.layout.list_view_loading_more, parent, false);
			break;
		case EMPTY_EVENT:
			convertView = inflater.inflate(R.layout.list_item_calendar_empty_event_row, parent, false);
			break;
		default:
			throw new BindFailedException("row ViewModel type not supported");
		}
		// Every layout is expected to contain an R.id.title view, the one field that all row types
		// bind.
		viewHolder.title = (TextView) convertView.findViewById(R.id.title);
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public int getCount() {
		return viewModelRows.size();
	}

	@Override
	public Object getItem(int position) {
		return viewModelRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the row type's id directly, so those ids must lie between 0 and getViewTypeCount
		// minus 1.
		return viewModelRows.get(position).getRowType().getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView(viewModelRows.get(position), parent);
		}
		bindView(viewModelRows.get(position), convertView, position);
		return convertView;
	}

	/**
	 * The number of different view types in this Adapter object
	 */
	@Override
	public int getViewTypeCount() {
		// Must match the four row types handled in createConvertView and bindView.
		return 4;
	}

	@Override
	public void onEndRowHit() {
		// The end of the list loads later events, and the start loads earlier ones.
		viewModel.requestPage(TimeDirection.FUTURE);
	}

	@Override
	public void onStartRowHit() {
		viewModel.requestPage(TimeDirection.PAST);
	}

	/**
	 * Sets the data set for this adapter
	 */
	public void setDataSet(Collection<CalendarRowViewModel> viewModelRows, int firstTodayEventRow, int lastTodayEventRow) {
		this.firstTodayEventRow = firstTodayEventRow;
		this.lastTodayEventRow = lastTodayEventRow;
		this.viewModelRows = new ArrayList<CalendarRowViewModel>(viewModelRows);
	}

	/**
	 * Item row View holder
	 */
	private static class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView startDate;
		TextView endDate;
		TextView allDayPlaceholder;
		View greenTodayBar;
	}
}
