/*
 * Contract for loading a page at a position in a given direction, and for reporting whether more
 * pages might remain.
 */
package com.jalsalio.mvvm.appviewer;

public interface IAppViewerFetcher {
	void fetchPage(int pos, boolean isForward);

	boolean mightHaveMorePages();
}
