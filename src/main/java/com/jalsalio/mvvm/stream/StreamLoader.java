/*
 * Declares what a stream loader offers: listener registration, a list refresh, paging and a detail
 * load.
 */
package com.jalsalio.mvvm.stream;

import com.jalsalio.mvvm.Callback;

public interface StreamLoader {
	public void addListener(Callback<StreamPresenter.StreamResult> callback);

	public void removeListener(Callback<StreamPresenter.StreamResult> callback);

	public void refresh();

	public void getNextPage();

	public void loadDetail();
}
