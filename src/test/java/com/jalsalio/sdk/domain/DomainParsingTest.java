/*
 * Checks that the domain model turns API JSON into typed objects using a plain Gson with no
 * adapters registered, so any choice of subclass must come from the model types themselves. Enum
 * lookups by API name are tested first. Then one sample item is parsed; its field list mixes
 * several field kinds plus one unknown kind. That item is also written back to JSON and read
 * again. The remaining tests cover the request body built for a new item, tasks, references,
 * reference search groups and notification groups.
 */
package com.jalsalio.sdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalsalio.sdk.domain.field.AppField;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.ContactField;
import com.jalsalio.sdk.domain.field.DateFieldData;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.TextFieldData;
import com.jalsalio.sdk.domain.reference.AppReference;
import com.jalsalio.sdk.domain.reference.ProfilesReference;
import com.jalsalio.sdk.domain.reference.Reference2;

import org.junit.Test;

import java.util.List;

public class DomainParsingTest {

	/**
	 * One item as the API sends it, with six fields in a fixed order: text, category, app,
	 * contact, date, and a type name no enum knows. The tests cast fields by index, so reordering
	 * this array breaks them. The participants map is keyed by the user id as a string, and the
	 * parse test reads it back with a Long key.
	 */
	private static final String ITEM = "{\"item_id\":42,\"title\":\"Offer\",\"created_on\":\"2024-03-01 10:00:00\","
			+ "\"app\":{\"app_id\":7,\"config\":{\"name\":\"Deals\",\"icon_id\":12,\"type\":\"meeting\"},"
			+ "\"space\":{\"space_id\":3,\"name\":\"Sales\",\"type\":\"emp_network\"}},"
			+ "\"rights\":[\"view\",\"update\",\"comment\"],\"grant_count\":2,\"user_ratings\":{\"like\":1},"
			+ "\"participants\":{\"5\":{\"status\":\"accepted\"}},"
			+ "\"fields\":["
			+ "{\"field_id\":1,\"type\":\"text\",\"external_id\":\"title\",\"label\":\"Title\",\"status\":\"active\","
			+ "\"config\":{\"required\":true,\"settings\":{\"size\":\"large\"}},\"values\":[{\"value\":\"Offer\"}]},"
			+ "{\"field_id\":2,\"type\":\"category\",\"config\":{\"settings\":{\"multiple\":false,\"display\":\"inline\","
			+ "\"options\":[{\"id\":9,\"status\":\"active\",\"text\":\"Open\",\"color\":\"DCEBD8\"}]}},"
			+ "\"values\":[{\"value\":{\"id\":9,\"status\":\"active\",\"text\":\"Open\",\"color\":\"DCEBD8\"}}]},"
			+ "{\"field_id\":3,\"type\":\"app\",\"config\":{\"settings\":{\"multiple\":true}},"
			+ "\"values\":[{\"value\":{\"item_id\":77,\"title\":\"Acme\"}}]},"
			+ "{\"field_id\":4,\"type\":\"contact\",\"config\":{\"settings\":{\"type\":\"space_contacts\"}},"
			+ "\"values\":[{\"value\":{\"profile_id\":11,\"user_id\":5,\"name\":\"Ann\"}}]},"
			+ "{\"field_id\":5,\"type\":\"date\",\"config\":{\"settings\":{\"end\":\"disabled\",\"time\":\"required\"}},"
			+ "\"values\":[{\"start_date_utc\":\"2024-03-05\",\"start_time_utc\":\"08:30:00\"}]},"
			+ "{\"field_id\":6,\"type\":\"not_a_field_type\",\"label\":\"Odd\",\"values\":[{\"value\":1}]}"
			+ "]}";

	/**
	 * getType is expected to ignore case and surrounding spaces, and to fall back to the unknown
	 * constant for a name it doesn't know.
	 */
	@Test
	public void objectTypeIsFoundByItsApiName() {
		assertSame(ObjectType.item, ObjectType.getType("item"));
		assertSame(ObjectType.status, ObjectType.getType("Status"));
		assertSame(ObjectType.task, ObjectType.getType(" task "));
		assertSame(ObjectType.unknown, ObjectType.getType("no_such_type"));
		// Null is not mapped to unknown, so callers must handle a null result on their own.
		assertNull(ObjectType.getType(null));
	}

	/**
	 * Unlike ObjectType, FieldType has no fallback constant: an unknown name and null both give
	 * null. getFieldClass names the Field2 subclass for a type; text gives TextFieldData, the same
	 * class the parse test below gets for its text field.
	 */
	@Test
	public void fieldTypeIsFoundByItsApiNameAndNamesItsClass() {
		assertSame(Field2.FieldType.linked_account_data, Field2.FieldType.getType("linked_account_data"));
		assertSame(TextFieldData.class, Field2.FieldType.getType("text").getFieldClass());
		assertSame(AppField.class, Field2.FieldType.app.getFieldClass());
		assertNull(Field2.FieldType.getType("no_such_type"));
		assertNull(Field2.FieldType.getType(null));
	}

