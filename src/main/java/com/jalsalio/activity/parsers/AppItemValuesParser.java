/*
 * Turns one stored item row (a Cursor with participants, app, fields, refs and files columns) into
 * the item screen's layout by handing each parsed value to an AppItemLayoutBuilder. generateLayout
 * must run first. It parses the participants and app JSON into two JsonNode fields, which the RSVP
 * check and the status lookups read later. It then clears the builder, sends each field to a
 * configure method chosen by its type string, adds a related-items placeholder and finally a files
 * block. Click listeners open contacts, URLs, map views or referenced items, the last only after a
 * fetch of that item answers with a 2xx code. parseRelatedItems is called separately, with its own
 * cursor, to fill in the related items.
 */
package com.jalsalio.activity.parsers;

import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.activity.AppItem;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.AppItemLayoutBuilder;
import com.jalsalio.activity.builders.RelatedItemsBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.gson.GsonParser;
import com.jalsalio.gson.dto.ItemReferenceDTO;
import com.jalsalio.pojos.Location;
import com.jalsalio.pojos.appfields.AppFieldButtonData;
import com.jalsalio.pojos.appfields.AppFieldLocationButtonData;
import com.jalsalio.pojos.appfields.RSVP;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.AppItemHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.PNovodaLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance serves one AppItem and its own builder; the appNode and itemParticipantsNode
 * fields are overwritten on every generateLayout call.
 */
public class AppItemValuesParser {

	/**
	 * JSON key names used to walk field, app and participant nodes; TEXT, DATE, NUMBER, APP and
	 * EMBED also serve as the type strings matched in buildField and configureCalculationField.
	 */
	private static final String APPS = "apps";
	private static final String RIGHTS = "rights";
	private static final String MAPPING = "mapping";
	private static final String COLOR = "color";
	private static final String RETURN_TYPE = "return_type";
	private static final String PROFILE_ID = "profile_id";
	private static final String USER_ID = "user_id";
	private static final String APP_ID = "app_id";
	private static final String ITEM_ID = "item_id";
	private static final String SETTINGS = "settings";
	private static final String DECIMALS = "decimals";
	private static final String LINK = "link";
	private static final String FILE = "file";
	private static final String EMBED = "embed";
	private static final String VALUE = "value";
	private static final String VALUES = "values";
	private static final String AVATAR = "avatar";
	private static final String DISPLAY = "display";
	private static final String CONFIG = "config";
	private static final String END_TIME = "end_time";
	private static final String START_DATE = "start_date";
	private static final String CURRENCY = "currency";
	private static final String START_TIME = "start_time";
	private static final String END_DATE = "end_date";
	private static final String DATE = "date";
	private static final String ICON = "icon";
	private static final String ORIGINAL_URL = "original_url";
	private static final String DESCRIPTION = "description";
	private static final String TITLE = "title";
	private static final String APP = "app";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String LABEL = "label";
	private static final String TEXT = "text";
	
	/**
	 * Serves as the Context for the Geocoder and the maps check, starts every intent and service
	 * launched here, and gets the show and hide spinner calls.
	 */
	private final AppItem activity;
	private final AppItemLayoutBuilder builder;
	/**
	 * Parsed "app" column of the current row, or null if parsing failed; isRSVPcontactField reads
	 * its config type.
	 */
	private JsonNode appNode;
	/**
	 * Parsed "participants" column, looked up by profile id; each entry may carry a "status" text.
	 */
	private JsonNode itemParticipantsNode;
	
	/**
	 * The builder is created here and belongs to this parser; the controller creator is only
	 * passed on to it.
	 */
	public AppItemValuesParser(AppItem activity, AppItemLayoutBuilder.ButtonControllerCreator controllerCreator) {
		this.activity = activity;
		this.builder = new AppItemLayoutBuilder(activity, controllerCreator);
	}
	
