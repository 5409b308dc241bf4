package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;

public class DateRange
{
    private Date start;
    private Date end;
    
    public DateRange(Date start, Date end)
    {
        this.start = start;
        this.end = end;
    }
    
    /*
     * This will construct a range, such that if months is 
     * positive, then the range start will be 'date', and the months 
     * after it. Otherwise, if the months are negative, then the end 
     * date is 'date'
     */
    public DateRange(Date date, int months) {
		// For example, 15 Mar with -2 gives 15 Jan..15 Mar, and with 3 gives 15 Mar..15 Jun.
		if(months < 0) {
			end = date;
	    	start = shiftMonths(date, months);
		} else {
	    	end = shiftMonths(date, months);
			start = date;
		}
    }
    
    private Date shiftMonths(Date date, int months){

    	Calendar currentTime = Calendar.getInstance();
    	currentTime.setTime(date);
    	currentTime.add(Calendar.MONTH, months);
    	
    	return currentTime.getTime();

    }
    
    public Date getStart()
    {
        return start;
    }
    
    public Date getEnd()
    {
        return end;
    }
}
