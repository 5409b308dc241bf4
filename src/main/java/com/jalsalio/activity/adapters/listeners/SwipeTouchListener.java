/*
 * Runs one gesture at a time through onTouch, which rows must use as their touch listener. DOWN
 * records the start point and schedules a long press. MOVE decides between a horizontal swipe and
 * a vertical scroll. UP settles the swipe or counts as a tap, and CANCEL puts the row back where
 * it was. activeRow and openRow are shared across all rows, so the adapter calls attachView
 * whenever it binds a reused row. The click toggle listener is told to enable clicks on a row when
 * it opens and to disable them when it closes.
 */
package com.jalsalio.activity.adapters.listeners;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lets list rows be swiped to the right to uncover the options below them. Only one row is open at
 * a time; the row's child with the swipe view id is the part that slides. As the rows consume the
 * touches, taps and long presses are passed on to the list's item listeners from here.
 */
public class SwipeTouchListener implements View.OnTouchListener {

	/**
	 * Time in milliseconds for the open and close animations.
	 */
	private static final long ANIMATION_DURATION = 250L;

	public interface ClickToggleListener {
		void disableItemClicks(View view);
		void enableItemClicks(View view);
	}

	private final ListView listView;
	/**
	 * Part of the row left uncovered when open. The open offset is the row width minus this value.
	 */
	private final float openVisibleWidth;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int longPressTimeout;

	private int swipeViewId;
	private ClickToggleListener clickToggleListener;

	/**
	 * openRow is the single open row, or null. activeRow is the row of the gesture in progress,
	 * and while it is set, touches on other rows are ignored.
	 */
	private View openRow;
	private View activeRow;
	private float downX;
	private float downY;
	private boolean swiping;
	private boolean longPressed;
	private VelocityTracker velocityTracker;

	/**
	 * Posted on DOWN after the long-press timeout. It is removed on a swipe, on a vertical move
	 * past the slop, and on UP or CANCEL. Setting longPressed stops the later UP from counting as
	 * a tap.
	 */
	private final Runnable longPressAction = new Runnable() {

		@Override
		public void run() {
			if (activeRow != null && !swiping) {
				longPressed = true;
				activeRow.setPressed(false);
				activeRow.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				AdapterView.OnItemLongClickListener listener = listView.getOnItemLongClickListener();
				int position = listView.getPositionForView(activeRow);
				if (listener != null && position != AdapterView.INVALID_POSITION) {
					listener.onItemLongClick(listView, activeRow, position, listView.getItemIdAtPosition(position));
				}
			}
		}
	};

