/*
 * Exercises the tasks screen against canned task lists. Any task request without its own answer
 * falls back to an empty array. The tests check grouping headers, completing a task, the query
 * each tab sends, the empty state and row taps. They also cover filtering by workspace, stopping
 * after a short page, tasks without a responsible person, and keeping two task screens
 * independent.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	/**
	 * Two overdue tasks followed by one due today, so the headers can be checked both where the
	 * group changes and where it repeats.
	 */
	private static final String TASKS = "[{\"task_id\": 11, \"text\": \"Call Bob\", \"status\": \"active\", \"group\": \"overdue\", \"responsible\": {\"user_id\": 7, \"name\": \"Ann\"}, \"comments\": []},"
			+ "{\"task_id\": 12, \"text\": \"Send offer\", \"status\": \"active\", \"group\": \"overdue\", \"responsible\": {\"user_id\": 7, \"name\": \"Ann\"}, \"comments\": []},"
			+ "{\"task_id\": 13, \"text\": \"Plan week\", \"status\": \"active\", \"group\": \"today\", \"responsible\": {\"user_id\": 7, \"name\": \"Ann\"}, \"comments\": []}]";

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		// The general "GET /task/?" answer of "[]" covers every task query not listed more
		// precisely. Only the grouped my-tasks query gets TASKS, and only task 11 can be
		// completed.
		api = new TestApi()
				.answer("GET /task/?", "[]")
				.answer("GET /task/?responsible=0&offset=0&limit=20&completed=false&grouping=due_date", TASKS)
				.answer("POST /task/11/complete", "{}")
				.pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	@Test
	public void myTasksAreGroupedByDueDateAndTickingOneCompletesIt() throws Exception {
		Tasks activity = Robolectric.buildActivity(Tasks.class, ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		ListView list = activity.findViewById(R.id.list_tasks);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Call Bob", ((TextView) first.findViewById(R.id.tasks_list_item_heading)).getText().toString());
		assertEquals("Overdue", ((TextView) first.findViewById(R.id.tasks_list_item_header)).getText().toString());
		// The second row belongs to the same overdue group as the first, so its header is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tasks_list_item_header).getVisibility());
		assertEquals("Today", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tasks_list_item_header)).getText().toString());

		// Ticking the checkbox of the first row must send the complete request for task 11.
		first.findViewById(R.id.tasks_list_item_checkbox).performClick();
		TestApi.settle();
		assertNotNull(api.first("POST /task/11/complete"));
	}

	@Test
	public void completedAndDelegatedTabsAskWithTheirOwnFiltersUngrouped() throws Exception {
		Tasks activity = Robolectric.buildActivity(Tasks.class, ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		activity.findViewById(R.id.tab_3).performClick();
		TestApi.settle();

		// The trailing " HTTP" pins the end of the request line, so a completed-tab query with an
		// extra grouping parameter would not match.
		assertNotNull(api.first("GET /task/?responsible=0&offset=0&limit=20&completed=true HTTP"));

		activity.findViewById(R.id.tab_2).performClick();
		TestApi.settle();
		// The delegated tab filters by reassigned=true and carries no responsible parameter.
		assertNotNull(api.first("GET /task/?offset=0&limit=20&completed=false&reassigned=true HTTP"));
	}

	@Test
	public void anEmptyTabAfterATabSwitchShowsItsEmptyText() throws Exception {
		Tasks activity = Robolectric.buildActivity(Tasks.class, ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		// The delegated query is served by the empty fallback answer, so the tab must show its
		// empty view with the spinner hidden.
		activity.findViewById(R.id.tab_2).performClick();
		TestApi.settle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.list_empty_spinner).getVisibility());
		assertEquals("Tasks you add show up here.", ((TextView) activity.findViewById(R.id.empty_description)).getText().toString());
	}

	@Test
	public void theFirstPageIsAskedInFullAndATappedRowOpensItsTask() throws Exception {
		Tasks activity = Robolectric.buildActivity(Tasks.class, ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();
		// No first-page request may ask for a limit of 0.
		assertTrue(api.sent("GET /task/?responsible=0&offset=0&limit=0").isEmpty());

		shadowOf((ListView) activity.findViewById(R.id.list_tasks)).performItemClick(1);
		// Row 1 is task 12, so the started activity's URI must end with its id.
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("/task/12"));
	}

	@Test
	public void aWorkspacesTaskListAsksForThatWorkspacesTasksOnly() throws Exception {
		// content_type 1 together with space_id 5 must restrict every task request to space 5.
		Intent open = ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication()).putExtra("content_type", 1).putExtra("space_id", 5);
		Robolectric.buildActivity(Tasks.class, open).setup();
		TestApi.settle();

		List<String> sent = api.sent("GET /task/");
		assertFalse(sent.isEmpty());
		for (String line : sent) {
			assertTrue(line, line.contains("space=5"));
		}
	}

	@Test
	public void aShortPageEndsTheListWithoutAskingForMore() throws Exception {
		Tasks activity = Robolectric.buildActivity(Tasks.class, ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();
		ListView list = activity.findViewById(R.id.list_tasks);
		// Asking for the last row's view is how an endless list asks for more. With 3 rows, fewer
		// than the limit of 20, no request for offset 20 may follow.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TestApi.settle();

		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Collections.emptyList(), api.sent("GET /task/?responsible=0&offset=20"));
	}

	@Test
	public void aDelegatedTaskWithNoResponsiblePersonIsListed() throws Exception {
		// The task has no responsible object and no group, and it must still render its text.
		api.answer("GET /task/?offset=0&limit=20&completed=false&reassigned=true",
				"[{\"task_id\": 21, \"text\": \"Book room\", \"status\": \"active\", \"comments\": []}]");
		Tasks activity = Robolectric.buildActivity(Tasks.class, ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		activity.findViewById(R.id.tab_2).performClick();
		TestApi.settle();

		ListView list = activity.findViewById(R.id.list_tasks);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Book room", ((TextView) row.findViewById(R.id.tasks_list_item_heading)).getText().toString());
	}

	@Test
	public void aSecondTaskScreenDoesNotChangeTheTabOfTheFirst() throws Exception {
		// The two screens are opened with tab indexes 5 and 4. Refreshing the first must still use
		// its own tab, shown here by its empty text.
		Intent delegated = ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication()).putExtra("com.jalsalio.tab_content_index", 5);
		Tasks first = Robolectric.buildActivity(Tasks.class, delegated).setup().get();
		Intent completed = ActivityIntents.tasksIntent(RuntimeEnvironment.getApplication()).putExtra("com.jalsalio.tab_content_index", 4);
		Robolectric.buildActivity(Tasks.class, completed).setup();
		TestApi.settle();
		shadowOf(first).clickMenuItem(R.id.actionbar_refresh);
		TestApi.settle();

		assertEquals("Tasks you add show up here.", ((TextView) first.findViewById(R.id.empty_description)).getText().toString());
	}
}
