/*
 * Screen that sets its calendar title, enables the drawer indicator and hosts one CalendarFragment
 * in the main content container.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;

public class CalendarActivity extends ToolbarActivity {

  @Override
  public int getLayoutId() {
    return 0;
  }

  @Override
  public void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setTitleById(R.string.calendar);
    enableDrawerIndicator();
    
    // Adds the fragment only when none with this tag exists, so recreating the activity from a
    // saved state does not stack a second copy.
    if (getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName()) == null) {
      CalendarFragment fragment = CalendarFragment.newInstance();
      getSupportFragmentManager().beginTransaction()
        .replace(R.id.activity_main_content, fragment, CalendarFragment.class.getName())
        .commit();
    }

  };
}
