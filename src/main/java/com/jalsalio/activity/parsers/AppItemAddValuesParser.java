package com.jalsalio.activity.parsers;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import androidx.collection.SparseArrayCompat;

import com.jalsalio.activity.AppItemAdd;
import com.jalsalio.activity.builders.AppItemAddLayoutBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.GsonParser;
import com.jalsalio.gson.dao.TargetParamsContactItemFieldDAO;
import com.jalsalio.gson.dao.TargetParamsItemFieldDAO;
import com.jalsalio.gson.dao.TargetParamsReferenceFieldDAO;
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.pojos.AppFieldCategory;
import com.jalsalio.pojos.appfields.AppReferenceValues;
import com.jalsalio.pojos.appfields.CategoryValues;
import com.jalsalio.pojos.appfields.ContactValues;
import com.jalsalio.pojos.appfields.DateValues;
import com.jalsalio.pojos.appfields.DefaultValues;
import com.jalsalio.pojos.appfields.DurationValues;
import com.jalsalio.pojos.appfields.FileValues;
import com.jalsalio.pojos.appfields.LinkValues;
import com.jalsalio.pojos.appfields.LocationValues;
import com.jalsalio.pojos.appfields.MoneyValues;
import com.jalsalio.pojos.appfields.NumberValues;
import com.jalsalio.pojos.appfields.ProgressValues;
import com.jalsalio.pojos.appfields.TextValues;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.PNovodaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * class used to parse the app fields from json response and generating views.
 * 
 */
public class AppItemAddValuesParser {

	private static final String ACTIVE = "active";
	private static final String ALLOWED_CURRENCIES = "allowed_currencies";
	private static final String APPS = "apps";
	private static final String COLOR = "color";
	private static final String CONFIG = "config";
	private static final String DELTA = "delta";
	private static final String DESCRIPTION = "description";
	private static final String DISPLAY = "display";
	private static final String END = "end";
	private static final String FIELD_ID = "field_id";
	private static final String ID = "id";
	private static final String LABEL = "label";
	private static final String MULTIPLE = "multiple";
	private static final String OPTIONS = "options";
	private static final String REQUIRED = "required";
	private static final String SETTINGS = "settings";
	private static final String SIZE = "size";
	private static final String STATUS = "status";
	private static final String TEXT = "text";
	private static final String TIME = "time";
	private static final String TYPE = "type";

	private final AppItemAddLayoutBuilder builder;
	private Activity activity;
	private final List<DefaultValues> fields;
	private final FileValues files;

	// gson parser used to parse objects from json strings.
	private GsonParser mParser;

	/**
	 * True once fields holds parsed values, so generateLayout rebuilds from them instead of
	 * parsing the cursor again.
	 */
	private boolean fieldsAllreadyParsed;
	private boolean viewRights;
	
	/**
	 * Guards fillWithEditFields so the edit values are merged only once until
	 * removeBlocksAndResetEdit clears it.
	 */
	private boolean fillWithEditFieldsDone;

	/************************************************************************
	 * Constructor. Takes the activity, the field values and the file values
	 * 
	 * @param activity
	 * @param addfields
	 * @param addFiles
	 ************************************************************************/
	public AppItemAddValuesParser(final AppItemAdd activity,
			final List<DefaultValues> addfields, final FileValues addFiles) {
		this.activity = activity;
		this.fields = addfields;
		this.files = addFiles;

		// A non-empty list passed in means the fields were parsed earlier, for example before a
		// rotation. The list is kept by reference and the configure methods add to it.
		if (!fields.isEmpty()) {
			fieldsAllreadyParsed = true;
		}
		
		fillWithEditFieldsDone = false;
		builder = new AppItemAddLayoutBuilder(activity, addfields);
		mParser = new GsonParser();
	}

