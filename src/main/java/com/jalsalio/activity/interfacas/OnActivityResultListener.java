package com.jalsalio.activity.interfacas;

import android.content.Intent;

/**
 * Activity Result interface
 * 
 */
public interface OnActivityResultListener {

	/**
	 * @param callbackHandlerId
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return true if this listener handled the request
	 */
	boolean onActivityResult(long callbackHandlerId, int requestCode,
			int resultCode, Intent data);

}
