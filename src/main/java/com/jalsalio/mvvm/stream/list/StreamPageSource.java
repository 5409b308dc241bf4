/*
 * The paging calls the endless adapter makes: hasMore, getNextPage and reload.
 */
package com.jalsalio.mvvm.stream.list;

public interface StreamPageSource {
	public void reload();
	public boolean hasMore();
	public void getNextPage();
}
