/*
 * List callbacks: a refresh, and a click or long click on an entry with its data string and
 * position.
 */
package view;

public interface PagingCallbacks {
	public void refreshList();

	public void onEntryClicked(String postData, int position);

	public void onEntryLongClicked(String postData, int position);
}