	/**
	 * A type that matches no branch builds nothing, so unknown field kinds are dropped silently.
	 * For example, a node with type "money" goes to configureMoneyField.
	 */
	private void buildField(JsonNode field) {
		String fieldType = field.path(TYPE).asText();
		
		if (fieldType.equals(TEXT)) {
			configureTextField(field);
		} else if (fieldType.equals("contact")) {
			// The RSVP check reads appNode, so it depends on generateLayout having parsed the app
			// column before the fields.
			boolean isRsvpField = isRSVPcontactField(field);
			configureContactField(field, isRsvpField);	
		} else if (fieldType.equals("category")) {
			configureCategoryField(field);
		} else if (fieldType.equals(DATE)) {
			configureDateField(field);
		} else if (fieldType.equals(EMBED)) {
			configureLinksField(field);
		} else if (fieldType.equals("image")) {
			configureImageField(field);
		} else if (fieldType.equals("video")) {
			configureVideoField(field);
		} else if (fieldType.equals("location")) {
			configureLocationField(field);
		} else if (fieldType.equals(NUMBER)) {
			configureNumberField(field);
		} else if (fieldType.equals("money")) {
			configureMoneyField(field);
		} else if (fieldType.equals("duration")) {
			configureDurationField(field);
		} else if (fieldType.equals("progress")) {
			configureProgressField(field);
		} else if (fieldType.equals("calculation")) {
			configureCalculationField(field);
		} else if (fieldType.equals(APP)) {
			configureAppReferenceField(field);
		}
	}

