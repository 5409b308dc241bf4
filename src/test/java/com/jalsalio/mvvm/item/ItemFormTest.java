/*
 * Robolectric tests for the item form: most tests open ItemActivity through an intent, drive its
 * field views, save through the action bar menu and check the JSON body that reached the canned
 * api. setUp registers JSON answers on a fresh TestApi for a form app, a meeting app and one
 * meeting item, and tearDown closes it. The helpers open, type and saved share that api field and
 * call TestApi.settle after each step that triggers a request, so the test reads views and bodies
 * only after the work has finished. Two tests skip the activity and drive MoneyField and
 * ContactFieldModel directly on field data parsed with Gson.
 */
package com.jalsalio.mvvm.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.item.field.contact.ContactFieldModel;
import com.jalsalio.mvvm.item.field.money.MoneyField;
import com.jalsalio.mvvm.item.field.reminder_recurrence.ReminderRecurrenceField;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.sdk.domain.field.ContactDetail;
import com.jalsalio.sdk.domain.field.ContactField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.MoneyFieldData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.contacts.PhoneContact;
import app.contacts.SpaceItem;

/**
 * The 2000dp screen height lets views low on the form, such as the location add button, the
 * progress clear button and the reminder row, be laid out; tests assert their height is above zero
 * before clicking them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ItemFormTest {

	/**
	 * App 4 has a text title, a duration limited to hours and minutes, and a structured location,
	 * so the form shows separate address, city, state and country inputs.
	 */
	private static final String FORM_APP = "{\"app_id\": 4, \"space_id\": 5, \"status\": \"active\", \"config\": {\"name\": \"Visits\", \"item_name\": \"Visit\"}, \"rights\": [\"view\", \"add_item\"], \"fields\": ["
			+ "{\"field_id\": 1, \"type\": \"text\", \"external_id\": \"title\", \"status\": \"active\", \"config\": {\"label\": \"Title\"}},"
			+ "{\"field_id\": 2, \"type\": \"duration\", \"external_id\": \"time\", \"status\": \"active\", \"config\": {\"label\": \"Time\", \"settings\": {\"fields\": [\"hours\", \"minutes\"]}}},"
			+ "{\"field_id\": 3, \"type\": \"location\", \"external_id\": \"where\", \"status\": \"active\", \"config\": {\"label\": \"Where\", \"settings\": {\"structured\": true}}}]}";

	/**
	 * Each field carries one value. The test that strips values removes each array with a regex
	 * that stops at the first closing bracket, so a value holding a nested array would break it.
	 */
	private static final String MEETING_FIELDS = "{\"field_id\": 1, \"type\": \"text\", \"external_id\": \"title\", \"status\": \"active\", \"config\": {\"label\": \"Title\"}, \"values\": [{\"value\": \"Kickoff\"}]},"
			+ "{\"field_id\": 2, \"type\": \"contact\", \"external_id\": \"participants\", \"status\": \"active\", \"config\": {\"label\": \"Participants\", \"mapping\": \"meeting_participants\"},"
			+ " \"values\": [{\"value\": {\"type\": \"user\", \"user_id\": 8, \"profile_id\": 8, \"name\": \"Bob\"}}]},"
			+ "{\"field_id\": 3, \"type\": \"linked_account_data\", \"external_id\": \"call\", \"status\": \"active\", \"config\": {\"label\": \"Call\"}, \"values\": [{\"id\": \"5\", \"type\": \"appear_in\", \"url\": \"https://meet.example/5\"}]},"
			+ "{\"field_id\": 4, \"type\": \"reminder_recurrence\", \"external_id\": \"reminder\", \"status\": \"active\", \"config\": {\"label\": \"Reminder\"}, \"values\": [{\"step\": 1}]}";

	/**
	 * The meeting fields are spliced in as they are, so the app definition and the item 9 answer
	 * describe the same fields.
	 */
	private static final String MEETING_APP = "{\"app_id\": 3, \"space_id\": 5, \"status\": \"active\", \"config\": {\"name\": \"Meetings\", \"item_name\": \"Meeting\", \"type\": \"meeting\"},"
			+ " \"rights\": [\"view\", \"add_item\"], \"fields\": [" + MEETING_FIELDS + "]}";

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi().pointApp();
		// Item creation in app 4 answers with item_id 10 and location lookup with an empty list,
		// so no suggestions appear while an address is typed; item 9 is a meeting with update
		// rights.
		api.answer("GET /app/4", FORM_APP).answer("GET /app/3", MEETING_APP).answer("POST /item/app/4/", "{\"item_id\": 10}").answer("GET /location/lookup/", "[]")
				.answer("GET /item/9", "{\"item_id\": 9, \"title\": \"Kickoff\", \"app\": " + MEETING_APP + ", \"rights\": [\"view\", \"update\"],"
						+ " \"created_on\": \"2026-01-02 10:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 1, \"name\": \"Ann\"}, \"participants\": {\"8\": {\"status\": \"accepted\"}}, \"fields\": [" + MEETING_FIELDS + "]}");
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible; settling afterwards
	 * lets the app and item loads finish before any view is read.
	 */
	private ItemActivity open(android.content.Intent intent) throws Exception {
		ItemActivity activity = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
		TestApi.settle();
		return activity;
	}

	/**
	 * Every text is set in turn on the same view, so each intermediate edit passes through the
	 * field's listeners and only the last text stays on screen.
	 */
	private static void type(ItemActivity activity, int id, String... texts) {
		for (String text : texts) {
			((TextView) activity.findViewById(id)).setText(text);
		}
	}

	/**
	 * Returns the body of the request api.first finds for the given method and path, so the
	 * matching answer must be registered before the save is clicked.
	 */
	private String saved(ItemActivity activity, String request) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.actionbar_save);
		TestApi.settle();
		return api.first(request).getBody().readUtf8();
	}

	@Test
	public void oneValueFieldsSaveTheirLastValueOnly() throws Exception {
		ItemActivity activity = open(ActivityIntents.editItemIntent(4));

		type(activity, R.id.app_field_text_add, "Z", "Ze", "Zed");
		type(activity, R.id.hours, "2");
		type(activity, R.id.minutes, "30");

		String body = saved(activity, "POST /item/app/4/");
		// The title keeps only "Zed", not the earlier "Z" and "Ze", and 2 hours 30 minutes is sent
		// as 2*3600 + 30*60 = 9000 seconds.
		assertTrue(body, body.startsWith("{\"fields\":{\"title\":[{\"value\":\"Zed\"}],\"time\":[{\"value\":9000}],"));
	}

	@Test
	public void aStructuredAddressSavesItsState() throws Exception {
		ItemActivity activity = open(ActivityIntents.editItemIntent(4));
		type(activity, R.id.app_field_text_add, "Visit");

		type(activity, R.id.address_query, "1 Main St");
		type(activity, R.id.city_query, "Springfield");
		type(activity, R.id.state_query, "IL");
		type(activity, R.id.country_query, "USA");
		// The add button must have a real height before it is clicked, or the click would hit a
		// view that was never laid out.
		assertTrue(activity.findViewById(R.id.add_location_multi).getHeight() > 0);
		// Clicking add commits the four typed parts as one location value; with the empty lookup
		// answer, no suggestion replaces them.
		activity.findViewById(R.id.add_location_multi).performClick();

		String body = saved(activity, "POST /item/app/4/");
		// The parts must appear next to each other in city, state, country order.
		assertTrue(body, body.contains("\"city\":\"Springfield\",\"state\":\"IL\",\"country\":\"USA\""));
	}

	@Test
	public void progressIsClearedByItsButton() throws Exception {
		// Answers can still be added after setUp, as long as they come before the activity that
		// requests them is opened.
		api.answer("GET /app/6", "{\"app_id\": 6, \"space_id\": 5, \"status\": \"active\", \"config\": {\"name\": \"Goals\", \"item_name\": \"Goal\"}, \"rights\": [\"view\", \"add_item\"], \"fields\": ["
				+ "{\"field_id\": 1, \"type\": \"progress\", \"external_id\": \"done\", \"status\": \"active\", \"config\": {\"label\": \"Done\"}}]}");
		ItemActivity activity = open(ActivityIntents.editItemIntent(6));
		SeekBar bar = (SeekBar) activity.findViewById(R.id.progress_bar);
		bar.setProgress(40);

		assertTrue(activity.findViewById(R.id.clear).getHeight() > 0);
		activity.findViewById(R.id.clear).performClick();
		// The clear button resets the bar from 40 to 0.
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void durationInputsTakeDigitsOnly() throws Exception {
		ItemActivity activity = open(ActivityIntents.editItemIntent(4));
		TextView hours = (TextView) activity.findViewById(R.id.hours);

		// A down and an up event are sent for each key so the view gets a full key press; the
		// letter A must be rejected and only the digit 2 kept.
		for (int key : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2}) {
			hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}

		assertEquals("2", hours.getText().toString());
	}

	@Test
	public void aMeetingIsEditedAndItsCallStaysEditable() throws Exception {
		// The PUT answer is registered after the item has loaded but before saving, since only the
		// save sends it.
		ItemActivity activity = open(ActivityIntents.viewItemIntent(3, 9));
		api.answer("PUT /item/9", "{\"item_id\": 9}");
		shadowOf(activity).clickMenuItem(R.id.actionbar_edit);
		TestApi.settle();

		// After switching to edit mode, the call field's edit button must still be visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.editButton).getVisibility());
		type(activity, R.id.app_field_text_add, "Kickoff 2");
		String body = saved(activity, "PUT /item/9");
		assertTrue(body, body.startsWith("{\"fields\":{\"title\":[{\"value\":\"Kickoff 2\"}],"));
	}

	@Test
	public void aMeetingWithoutACallOrReminderIsEditedAndSaved() throws Exception {
		// App 6 is the meeting app with every values array removed, and item 22 answers only a
		// title value, so the form has no call link and no reminder step.
		String app = MEETING_APP.replace("\"app_id\": 3", "\"app_id\": 6").replaceAll(", \"values\": \\[[^\\]]*\\]", "");
		api.answer("GET /app/6", app).answer("PUT /item/22", "{\"item_id\": 22}").answer("GET /item/22", "{\"item_id\": 22, \"title\": \"Planning\", \"app\": " + app + ","
				+ " \"rights\": [\"view\", \"update\"], \"created_on\": \"2026-01-02 10:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 1, \"name\": \"Ann\"},"
				+ " \"fields\": [{\"field_id\": 1, \"type\": \"text\", \"external_id\": \"title\", \"config\": {\"label\": \"Title\"}, \"values\": [{\"value\": \"Planning\"}]}]}");
		ItemActivity activity = open(ActivityIntents.viewItemIntent(6, 22));
		shadowOf(activity).clickMenuItem(R.id.actionbar_edit);
		TestApi.settle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.editButton).getVisibility());
		type(activity, R.id.app_field_text_add, "Planning 2");
		String body = saved(activity, "PUT /item/22");
		assertTrue(body, body.startsWith("{\"fields\":{\"title\":[{\"value\":\"Planning 2\"}],"));
	}

	@Test
	public void moneyInACurrencyNoLongerAllowedIsRetyped() {
		// The cast relies on Field parsing a "money" entry into its money subtype; the stored GBP
		// value is not among the allowed EUR and USD.
		MoneyFieldData data = (MoneyFieldData) new Gson().fromJson("{\"field_id\": 1, \"type\": \"money\", \"external_id\": \"price\", \"config\": {\"label\": \"Price\","
				+ " \"settings\": {\"allowed_currencies\": [\"EUR\", \"USD\"]}}, \"values\": [{\"currency\": \"GBP\", \"value\": \"5\"}]}", Field.class);
		MoneyField field = new MoneyField(data);

		// Clearing the amount and typing a new one must leave the currency at GBP rather than
		// switch it to an allowed one.
		field.setAmount("");
		field.setAmount("7");

		assertEquals("GBP", data.getValue(0).getCurrency());
	}

	@Test
	public void pickedContactsKeepTheirChannelAndTheRemovedSpaceIsTheOneDropped() {
		Gson gson = new Gson();
		ContactField data = (ContactField) gson.fromJson("{\"field_id\": 2, \"type\": \"contact\", \"external_id\": \"who\", \"config\": {\"label\": \"Who\"}}", Field.class);
		ContactFieldModel field = new ContactFieldModel(5, data);
		SpaceItem sales = new SpaceItem(gson.fromJson("{\"space_id\": 1, \"name\": \"Sales\"}", Space2.class));
		SpaceItem support = new SpaceItem(gson.fromJson("{\"space_id\": 2, \"name\": \"Support\"}", Space2.class));
		PhoneContact phone = new PhoneContact(7, 0);
		phone.setPhoneNumber("555 0100");

		// The contacts take indexes 0, 1 and 2 in the order added; removing support shifts the
		// phone contact from index 2 to 1.
		field.addContact(sales);
		field.addContact(support);
		field.addContact(phone);
		field.removeContact(support);

		// Index 0 still holds space 1, which shows that space 2 was the one removed.
		assertEquals(1, data.getValue(0).getProfile().getSpaceId());
		// The phone contact keeps the phone channel after the removal moves it.
		assertEquals(ContactDetail.Detail.Kind.Channel.phone, ((ContactDetail.Detail) data.getValue(1)).getChannel());
	}

	@Test
	public void aReminderIsSaved() throws Exception {
		ItemActivity activity = open(ActivityIntents.viewItemIntent(3, 9));
		// The canned reply carries remind_delta 10, which the label check below depends on.
		api.answer("PUT /reminder/item/9", "{\"remind_delta\": 10}");
		assertTrue(activity.findViewById(R.id.reminder_layout).getHeight() > 0);
		activity.findViewById(R.id.reminder_layout).performClick();
		TestApi.settle();
		// The dialog opened by the row click is looked up by the tag ReminderRecurrenceField uses.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ReminderRecurrenceField.REMINDER_SETTINGS_TAG);

		ListView options = (ListView) dialog.getDialog().findViewById(R.id.reminderListView);
		// The test expects the option at position 1 to be ten minutes before, both in the saved
		// body and in the row's label.
		options.performItemClick(options.getChildAt(1), 1, 1);
		dialog.getDialog().findViewById(R.id.saveButton).performClick();
		TestApi.settle();

		assertEquals("{\"remind_delta\":10}", api.first("PUT /reminder/item/9").getBody().readUtf8());
		assertEquals(activity.getString(R.string.strTenMinutesBefore), ((TextView) activity.findViewById(R.id.text_view_reminder)).getText().toString());
	}
}
