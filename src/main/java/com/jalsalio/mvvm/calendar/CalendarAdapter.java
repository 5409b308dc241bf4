/*
 * Backs a ListView of calendar rows: it copies the given items into its own list, inflates one of
 * four layouts per item type, and caches the child views in a ViewHolder stored as the row's tag.
 * On every getView call it fills those views. Event rows get colors, time labels and a tap handler
 * that opens the item through the owning fragment for a result. Reaching the top edge asks the
 * presenter for past rows, and reaching the bottom asks for future rows.
 */
package com.jalsalio.mvvm.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.exception.BindFailedException;

import java.util.ArrayList;
import java.util.Collection;

public class CalendarAdapter extends BaseAdapter implements
		EdgeListener{

	/**
	 * This is a private copy of the items, replaced as a whole by setRows and never edited in
	 * place.
	 */
	private ArrayList<CalendarItem> rows;
	private CalendarFragment fragment;
	private final LayoutInflater inflater;
	/**
	 * The presenter that receives time-frame switches when the list hits an edge.
	 */
	private CalendarPresenter listener;

	public CalendarAdapter(CalendarFragment calendarFragment,
			CalendarPresenter model,
			Collection<CalendarItem> collection) {
		listener = model;
		fragment = calendarFragment;
		inflater = LayoutInflater.from(calendarFragment
				.getActivity());
		setRows(collection);
	}

	/**
	 * Fills a view that createView built for the same item type; the tag cast and each item cast
	 * rely on that match, and a type outside the four cases throws. Rows are recycled, so a
	 * visibility that one event changes is set again in both branches for the next event.
	 */
	private void bindView(CalendarItem rowViewModel, View row,
			final int position) {
		ViewHolder holder = (ViewHolder) row.getTag();
		switch (rowViewModel.getType()) {
		case HEADER:
			CalendarHeaderRow header = (CalendarHeaderRow) rowViewModel;
			holder.titleView.setText(header.getTitle());
			holder.titleView.setTypeface(null, Typeface.BOLD);
			break;
		case EVENT:
			final CalendarEvent event = (CalendarEvent) rowViewModel;
			Context context = fragment.getActivity();
			holder.titleView.setText(event.getTitle());
			holder.subtitleView.setText(event.getSubtitle());
			holder.imageView.setVisibility(event.isAllDay()?View.VISIBLE:View.GONE);
			// All-day events get a tinted background and fixed text colors; other events only get
			// the list selector drawable as background.
			if (event.isAllDay()) {
				holder.layoutView.setBackgroundColor(context.getResources().getColor(R.color.forged_event_background));
				holder.titleView.setTextColor(context.getResources().getColor(R.color.forged_event_title_text_color));
				holder.subtitleView.setTextColor(context.getResources().getColor(R.color.forged_event_subtitle_text_color));
				holder.startView.setTextColor(context.getResources().getColor(R.color.forged_event_time_text_color));
				holder.endView.setTextColor(context.getResources().getColor(R.color.forged_event_time_text_color));
			} else {
				holder.layoutView.setBackground(context.getResources().getDrawable(R.drawable.list_selector));
			}
			// Without an organizer the category view is hidden, so a recycled row's label does not
			// show.
			if(event.getOrganizer() != null) {
				holder.categoryView.setVisibility(View.VISIBLE);
				holder.categoryView.setText(event.getOrganizer());
				// Colors are applied only when both codes are present, and they are stored without
				// the leading '#' that Color.parseColor needs.
				if(isColorValid(event)) {
					String backgroundColor = "#".concat(event.getColorCode());
					holder.categoryView.setBackgroundColor(Color.parseColor(backgroundColor));
					String textColor = "#".concat(event.getColor());
					holder.categoryView.setTextColor(Color.parseColor(textColor));
				}
			} else {
				holder.categoryView.setVisibility(View.GONE);
			}
			// Timed events show their start and end labels; when the getter throws for missing
			// times, the row shows the separator in the all-day label instead.
			try {
				holder.startView.setText(event.getStartTime());
				holder.endView.setText(event.getEndTime());
				holder.startView.setVisibility(View.VISIBLE);
				holder.endView.setVisibility(View.VISIBLE);
				holder.allDayView.setVisibility(View.GONE);
			} catch (CalendarEvent.EventTimeMissingException e) {
				holder.startView.setVisibility(View.GONE);
				holder.endView.setVisibility(View.GONE);
				holder.allDayView.setVisibility(View.VISIBLE);
				holder.allDayView.setText(CalendarEvent.getSeparator());
			}
			// A new listener is set on each bind, replacing the one left by the row's previous
			// item; all-day events ignore taps.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (event.isAllDay()) {
						return;
					}
					// 987 is the request code the fragment checks in onActivityResult
					fragmentOf(CalendarAdapter.this).startActivityForResult(
							ActivityIntents.viewItemIntent(
									event.getCalendarId(),
									event.getEventId()),
							987);
				}

			});
			break;
		case LOADING:
			LoadingItem loadingItem = (LoadingItem) rowViewModel;
			holder.titleView.setText(loadingItem.getLoadingText());
			break;
		case EMPTY_EVENT:
			NoEventsItem emptyEventRow = (NoEventsItem) rowViewModel;
			holder.titleView.setText(emptyEventRow.getMessage());
			break;
		default:
			throw new BindFailedException("row ViewModel type not supported");
		}
	}

	/**
	 * Inflates the layout for the item's type without attaching it, as ListView requires. Only
	 * event rows look up the extra child views, so the other holder fields stay null. Every layout
	 * must contain a view with id title.
	 */
	private View createView(CalendarItem rowViewModel,
			ViewGroup parent) {
		View result;
		ViewHolder holder = new ViewHolder();
		switch (rowViewModel.getType()) {
		case HEADER:
			result = inflater.inflate(R.layout.list_item_calendar_header_row,
					parent, false);
			break;
		case EVENT:
			result = inflater.inflate(R.layout.list_item_calendar_event_row,
					parent, false);
			holder.subtitleView = (TextView) result.findViewById(R.id.sub_title);
			holder.startView = (TextView) result.findViewById(R.id.start_date);
			holder.endView = (TextView) result.findViewById(R.id.end_date);
			holder.allDayView = (TextView) result.findViewById(R.id.all_day);
			holder.categoryView = (TextView) result.findViewById(R.id.category_value);
			holder.imageView = (ImageView) result.findViewById(R.id.forged_image_view);
			holder.layoutView = (RelativeLayout) result.findViewById(R.id.calendar_event_layout);
			break;
		case LOADING:
			result = inflater.inflate(R.layout.list_view_loading_more, parent, false);
			break;
		case EMPTY_EVENT:
			result = inflater.inflate(R.layout.list_item_calendar_empty_event_row, parent, false);
			break;
		default:
			throw new BindFailedException("row ViewModel type not supported");
		}
		holder.titleView = (TextView) result.findViewById(R.id.title);
		result.setTag(holder);
		return result;
	}

	/**
	 * Returns false only when either color string is null, after reporting it to Crashlytics. If
	 * reading the colors throws, the error is recorded and true is returned.
	 */
	private boolean isColorValid(CalendarEvent event) {
		try {
			if (event.getColorCode() == null || event.getColor() == null) {
				FirebaseCrashlytics.getInstance().recordException(new Exception("Requires attention!! categoryColor = " + event.getColorCode() + "  itemRefId:" + event.getEventId()));
				return false;
			}
		} catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return true;
	}

	/**
	 * Called by the edge listener at the first row; the bottom edge below does the same for future
	 * rows.
	 */
	@Override
	public void onTopReached() {
		listener.switchTimeFrame(TimeFrame.PAST);
	}

	@Override
	public void onBottomReached() {
		listener.switchTimeFrame(TimeFrame.FUTURE);
	}

	static CalendarFragment fragmentOf(CalendarAdapter adapter) {
		return adapter.fragment;
	}

	/**
	 * Copies the collection into a new list, so later changes to the caller's collection do not
	 * alter the rows; callers then call notifyDataSetChanged.
	 */
	public void setRows(Collection<CalendarItem> collection) {
		this.rows = new ArrayList<CalendarItem>(collection);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView needs this value to lie between 0 and getViewTypeCount() minus 1, so type ids must
	 * stay below 4.
	 */
	@Override
	public int getItemViewType(int position) {
		return rows.get(position).getType().getId();
	}

	/**
	 * A recycled convertView is reused without checking its type; ListView passes back only views
	 * of the same view type, so its holder matches the item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		if (convertView == null) {
			result = createView(rows.get(position), parent);
		} else {
			result = convertView;
		}
		bindView(rows.get(position), result, position);
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	private static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		TextView startView;
		TextView endView;
		TextView allDayView;
		TextView categoryView;
		ImageView imageView;
		RelativeLayout layoutView;
	}
}
