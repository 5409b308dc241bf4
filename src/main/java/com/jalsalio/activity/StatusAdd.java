package com.jalsalio.activity;

import com.jalsalio.mvvm.statusAdd.StatusAddActivity;

/**
 * The status add screen under the name the older intent builders start; it reads the same
 * "space_id" and "space_name" extras.
 */
public class StatusAdd extends StatusAddActivity {
}
