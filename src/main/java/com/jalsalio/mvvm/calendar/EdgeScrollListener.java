/*
 * Watches list scrolling and calls an EdgeListener when the user moving down reaches the end or
 * moving up reaches the top. Direction is taken from changes of the first visible position and
 * reset to 0 after each edge call.
 */
package com.jalsalio.mvvm.calendar;

import android.widget.AbsListView;

public class EdgeScrollListener implements AbsListView.OnScrollListener
{
    /**
     * Set at the end of onScroll, so the edge checks use the direction from the previous movement.
     */
    private int direction = 0; // -1 up, 1 down
    private EdgeListener listener;
    private int previousFirstVisible;
    
    public EdgeScrollListener(EdgeListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Skips layout passes where nothing is shown yet.
        if(visibleItemCount == 0)
        {
            return;
        }
        
        // Example: total 20 and 8 visible fire at first index 11, since 12 + 8 = 20; if every item
        // fits, it fires whatever the direction.
        if((direction == 1 && ((firstVisibleItem + 1) + visibleItemCount) == totalItemCount) || totalItemCount == visibleItemCount)
        {
            listener.onBottomReached();
            direction = 0;
        }
        
        // Fires only when the last move was upward and the first row is at index 0.
        if(direction == -1 && firstVisibleItem == 0)
        {
            listener.onTopReached();
            direction = 0;
        }
        
        // Unchanged positions keep the old direction.
        if(firstVisibleItem != previousFirstVisible)
        {
            if(firstVisibleItem < previousFirstVisible)
            {
                direction = -1;
            }
            else
            {
                direction = 1;
            }
            
            previousFirstVisible = firstVisibleItem;
        }
    }
}
