/*
 * Gate where waitForNotify blocks until setWaitDone, then re-arms; a signal sent before anyone
 * waits lets the next waiter pass at once.
 */
package com.jalsalio.utils;

public class WaitingMonitor {

	private volatile boolean mWait = true;
	
	public WaitingMonitor() {
		super();
	}
	
	public synchronized void setWaitDone() {
		mWait = false;
		notifyAll();
	}
	
	
	public synchronized void waitForNotify() {
		try {
			while (mWait) {
				wait();
			}
			// Re-arming here means notifyAll releases only one waiter; the others see the flag set
			// again and resume waiting.
			mWait = true;
			
		} catch (InterruptedException e) {
		}
	}


}