	@Test
	public void itemFieldsAreParsedIntoTheClassOfTheirType() {
		// No adapters are registered, yet the field list comes back as subclasses picked from each
		// element's type string.
		Item item = new Gson().fromJson(ITEM, Item.class);

		assertEquals(42L, item.getId());
		assertEquals(7, item.getApplication().getAppId());
		assertEquals(AppInfo.AppType.meeting, item.getApplication().getConfiguration().getType());
		assertEquals(Space2.SpaceType.emp_network, item.getSpace().getType());
		// hasAllRights needs every listed right. The JSON grants view, update and comment, so view
		// plus comment passes, while view plus delete fails on delete.
		assertTrue(item.hasAllRights(Right.view, Right.comment));
		assertFalse(item.hasAllRights(Right.view, Right.delete));
		assertEquals(1, item.getUserRatings().getLike());
		// The JSON key "5" is looked up with 5L, so participants must be parsed into a map keyed
		// by Long, not String.
		assertEquals(Participation.ParticipationStatus.accepted, item.getParticipants().get(5L).getStatus());

		List<Field2> fields = item.getFields();
		// The sixth field, whose type is unknown, is kept rather than dropped, so the count is
		// six.
		assertEquals(6, fields.size());

		TextFieldData text = (TextFieldData) fields.get(0);
		assertEquals("Offer", text.getValue(0).getValue());
		// size is read from config.settings and becomes the TextSize enum, while required sits
		// beside settings directly in config.
		assertEquals(TextFieldData.TextSize.large, text.getConfiguration().getSize());
		assertTrue(text.getConfiguration().isRequired());
		assertSame(Field2.Status.active, text.getStatus());

		CategoryField category = (CategoryField) fields.get(1);
		assertEquals("Open", category.getValue(0).getText());
		assertEquals("DCEBD8", category.getValue(0).getColor());
		// The selected value's data is expected to equal the first configured option, since both
		// carry the same id, status, text and color.
		assertEquals(category.getConfiguration().getOptions().get(0), category.getValue(0).getData());

		AppField relationship = (AppField) fields.get(2);
		assertEquals(77L, relationship.getValue(0).getItem().getId());
		assertTrue(relationship.getConfiguration().isMultiple());

		ContactField contact = (ContactField) fields.get(3);
		assertEquals("Ann", contact.getValue(0).getProfile().getName());
		assertEquals(ContactField.Configuration.Type.space_contacts, contact.getConfiguration().getType());

		DateFieldData date = (DateFieldData) fields.get(4);
		// The end setting "disabled" becomes DateFieldState.disabled. The value sends a start time
		// but no end date, so one check is true and the other false.
		assertEquals(DateFieldData.DateFieldState.disabled, date.getConfiguration().getEndDateState());
		assertTrue(date.getValue(0).hasStartTimeUtc());
		assertFalse(date.getValue(0).hasEndDateUtc());

		// A field of unknown type still parses with its label, and its getType is null, as
		// FieldType.getType is for an unknown name.
		assertEquals("Odd", fields.get(5).getLabel());
		assertNull(fields.get(5).getType());
	}

	@Test
	public void anItemWrittenToJsonReadsBackWithTheSameFieldClasses() {
		Gson gson = new Gson();
		Item item = gson.fromJson(ITEM, Item.class);

		// The second parse picks subclasses from the written JSON, so this passes only if writing
		// keeps whatever each field needs to be typed again.
		Item again = gson.fromJson(gson.toJson(item), Item.class);

		assertEquals(item.getFields().size(), again.getFields().size());
		for (int i = 0; i < item.getFields().size(); i++) {
			assertSame(item.getFields().get(i).getClass(), again.getFields().get(i).getClass());
		}
		// Nested values survive the round trip as well: the related item's title in the app field
		// is still there.
		assertEquals("Acme", ((AppField) again.getFields().get(2)).getValue(0).getItem().getTitle());
	}

	@Test
	public void anItemBuiltToSendIsWrittenAsTheRequestBody() {
		// A file info holding only its id, as an existing upload would be referenced.
		DownloadableFileInfo file = new Gson().fromJson("{\"file_id\":31}", DownloadableFileInfo.class);
		Item2 item = new Item2(new DownloadableFileInfo[] { file });
		item.addValues("title", java.util.Collections.singletonList(new TextFieldData.TextValue("Offer")));
		item.setTags(java.util.Collections.singletonList("hot"));

		String json = new Gson().toJson(item);

		// The whole string is compared. It expects fields as an object keyed by external id,
		// file_ids as bare numbers taken from the file infos, and tags. Every other Item2 property
		// must stay out of the output; Gson drops null fields by default.
		assertEquals("{\"fields\":{\"title\":[{\"value\":\"Offer\"}]},\"file_ids\":[31],\"tags\":[\"hot\"]}", json);
	}

