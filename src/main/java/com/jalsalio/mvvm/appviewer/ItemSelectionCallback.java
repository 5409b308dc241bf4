/*
 * Receives a selected list position and reports readiness through isReady.
 */
package com.jalsalio.mvvm.appviewer;

public interface ItemSelectionCallback {
	void onPositionSelected(int position);
	
	boolean isReady();
}
