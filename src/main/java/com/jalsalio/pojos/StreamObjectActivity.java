/*
 * Mutable holder for one activity entry on a stream object, with fields accessed directly.
 */
package com.jalsalio.pojos;

import com.jalsalio.widget.StreamObjectActivityView;

public class StreamObjectActivity {

  public StreamObjectActivityView.ACTIVITY_TYPES mActivityType;
  public String mValue;
  public String mCreatedOn;
  public String mType;
  public String mCreatedBy;
}
