package com.jalsalio.activity;

import android.os.Bundle;

import com.jalsalio.R;

/**
 * Shows the share-item layout inside the toolbar activity; onCreate adds nothing to the parent's
 * setup.
 */
public class ShareItem extends ToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.act_share_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
