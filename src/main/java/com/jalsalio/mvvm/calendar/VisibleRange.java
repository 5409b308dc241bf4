/*
 * Tracks the span of dates already loaded, as two edges that can only widen: maxDate only moves
 * earlier and minDate only moves later. Each setter returns whether the date was accepted, and
 * rejected or null dates leave the range unchanged.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;

public class VisibleRange
{
     
    /**
     * Both edges start at the same instant, so the first accepted load defines the range.
     */
    private Date maxDate = Calendar.getInstance().getTime();
    private Date minDate = Calendar.getInstance().getTime();
    
    /**
     * Strictly later only; a null or equal date is rejected, so setMinDate(minDate) returns false.
     */
    private boolean isAfterMin(Date otherDate)
    {
        if(otherDate == null)
        {
            return false;
        }
        
        if(otherDate.before(minDate))
        {
            return false;
        }
        if(otherDate.equals(minDate))
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Strictly earlier only; a null or equal date is rejected.
     */
    private boolean isBeforeMax(Date otherDate)
    {
        if(otherDate == null)
        {
            return false;
        }
        
        if(otherDate.after(maxDate))
        {
            return false;
        }
        if(otherDate.equals(maxDate))
        {
            return false;
        }
        
        return true;
    }
    
    public Date getMinDate()
    {
        return minDate;
    }
    
    public Date getMaxDate()
    {
        return maxDate;
    }
    
    /**
     * Both new edges must widen the range or neither is stored; the earlier date comes first.
     */
    public boolean setRange(Date maxDate, Date minDate){
    	
        if(isBeforeMax(maxDate) && isAfterMin(minDate))
        {
            this.maxDate = maxDate;
            this.minDate = minDate;
            return true;
        }
        return false;
    	
    }
    
    public boolean setMinDate(Date newMinDate)
    {
        
        if(isAfterMin(newMinDate))
        {
            minDate = newMinDate;
            return true;
        }
        return false;
    }

    public boolean setMaxDate(Date newMaxDate)
    {
        if(isBeforeMax(newMaxDate))
        {
            maxDate = newMaxDate;
            return true;
        }
        return false;
    }
}
