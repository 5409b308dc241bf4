/*
 * Follows a relationship field through view and edit mode on ItemActivity, with every API answer
 * canned in setUp. The fixture strings nest: LEADS is the referenced app, FIELD is a relationship
 * field pointing at it, APP is the item's app holding that field, and ITEM is item 30, whose field
 * already references lead item 9. The test checks that the existing reference is drawn with its
 * app icon, picks a second lead from the search results, saves, and reads the PUT body to see both
 * references in order.
 */
package com.jalsalio.mvvm.item.field.relationship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.item.ItemActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = Phone.Filters.class)
public class ReferenceFieldTest {

	static final String LEADS = "{\"app_id\": 3, \"status\": \"active\", \"config\": {\"name\": \"Leads\", \"item_name\": \"Lead\", \"icon_id\": 3}, \"rights\": [\"view\", \"add_item\"]}";

	/**
	 * Multiple values are allowed, and the save test expects two references to be sent.
	 */
	static final String FIELD = "\"field_id\": 34, \"type\": \"app\", \"external_id\": \"lead\", \"label\": \"Lead\", \"status\": \"active\","
			+ " \"config\": {\"label\": \"Lead\", \"settings\": {\"multiple\": true, \"referenced_apps\": [{\"app\": " + LEADS + "}]}}";

	static final String APP = "{\"app_id\": 8, \"space_id\": 4, \"status\": \"active\", \"config\": {\"name\": \"Partners\", \"item_name\": \"Partner\", \"icon_id\": 6},"
			+ " \"rights\": [\"view\", \"add_item\"], \"fields\": [{" + FIELD + "}]}";

	static final String ITEM = "{\"item_id\": 30, \"title\": \"Globex\", \"app\": " + APP + ", \"rights\": [\"view\", \"update\"],"
			+ " \"created_on\": \"2026-01-02 10:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 1, \"user_id\": 1, \"name\": \"Ann\"},"
			+ " \"fields\": [{" + FIELD + ", \"values\": [{\"value\": {\"item_id\": 9, \"title\": \"Acme deal\", \"app\": " + LEADS + "}}]}]}";

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi().pointApp();
		// The reference search answer holds one item, 10, under the Leads app; the autocomplete
		// offers it after text is typed.
		api.answer("GET /item/30", ITEM).answer("GET /app/8", APP).answer("PUT /item/30", "{\"item_id\": 30}")
				.answer("POST /reference/search/", "[{\"name\": \"app\", \"data\": " + LEADS + ", \"contents\": [{\"item_id\": 10, \"title\": \"Globex renewal\"}]}]");
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	@Test
	public void aLeadIsShownWithItsIconAndASecondOnePickedIsSaved() throws Exception {
		ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, ActivityIntents.viewItemIntent(8, 30)).setup().get();
		TestApi.settle();
		ImageView icon = activity.findViewById(R.id.app_reference_image);
		// The row text from TestApi.text must contain the item title and the app name separated by
		// bars, and the icon must be visible with a height equal to its drawable's intrinsic
		// height.
		assertTrue(TestApi.text((View) icon.getParent()).contains("Acme deal|Leads|"));
		assertTrue(icon.isShown() && icon.getHeight() > 0 && icon.getHeight() == icon.getDrawable().getIntrinsicHeight());

		// In edit mode the existing reference appears in the picked list and must show the same
		// title, app name and icon.
		shadowOf(activity).clickMenuItem(R.id.actionbar_edit);
		TestApi.settle();
		View picked = activity.findViewById(R.id.reference_search_picked);
		icon = picked.findViewById(R.id.icon);
		assertTrue(TestApi.text(picked).contains("Acme deal|Leads|"));
		assertTrue(icon.isShown() && icon.getHeight() > 0 && icon.getHeight() == icon.getDrawable().getIntrinsicHeight());
		AutoCompleteTextView search = activity.findViewById(R.id.reference_search_assigner);
		search.setText("Glo");
		TestApi.settle();
		assertEquals("Globex renewal", ((ReferenceItem) search.getAdapter().getItem(0)).getTitle());
		// Calling the listener for position 0 adds the first search result, item 10, to the picked
		// references before saving.
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();

		// The field is keyed by its external_id, lead; the earlier reference, 9, stays first and
		// the new one, 10, follows.
		JSONArray leads = new JSONObject(api.first("PUT /item/30").getBody().readUtf8()).getJSONObject("fields").getJSONArray("lead");
		assertEquals(2, leads.length());
		assertEquals(9, leads.getJSONObject(0).getJSONObject("value").getLong("item_id"));
		assertEquals(10, leads.getJSONObject(1).getJSONObject("value").getLong("item_id"));
	}
}