	/**
	 * Builds one button per referenced item by reading five parallel lists at the same index; each
	 * item_id text must parse as an int, or Integer.parseInt throws NumberFormatException.
	 */
	private void configureAppReferenceField(JsonNode appReferenceField) {
		ArrayList<String> titles = ParserUtils.getValues(appReferenceField, VALUES, VALUE, TITLE);
		ArrayList<String> appNames = ParserUtils.getValues(appReferenceField, VALUES, VALUE, APP, NAME);
		ArrayList<String> spaceNames = ParserUtils.getValues(appReferenceField, VALUES, VALUE, "space", NAME);
		ArrayList<String> icons = ParserUtils.getValues(appReferenceField, VALUES, VALUE, APP, ICON);
		ArrayList<String> itemReferenceIds = ParserUtils.getValues(appReferenceField, VALUES, VALUE, ITEM_ID);
		ArrayList<AppFieldButtonData> buttons = new ArrayList<AppFieldButtonData>();
		// The titles list sets the button count; the other lists are read at the same index.
		for (int i = 0; i < titles.size(); i++) {
			// Copied into a final local so that each anonymous listener captures the id from its
			// own iteration.
			final int itemReferenceId = Integer.parseInt(itemReferenceIds.get(i));
			
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkAppItemRightsAndOpenIt(itemReferenceId);
				}
			};
			String description = appNames.get(i);
			// The space name is appended only when the list has entries and this entry is
			// non-empty. For example, app "Projects" with space "Sales" gives "Projects - Sales";
			// with no space name the description is just "Projects".
			if (!spaceNames.isEmpty() && spaceNames.get(i) != null && !spaceNames.get(i).isEmpty()) {
				description += " - " + spaceNames.get(i);
			}
			AppFieldButtonData buttonData = new AppFieldButtonData(titles.get(i), description, icons.get(i), onClickListener);
			buttons.add(buttonData);
		}
		builder.buildAppReferenceButtons(getTitle(appReferenceField), buttons);
	}

	/**
	 * Calculation fields reuse the date, number or text path, chosen by
	 * config.settings.return_type, and that method then reads its values from this same node; any
	 * other return type builds nothing.
	 */
	private void configureCalculationField(JsonNode calculationField) {
		String returnType = ParserUtils.getValue(calculationField, CONFIG, SETTINGS, RETURN_TYPE);
		if (returnType.equals(DATE)) {
			configureDateField(calculationField);
		} else if (returnType.equals(NUMBER)) {
			configureNumberField(calculationField);
		} else if (returnType.equals(TEXT)) {
			configureTextField(calculationField);
		}
	}
	
	private void configureCategoryField(JsonNode categoryField) {
		List<String> categoryTexts = ParserUtils.getValues(categoryField, VALUES, VALUE, TEXT);
		List<String> categoryColors = ParserUtils.getValues(categoryField, VALUES, VALUE, COLOR);
		// A display setting of "list" selects the question layout; any other value builds plain
		// categories. Texts and colors are passed as parallel lists.
		boolean isListOfQuestions = ParserUtils.getValue(categoryField, CONFIG, SETTINGS, DISPLAY).equals("list");
		
		if (isListOfQuestions) {
			builder.buildQuestion(getTitle(categoryField), categoryTexts, categoryColors);
		} else {
			builder.buildCategories(getTitle(categoryField), categoryTexts, categoryColors);
		}
	}
	
	/**
	 * Builds one button per contact. For an RSVP field it also builds the viewer's RSVP controls
	 * and a list of status flags, one per contact.
	 */
	private void configureContactField(JsonNode contactField, boolean isRsvpType) {
		ArrayList<String> contactNames = ParserUtils.getValues(contactField, VALUES, VALUE, NAME);
		ArrayList<String> avatarUrls = ParserUtils.getValues(contactField, VALUES, VALUE, AVATAR);
		ArrayList<String> userIds = ParserUtils.getValues(contactField, VALUES, VALUE, USER_ID);
		ArrayList<String> profileIds = ParserUtils.getValues(contactField, VALUES, VALUE, PROFILE_ID);
		ArrayList<String> types = ParserUtils.getValues(contactField, VALUES, VALUE, TYPE);
		
		if (isRsvpType) {
			// The logged-in profile's own status decides which RSVP buttons appear; any RSVP value
			// other than the four listed adds no buttons.
			String myProfileId = UserAccount.getInstance().getLoggedInProfileId();
			String myStatus = getItemParticipantStatus(myProfileId);
			RSVP rsvpStatus = RSVP	.getRSVP(myStatus);
			
			switch (rsvpStatus) {
			case YES:
			case NO:
			case TENTATIVE:
			case INVITED:
				builder.buildRSVPButtons(rsvpStatus);
				break;
			default:
				break;
			}
		}
		
		// Reassigned on every loop pass, so each button keeps the listener built in its own
		// iteration.
		View.OnClickListener onClickListener = null;
		
		// For plain contact fields statusFlags stays null, and the builder gets null rather than
		// an empty list; for RSVP fields it gets one flag per contact, in button order.
		ArrayList<RSVP> statusFlags;
		if (isRsvpType) {
			statusFlags = new ArrayList<RSVP>();
		} else {
			statusFlags = null;
		}
		
		ArrayList<AppFieldButtonData> buttons = new ArrayList<AppFieldButtonData>();
		for (int i = 0; i < contactNames.size(); i++) {
			// The user id wins over the profile id. For example, an empty user_id with profile_id
			// "42" opens contact "42"; with neither id the button gets no click listener.
			String id = null;
			if (!AppUtils.isEmptyText(userIds.get(i))) {
				id = userIds.get(i);
			} else if (!AppUtils.isEmptyText(profileIds.get(i))) {
				id = profileIds.get(i);
			}
			
			final String _id = id;
			final String contactType = types.get(i);
			
			if (id != null) {
				onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContact(_id, contactType);
					}
				};
			} else {
				onClickListener = null;
			}
			
			// The status lookup always uses the profile id, even when the click target above is
			// the user id, as the logged-in lookup does.
			if (isRsvpType) {
				String profileId = profileIds.get(i);
				String statusText = getItemParticipantStatus(profileId);
				statusFlags.add(RSVP.getRSVP(statusText));
			}
			
			AppFieldButtonData buttonData = new AppFieldButtonData(contactNames.get(i), "", avatarUrls.get(i), onClickListener);
			buttons.add(buttonData);
		}
		builder.buildContactButtons(getTitle(contactField), buttons, statusFlags);
	}

	/**
	 * The four date parts are passed as raw strings, and buildDate decides how to show missing
	 * ones.
	 */
	private void configureDateField(JsonNode dateField) {
		String startDate = ParserUtils.getValue(dateField, VALUES, START_DATE);
		String startTime = ParserUtils.getValue(dateField, VALUES, START_TIME);
		String endDate = ParserUtils.getValue(dateField, VALUES, END_DATE);
		String endTime = ParserUtils.getValue(dateField, VALUES, END_TIME);
		builder.buildDate(getTitle(dateField), startDate, startTime, endDate, endTime);
	}
	
	private void configureDurationField(JsonNode durationField) {
		String value = ParserUtils.getValue(durationField, VALUES, VALUE);
		// The value is a whole number of seconds, so "3600" becomes 3600; non-integer text makes
		// parseInt throw.
		int seconds = Integer.parseInt(value);
		builder.buildDuration(getTitle(durationField), seconds);
	}
	
	private void configureImageField(JsonNode imageField) {
		// The raw values node goes straight to the builder; the true flag is also passed for video
		// fields, while the item's general files use false.
		builder.buildFiles(getTitle(imageField), imageField.get(VALUES), true);
	}
	
	/**
	 * The title, description and URL come from each entry's embed object and the icon from its
	 * file.link; the four lists are read at the same index, and a click opens original_url.
	 */
	private void configureLinksField(JsonNode linkField) {
		ArrayList<String> titles = ParserUtils.getValues(linkField, VALUES, EMBED, TITLE);
		ArrayList<String> descriptions = ParserUtils.getValues(linkField, VALUES, EMBED, DESCRIPTION);
		ArrayList<String> icons = ParserUtils.getValues(linkField, VALUES, FILE, LINK);
		ArrayList<String> urls = ParserUtils.getValues(linkField, VALUES, EMBED, ORIGINAL_URL);
		ArrayList<AppFieldButtonData> buttons = new ArrayList<AppFieldButtonData>();
		for (int i = 0; i < titles.size(); i++) {
			final String url = urls.get(i);
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl(url);
				}
			};
			AppFieldButtonData buttonData = new AppFieldButtonData(titles.get(i), descriptions.get(i), icons.get(i), onClickListener);
			buttons.add(buttonData);
		}
		builder.buildLinkButtons(getTitle(linkField), buttons);
	}

	private void configureLocationField(JsonNode locationField) {
		List<String> locationQueries = ParserUtils.getValues(locationField, VALUES, VALUE);
 
		ArrayList<AppFieldButtonData> buttons = new ArrayList<AppFieldButtonData>();
		
		// With the maps app present, each query is geocoded and opens a geo: intent; otherwise
		// every button opens the maps web page in the browser.
		final boolean googleMapsInstalled = AppUtils.isGoogleMapsInstalled(activity);
		
		if (googleMapsInstalled) {
			// Resolve each query to an address where possible
			Geocoder coder = new Geocoder(activity);
			List<Location> locations = new ArrayList<Location>();
			for (String query : locationQueries) {
				try {
					// Asks for at most one match. An empty result or an IOException still adds a
					// query-only Location, so every query keeps a button, in input order.
					List<Address> result = coder.getFromLocationName(query, 1);
					if (!result.isEmpty()) {
						Location l = new Location(query);
						l.setAddress(result.get(0));
						locations.add(l);
					} else {
						Location l = new Location(query);
						locations.add(l);
					}
				} catch (IOException e) {
					Location l = new Location(query);
					locations.add(l);
				}	
			}
			
			
			for (final Location location : locations) {
				final Address address = location.getAddress();
				String title = location.getQuery();
				// For example, an address with lines ["Main St 1", "City", "Country"] gives the
				// title "Main St 1" and, below, the description "City, Country".
				if (address != null) { // Use address line if available
					title = address.getAddressLine(0);
				}
				if (title == null || title.length() == 0) { // If title is empty use query
					title = location.getQuery();
				}

				String description = "";

				// The lines after the first are joined with ", " and the trailing separator is
				// cut; with only one address line the loop never runs and the description stays
				// "".
				if (address != null) {
					StringBuffer sb = new StringBuffer();
					// Use address lines 1-n as description if availbale
					for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
						sb.append(new StringBuilder().append(address.getAddressLine(i)).append(", ").toString());
					}
					if (sb.length() >= 2) {
						description = sb.substring(0, sb.length() - 2);
					}
				}

				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Build google maps intent uri
						try {
							// The coordinates are used both as the map centre and as the query,
							// followed by the URL-encoded address lines joined by commas in
							// parentheses. For example, lat 1.5, lng 2.5 and lines ["A", "B"] give
							// "geo:1.5,2.5?q=1.5,2.5" plus the encoded "(A,B)".
							if (address != null) {
								double lat = address.getLatitude();
								double lng = address.getLongitude();
								StringBuilder addressWithBreaks = new StringBuilder();
								for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
									addressWithBreaks.append(address.getAddressLine(i) + ",");	
								}
								if (addressWithBreaks.length() > 0) {
									addressWithBreaks = new StringBuilder(addressWithBreaks.substring(0, addressWithBreaks.length()-1));
								}
								Uri intentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + URLEncoder.encode("(" + addressWithBreaks.toString() + ")", "UTF-8"));
								Intent i = new Intent(Intent.ACTION_VIEW, intentUri);
								activity.startActivity(i);
							} else {
								// Center on a fixed default location
								Uri intentUri = Uri.parse("geo:" + 55.673074 + ", " + 12.564608 + "?q=" + URLEncoder.encode(location.getQuery(),"UTF-8"));
								Intent i = new Intent (Intent.ACTION_VIEW, intentUri);
								activity.startActivity(i);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
					}
				};
				// The raw query is kept as a separate argument next to the display title, which
				// may be an address line instead.
				AppFieldLocationButtonData buttonData = new AppFieldLocationButtonData(title, description, "2130838716", location.getQuery(), onClickListener);
				buttons.add(buttonData);
				
			}
		} else {
			// Without geocoding, each button's title is the raw query, and a click searches that
			// text at zoom level 14.
			for (final String title : locationQueries) {
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Fall back to browser intent
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=" + URLEncoder.encode(title, "UTF-8") + "&z=14"));
							activity.startActivity(i);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				};
				AppFieldLocationButtonData buttonData = new AppFieldLocationButtonData(title, "", "2130838716", title, onClickListener);
				buttons.add(buttonData);
			}
		}
		builder.buildIconButtons(getTitle(locationField), buttons);
	}
	
	private void configureMoneyField(JsonNode moneyField) {
		String value = ParserUtils.getValue(moneyField, VALUES, VALUE);
		String currencyCode = ParserUtils.getValue(moneyField, VALUES, CURRENCY);
		// The amount is parsed as a double, so a non-numeric value throws NumberFormatException;
		// the currency code is passed on unchanged as text.
		double money = Double.parseDouble(value);
		builder.buildMoney(getTitle(moneyField), currencyCode, money);
	}
	
	private void configureNumberField(JsonNode numberField) {
		String unit = "";
		// The unit stays "" unless settings has a "unit" key with a non-null value. config and
		// settings are read with get(), so both nodes must exist.
		if (numberField.get(CONFIG).get(SETTINGS).has("unit") && !numberField.get(CONFIG).get(SETTINGS).get("unit").isNull()) {
			unit = ParserUtils.getValue(numberField, CONFIG, SETTINGS, "unit");
		}
		int nbrOfDecimals = numberField.get(CONFIG).get(SETTINGS).get(DECIMALS).asInt();
		String value = ParserUtils.getValue(numberField, VALUES, VALUE);
		double number = Double.parseDouble(value);
		builder.buildNumber(getTitle(numberField), number, nbrOfDecimals, unit);
	}
	
	private void configureProgressField(JsonNode progressField) {
		String value = ParserUtils.getValue(progressField, VALUES, VALUE);
		// Progress must be integer text; "75", for example, becomes 75.
		int progress = Integer.parseInt(value);
		
		builder.buildProgressDisplay(getTitle(progressField), progress);
	}
	
	private void configureTextField(JsonNode textField) {
		String text = ParserUtils.getValue(textField, VALUES, VALUE);
		// The true flag is also passed for every calculation field that returns text.
		builder.buildText(getTitle(textField), text, true);
	}
	
	private void configureVideoField(JsonNode videoField) {
		builder.buildFiles(getTitle(videoField), videoField.get(VALUES), true);
	}
	
	/**
	 * The order matters. Participants and app are parsed before parseFields because RSVP detection
	 * and status lookups read them. removeBlocks clears the previous layout so that repeated calls
	 * don't stack blocks. The files block is added last, after the related-items placeholder.
	 */
	public void generateLayout(Cursor itemData) {
		String participants = itemData.getString(itemData.getColumnIndex("participants"));
		itemParticipantsNode = getItemParticipants(participants);
		
		String appFieldsString = itemData.getString(itemData.getColumnIndex("app"));
		appNode = getItemAppNode(appFieldsString);
		
		builder.removeBlocks();
		parseFields(itemData);

        String refJsonString = getRefJsonString(itemData);
		int relatedItemsCount = getRelatedItemsCount(refJsonString);
		builder.buildRelatedItemsPlaceholder(relatedItemsCount);

		parseFiles(itemData);
	}
	
	/**
	 * Any parse failure is logged and gives null instead of throwing, so callers that read appNode
	 * receive null.
	 */
	private JsonNode getItemAppNode(String appFieldsString) {
		JsonNode appNode;
		try {
			appNode = PodioApplication.getMapper().readValue(appFieldsString, JsonNode.class);
		} catch (JsonParseException e) {
			PNovodaLog.e("Error parsing json");
			e.printStackTrace();
			appNode = null;
		} catch (JsonMappingException e) {
			PNovodaLog.e("Error parsing json");
			e.printStackTrace();
			appNode = null;
		} catch (IOException e) {
			PNovodaLog.e("Error parsing json");
			e.printStackTrace();
			appNode = null;
		}
		return appNode;
	}

	/**
	 * Uses the same failure handling as getItemParticipants: logs the error and returns null.
	 */
	private JsonNode getItemParticipants(String participants) {
		JsonNode participantsNode;
		try {
			participantsNode = PodioApplication.getMapper().readValue(participants, JsonNode.class);
		} catch (JsonParseException e) {
			PNovodaLog.e("Error parsing json");
			e.printStackTrace();
			participantsNode = null;
		} catch (JsonMappingException e) {
			PNovodaLog.e("Error parsing json");
			e.printStackTrace();
			participantsNode = null;
		} catch (IOException e) {
			PNovodaLog.e("Error parsing json");
			e.printStackTrace();
			participantsNode = null;
		}
		return participantsNode;
	}

	/**
	 * Returns null for a null id, for an id missing from the participants, or for an entry without
	 * a status; RSVP.getRSVP then receives that null.
	 */
	private String getItemParticipantStatus(String profileId) {
		String status = null;
		if (profileId != null) {
			if (itemParticipantsNode.has(profileId)) {
				if (itemParticipantsNode.path(profileId).has("status")) {
					status = itemParticipantsNode.path(profileId).path("status").asText();
				}
			}
		}
		return status;
	}
	
	private String getRefJsonString(Cursor itemData) {
        return itemData.getString(itemData.getColumnIndex("refs"));
	}

	/**
	 * Adds up the "count" of each object in the refs array; [{"count":2},{"count":3}] gives 5. A
	 * JSONException stops the loop and returns the sum so far, or 0 if the text is not a JSON
	 * array at all.
	 */
	private int getRelatedItemsCount(String jsonString) {
		int relatedItemsCount = 0;
		try {
			JSONArray relatedItems = new JSONArray(jsonString);
			if (relatedItems != null && relatedItems.length() != 0) {
				for (int i = 0; i < relatedItems.length(); i++) {
					relatedItemsCount = relatedItemsCount + relatedItems.getJSONObject(i).getInt("count");
				}
			}
		} catch (JSONException e1) {
			// Empty catch block, can be safely ignored.
		}
		return relatedItemsCount;
	}
	
	private String getTitle(JsonNode fieldNode) {
		return fieldNode.path(LABEL).asText();
	}

	/**
	 * Reads the refs column again, so it can be called without generateLayout; returns true only
	 * when the summed count is above zero.
	 */
	public boolean hasRelatedItems(Cursor itemData) {
		String refJsonString = getRefJsonString(itemData);
		int relatedItemsCount = getRelatedItemsCount(refJsonString);
		return relatedItemsCount > 0 ? true : false;
	}
	
	/**
	 * All three conditions must hold: the field is a contact field, the app's config type is
	 * "meeting", and the field maps to "meeting_participants".
	 */
	private boolean isRSVPcontactField(JsonNode field) {
		return (field.path(TYPE).asText().equals("contact")
		&& appNode.path(CONFIG).path(TYPE).asText().equals("meeting")
		&& field.path(CONFIG).path(MAPPING).asText().equals("meeting_participants"));
	}
	
	/**
	 * Fetches the item through the API service before opening it. The spinner is shown before the
	 * service starts and hidden on any server response, while the item opens only for a 2xx code.
	 * onFailure returns false, and the other callbacks do nothing.
	 */
	private void checkAppItemRightsAndOpenIt(final int itemId) {

		DataReceiver dataReceiver = new DataReceiver(new Handler(), new AppItemHandler(itemId), activity) {
			@Override
			public void onServerResponse(int responseCode, String success) {
				if (activity != null) {
					if (responseCode >= 200 && responseCode < 300) {
						openAppItem(itemId);
					}
					activity.hideItemRefSpinner();
				}
			}

			@Override
			public boolean onFailure(boolean success, JsonNode responseNode) {
				return false;
			}

			@Override
			public void onEmptyResponse() {
			}

			@Override
			public void onChildPostExecute(JsonNode responseNode) {
			}
		};
		if (activity != null) {
			activity.showItemRefSpinner();
			activity.startService(API.Item.getItem(itemId, dataReceiver));
		}
	}

	private void openAppItem(int localId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The id is appended as an encoded path segment, so id 17 gives CONTENT_URI_ITEM followed
		// by "/17".
		intent.setData(Podio.CONTENT_URI_ITEM.buildUpon().appendEncodedPath(String.valueOf(localId)).build());
		activity.startActivity(intent);
	}

	private void openContact(String thisId, String contactTypeIntoConsideration) {
		// Only the type "user" sets the user flag; the values 2 and 987 are passed on as they are.
		boolean isUserType = contactTypeIntoConsideration.equals("user");
		Intent openContactIntent = ActivityIntentBuilder.buildContactIntent(thisId, isUserType, 2);
		activity.startActivityForResult(openContactIntent, 987);
	}
	
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
	
	/**
	 * An empty fields column is skipped. An array sends each element to buildField in order, and a
	 * single object is sent on its own. Any exception, including one thrown inside a configure
	 * method, is caught here, logged, and skips all the fields after it.
	 */
	private void parseFields(Cursor itemData) {
        String fields = itemData.getString(itemData.getColumnIndex("fields"));
		if (!AppUtils.isEmptyText(fields)) {
			try {
				JsonNode fieldsNodes = PodioApplication.getMapper().readValue(fields, JsonNode.class);
				if (fieldsNodes.isArray()) {
					Iterator<JsonNode> fieldIterator = fieldsNodes.iterator();
					while (fieldIterator.hasNext()) {
						JsonNode fieldNode = fieldIterator.next();
						buildField(fieldNode);
					}
				} else {
					buildField(fieldsNodes);
				}
			} catch (Exception e) {
				PNovodaLog.e("Error parsing json");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty or unparsable files column builds nothing, because the parse exceptions are
	 * swallowed; the block is titled with the app's "files" string resource.
	 */
	private void parseFiles(Cursor itemData) {
        String filesString = itemData.getString(itemData.getColumnIndex("files"));
		try {
			JsonNode filesNode = PodioApplication.getMapper().readValue(filesString, JsonNode.class);
			// Only show files if there are any
			if (filesNode.size() > 0) {
				builder.buildFiles(activity.getString(R.string.files), filesNode, false); 
			}
		} catch (JsonParseException e) {
			// Empty catch block, can be safely ignored.
		} catch (JsonMappingException e) {
			// Empty catch block, can be safely ignored. 
		} catch (IOException e) {
			// Empty catch block, can be safely ignored.
		}
	}
	
	/**
	 * Parses each row's response_array string into an ItemReferenceDTO and passes the whole list,
	 * in cursor order, to the builder in one call. An empty cursor builds nothing, and
	 * BuildFailedException from the builder reaches the caller.
	 */
	public void parseRelatedItems(Cursor relatedItemsData) throws RelatedItemsBuilder.BuildFailedException {
		GsonParser gsonParser = new GsonParser();
		if (relatedItemsData.moveToFirst()) {
			List<ItemReferenceDTO> rawReferences = new ArrayList<ItemReferenceDTO>();
			
			// Extract reference data from json strings
			do {
				String referenceJSONString = relatedItemsData.getString(relatedItemsData.getColumnIndex("response_array"));
				ItemReferenceDTO parsedItemRef = gsonParser.getItemReference(referenceJSONString);
				rawReferences.add(parsedItemRef);
			} while (relatedItemsData.moveToNext());
			
			builder.buildRelatedItems(rawReferences);
		}
	}

}
