// Stand-in for the Novoda HTTP service library's response handler (not served): HttpService hands each response to the handlers that match its request.
package com.novoda.httpservice;

import com.novoda.httpservice.provider.IntentWrapper;

public class SimpleRequestHandler {

    public boolean match(IntentWrapper request) {
        return false;
    }

    public void onContentReceived(IntentWrapper request, String content) {
    }

    public void onThrowable(IntentWrapper request, Throwable throwable) {
    }
}
