/*
 * Shows a notice screen with two buttons: cancel closes it, and ok opens a web page and then
 * closes it. Overriding hideProgress to call finish makes the screen close whenever the base class
 * hides its progress.
 */
package com.jalsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;

public class PodioDown extends ToolbarActivity implements View.OnClickListener {

  @Override
  public int getLayoutId() {
    return R.layout.act_podio_down;
  }

  @Override
  public void hideProgress() {
  	finish();
  }

  public void onClick(final View view) {
    // A null view maps to -1, which matches no case, so the click is ignored.
    final int id = view != null ? view.getId() : -1;

    switch (id) {
      case R.id.cancel: {
        finish();
        break;
      }

      case R.id.ok: {
        final Intent intent = ActivityIntents.webIntent();
        getApplicationContext().startActivity(intent);
        // The finish call is posted on the button with an 80 ms delay, so it runs on the UI thread
        // after the web intent has been sent.
        findViewById(R.id.ok).postDelayed(new Runnable() {
          @Override
          public void run() {
            finish();
          }
        }, 80);
        break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showMessage("Acme Down");

    findViewById(R.id.ok).setOnClickListener(this);
    findViewById(R.id.cancel).setOnClickListener(this);
  }
}
