/*
 * Drives the add-item screen and the file picker under Robolectric against TestApi's loopback API,
 * which setUp points the app at and tearDown closes. openAdd stores app 3 with a fields JSON
 * through the content resolver, opens its add screen and waits for it to settle. Tests then fill
 * the field edits that edits collects, save or pick files, and check the request bodies and the
 * screen's result.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.commons.files.FilePickerActivity;
import com.jalsalio.rest.Podio;
import com.jalsalio.widget.FileAdderViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppItemAddTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi().pointApp();
	}

	@After
	public void tearDown() throws Exception {
		// Closing also removes the application's global API listeners, so they do not react to the
		// next test's requests.
		api.close();
	}

	/**
	 * Walks the tree depth first in child order, so edit 0 is the first one laid out under the
	 * given view.
	 */
	private static List<EditText> edits(View view, List<EditText> out) {
		if (view instanceof EditText) {
			out.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				edits(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Stores app 3 with the given fields and opens its add screen. */
	private static AppItemAdd openAdd(String fields) throws Exception {
		ContentValues app = new ContentValues();
		// This id matches the app id 3 passed to the intent builder below.
		app.put("_id", 3);
		app.put("space_id", 5);
		app.put("name", "Leads");
		app.put("item_name", "Lead");
		app.put("fields", fields);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Podio.CONTENT_URI_APPS, app);
		Intent intent = ActivityIntentBuilder.buildAppItemAddIntent(RuntimeEnvironment.getApplication(), 3);
		AppItemAdd activity = Robolectric.buildActivity(AppItemAdd.class,
				intent.setClass(RuntimeEnvironment.getApplication(), AppItemAdd.class)).setup().get();
		TestApi.settle();
		return activity;
	}

	@Test
	public void createsTheItemFromTheAppsStoredFields() throws Exception {
		// Registered before the screen opens, so the save finds an answer instead of the 404 that
		// TestApi gives unknown paths.
		api.answer("POST /item/app/3/", "{\"item_id\": 10, \"title\": \"New deal\"}");
		Intent intent = ActivityIntentBuilder.buildAppItemAddIntent(RuntimeEnvironment.getApplication(), 3);
		assertEquals(AppItemAdd.class.getName(), DashboardTest.resolvedActivity(intent));
		AppItemAdd activity = openAdd("[{\"field_id\": 1, \"type\": \"text\", \"external_id\": \"title\", \"status\": \"active\", \"config\": {\"label\": \"Title\", \"description\": \"\", \"required\": true, \"delta\": 0, \"settings\": {\"size\": \"small\"}}},"
				+ "{\"field_id\": 2, \"type\": \"number\", \"external_id\": \"amount\", \"status\": \"active\", \"config\": {\"label\": \"Amount\", \"description\": \"\", \"required\": false, \"delta\": 1, \"settings\": {\"decimals\": 2}}}]");
		List<EditText> e = edits(activity.findViewById(R.id.application_fields), new ArrayList<EditText>());
		// Judging by the asserted body, edit 0 feeds field 1 and edit 1 feeds field 2.
		e.get(0).setText("New deal");
		e.get(1).setText("12.5");
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();
		RecordedRequest post = api.first("POST /item/app/3/");
		// Keys are field ids. The number field's 12.5 goes out as a JSON number, the text as a
		// string.
		assertEquals("{\"fields\":{\"1\":[{\"value\":\"New deal\"}],\"2\":[{\"value\":12.5}]}}", post.getBody().readUtf8());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The screen finishes with OK and the item id 10 from the answer above.
		assertEquals(10L, shadowOf(activity).getResultIntent().getLongExtra("item_id", 0));
	}

	@Test
	public void failedUploadsLeaveTheFileListWithoutThem() throws Exception {
		// Every upload fails with 500, so each picked file should leave the list again.
		api.answer("POST /file/v2/", 500, "{\"error\": \"unavailable\"}");
		AppItemAdd activity = openAdd("[{\"field_id\": 4, \"type\": \"video\", \"external_id\": \"clip\", \"status\": \"active\", \"config\": {\"label\": \"Clip\", \"description\": \"\", \"required\": false, \"delta\": 0, \"settings\": {}}}]");
		FileAdderViewer viewer = TestApi.find(activity.getWindow().getDecorView(), FileAdderViewer.class);
		for (String name : new String[] {"a.txt", "b.txt"}) {
			File file = new File(activity.getCacheDir(), name);
			Files.write(file.toPath(), name.getBytes("UTF-8"));
			// Feeds the picker result straight to the viewer, once for each file written to the
			// cache folder.
			viewer.onActivityResult(992, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		}
		// Runs the uploads the viewer started on the HTTP service; serveAll stops once no started
		// service is left.
		TestApi.serveAll(api.server);
		TestApi.settle();
		assertEquals(0, ((ListView) viewer.findViewById(R.id.file_list)).getAdapter().getCount());
	}

	@Test
	public void anAddedLocationShowsItsIcon() throws Exception {
		AppItemAdd activity = openAdd("[{\"field_id\": 5, \"type\": \"location\", \"external_id\": \"where\", \"status\": \"active\", \"config\": {\"label\": \"Where\", \"description\": \"\", \"required\": false, \"delta\": 0, \"settings\": {}}}]");

		List<EditText> e = edits(activity.findViewById(R.id.application_fields), new ArrayList<EditText>());
		e.get(0).setText("Berlin");
		// The first edit takes the place name, and clicking the second adds the location.
		e.get(1).performClick();

		// The icon is the ImageView found under the first edit's parent.
		assertNotNull(TestApi.find((View) e.get(0).getParent(), ImageView.class).getDrawable());
	}

	@Test
	public void aCopyThatEndsWhileThePickerTurnsReportsToTheOpenPicker() throws Exception {
		ActivityController<FilePickerActivity> controller = Robolectric.buildActivity(FilePickerActivity.class).setup();

		// Hands the picker a content URI as if a document had been chosen; the assertion below
		// expects its copy to end with an exception.
		controller.get().onActivityResult(9999, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.docs/7")));
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotating recreates the activity, so controller.get() afterwards returns the new picker,
		// which must be the one that receives the copy's outcome.
		controller.configurationChange(turned);
		TestApi.settle();

		Intent result = shadowOf(controller.get()).getResultIntent();
		assertTrue(result.getBooleanExtra("com.jalsalio.commons.INTENT_EXTRA_EXCEPTION_OCCURED", false));
	}
}
