package com.jalsalio.widget.interfaces;

/**
 * A IMultiComponentMaintainer should be able to maintain list view
 * sub-components.
 */
public interface IMultiComponentMaintainer {

	/**
	 * Adds a component to the list of data
	 * 
	 * @param data
	 *            the data to be added
	 * @return returns the name of the data
	 */
	public String addViewComponent(String data);

	/**
	 * Removes data with the given name from the list of data
	 * 
	 * @param name
	 *            name of data to be removed
	 * @return true, if success, else false
	 */
	public boolean removeViewComponent(String name);

	/**
	 * Set the components of this viewgroup.
	 * <p>
	 * 
	 * @param data
	 *            the data
	 * @return the added data items
	 */
	public String[] setViewComponent(String[] data);

	/**
	 * Gets all content of data list.
	 * <p>
	 * Example
	 * <code> The example shows how to use the method.
	 * <pre>
	 * // get all data
	 * String[] data = mViewGroup.getAllContentOfComponents();
	 * </pre>
	 * </code></code> </p>
	 * 
	 * @return the array containing all data strings
	 */
	public String[] getAllContentOfComponents();

	/**
	 * Clears all data
	 */
	public void clearAllData();


	/**
	 * Gets the content of the list view.
	 * <p>
	 * Example
	 * <code> The example shows how to use the method.
	 * <pre>
	 * // get all data
	 * String[] data;
	 * 
	 * if (mViewGroup.isContentValid()) {
	 * 	data = mViewGroup.getAllContentOfComponents();
	 * } else {
	 * 	XLog.e(TAG, &quot;The content of the view is not valid&quot;);
	 * }
	 * </pre>
	 * </code></code> </p>
	 * 
	 * @return true, if successful
	 */
	public boolean isContentValid();

}
