/*
 * Callback told through one boolean flag when loading starts or stops.
 */
package view;

public interface LoadingListener {
	public void setLoading(boolean isLoading);
}
