/*
 * Contract for a view that sets a title, exposes its Promotion model and NpsResponse data source,
 * refreshes, and shows a given position.
 */
package view;

import com.jalsalio.gson.dao.NpsResponse;
import com.jalsalio.gson.dto.Promotion;

public interface ItemView {
	public void setTitle(String title);
	public Promotion getModel();
    public NpsResponse getDataSource();
    public void refresh();
    public void showPosition(int position);
}
