package com.jalsalio.utils;

public class WaitingMonitor {

	private volatile boolean mWait = false;
	
	public WaitingMonitor() {
		super();
	}
	
	public synchronized void setWaitDone() {
		mWait = false;
		notifyAll();
	}
	
	
	public synchronized void waitForNotify() {
		try {
			mWait = true;
			// Loops until the flag is cleared so that spurious wakeups don't end the wait early.
			while (mWait) {
				wait();
			}
			
		} catch (InterruptedException e) {
		}
	}


}
