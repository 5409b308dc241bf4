/*
 * Sits between the URL resolver screen and UrlResolverModel. It converts the model's resolved
 * event into a UrlResolvedResult and caches it, so a later start replays the result instead of
 * resolving the URI again.
 */
package com.jalsalio.mvvm.urlResolver;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.Event2;

public class UrlResolverPresenter extends BasePresenter<Event2> implements Callback<Event> {

    public static class UrlResolvedResult extends Event2{
        private Intent intent;
        private boolean finishAfter;
        
        public UrlResolvedResult(@Nullable Intent intent, boolean finishAfter) {
            super(EventType.RESOLVED_URL);
            this.intent = intent;
            this.finishAfter = finishAfter;
        }
        
        public Intent getIntent() {
            return intent;
        }

        public boolean isFinishAfter() {
            return finishAfter;
        }
    }

    private UrlResolverModel model;
    private UrlResolvedResult result;

    public UrlResolverPresenter(Uri uri) {
        // The model is created and subscribed once, when the presenter is built for the screen's
        // URI.
        model = new UrlResolverModel(uri);
        model.addListener(this);
    }

    @Override
    public void onResult(Event event) {
        switch (event.getType()) {
        // Events of any other type from the model are ignored.
        case RESOLVED_URL:
            onResolved((UrlResolverModel.ResolvedUrlEvent) event);
            break;
        default:
            break;
        }
    }

    private void onResolved(UrlResolverModel.ResolvedUrlEvent event) {
        result = new UrlResolvedResult(event.getIntent(), event.isFinishAfter());
        publish(result);
    }

    public void start() {
        // A cached result is published again, for example to a screen that resumed after the first
        // publish; otherwise resolution starts.
        if (result!=null) {
            publish(result);
            return;
        }
        model.start();
    }
}
