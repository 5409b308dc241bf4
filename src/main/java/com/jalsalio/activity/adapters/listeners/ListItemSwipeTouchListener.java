/*
 * Lets the user drag a child view inside a list row to the right to reveal what lies under it, and
 * snaps it open or closed on release. The child is found in each row by the id given to
 * setAnimatedChildViewId, so that id should be set before rows are touched. A single listener
 * instance shares its state across all rows. mCurrentSwipingView ties a gesture to one row, and
 * mOpen together with mPreviousOpenView records which row is open, so that at most one row stays
 * open. The listener consumes down, move, up and cancel events, so it performs taps and long
 * presses on the ListView itself.
 */
package com.jalsalio.activity.adapters.listeners;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

@SuppressLint("NewApi")
public class ListItemSwipeTouchListener implements View.OnTouchListener {

	/**
	 * Caps every translate animation, in milliseconds. animateOpen always uses this full duration.
	 */
	private static final int SWIPE_DURATION_MAXIMUM = 400;
	
	public interface OnItemOpenClosedListener {
		void onItemOpen(View view);
		void onItemClosed(View view);
	}
	
	/**
	 * The x of ACTION_DOWN in row coordinates, used as the origin of every deltaX in the gesture.
	 */
	float mDownX;
	private ListView mListView;
	boolean mSwiping = false;
	boolean mItemPressed = false;
	private Context mContext;
	private float mSwipeSlop;
	private long mLongPressTimeout;
	private float mOpenVisibleWidth;
	/**
	 * The value -1 means not yet computed. The first touched row's width sets it, and every later
	 * row reuses that value.
	 */
	private float mMaxTranslation = -1;
	/**
	 * A row counts as open only when this is true and mPreviousOpenView is that row's child.
	 */
	private boolean mOpen = false;
	private VelocityTracker mVelocityTracker;
	/**
	 * Long.MAX_VALUE makes now minus this negative, so no long-press check can fire while no press
	 * is pending.
	 */
	private long mDownTimeStamp;
	private int mAnimatedChildViewId = 0;
	private OnItemOpenClosedListener mOpenClosedListener;
	private View mPreviousOpenView;
	private boolean mAnimating;
	private View mCurrentSwipingView;
	
	/**
	 * openVisibleWidth is how much of the child stays on screen when open. For example, a 480 px
	 * row with 120 gives a slide of 360 px to the right.
	 */
	public ListItemSwipeTouchListener(Context context, ListView listView, float openVisibleWidth) {
		mContext = context;
		mListView = listView;
		mSwipeSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
		mOpenVisibleWidth = openVisibleWidth;
		mDownTimeStamp = Long.MAX_VALUE;
	}
	
	/**
	 * Opens a row from code, first sliding any other open row back to 0. It relies on
	 * mMaxTranslation, which holds -1 until onTouch has run on some row.
	 */
	public void animateOpen(View v) {
		View animatedChild = v.findViewById(mAnimatedChildViewId);
		if (mPreviousOpenView != null && mPreviousOpenView != animatedChild) {
			mPreviousOpenView.animate()
				.setDuration(ListItemSwipeTouchListener.SWIPE_DURATION_MAXIMUM)
				.translationX(0);
			mPreviousOpenView = null;
		}
		// The list stays disabled while the child slides and is enabled again in onAnimationEnd.
		mListView.setEnabled(false);
		mOpen = true;
		if (mOpenClosedListener != null) {
			mOpenClosedListener.onItemOpen(v);
		}
		mPreviousOpenView = animatedChild;
		
		animatedChild.animate()
			.setDuration(ListItemSwipeTouchListener.SWIPE_DURATION_MAXIMUM)
			.translationX(mMaxTranslation)
			.setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) { }
				
				@Override
				public void onAnimationRepeat(Animator animation) { }
				