	@Test
	public void aTaskIsParsedWithItsStatusPrivacyDueTimeAndReference() {
		// private, due_date and due_time feed the privacy and due-time checks, and ref becomes the
		// task's reference. group is sent but not asserted.
		String json = "{\"task_id\":8,\"text\":\"Call\",\"status\":\"completed\",\"private\":true,"
				+ "\"group\":\"overdue\",\"due_on\":\"2024-03-05 08:30:00\",\"due_date\":\"2024-03-05\",\"due_time\":\"08:30:00\","
				+ "\"responsible\":{\"user_id\":5,\"name\":\"Ann\"},\"ref\":{\"type\":\"item\",\"id\":42,\"title\":\"Offer\"},"
				+ "\"comments\":[{\"comment_id\":1,\"value\":\"ok\"}]}";

		Task task = new Gson().fromJson(json, Task.class);

		assertEquals(8L, task.getTaskId());
		assertSame(Task.Status.completed, task.getStatus());
		// Both spellings of completed must compare equal; if Status were a plain enum with two
		// separate constants, this would fail.
		assertTrue(task.getStatus().equals(Task.Status.COMPLETED));
		assertTrue(task.isPrivate());
		// due_time is present, so hasDueTime is true. The next test leaves it out and expects
		// false.
		assertTrue(task.hasDueTime());
		assertEquals("2024-03-05 08:30:00", task.getDueOnString());
		assertEquals(5L, task.getResponsible().getUserId());
		assertSame(ObjectType.item, task.getReference().getType());
		assertEquals("Offer", task.getReference().getTitle());
		assertEquals(1, task.getComments().size());
	}

	@Test
	public void aTaskDueOnADayHasNoDueTime() {
		// Only an id and a date are sent. The missing private flag must read as false, and with no
		// due_time there is no due time.
		Task task = new Gson().fromJson("{\"task_id\":9,\"due_date\":\"2024-03-05\"}", Task.class);

		assertFalse(task.hasDueTime());
		assertFalse(task.isPrivate());
	}

	@Test
	public void aReferenceGivesItsDataAsTheClassOfItsType() {
		Gson gson = new Gson();
		Reference item = gson.fromJson("{\"type\":\"item\",\"id\":42,\"data\":{\"item_id\":42,\"title\":\"Offer\"}}", Reference.class);
		Reference space = gson.fromJson("{\"type\":\"space\",\"id\":3,\"data\":{\"space_id\":3,\"type\":\"regular\"}}", Reference.class);
		Reference file = gson.fromJson("{\"type\":\"file\",\"id\":4,\"data\":{\"file_id\":4,\"mimetype\":\"image/png\",\"hosted_by\":\"podio\"}}", Reference.class);
		Reference bare = gson.fromJson("{\"type\":\"label\",\"id\":5,\"data\":{}}", Reference.class);

		assertEquals("Offer", ((Item2) item.getData()).getTitle());
		assertEquals(Space2.SpaceType.regular, ((Space2) space.getData()).getType());
		assertEquals("image/png", ((DownloadableFileInfo) file.getData()).getMimeType());
		assertNull(bare.getData());
	}

	@Test
	public void referenceSearchGroupsAreParsedByTheirName() {
		String json = "[{\"name\":\"profiles\",\"contents\":[{\"profile_id\":1,\"name\":\"Ann\"}]},"
				+ "{\"name\":\"app\",\"data\":{\"app_id\":7},\"contents\":[{\"item_id\":2,\"title\":\"Acme\"}]},"
				+ "{\"name\":\"something_new\"}]";

		Reference2[] groups = new Gson().fromJson(json, Reference2[].class);

		assertSame(Reference2.ReferenceType.profiles, groups[0].getName());
		assertEquals("Ann", ((ProfilesReference) groups[0]).getContents().get(0).getName());
		assertEquals(7, ((AppReference) groups[1]).getData().getAppId());
		assertEquals("Acme", ((AppReference) groups[1]).getContents().get(0).getTitle());
		assertNull(groups[2].getName());
	}

	@Test
	public void aNotificationGroupIsParsedWithTheKindsOfItsContextAndNotifications() {
		String json = "{\"context\":{\"ref\":{\"type\":\"item\",\"id\":42},\"data\":{\"item_id\":42,\"app\":{\"app_id\":7}}},"
				+ "\"notifications\":[{\"notification_id\":1,\"type\":\"comment\",\"data\":{\"value\":\"Hi\"}},"
				+ "{\"notification_id\":2,\"type\":\"grant_create\",\"viewed_on\":\"2024-03-01 10:00:00\",\"data\":{\"message\":\"See\"}}]}";

		NotificationData group = new Gson().fromJson(json, NotificationData.class);

		assertEquals(42L, group.getNotificationContext().getReference().getId());
		assertEquals(7, ((Notifications.ItemContext) group.getNotificationContext()).getItem().getApplication().getAppId());
		assertEquals("Hi", ((Notifications.CommentNotification) group.getNotifications().get(0)).getComment().getValue());
		assertSame(Notifications.Notification.Type.grant_create, group.getNotifications().get(1).getType());
		assertEquals("See", ((Notifications.GrantNotification) group.getNotifications().get(1)).getGrant().getMessage());
	}

}
