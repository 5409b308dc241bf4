/*
 * Screen that resolves the incoming intent's URI through a UrlResolverPresenter and then opens the
 * result, finishing itself once a result arrives. The presenter is kept in the auth fragment under
 * its class name, so it survives pause and resume. onResume attaches this activity to it and
 * starts it, and onPause detaches it.
 */
package com.jalsalio.mvvm.urlResolver;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.urlResolver.UrlResolverPresenter.UrlResolvedResult;
import com.jalsalio.utils.ShareChooser;

public class UrlResolverActivity extends ToolbarActivity implements DataListener<Event2>{

    private UrlResolverPresenter presenter;
    
    /**
     * A null intent finishes at once. With finishAfter set, the chooser is shown and the screen
     * finishes without trying a direct start. Otherwise the intent is started directly, and the
     * chooser is the fallback when no activity can handle it.
     */
    private void handleResult(UrlResolvedResult result) {
        Intent intent = result.getIntent();
        
        if (intent == null){
            // Failure case - consumed or open in browser
            finish();
            return;
        }
        
        if (result.isFinishAfter()){
            showChooser(intent);
            finish();
            return;
        }
        
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showChooser(intent);
        }
        
        finish();
    }
    
    private void showChooser(Intent intent) {
        String title = getResources().getText(R.string.complete_action_using).toString();
        ShareChooser.launch(this, getPackageName(), intent, title);
    };
    
    private void initPresenter() {
        presenter = (UrlResolverPresenter) getAuthFragment().get(UrlResolverPresenter.class.getName());
        if (presenter == null){
            presenter = new UrlResolverPresenter(getIntent().getData());
            getAuthFragment().put(UrlResolverPresenter.class.getName(), presenter);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_url_resolver;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.removeListener();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        setLoading(false);
        setHomeUpEnabled(false);
        // The listener is attached before start, so a result the presenter already holds reaches
        // this activity.
        initPresenter();
        presenter.addListener(this);
        presenter.start();
    }

    @Override
    protected void verifyAccount() {
    }

    protected void onContentCreated() {
        
    }

    @Override
    public void onDataChanged(Event2 event) {
        // Only RESOLVED_URL events are acted on; all others are ignored.
        switch (event.getType()) {
        case RESOLVED_URL:
            handleResult((UrlResolvedResult) event);
            break;

        default:
            break;
        }
    }
}
