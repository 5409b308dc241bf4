/*
 * Drives ItemActivity in view and edit mode against TestApi. JSON fixtures describe app 3, with a
 * text, number, money and category field, and item 9, which holds one value of each. setUp answers
 * the item and app paths. viewWith replaces the item answer with one that has extra keys, and edit
 * opens the item, answers its PUT and switches to edit mode. Tests read the screen as '|'-joined
 * text or find views by type, then check the request lines and bodies that TestApi recorded.
 */
package com.jalsalio.mvvm.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;

import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.files.FilesView;
import com.jalsalio.mvvm.item.voting.PollVoteView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The 2000dp-tall qualifier gives the screen a large height; several tests expect their views to
 * have a nonzero size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ItemActivityTest {

	/**
	 * Field configs shared by the app fixture; the category offers option 1 "Open" and option 2
	 * "Won".
	 */
	static final String FIELDS_CONFIG = "{\"field_id\": 1, \"type\": \"text\", \"external_id\": \"title\", \"label\": \"Title\", \"status\": \"active\", \"config\": {\"label\": \"Title\", \"required\": true, \"settings\": {\"size\": \"small\"}}},"
			+ "{\"field_id\": 2, \"type\": \"number\", \"external_id\": \"amount\", \"label\": \"Amount\", \"status\": \"active\", \"config\": {\"label\": \"Amount\", \"settings\": {\"decimals\": 2}}},"
			+ "{\"field_id\": 3, \"type\": \"money\", \"external_id\": \"price\", \"label\": \"Price\", \"status\": \"active\", \"config\": {\"label\": \"Price\", \"settings\": {\"allowed_currencies\": [\"EUR\", \"USD\"]}}},"
			+ "{\"field_id\": 4, \"type\": \"category\", \"external_id\": \"state\", \"label\": \"State\", \"status\": \"active\", \"config\": {\"label\": \"State\", \"settings\": {\"multiple\": false, \"options\": [{\"id\": 1, \"text\": \"Open\", \"status\": \"active\", \"color\": \"DCEBD8\"}, {\"id\": 2, \"text\": \"Won\", \"status\": \"active\", \"color\": \"FFFFFF\"}]}}}";

	static final String APP = "{\"app_id\": 3, \"space_id\": 5, \"status\": \"active\", \"config\": {\"name\": \"Leads\", \"item_name\": \"Lead\", \"icon_id\": 12},"
			+ " \"rights\": [\"view\", \"add_item\"], \"fields\": [" + FIELDS_CONFIG + "]}";

	/**
	 * Values arrive with four decimals, as "1234.5000" and "99.5000". With the number field's
	 * decimals set to 2, the view test expects "1,234.50", and the price as "EUR 99.50".
	 */
	static final String ITEM = "{\"item_id\": 9, \"title\": \"Acme deal\", \"app\": " + APP + ", \"rights\": [\"view\", \"update\"],"
			+ " \"created_on\": \"2026-01-02 10:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 1, \"user_id\": 1, \"name\": \"Ann\"}, \"fields\": ["
			+ "{\"field_id\": 1, \"type\": \"text\", \"label\": \"Title\", \"config\": {\"label\": \"Title\", \"required\": true}, \"values\": [{\"value\": \"Acme deal\"}]},"
			+ "{\"field_id\": 2, \"type\": \"number\", \"label\": \"Amount\", \"config\": {\"label\": \"Amount\", \"settings\": {\"decimals\": 2}}, \"values\": [{\"value\": \"1234.5000\"}]},"
			+ "{\"field_id\": 3, \"type\": \"money\", \"label\": \"Price\", \"config\": {\"label\": \"Price\"}, \"values\": [{\"value\": \"99.5000\", \"currency\": \"EUR\"}]},"
			+ "{\"field_id\": 4, \"type\": \"category\", \"label\": \"State\", \"config\": {\"label\": \"State\", \"settings\": {\"multiple\": false, \"options\": [{\"id\": 1, \"text\": \"Open\", \"status\": \"active\", \"color\": \"DCEBD8\"}, {\"id\": 2, \"text\": \"Won\", \"status\": \"active\", \"color\": \"FFFFFF\"}]}}, \"values\": [{\"value\": {\"id\": 1, \"text\": \"Open\", \"status\": \"active\", \"color\": \"DCEBD8\"}}]}]}";

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi().pointApp();
		// Prefixes also match longer request lines, so "GET /item/9" answers item 9 with any query
		// string.
		api.answer("GET /item/9", ITEM).answer("GET /app/3", APP);
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	@Test
	public void viewModeShowsTheItemsTypedFields() throws Exception {
		ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, ActivityIntents.viewItemIntent(3, 9)).setup().get();
		TestApi.settle();
		// text ends every TextView's text with '|', so "Title|Acme deal|" means the label followed
		// directly by its value in tree order.
		String shown = TestApi.text(activity.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Title|Acme deal|"));
		assertTrue(shown, shown.contains("Amount|1,234.50|"));
		assertTrue(shown, shown.contains("Price|EUR 99.50|"));
		assertTrue(shown, shown.contains("State|Open|"));
	}

	private ItemActivity viewWith(String extra) throws Exception {
		// Drops the item's closing brace, appends the extra keys and closes it again. Answering
		// the same prefix replaces the answer set in setUp.
		api.answer("GET /item/9", ITEM.substring(0, ITEM.length() - 1) + ", " + extra + "}");
		ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, ActivityIntents.viewItemIntent(3, 9)).setup().get();
		TestApi.settle();
		return activity;
	}

	@Test
	public void viewModeShowsTheItemsFiles() throws Exception {
		ItemActivity activity = viewWith("\"files\": [{\"file_id\": 21, \"name\": \"plan.pdf\", \"mimetype\": \"application/pdf\", \"size\": 100, \"hosted_by\": \"box\"}]");

		FilesView files = TestApi.find(activity.getWindow().getDecorView(), FilesView.class);
		assertTrue(files.isShown());
		assertTrue(TestApi.text(files).contains("plan.pdf|"));
	}

	@Test
	public void viewModeGivesAnImageFileATileBeforeItsThumbnailLoads() throws Exception {
		// The thumbnail points at the mock server, where no answer is set for /22, so it gets a
		// 404 and never loads.
		ItemActivity activity = viewWith("\"files\": [{\"file_id\": 22, \"name\": \"photo.png\", \"mimetype\": \"image/png\", \"size\": 79, \"hosted_by\": \"podio\","
				+ " \"thumbnail_link\": \"" + api.server.url("/22") + "\"}]");

		ViewGroup grid = TestApi.find(activity.getWindow().getDecorView(), FilesView.class).findViewById(R.id.images_grid);
		assertEquals(1, grid.getChildCount());
		// The tile still has a height without its image.
		assertTrue(grid.getChildAt(0).getHeight() > 0);
	}

	@Test
	public void commentsAreShownAndANewOneIsPosted() throws Exception {
		ItemActivity activity = viewWith("\"rights\": [\"view\", \"comment\"], \"comments\": [{\"comment_id\": 11, \"value\": \"Nice work\", \"rich_value\": \"Nice work\","
				+ " \"created_on\": \"2026-01-02 11:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 8, \"name\": \"Bob\"}}]");
		assertEquals("Nice work", ((TextView) activity.findViewById(R.id.comment)).getText().toString());
		api.answer("POST /comment/item/9/", "{\"comment_id\": 12, \"value\": \"Thanks\", \"created_on\": \"2026-01-02 12:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 7, \"name\": \"Ann\"}}");

		type(activity, R.id.comment_text, "Thanks");
		activity.findViewById(R.id.add_comment_button).performClick();
		TestApi.settle();

		// The posted comment carries its text and an empty list of file ids.
		assertEquals("{\"value\":\"Thanks\",\"file_ids\":[]}", api.first("POST /comment/item/9/").getBody().readUtf8());
		// By the end, item 9 has been loaded twice with a query string, counting the load that
		// first showed it.
		assertEquals(2, api.sent("GET /item/9?").size());
	}

	@Test
	public void aPollIsShownAndAnAnswerVotedFor() throws Exception {
		// The poll's answers are 1 "Yes" and 2 "No".
		ItemActivity activity = viewWith("\"votes\": [{\"voting\": {\"voting_id\": 4, \"kind\": \"answer\", \"question\": \"Go ahead?\","
				+ " \"answers\": [{\"answer_id\": 1, \"text\": \"Yes\"}, {\"answer_id\": 2, \"text\": \"No\"}]}, \"value\": 0, \"count\": 1, \"values\": {\"2\": 1}}]");
		// The vote gets an empty 204 answer.
		api.answer("POST /voting/9/4", 204, "");
		PollVoteView poll = TestApi.find(activity.getWindow().getDecorView(), PollVoteView.class);
		assertTrue(TestApi.text(poll), TestApi.text(poll).contains("Go ahead?|"));

		ListView answers = TestApi.find(poll, ListView.class);
		// Clicks the first row, the answer with id 1.
		answers.performItemClick(answers.getChildAt(0), 0, 0);
		TestApi.settle();

		// Exactly one vote is sent, to voting 4 of item 9.
		assertEquals(Arrays.asList("POST /voting/9/4"), api.sent("POST /voting"));
		// The rating is the clicked answer's id, 1, sent with the voting kind.
		assertEquals("{\"rating\":1,\"data\":\"answer\"}", api.first("POST /voting").getBody().readUtf8());
	}

	private static void type(ItemActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void editModeCreatesTheItemWithTheTypedValues() throws Exception {
		api.answer("POST /item/app/3/", "{\"item_id\": 10, \"title\": \"New deal\"}");
		// editItemIntent(3) opens an empty item of app 3 in edit mode.
		ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, ActivityIntents.editItemIntent(3)).setup().get();
		TestApi.settle();
		// The screen stays open once the app's fields have loaded.
		assertFalse(activity.isFinishing());

		type(activity, R.id.app_field_text_add, "New deal");
		type(activity, R.id.number_add, "12.5");
		type(activity, R.id.value_field, "99.5");
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();

		RecordedRequest post = api.first("POST /item/app/3/");
		// Here the keys are external ids, and number and money values go out as strings. The price
		// takes EUR, the first allowed currency, though none was picked, and the untouched
		// category sends an empty list.
		assertEquals("{\"fields\":{\"title\":[{\"value\":\"New deal\"}],\"amount\":[{\"value\":\"12.5\"}],"
				+ "\"price\":[{\"currency\":\"EUR\",\"value\":\"99.5\"}],\"state\":[]},\"file_ids\":[]}", post.getBody().readUtf8());
	}

	private ItemActivity edit() throws Exception {
		ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, ActivityIntents.viewItemIntent(3, 9)).setup().get();
		TestApi.settle();
		// The PUT answer is set before saving, so the update gets this answer instead of the 404
		// default.
		api.answer("PUT /item/9", "{\"item_id\": 9}");
		shadowOf(activity).clickMenuItem(R.id.actionbar_edit);
		TestApi.settle();
		return activity;
	}

	@Test
	public void aCategoryOptionIsShownAndChosen() throws Exception {
		ItemActivity activity = edit();
		// The container's first child is a group whose second child is the "Won" option; these
		// indices tie the test to the layout.
		TextView won = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.category_container)).getChildAt(0)).getChildAt(1);
		assertEquals("Won", won.getText().toString());
		// A nonzero width shows the option was laid out.
		assertTrue(won.getWidth() > 0);

		won.performClick();
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();

		String body = api.first("PUT /item/9").getBody().readUtf8();
		// The saved category value is option 2.
		assertTrue(body, body.contains(":[{\"value\":{\"id\":2,"));
	}

	@Test
	public void savingAnEditLeavesNoEditStepToGoBackTo() throws Exception {
		ItemActivity activity = edit();
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();

		// After the save the view fragment is shown again, and no back stack entry leads to the
		// edit form.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content) instanceof ItemViewFragment);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void aRequiredFieldClearedStopsTheSave() throws Exception {
		ItemActivity activity = edit();
		// Clears the required title of the stored item.
		type(activity, R.id.app_field_text_add, "");
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();

		// No update is sent, and a dialog asks to fill all required fields.
		assertNull(api.first("PUT /item/9"));
		assertTrue(TestApi.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.fill_all_required_fields)));
	}

	@Test
	public void aRequiredFieldLeftEmptyStopsTheSave() throws Exception {
		// A new item whose required title is never typed.
		ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, ActivityIntents.editItemIntent(3)).setup().get();
		TestApi.settle();

		type(activity, R.id.number_add, "12.5");
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();

		// The prefix "POST /item/" catches any item creation, so this shows none was sent.
		assertNull(api.first("POST /item/"));
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
