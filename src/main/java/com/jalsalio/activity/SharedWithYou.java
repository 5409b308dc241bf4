package com.jalsalio.activity;

import android.os.Bundle;

import com.jalsalio.R;

/**
 * Shows the shared-with-you layout inside the toolbar activity and sets its title from the
 * matching string.
 */
public class SharedWithYou extends ToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.act_shared_with_you;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleById(R.string.shared_with_you);
    }
}
