/*
 * The activity read for type "task_action". Its data object is read as a TaskAssignAction but
 * returned through the wider TaskAction type.
 */
package stream;

import com.jalsalio.sdk.domain.TaskAction;
import com.jalsalio.sdk.domain.TaskAssignAction;

public class TaskActionActivity extends Activity {

	private TaskAssignAction data;

	public TaskAction getTaskAction() {
		return data;
	}
}
