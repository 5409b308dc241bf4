package view;

import android.os.Bundle;

/**
 * A interface for classes that can serialize/deserialize Android state.
 * @param <T> The state type
 */
public interface StateSerializer<T> {

	/**
	 * Save data to the bundle object specified
	 * @param bundle The bundle to add to
	 * @return The bundle to which data has been added
	 */
	public Bundle writeState(T state, Bundle bundle);

	/**
	 * Read the data needed from the bundle specified
 	 * @param source The bundle to use when initializing state
	 */
	public T readState(Bundle source);
}
