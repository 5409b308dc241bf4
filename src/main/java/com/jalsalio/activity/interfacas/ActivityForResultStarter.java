/*
 * Lets callers launch an Intent for a result under a request code.
 */
package com.jalsalio.activity.interfacas;

import android.content.Intent;

public interface ActivityForResultStarter {
	void startActivityForResult(Intent intent, int requestCode);
}
