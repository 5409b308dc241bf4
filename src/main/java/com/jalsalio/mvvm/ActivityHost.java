package com.jalsalio.mvvm;

import android.content.Intent;

/**
 * Screen that starts activities for a presenter and hands the result back to it.
 */
public interface ActivityHost {

    interface ActivityResultListener {
        void onActivityResult(ActivityHost host, int requestCode, int resultCode, Intent data);
    }

    /**
     * The host starts the intent and later hands the result, with requestCode, to this listener.
     */
    void launchForResult(ActivityResultListener listener, Intent intent, int requestCode);
}