				@Override
				public void onAnimationEnd(Animator animation) {

					mSwiping = false;
					mListView.setEnabled(true);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) { }
			});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View animatedChild = v.findViewById(mAnimatedChildViewId);
		
		// A row that does not own the current gesture returns false, so its events are not
		// consumed.
		if (mCurrentSwipingView != null && mCurrentSwipingView != animatedChild) {
			return false;
		}
		
		if (mMaxTranslation < 0) {
			mMaxTranslation = v.getWidth() - mOpenVisibleWidth;	
		}
				
	    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN: {
	    		// A second down while a press is still active is ignored but still reported as
	    		// handled.
	    		if (mItemPressed) {
	    			// Multi-item swipes not handled
	    			break;
	    		}
		        
	    		v.setPressed(true);
		        
		        mItemPressed = true;
		        mCurrentSwipingView = animatedChild;
		        mDownX = event.getX();
		        mDownTimeStamp = System.currentTimeMillis();
		        
		        // Each gesture starts with a fresh tracker, seeded by this down event.
		        if (mVelocityTracker == null) {
		            mVelocityTracker = VelocityTracker.obtain();
	            }
	            else {
	                mVelocityTracker.clear();
	                mVelocityTracker = VelocityTracker.obtain();
	            }
	
	            mVelocityTracker.addMovement(event);
		        
		        break;
		    }
		        
	        // On cancel, the child jumps without animation back to its earlier open or closed
	        // state. Parent interception is allowed again, and all press state is cleared.
	        case MotionEvent.ACTION_CANCEL: {
	            mVelocityTracker.recycle();
		        
	            if (mOpen && mPreviousOpenView == animatedChild) {
		            animatedChild.setTranslationX(mMaxTranslation);
		            if (mOpenClosedListener != null) mOpenClosedListener.onItemOpen(v);
		            mPreviousOpenView = animatedChild;
	            }
	            else {
		            animatedChild.setTranslationX(0);
		            if (mOpenClosedListener != null) mOpenClosedListener.onItemClosed(v);
	            }
		            
		        mListView.requestDisallowInterceptTouchEvent(false);
		        mSwiping = false;
		        
		        v.setPressed(false);
		        mItemPressed = false;
		        mCurrentSwipingView = null;
		        mDownTimeStamp = Long.MAX_VALUE;
		        
	            break;
		    }
		    
	        case MotionEvent.ACTION_UP: {
	        	v.setPressed(false);
	        	
		        // A released swipe animates to open or closed. Any other release is treated as a
		        // tap or a long press.
		        if (mSwiping && !mAnimating) {
		            mItemPressed = false;
		           
		            float x = event.getX();
		            float deltaX = (x - mDownX);
		            float xDiff = Math.abs(deltaX);
		            float velocityX = mVelocityTracker.getXVelocity();
		            
		            mVelocityTracker.recycle();
		            
		            float moveToX;
		            long translationDuration;
		            
		            // The threshold is one fifth of the row width: on a 480 px row, a drag past 96
		            // px decides by direction, right opens and left closes.
		            if (xDiff > (v.getWidth() / 5.0f)) {
		            	if (deltaX < 0) {
		            		moveToX = 0;
		            	}
		            	else {
		            		moveToX = mMaxTranslation;	
		            	}
		            	
		            	mOpen = deltaX > 0;
		            	
		                // Velocity is in px per ms, because ACTION_MOVE computes it in units of 1.
		                // With mMaxTranslation 360, a drag of 160 and a speed of 2, this gives 100
		                // ms. Zero velocity gives infinity, which casts to Long.MAX_VALUE and is
		                // then capped below.
		                translationDuration = Math.abs((long) ((mMaxTranslation - xDiff) / velocityX));
		            }
		            else {
		            	// A short drag returns the child to where it started: open if this row was
		            	// the open one, otherwise closed.
		            	moveToX = (mOpen && mPreviousOpenView == animatedChild) ? mMaxTranslation : 0;
		                translationDuration = Math.abs((long) ((xDiff) / velocityX));
		            }
		            
		            mListView.setEnabled(false);
		            
		            // The listener is told the outcome before the animation starts.
		            if (moveToX == mMaxTranslation) {
		            	mPreviousOpenView = animatedChild;
		            	if (mOpenClosedListener != null) mOpenClosedListener.onItemOpen(v); 
		            }
		            else if (mOpenClosedListener != null) mOpenClosedListener.onItemClosed(v);
		            
		            if (translationDuration > ListItemSwipeTouchListener.SWIPE_DURATION_MAXIMUM) translationDuration = ListItemSwipeTouchListener.SWIPE_DURATION_MAXIMUM;
		            mAnimating = true;
		            
		            animatedChild.animate()
		            	.setDuration(translationDuration)
		            	.translationX(moveToX)
		            	.setListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) { }
							
							@Override
							public void onAnimationRepeat(Animator animation) { }
							
							// Only when the animation ends are the gesture lock and mAnimating
							// released and the list enabled again.
							@Override
							public void onAnimationEnd(Animator animation) {
								mSwiping = false;
								mCurrentSwipingView = null;
								mAnimating  = false;
								mListView.setEnabled(true);
								mListView.requestDisallowInterceptTouchEvent(false);
							}
							
							@Override
							public void onAnimationCancel(Animator animation) { }
						});
		        }
		        else {	        	
		            mVelocityTracker.recycle();
		        
			        // Tapping the row that is currently open performs no click.
			        if (mPreviousOpenView != animatedChild || !mOpen) {
				        int position = mListView.getPositionForView(v);
			            long id = mListView.getItemIdAtPosition(position);
			            
			            long currentTimeMillis = System.currentTimeMillis();
			            long timeDiff = (currentTimeMillis - mDownTimeStamp);
			            
			            // A hold longer than the system long-press timeout fires the long-click
			            // listener instead of a click.
			            if (timeDiff > mLongPressTimeout) {
			            	v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			            	mListView.getOnItemLongClickListener().onItemLongClick(mListView, v, position, id);
			            }
			            else if (mItemPressed) {
				            mListView.performItemClick(v, position, id);
			        	}
			        }

		            mItemPressed = false;
		            mCurrentSwipingView = null;
		            mDownTimeStamp = Long.MAX_VALUE;
		        }
		        
		        break;
		    }
		    
		    case MotionEvent.ACTION_MOVE: {
		        mVelocityTracker.addMovement(event);
	            // Units of 1 give px per ms, matching the millisecond durations computed from it.
	            mVelocityTracker.computeCurrentVelocity(1);
	            
		        float x = event.getX();
		        float deltaX = (x - mDownX);
		        float xDiff = Math.abs(deltaX);
		        
	            // A swipe starts only after the horizontal movement passes the touch slop. From
	            // then on the list may not intercept, so its scrolling cannot take over the
	            // gesture.
	            if (!mSwiping && xDiff > mSwipeSlop) {
	                mSwiping = true;
	                mListView.requestDisallowInterceptTouchEvent(true);
	                
	                // Starting a rightward swipe on a different row closes the open one, over its
	                // full width divided by the current speed, capped at the maximum.
	                if (mPreviousOpenView != null && mPreviousOpenView != animatedChild && deltaX > 0) {
	                	mOpen = false;
	                	
	    				float velocityX = mVelocityTracker.getXVelocity();
			            long translationDuration = Math.abs((long) (mMaxTranslation / velocityX));
			            
			            if (translationDuration > ListItemSwipeTouchListener.SWIPE_DURATION_MAXIMUM) translationDuration = ListItemSwipeTouchListener.SWIPE_DURATION_MAXIMUM;
	                	
	                	mPreviousOpenView.animate()
		            		.setDuration(translationDuration)
		            		.translationX(0);
	                	
	                	// The listener receives the parent of the open child, not the child
	                	// itself.
	                	if (mOpenClosedListener != null) mOpenClosedListener.onItemClosed((View) mPreviousOpenView.getParent());
	                	
	                	mPreviousOpenView = null;
	                }
	            }

	            if (mSwiping) {
	            	float translationX = deltaX;
	            	
	            	// An open row moves only leftward, down from mMaxTranslation: with 360 and
	            	// deltaX -100, the child sits at 260. It never goes below 0.
	            	if (mOpen && mPreviousOpenView == animatedChild) {
	            		if (deltaX < 0) {
	            			translationX = mMaxTranslation + deltaX;
	            			if (translationX < 0) translationX = 0;
	            		}
	            		else {
	            			translationX = mMaxTranslation;
	            		}
	            	}
	            	// Limit the swipe to MAX_TRANSLATION in the positive (=open) direction
	            	else if (translationX > mMaxTranslation) {
	            		translationX = mMaxTranslation;
	            	}
	            	// Limit the swipe to avoid passing zero
	            	else if (deltaX < 0) {
	            		translationX = 0;
	            	}
	            	
	                animatedChild.setTranslationX(translationX);
	            }
	            // If pressed for long enough then it's time to do our longclick
	            else {
	        		// Without a swipe, the long press fires from move events during the hold once
	        		// the timeout passes. State is then cleared so that ACTION_UP does not also
	        		// click.
	        		int position = mListView.getPositionForView(v);
		            long id = mListView.getItemIdAtPosition(position);
		            
		            long timeDiff = (System.currentTimeMillis() - mDownTimeStamp);
		            
		            if (timeDiff > mLongPressTimeout && mItemPressed) {
		            	v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		            	mListView.getOnItemLongClickListener().onItemLongClick(mListView, v, position, id);
			            
			            mDownTimeStamp = Long.MAX_VALUE;
			            v.setPressed(false);
			            mItemPressed = false;
		            	mCurrentSwipingView = null;
		            }
	            	
	            }
	            
           		break;
	        }
		    
		    default:
		    	return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Snaps one row closed at once and notifies the listener, with no null check on it. The open
	 * state is cleared only when this row was the open one.
	 */
	public void reset(View parent) {
		View animatedChild = parent.findViewById(mAnimatedChildViewId);
		animatedChild.setTranslationX(0);
		mOpenClosedListener.onItemClosed(parent);
		
		mSwiping = false;
	    mItemPressed = false;
	    mCurrentSwipingView = null;
		mDownX = 0;
		mDownTimeStamp = Long.MAX_VALUE;
		
		if (mPreviousOpenView != null && mPreviousOpenView == animatedChild) {
			mOpen = false;
        	mPreviousOpenView = null;
        }
	}
	
	/**
	 * Clears gesture and open state only. Translations already applied to views are left as they
	 * are, and no listener is called.
	 */
	public void resetAllStates() {
		mSwiping = false;
	    mItemPressed = false;
	    mCurrentSwipingView = null;
	    mOpen = false;
		mDownX = 0;
		mDownTimeStamp = Long.MAX_VALUE;
		mPreviousOpenView = null;
	}
	
	public void setAnimatedChildViewId(int viewId) {
		// Zero is the default until this is set.
		mAnimatedChildViewId  = viewId;
	}
	
	public void setOnOpenClosedListener(OnItemOpenClosedListener openClosedListener) {
		mOpenClosedListener = openClosedListener;
	}
}
