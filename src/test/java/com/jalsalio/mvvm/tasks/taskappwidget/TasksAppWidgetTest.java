/*
 * Robolectric tests of the tasks home-screen widget across its provider, configuration activity
 * and list service. A widget is created through the shadow AppWidgetManager and configured to show
 * delegated tasks. Its list factory then loads tasks from the reassigned query and shows them with
 * a section header row before each group. A click intent sent to the provider must start TaskItem
 * for the clicked task. An unconfigured widget gets only its bare layout and sends no request.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.TaskItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TasksAppWidgetTest {

	/**
	 * Two active tasks in different groups, overdue and tomorrow, so the list is expected to hold
	 * two header rows and two task rows.
	 */
	private static final String DELEGATED = "[{\"task_id\": 21, \"text\": \"Review contract\", \"status\": \"active\", \"group\": \"overdue\", \"responsible\": {\"user_id\": 8, \"name\": \"Bob\"}, \"comments\": []},"
			+ "{\"task_id\": 22, \"text\": \"Book venue\", \"status\": \"active\", \"group\": \"tomorrow\", \"responsible\": {\"user_id\": 9, \"name\": \"Cid\"}, \"comments\": []}]";

	private TestApi api;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The general task query gets an empty list. The delegated query (not completed,
		// reassigned, offset 0, limit 20) gets DELEGATED.
		api = new TestApi()
				.answer("GET /task/?", "[]")
				.answer("GET /task/?offset=0&limit=20&completed=false&reassigned=true", DELEGATED)
				.pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void configuredDelegatedWidgetListsTasksBySectionAndOpensOne() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(TasksAppWidgetProvider.class, R.layout.appwidget_tasks);

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Activity configuration = Robolectric.buildActivity(TasksAppWidgetConfigurationActivity.class, configure).setup().get();
		((RadioButton) configuration.findViewById(R.id.show_delegated_tasks)).setChecked(true);
		configuration.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
		TestApi.settle();
		assertEquals(app.getString(R.string.delegated_tasks), text(widgets.getViewFor(widgetId), R.id.actionbar_title));

		// The factory is built for this widget id, the one just configured for delegated tasks.
		Intent listIntent = new Intent(app, TasksAppWidgetListService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(TasksAppWidgetListService.class).onGetViewFactory(listIntent);
		factory.onCreate();
		// Loading happens in the background, so the loop settles and asks the factory to refresh,
		// up to ten times, until rows appear.
		for (int i = 0; i < 10 && factory.getCount() == 0; i++) {
			TestApi.settle();
			factory.onDataSetChanged();
		}

		// The trailing " HTTP" pins the whole query string, so a request with extra parameters
		// would not match.
		assertNotNull(api.first("GET /task/?offset=0&limit=20&completed=false&reassigned=true HTTP"));
		// Four rows: the overdue header, Review contract, the tomorrow header and Book venue. Rows
		// 0, 1 and 3 are checked below.
		assertEquals(4, factory.getCount());
		FrameLayout parent = new FrameLayout(app);
		// Remote views are inflated into a throwaway parent so their text views can be read.
		View task = factory.getViewAt(1).apply(app, parent);
		assertEquals(app.getString(R.string.task_page_seperator_overdue), text(factory.getViewAt(0).apply(app, parent), R.id.text).toString());
		assertEquals("Review contract", text(task, R.id.text));
		assertEquals("Bob", text(task, R.id.responsible));
		assertEquals("Book venue", text(factory.getViewAt(3).apply(app, parent), R.id.text));

		// A row click for task 21, with the view type marking it as a task row rather than a
		// header.
		Intent click = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_ITEM_CLICK")
				.putExtra("com.jalsalio.ITEM_VIEW_TYPE", TaskListItem.TYPE_TASK).putExtra("com.jalsalio.TASK_ID", 21L);
		new TasksAppWidgetProvider().onReceive(app, click);
		// The provider must start TaskItem with a data URI whose last segment is the task id.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TaskItem.class.getName(), opened.getComponent().getClassName());
		assertEquals("21", opened.getData().getLastPathSegment());
		// Releases the factory created by the service above.
		factory.onDestroy();
	}

	@Test
	public void unconfiguredWidgetGetsOnlyTheBareLayout() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(TasksAppWidgetProvider.class, R.layout.appwidget_tasks);

		// Without configuration the title is empty and no request is recorded at all.
		assertEquals("", text(widgets.getViewFor(widgetId), R.id.actionbar_title));
		assertEquals(0, api.requests.size());
	}
}
