package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.item.ItemActivity;
import com.jalsalio.service.handler.FilteredItemsHandler;
import com.jalsalio.service.handler.Operations;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilteredItemsTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi().pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	@Test
	public void listsTheAppsItemsInServerOrderAndOpensOne() throws Exception {
		FilteredItemsHandler handler = new FilteredItemsHandler(3, 0);
		handler.parse(new ObjectMapper().readTree("{\"total\": 2, \"filtered\": 2, \"items\": ["
				+ "{\"item_id\": 9, \"title\": \"Acme deal\", \"created_on\": \"2026-01-02 10:00:00\", \"rights\": [\"view\"], \"created_by\": {\"name\": \"Ann\"}},"
				+ "{\"item_id\": 8, \"title\": \"Beta deal\", \"created_on\": \"2026-01-01 10:00:00\", \"rights\": [\"view\"], \"created_by\": {\"name\": \"Bo\"}}]}"),
				handler.getOperationList(new ArrayList<Operations>()));

		Intent intent = ActivityIntents.appDetailsIntent(3, "12", "Leads", false);
		FilteredItems activity = Robolectric.buildActivity(FilteredItems.class,
				intent.setClass(RuntimeEnvironment.getApplication(), FilteredItems.class)).setup().get();
		TestApi.settle();

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, list);
		assertTrue(TestApi.text(first).contains("Acme deal"));
		assertTrue(TestApi.text(adapter.getView(1, null, list)).contains("Beta deal"));

		list.performItemClick(first, 0, adapter.getItemId(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3L, started.getLongExtra("app_id", 0));
		assertEquals(9L, started.getLongExtra("item_id", 0));
	}
}
