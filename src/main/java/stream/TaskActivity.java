/*
 * The activity read for type "task"; its JSON data object is deserialized as a Task.
 */
package stream;

import com.jalsalio.sdk.domain.Task;

public class TaskActivity extends Activity {

	private Task data;

	public Task getTask() {
		return data;
	}
}