	/************************************************************************
	 * Builds a field.
	 * 
	 * @param fiedldValues
	 *            parsed database field value.
	 ************************************************************************/
	private void buildField(final DefaultValues fiedldValues) {

		// Rebuilds the view for a value that is already parsed. A value of an unlisted type builds
		// nothing but still gets the divider below.
		if (fiedldValues instanceof TextValues) {
			builder.buildTextAdd((TextValues) fiedldValues);
		} else if (fiedldValues instanceof CategoryValues) {
			CategoryValues catQuestVals = (CategoryValues) fiedldValues;

			if (catQuestVals.views == null) {
				catQuestVals.views = new SparseArrayCompat<>();
			}

			if (catQuestVals.displayList) {
				builder.buildQuestions(catQuestVals);
			} else {
				builder.buildCategories(catQuestVals);
			}
		} else if (fiedldValues instanceof NumberValues) {
			builder.buildNumber((NumberValues) fiedldValues);
		} else if (fiedldValues instanceof MoneyValues) {
			builder.buildMoney((MoneyValues) fiedldValues);
		} else if (fiedldValues instanceof DurationValues) {
			builder.buildDuration((DurationValues) fiedldValues);
		} else if (fiedldValues instanceof DateValues) {
			builder.buildDate((DateValues) fiedldValues);
		} else if (fiedldValues instanceof LinkValues) {
			builder.buildLink((LinkValues) fiedldValues);
		} else if (fiedldValues instanceof ContactValues) {
			builder.buildContacts((ContactValues) fiedldValues);
		} else if (fiedldValues instanceof ProgressValues) {
			builder.buildProgress((ProgressValues) fiedldValues);
		} else if (fiedldValues instanceof LocationValues) {
			builder.buildLocation((LocationValues) fiedldValues);
		} else if (fiedldValues instanceof FileValues) {
			FileValues fileValues = (FileValues) fiedldValues;
			builder.buildFiles(fileValues);
		} else if (fiedldValues instanceof AppReferenceValues) {
			builder.buildAppReferences((AppReferenceValues) fiedldValues);
		}

		// Always adds a divider, so every field keeps its own separator line when rebuilt.
		builder.addDividerLine();
	}

	/********************************************************************
	 * Parse a single field value
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean buildField(final JsonNode jsonField) {

		// Returns true only when a view was built. The caller adds a divider just in that case, so
		// skipped fields leave no empty separator.
		boolean isEdited = false;

		String fieldType = jsonField.path(TYPE).asText();

		// parse edit text
		if (fieldType.equals(TEXT)) {
			isEdited = configureEditTextField(jsonField);
		} else if (fieldType.equals("category")) {
			isEdited = configureCategoryField(jsonField);
		} else if (fieldType.equals("number")) {
			isEdited = configureNumberField(jsonField);
		} else if (fieldType.equals("money")) {
			isEdited = configureMoneyField(jsonField);
		} else if (fieldType.equals("duration")) {
			isEdited = configureDurationField(jsonField);
		} else if (fieldType.equals("date")) {
			isEdited = configureDateField(jsonField);
		} else if (fieldType.equals("embed")) {
			isEdited = configureLinksField(jsonField);
		} else if (fieldType.equals("contact") && viewRights) {
			isEdited = configureContactField(jsonField);
		} else if (fieldType.equals("progress")) {
			isEdited = configureProgressField(jsonField);
		} else if (fieldType.equals("location")) {
			isEdited = configureLocationField(jsonField);
		} else if (fieldType.equals("image")) {
			isEdited = configureImageField(jsonField);
		} else if (fieldType.equals("video")) {
			isEdited = configureVideoField(jsonField);
		} else if (fieldType.equals("app") && viewRights) {
			isEdited = configureAppReferenceField(jsonField);
		}
		return isEdited;
	}

	/*************************************************************************
	 * parse app reference fields and creates the app reference view
	 * 
	 * @param jsonField
	 * @return
	 *************************************************************************/
	private boolean configureAppReferenceField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		// Only fields whose status is "active" are shown. All others return false and add nothing
		// to fields.
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			// get() throws NullPointerException if config or settings is missing, unlike the
			// path() lookups used elsewhere.
			final JsonNode settingsJsonNode = jsonField.get(CONFIG).get(
					SETTINGS);
			List<AppDTO> itemApps = mParser.getApps(settingsJsonNode
					.get(APPS).toString());
			// Loops over a copy because removing from itemApps while iterating over that same list
			// would throw ConcurrentModificationException.
			List<AppDTO> itemFieldApps = new ArrayList<AppDTO>(itemApps);