	public SwipeTouchListener(Context context, ListView listView, float openVisibleWidth) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.listView = listView;
		this.openVisibleWidth = openVisibleWidth;
		this.touchSlop = configuration.getScaledTouchSlop();
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
	}

	public void setSwipeViewId(int swipeViewId) {
		this.swipeViewId = swipeViewId;
	}

	public void setClickToggleListener(ClickToggleListener clickToggleListener) {
		this.clickToggleListener = clickToggleListener;
	}

	/**
	 * Called when a row is bound to (possibly other) data: the row is shown closed.
	 */
	public void attachView(View row) {
		// A reused row that was open now shows other data, so it is no longer treated as open.
		if (row == openRow) {
			openRow = null;
		}
		View swipeView = getSwipeView(row);
		if (swipeView != null) {
			// Any running animation is cancelled first so it cannot move the reset row afterwards.
			swipeView.animate().cancel();
			swipeView.setTranslationX(0);
		}
		if (clickToggleListener != null) {
			clickToggleListener.disableItemClicks(row);
		}
	}

	/**
	 * Opens a closed row, closing any other open row, or closes the row if it is open.
	 */
	public void toggleView(View row) {
		if (row == openRow) {
			close(row, true);
		} else {
			if (openRow != null) {
				close(openRow, true);
			}
			open(row, true);
		}
	}

	/**
	 * Closes the open row at once and forgets any gesture in progress.
	 */
	public void resetState() {
		// Removing the pending long press keeps it from firing after the reset.
		listView.removeCallbacks(longPressAction);
		if (openRow != null) {
			close(openRow, false);
		}
		if (activeRow != null) {
			activeRow.setPressed(false);
		}
		activeRow = null;
		swiping = false;
		longPressed = false;
		recycleVelocityTracker();
	}

	@Override
	public boolean onTouch(View row, MotionEvent event) {
		// While one row's gesture runs, another row's touches are refused, for example a second
		// finger.
		if (activeRow != null && activeRow != row) {
			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activeRow = row;
			downX = event.getRawX();
			downY = event.getRawY();
			swiping = false;
			longPressed = false;
			recycleVelocityTracker();
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			row.setPressed(true);
			// Posted on the list view so any later branch can remove it without knowing which row
			// scheduled it.
			listView.postDelayed(longPressAction, longPressTimeout);
			return true;

		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			// A swipe starts when horizontal travel passes the slop and exceeds vertical travel.
			// With a slop of 16, a move of dx 20, dy 5 swipes, while dx 20, dy 30 does not. A
			// fired long press blocks the swipe.
			if (!swiping && !longPressed && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
				swiping = true;
				listView.removeCallbacks(longPressAction);
				// Keeps the list from taking the gesture over as a vertical scroll while the row
				// slides.
				listView.requestDisallowInterceptTouchEvent(true);
				row.setPressed(false);
				if (openRow != null && openRow != row) {
					close(openRow, true);
				}
			} else if (!swiping && Math.abs(deltaY) > touchSlop) {
				listView.removeCallbacks(longPressAction);
				row.setPressed(false);
			}
			if (swiping) {
				View swipeView = getSwipeView(row);
				if (swipeView != null) {
					// An open row starts from its open offset. With a row width of 1000 and a
					// visible width of 200, the offset is 800. Dragging an open row 300 to the
					// left gives 500. Dragging a closed row 900 to the right is clamped to 800.
					float start = (row == openRow) ? getOpenTranslation(row) : 0;
					swipeView.setTranslationX(clamp(start + deltaX, getOpenTranslation(row)));
				}
			}
			return true;
		}

		case MotionEvent.ACTION_UP: {
			listView.removeCallbacks(longPressAction);
			row.setPressed(false);
			if (swiping) {
				settle(row, event);
				listView.requestDisallowInterceptTouchEvent(false);
			} else if (!longPressed) {
				onTap(row);
			}
			finishGesture();
			return true;
		}

		case MotionEvent.ACTION_CANCEL: {
			listView.removeCallbacks(longPressAction);
			row.setPressed(false);
			if (swiping) {
				// A cancelled swipe returns the row to the state it had before the gesture.
				if (row == openRow) {
					open(row, true);
				} else {
					close(row, true);
				}
				listView.requestDisallowInterceptTouchEvent(false);
			}
			finishGesture();
			return true;
		}

		default:
			// Other actions, such as a second pointer going down, are not consumed.
			return false;
		}
	}

	private void onTap(View row) {
		// While any row is open, a tap closes it instead of clicking, and this includes a tap on
		// the open row itself.
		if (openRow != null) {
			close(openRow, true);
			return;
		}
		int position = listView.getPositionForView(row);
		if (position != AdapterView.INVALID_POSITION) {
			// Passes the tap to the list's item click listener with the row's position and id.
			listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
		}
	}

	/**
	 * A swipe past half the open width, or a fling, decides the side; a fling's direction wins.
	 */
	private void settle(View row, MotionEvent event) {
		View swipeView = getSwipeView(row);
		if (swipeView == null) {
			return;
		}
		float openTranslation = getOpenTranslation(row);
		// With an open offset of 800, releasing at 401 opens the row and releasing at 400 closes
		// it.
		boolean shouldOpen = swipeView.getTranslationX() > openTranslation / 2;
		if (velocityTracker != null) {
			velocityTracker.addMovement(event);
			// Velocity is computed in pixels per second, the same unit as minFlingVelocity. A
			// mainly horizontal fling overrides the position, so a fast leftward fling from 600
			// closes the row.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			if (Math.abs(velocityX) > minFlingVelocity
					&& Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())) {
				shouldOpen = velocityX > 0;
			}
		}
		if (shouldOpen) {
			open(row, true);
		} else {
			close(row, true);
		}
	}

	private void open(View row, boolean animate) {
		View swipeView = getSwipeView(row);
		if (swipeView == null) {
			return;
		}
		// openRow is set as soon as the animation starts, before it ends.
		move(swipeView, getOpenTranslation(row), animate);
		openRow = row;
		if (clickToggleListener != null) {
			clickToggleListener.enableItemClicks(row);
		}
	}

	private void close(View row, boolean animate) {
		View swipeView = getSwipeView(row);
		if (swipeView != null) {
			move(swipeView, 0, animate);
		}
		// Closing a row that is not openRow leaves openRow unchanged.
		if (row == openRow) {
			openRow = null;
		}
		if (clickToggleListener != null) {
			clickToggleListener.disableItemClicks(row);
		}
	}

	private void move(View swipeView, float translationX, boolean animate) {
		// Cancelling first stops an earlier animation from competing with this one.
		swipeView.animate().cancel();
		if (animate) {
			swipeView.animate().translationX(translationX).setDuration(ANIMATION_DURATION);
		} else {
			swipeView.setTranslationX(translationX);
		}
	}

	private void finishGesture() {
		activeRow = null;
		swiping = false;
		longPressed = false;
		recycleVelocityTracker();
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private float getOpenTranslation(View row) {
		// Never negative. A row narrower than the visible width, or one not yet laid out with a
		// width of 0, gets 0 and cannot open.
		return Math.max(0, row.getWidth() - openVisibleWidth);
	}

	private static float clamp(float value, float max) {
		// Keeps the translation between 0 and max, so rows only slide to the right.
		return Math.max(0, Math.min(value, max));
	}

	private View getSwipeView(View row) {
		// An id of 0 makes the whole row slide.
		return swipeViewId != 0 ? row.findViewById(swipeViewId) : row;
	}
}
