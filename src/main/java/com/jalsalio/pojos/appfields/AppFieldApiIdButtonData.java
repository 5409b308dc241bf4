/*
 * Button data that also carries an apiId value. Title, texts and the click listener go unchanged
 * to the AppFieldButtonData constructor.
 */
package com.jalsalio.pojos.appfields;

import android.view.View;

public class AppFieldApiIdButtonData extends AppFieldButtonData {

    public int apiId;

    public AppFieldApiIdButtonData(String title, String text, String optionText,
                                   int apiId, View.OnClickListener listener) {
        super(title, text, optionText, listener);
        this.apiId = apiId;
    }
}