			// check user add rights for these apps
			for (AppDTO app : itemFieldApps) {
				// Only apps where the user has the "add_item" right stay selectable as references.
				if (!app.getRights().contains("add_item")) {
					itemApps.remove(app);
				}
			}

			// target params for the item field
			TargetParamsItemFieldDAO targetDTO = new TargetParamsReferenceFieldDAO(
					"item_field", fieldId, false, itemApps);

			// build app reference view
			final AppReferenceValues appReferenceViewFields = new AppReferenceValues(
					activity, fieldId, isRequired, label, description, delta,
					targetDTO);
			fields.add(appReferenceViewFields);

			builder.buildAppReferences(appReferenceViewFields);
		}

		return isEdited;
	}

	/********************************************************************
	 * Parse and configure category field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureCategoryField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		// Inactive category fields are skipped and return false.
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {

			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			// A display setting of "list" shows the options as questions. Any other value shows
			// them as category buttons.
			final boolean displayList = ParserUtils.getValue(jsonField, CONFIG,
					SETTINGS, DISPLAY).equals("list");
			final boolean multiple = Boolean.parseBoolean(ParserUtils.getValue(
					jsonField, CONFIG, SETTINGS, MULTIPLE));

			// lists for category statuses
			List<String> itemStatuses = ParserUtils.getValues(jsonField,
					CONFIG, SETTINGS, OPTIONS, STATUS);

			// lists for strings (button objects)
			List<String> buttonTexts = ParserUtils.getValues(jsonField, CONFIG,
					SETTINGS, OPTIONS, TEXT);

			// list for the button ids
			List<String> buttonIds = ParserUtils.getValues(jsonField, CONFIG,
					SETTINGS, OPTIONS, ID);

			// lists with the button colors
			List<String> buttonColors = ParserUtils.getValues(jsonField, CONFIG,
					SETTINGS, OPTIONS, COLOR);

			// list for the category objects
			SparseArrayCompat<AppFieldCategory> categories = new SparseArrayCompat<AppFieldCategory>();
			List<AppFieldCategory> categoriesOrder = new ArrayList<AppFieldCategory>();

			// The four lists are read in parallel by index. They must all be as long as
			// itemStatuses, or get(i) throws IndexOutOfBoundsException.
			for (int i = 0; i < itemStatuses.size(); i++) {
				AppFieldCategory category = new AppFieldCategory();

				category.status = itemStatuses.get(i);

				category.text = buttonTexts.get(i);

				// Option ids must be numeric. Otherwise parseInt throws, and parseFields catches
				// the exception and stops parsing.
				category.id = Integer.parseInt(buttonIds.get(i));
				// The API sends colours without the leading '#', so it is added here. An
				// unparsable colour throws IllegalArgumentException.
				category.color = Color.parseColor("#" + buttonColors.get(i));

				// The map is keyed by option id, so a duplicate id replaces the earlier entry
				// there. categoriesOrder keeps both, in API order.
				categories.put(category.id, category);
				categoriesOrder.add(category);
			}

			// finally add the parsed category values to the fields list
			CategoryValues categoryValues = new CategoryValues(activity,
					fieldId, isRequired, label, description, multiple,
					categories, categoriesOrder, delta, displayList);
			fields.add(categoryValues);

			if (categoryValues.displayList) {
				builder.buildQuestions(categoryValues);
			} else {
				builder.buildCategories(categoryValues);
			}
		}

		return isEdited;
	}

	/********************************************************************
	 * Parse and configure contact field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureContactField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			final String type = ParserUtils.getValue(jsonField, CONFIG,
					SETTINGS, TYPE);

			boolean isSpace = false;

			// Both space contact types mark the field as space-scoped.
			if (type.equals("space_contacts")
					|| type.equals("space_users_and_contacts")) {
				isSpace = true;
			}

			// target params for the item field
			TargetParamsContactItemFieldDAO targetDTO = new TargetParamsContactItemFieldDAO(
					"item_field", fieldId, type.equals("all_users"), isSpace);

			final ContactValues contactsView = new ContactValues(activity,
					fieldId, isRequired, label, description, targetDTO,
					isSpace, delta);

			fields.add(contactsView);

			builder.buildContacts(contactsView);
		}
		return isEdited;
	}

	/********************************************************************
	 * Parse and configure date field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureDateField(final JsonNode jsonField) {
		// item field status
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			// date field settings
			final String setting = ParserUtils.getValue(jsonField, CONFIG,
					SETTINGS, TIME);
			// Any time setting other than "required" or "disabled" counts as ENABLED, including a
			// missing one.
			DateValues.TIME_SETTINGS timeSettings = DateValues.TIME_SETTINGS.ENABLED;
			if (setting.equals(REQUIRED)) {
				timeSettings = DateValues.TIME_SETTINGS.REQUIRED;
			} else if (setting.equals("disabled")) {
				timeSettings = DateValues.TIME_SETTINGS.DISABLED;
			}

			final String endSetting = ParserUtils.getValue(jsonField, CONFIG,
					SETTINGS, END);
			// The end date setting follows the same rule: anything unrecognised means ENABLED.
			DateValues.DATE_END_SETTINGS endSettings = DateValues.DATE_END_SETTINGS.ENABLED;
			if (endSetting.equals(REQUIRED)) {
				endSettings = DateValues.DATE_END_SETTINGS.REQUIRED;
			} else if (endSetting.equals("disabled")) {
				endSettings = DateValues.DATE_END_SETTINGS.DISABLED;
			}

			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			final DateValues dates = new DateValues(activity, fieldId,
					isRequired, label, description, delta, timeSettings,
					endSettings);
			fields.add(dates);

			builder.buildDate(dates);
		}
		return isEdited;
	}

	/********************************************************************
	 * Parse and configure duration field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureDurationField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			final DurationValues duration = new DurationValues(activity,
					fieldId, isRequired, label, description, delta);
			fields.add(duration);

			builder.buildDuration(duration);
		}
		return isEdited;
	}

	/********************************************************************
	 * parse and configure edit text
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureEditTextField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);

		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			// parse the fields settings
			final String size = ParserUtils.getValue(jsonField, CONFIG,
					SETTINGS, SIZE);

			// init edit text values object
			final TextValues editTextValues = new TextValues(activity, fieldId,
					isRequired, label, description, size, delta);
			fields.add(editTextValues);

			// build and display the view
			builder.buildTextAdd(editTextValues);
		}
		return isEdited;
	}

	/*************************************************************************
	 * parse and configure image field of podio app
	 * 
	 * @param jsonField
	 * @return
	 *************************************************************************/
	private boolean configureImageField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			// init file values object (1 = image)
			final FileValues imageValues = new FileValues(activity, 1,
					fieldId, isRequired, label, description, delta);
			fields.add(imageValues);

			// build and display view
			builder.buildFiles(imageValues);
		}

		return isEdited;
	}

	/********************************************************************
	 * parse and configure the links field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureLinksField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			// init link value object
			final LinkValues linkValues = new LinkValues(activity, fieldId,
					isRequired, label, description, delta);
			fields.add(linkValues);

			// build and display view
			builder.buildLink(linkValues);
		}

		return isEdited;
	}

	/*************************************************************************
	 * parse and configure location field of podio app
	 * 
	 * @param jsonField
	 * @return
	 *************************************************************************/
	private boolean configureLocationField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			final LocationValues locationViewFields = new LocationValues(
					activity, fieldId, isRequired, label, description, delta);
			fields.add(locationViewFields);

			builder.buildLocation(locationViewFields);
		}

		return isEdited;
	}

	/********************************************************************
	 * parse and configure money field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureMoneyField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			final List<String> currencyList = ParserUtils.getValues(jsonField,
					CONFIG, SETTINGS, ALLOWED_CURRENCIES);

			final MoneyValues money = new MoneyValues(activity, fieldId,
					isRequired, label, description, currencyList, delta);
			fields.add(money);

			builder.buildMoney(money);
		}
		return isEdited;
	}

	/********************************************************************
	 * parse and configure number field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureNumberField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			final NumberValues editNumber = new NumberValues(activity, fieldId,
					isRequired, label, description, delta);
			fields.add(editNumber);

			builder.buildNumber(editNumber);
		}
		return isEdited;
	}

	/********************************************************************
	 * parse and configure progress field
	 * 
	 * @param jsonField
	 *            The json node to parse from.
	 ********************************************************************/
	private boolean configureProgressField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {
			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			final ProgressValues progressValues = new ProgressValues(activity,
					fieldId, isRequired, label, description, delta);
			fields.add(progressValues);

			builder.buildProgress(progressValues);
		}

		return isEdited;
	}

	/*************************************************************************
	 * parse and configure video field of podio app
	 * 
	 * @param jsonField
	 * @return
	 *************************************************************************/
	private boolean configureVideoField(final JsonNode jsonField) {
		String item_field_status = ParserUtils.getValue(jsonField, STATUS);
		boolean isEdited = item_field_status.equals(ACTIVE);

		if (isEdited) {

			final int fieldId = getFieldId(jsonField);
			final boolean isRequired = getRequired(jsonField);
			final String label = getLabel(jsonField);
			final String description = getDescription(jsonField);
			final int delta = getDelta(jsonField);

			// init file values object (2 = video)
			final FileValues videoValues = new FileValues(activity, 2,
					fieldId, isRequired, label, description, delta);
			fields.add(videoValues);

			builder.buildFiles(videoValues);
		}

		return isEdited;
	}

	/********************************************************************
	 * Called from the saved Fragment in order to fill the Layout with
	 * previously deleted and edited Fields build the fields in same order as
	 * in the edit layout
	 * 
	 * @param editFields
	 * @param editDeletedFields
	 * @param editFileValues
	 ********************************************************************/
	public void fillWithEditFields(
			SparseArrayCompat<DefaultValues> editFields,
			final List<DefaultValues> editDeletedFields,
			final FileValues editFileValues) {

		// Runs once per parse. A later call is ignored until removeBlocksAndResetEdit resets the
		// flag.
		if (!fillWithEditFieldsDone) {

			// Puts the builder into the mode where it inserts the fields that were deleted during
			// editing.
			builder.setAddDeletedEditFields(true, true);

			int fieldsAdded = 0;
			DefaultValues editDeletedField = null;

			// Takes entries from the head of editDeletedFields, so that list is emptied as they
			// are used. It is expected to be in ascending delta order.
			if (!editDeletedFields.isEmpty()) {
				editDeletedField = editDeletedFields.remove(0);
			}

			// fields.size() is read on every pass on purpose, because deleted fields are inserted
			// into the list during the loop.
			for (int i = 0; i < fields.size(); i++) {
				DefaultValues field = fields.get(i);

				// get the fields value with the equal id
				DefaultValues parsedField = editFields.get(field.fieldId);

				// remove the field with the same id from the edit fields
				editFields.remove(field.fieldId);

				// update addfields view
				if (parsedField != null) {
					if (parsedField instanceof TextValues) {
						builder.updateEditText((TextValues) field,
								(TextValues) parsedField);
					} else if (parsedField instanceof CategoryValues) {

						CategoryValues categoryValues = (CategoryValues) parsedField;

						if (categoryValues.displayList) {
							builder.updateQuestions((CategoryValues) field,
									categoryValues);
						} else {
							builder.updateCategories((CategoryValues) field,
									categoryValues);
						}
					} else if (parsedField instanceof NumberValues) {
						builder.updateNumber((NumberValues) field,
								(NumberValues) parsedField);
					} else if (parsedField instanceof MoneyValues) {
						builder.updateMoney((MoneyValues) field,
								(MoneyValues) parsedField);
					} else if (parsedField instanceof DurationValues) {
						builder.updateDuration((DurationValues) field,
								(DurationValues) parsedField);
					} else if (parsedField instanceof DateValues) {
						builder.updateDate((DateValues) field,
								(DateValues) parsedField);
					} else if (parsedField instanceof LinkValues) {
						builder.updateLink((LinkValues) field,
								(LinkValues) parsedField);
					} else if (parsedField instanceof ContactValues) {
						builder.updateContacts((ContactValues) field,
								(ContactValues) parsedField);
					} else if (parsedField instanceof ProgressValues) {
						builder.updateProgress((ProgressValues) field,
								(ProgressValues) parsedField);
					} else if (parsedField instanceof LocationValues) {
						builder.updateLocation((LocationValues) field,
								(LocationValues) parsedField);
					} else if (parsedField instanceof FileValues) {
						builder.updateFiles((FileValues) field,
								(FileValues) parsedField);
					} else if (parsedField instanceof AppReferenceValues) {
						builder.updateAppReferences((AppReferenceValues) field,
								(AppReferenceValues) parsedField);
					}

				}
				// now check if we got a matching deleted field that needs to
				// be reinserted to the current view

				field.viewPosition += fieldsAdded;
				// Each iteration reinserts at most one deleted field, just before or just after
				// the current field depending on delta. A deleted field whose delta is above every
				// remaining field's delta is appended after the loop.
				if (editDeletedField != null) {
					// fieldsAdded grows by 2 per insert, one for the field and one for its
					// divider, and shifts every later field's viewPosition.
					if (editDeletedField.delta <= field.delta) {

						// Lower delta puts the field before the current one. Example: current at
						// 4, deleted goes to 4, its divider to 5, and current moves to 6.
						if (editDeletedField.delta < field.delta) {
							// if deleted field is parsed and added before an
							// already added field then increase the current
							// views view position by two
							editDeletedField.viewPosition = field.viewPosition;
							buildField(editDeletedField);
							fieldsAdded++;
							builder.addDividerLineAtViewPos(editDeletedField.viewPosition + 1);
							fieldsAdded++;

							fields.add(i, editDeletedField);
							field.viewPosition = field.viewPosition + 2;
							// Moves past the inserted entry so the current field is not processed
							// twice.
							i++;

						} else {
							// if deleted field is parsed and added after an
							// already added field then the current views
							// view position stays unchanged
							editDeletedField.viewPosition = field.viewPosition + 2;
							buildField(editDeletedField);
							fieldsAdded++;
							builder.addDividerLineAtViewPos(editDeletedField.viewPosition + 1);
							fieldsAdded++;

							// Increments first so the entry lands right after the current field,
							// and the loop then skips it.
							i++;
							fields.add(i, editDeletedField);
						}

						if (!editDeletedFields.isEmpty()) {
							editDeletedField = editDeletedFields.remove(0);
						} else {
							editDeletedField = null;
						}
					}
				}
			}

			// Deleted fields left over after the loop go after the last field, in order.
			while (editDeletedField != null && !fields.isEmpty()) {
				DefaultValues lastField = fields.get(fields.size() - 1);
				editDeletedField.viewPosition = lastField.viewPosition + 2;
				buildField(editDeletedField);
				builder.addDividerLineAtViewPos(editDeletedField.viewPosition + 1);
				fields.add(editDeletedField);
				editDeletedField = editDeletedFields.isEmpty() ? null
						: editDeletedFields.remove(0);
			}

			// The file block sits outside the field list, so it is updated separately and only
			// when files are enabled.
			if (files.enabled) {
				builder.updateFiles(files, editFileValues);
			}

			fillWithEditFieldsDone = true;
		}
	}

	/************************************************************************
	 * rebuild layout when screen rotated, load from backup or field data is
	 * requested.
	 * 
	 * @param jsonNodeCursor
	 *            with previously requested and saved app field data
	 ************************************************************************/
	public void generateLayout(Cursor jsonNodeCursor, boolean viewRights) {

		this.viewRights = viewRights;
		// Clears the old views first so a repeated call does not duplicate blocks.
		builder.removeBlocks();

		if (!fieldsAllreadyParsed) {
			parseFields(jsonNodeCursor);

			// The file block is added after all parsed fields, keeping it last in the layout.
			if (files.enabled) {
				builder.buildFiles(files);
			}

		} else {
			recreateFields();
		}
		builder.setfocusOnFirstView();
	}

	/********************************************************************
	 * Gets the delta value from the json object in the config node
	 * 
	 * @param jsonField
	 * @return
	 ********************************************************************/
	private int getDelta(final JsonNode jsonField) {
		// Throws NumberFormatException if delta is missing or not a whole number. Delta sets the
		// field order used by fillWithEditFields.
		return Integer.parseInt(ParserUtils.getValue(jsonField, CONFIG, DELTA));
	}

	/********************************************************************
	 * Gets the description value from the json object in the config node
	 * 
	 * @param jsonField
	 * @return
	 ********************************************************************/
	private String getDescription(final JsonNode jsonField) {
		return ParserUtils.getValue(jsonField, CONFIG, DESCRIPTION);
	}

	/********************************************************************
	 * Gets the id value from the json object in the field_id node
	 * 
	 * @param jsonField
	 * @return
	 ********************************************************************/
	private int getFieldId(final JsonNode jsonField) {
		// get() returns null for a missing field_id, which leads to a NullPointerException here.
		return jsonField.get(FIELD_ID).asInt();
	}

	public List<DefaultValues> getFields() {
		return fields;
	}

	/********************************************************************
	 * Gets the label value from the json object in the label node
	 * 
	 * @param jsonField
	 * @return
	 ********************************************************************/
	private String getLabel(final JsonNode jsonField) {
		// path() tolerates a missing label and yields an empty string.
		return jsonField.path(LABEL).asText();
	}

	/********************************************************************
	 * Gets the required value from the json object in the config node
	 * 
	 * @param jsonField
	 * @return
	 ********************************************************************/
	private boolean getRequired(final JsonNode jsonField) {
		// Anything other than "true" (ignoring case), including a missing value, means not
		// required.
		return Boolean.parseBoolean(ParserUtils.getValue(jsonField, CONFIG,
				REQUIRED));
	}
	
	public boolean needsRecreate(){
		return builder.needsRecreate();
	}

	/********************************************************************
	 * fields are parsed here. the string will be a json string from the api.
	 * 
	 * @param jsonNodeCursor
	 *            with previously requested and saved app field data
	 ********************************************************************/
	private void parseFields(Cursor jsonNodeCursor) {
		builder.removeBlocks();
		// The cursor must already be positioned on a row that has a "fields" column.
		final String json_fields = jsonNodeCursor.getString(jsonNodeCursor
				.getColumnIndex("fields"));

		if (!AppUtils.isEmptyText(json_fields)) {
			try {
				JsonNode root = PodioApplication.getMapper().readValue(
						json_fields, JsonNode.class);

				// The API may send a single field object instead of an array, and both are
				// handled.
				if (root.isArray()) {
					Iterator<JsonNode> itemFields = root.iterator();
					while (itemFields.hasNext()) {
						JsonNode itemField = itemFields.next();
						if (buildField(itemField)) {
							builder.addDividerLine();
						}
					}
				} else {
					buildField(root);
					// For a single field the divider is added even if nothing was built.
					builder.addDividerLine();
				}
			} catch (Exception e) {
				// On any parse error the views and values built before the failure are kept, and
				// the rest are dropped.
				PNovodaLog.e("Error parsing json");
				e.printStackTrace();
			}
		}
	}

	/********************************************************************
	 * Remove all app field views and create new ones
	 ********************************************************************/
	public void recreateFields() {
		fieldsAllreadyParsed = true;
		builder.setFieldsAllreadyParsed(fieldsAllreadyParsed);
		builder.removeBlocks();

		for (DefaultValues values : fields) {
			// Old views are detached before rebuilding, so each value object binds to its new
			// views only.
			values.clearViews();
			buildField(values);
		}

		// only add view for files if files are enabled
		if (files.enabled) {
			builder.buildFiles(files);
		}
		builder.setfocusOnFirstView();
	}

	/********************************************************************
	 * Remove all app field views, reset edit flags
	 ********************************************************************/
	public void removeBlocksAndResetEdit() {
		// After this reset, the next generateLayout parses the cursor again and fillWithEditFields
		// can run again.
		fieldsAllreadyParsed = false;
		builder.setFieldsAllreadyParsed(fieldsAllreadyParsed);
		builder.removeBlocks();
		fillWithEditFieldsDone = false;
		builder.setAddDeletedEditFields(false, false);
	}

	/************************************************************************
	 * call the builder classes setfocusOnFirstView() method
	 ************************************************************************/
	public void setfocusOnFirstView() {
		builder.setfocusOnFirstView();
	}

	/*************************************************************************
	 * Set the space id here which is used to build certain views
	 * 
	 * @param spaceId
	 *************************************************************************/
	public void setSpaceId(final int spaceId) {
		builder.setSpaceId(spaceId);
	}
}
