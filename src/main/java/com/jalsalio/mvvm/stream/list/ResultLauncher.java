/*
 * Lets adapters start an activity for a result through their fragment.
 */
package com.jalsalio.mvvm.stream.list;

import android.content.Intent;

public interface ResultLauncher {
	public void startActivityForResult(Intent intent, int requestCode);
}
