package com.jalsalio.activity;

import android.os.Bundle;

import com.jalsalio.R;

/**
 * Opens the feedback web form in the inherited web view under the feedback title.
 */
public class SendFeedback extends WebViewActivity {

    private static final String FEEDBACK_URL = "https://feedback.example/webforms/26567924/2015486";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleById(R.string.actionbar_feedback);
        webView.loadUrl(FEEDBACK_URL);
    }
}
