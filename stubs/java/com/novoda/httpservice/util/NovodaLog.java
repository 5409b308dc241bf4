// Stand-in for the Novoda HTTP service library's logger (not served).
package com.novoda.httpservice.util;

import android.util.Log;

public class NovodaLog {

    private static final String TAG = "NovodaHttpService";

    private NovodaLog() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
