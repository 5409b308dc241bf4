package com.jalsalio.mvvm.calendar;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jalsalio.R;

/**
 * Controls the two arrows shown at the bottom or top of the listview. Redirect
 * the parent's OnScrollListener-callback to use two methods onScroll() and
 * onScrollStateChanged(). In order to enable clicks on the arrows, invoke
 * setTarget, and pass in the target position and a click handler.
 */
public class ScrollArrows implements AbsListView.OnScrollListener {

	private View topArrow;
	private View bottomArrow;
	private View activeArrow;
	private int lastFirstVisible;
	/**
	 * Set to -1 or lower by default? No: it starts at 0, and setTarget ignores negative values.
	 */
	private int targetPosition;

	public ScrollArrows(View topArrow, View bottomArrow) {
		this.topArrow = topArrow;
		this.bottomArrow = bottomArrow;
		((ImageView)this.bottomArrow.findViewById(R.id.arrow)).setImageResource(R.drawable.ic_down_today);
		this.topArrow.setVisibility(View.GONE);
		this.bottomArrow.setVisibility(View.GONE);
		// This starts at the top arrow so that hideArrow never dereferences null.
		this.activeArrow = this.topArrow;
	}
	
	public void hideArrow()
	{
		activeArrow.setVisibility(View.GONE);
	}

	/**
	 * Set the position to scroll to whenever a scrollArrow is clicked. A
	 * negative position is ignored.
	 * 
	 * @param targetPosition
	 */
	public void setTarget(int targetPosition, View.OnClickListener clickHandler) {
		if(targetPosition < 0)
		{
			return;
		}
		this.targetPosition = targetPosition;
		this.topArrow.setOnClickListener(clickHandler);
		this.bottomArrow.setOnClickListener(clickHandler);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Intentionally left blank: See onScroll() instead
	}

	/**
	 * The direction of the scroll is derived from the first visible item. Only
	 * one of the two arrows is shown at a time, depending on the direction the
	 * user scrolls. If the target is in view, the arrow is hidden.
	 * 
	 * @param firstVisibleItem
	 *            The current first element on screen.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (targetPosition < 0) {
			return;
		}
		if(visibleItemCount == 0)
		{
			return;
		}
		
		boolean targetVisible = false;
		if (targetPosition >= firstVisibleItem) {
			// The last visible row does not count, since it is often only partly on screen.
			targetVisible = targetPosition < (firstVisibleItem + visibleItemCount - 1);
		}

		if (targetVisible) {
			hideArrow();
		}

		// Determine scroll direction
		if ((lastFirstVisible < firstVisibleItem) && (!targetVisible)
				&& activeArrow.getVisibility() == View.GONE) {
			activeArrow = topArrow;
			activeArrow.setVisibility(View.VISIBLE);
		} else if ((lastFirstVisible > firstVisibleItem) && (!targetVisible)
				&& activeArrow.getVisibility() == View.GONE) {
			activeArrow = bottomArrow;
			activeArrow.setVisibility(View.VISIBLE);
		}

		// We are only interested in tracking direction, so only
		// update if it has actually changed.
		if (firstVisibleItem != lastFirstVisible) {
			lastFirstVisible = firstVisibleItem;
		}
	}

}
