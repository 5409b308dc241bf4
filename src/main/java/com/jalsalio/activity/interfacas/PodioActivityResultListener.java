/*
 * Receives activity results; unlike OnActivityResultListener it takes no handler id and returns
 * nothing.
 */
package com.jalsalio.activity.interfacas;

import android.content.Intent;

public interface PodioActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
