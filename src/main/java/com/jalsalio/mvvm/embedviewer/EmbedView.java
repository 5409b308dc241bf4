/*
 * Read-only embed row that needs no views beyond the base ones. setup fills the title, description
 * and thumbnail, then makes the whole row clickable so that a tap opens the model's original URL.
 */
package com.jalsalio.mvvm.embedviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;

public class EmbedView extends AbstractEmbedView {
    public EmbedView(Context context) {
        super(context);
    }

    public EmbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupClickListener(final EmbedViewModel model) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // openLink starts an ACTION_VIEW activity for the URL; a new listener replaces the
                // old one on each setup call.
                model.openLink(getContext());
            }
        });
    }

    @Override
    protected void onViewInflated(View view) {
        // nothing to do here
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.app_field_item_link;
    }

    @Override
    public void setup(EmbedViewModel model) {
        super.setup(model);
        setupClickListener(model);
    }
}
