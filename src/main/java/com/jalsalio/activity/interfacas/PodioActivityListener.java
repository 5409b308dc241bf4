/*
 * Host activity hooks for starting the API service from an Intent, exposing the retained fragment
 * and child layout id, and refreshing the menu or all content.
 */
package com.jalsalio.activity.interfacas;

import android.content.Intent;
import android.view.Menu;

import com.jalsalio.mvvm.PodioRetainFragment;

public interface PodioActivityListener {
	void startAPIService(Intent i);

	PodioRetainFragment getRetainFragment();

	int getChildLayoutViewId();

	void refreshOptionsMenu(Menu menu);

	void refreshEverything();

	void onRefreshComplete();
}
