/*
 * Wraps one Gson instance and exposes methods that turn JSON strings into grant, user-selection,
 * NPS, promotion, search and reference-search objects, plus one method that serializes any object.
 * The instance uses snake_case field naming, disables HTML escaping and adds two custom
 * deserializers. Reference-search groups are parsed in two stages. The group deserializer reads
 * the group's "name" into an enum and stores it in a thread local. For app groups it also stores
 * the group's "data" as AppInfo, then asks Gson for "contents". Gson runs the item deserializer on
 * each element, and that deserializer reads the thread locals to pick the concrete class and to
 * fill in app details. Both thread locals are cleared once the contents are built, so item
 * deserialization only works while a group is being parsed on the same thread.
 */
package com.jalsalio.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.gson.dao.NpsResponse;
import com.jalsalio.gson.dto.AppInfo;
import com.jalsalio.gson.dto.GrantInfo;
import com.jalsalio.gson.dto.Promotion;
import com.jalsalio.gson.dto.ReferenceSearchGroup;
import com.jalsalio.gson.dto.ReferenceSearchGroup.ReferenceSearchGroupType;
import com.jalsalio.gson.dto.ReferenceSearchItem;
import com.jalsalio.gson.dto.SearchResponse;
import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

import java.lang.reflect.Type;
import java.util.List;

public class ReferenceJsonParser {

	/**
	 * Builds a ReferenceSearchGroup from a group object's "name" and "contents" keys; a JSON null
	 * input returns null.
	 */
	private final class ReferenceSearchDeserializer implements JsonDeserializer<ReferenceSearchGroup> {
		@Override
		public ReferenceSearchGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			if (json != null && !json.isJsonNull()) {
				JsonObject jsonObject = json.getAsJsonObject();
				// Stays undefined when "name" is missing, is null or is not an exact enum constant
				// name.
				ReferenceSearchGroupType referenceSearchContentType = ReferenceSearchGroupType.undefined;
				JsonElement refSearchGroupTypeJson = jsonObject.get("name");
				if (refSearchGroupTypeJson != null && !refSearchGroupTypeJson.isJsonNull()) {
					// Enum.valueOf throws IllegalArgumentException for unknown text; catching it
					// keeps the group undefined instead of failing the whole parse.
					try {
						referenceSearchContentType = Enum.valueOf(ReferenceSearchGroupType.class,
								refSearchGroupTypeJson.getAsString());
					} catch (IllegalArgumentException e) {
						// Ignore
					}
					// Only app groups read "data", because ItemDeserializer needs the app's config
					// and space for every app item.
					if (referenceSearchContentType == ReferenceSearchGroupType.app) {
						AppInfo searchDataInfo = context.deserialize(jsonObject.get("data"), AppInfo.class);
						mReferenceSearchDataThreadLocal.set(searchDataInfo);
					}
				}
				// Writes "undefined" back into the input tree, so a group named "foo" ends up with
				// name "undefined" in this JsonObject.
				if (referenceSearchContentType == ReferenceSearchGroupType.undefined) {
					jsonObject.addProperty("name", ReferenceSearchGroupType.undefined.name());
				}
				// Must be set before "contents" is deserialized, because each element goes through
				// ItemDeserializer, which reads this value to choose the item class.
				mReferenceSearchContentThreadLocal.set(referenceSearchContentType);
				// The anonymous TypeToken subclass keeps the generic element type, so Gson applies
				// the adapter registered for IReferenceSearchContentDTO to every element.
				Type selectableItemArray = new TypeToken<List<IReferenceSearchContentDTO>>() {
				}.getType();
				List<IReferenceSearchContentDTO> contents = context.deserialize(jsonObject.get("contents"), selectableItemArray);
				// Cleared after the contents are built so that this group's type and app data do
				// not stay on the thread.
				mReferenceSearchContentThreadLocal.remove();
				mReferenceSearchDataThreadLocal.remove();
				return new ReferenceSearchGroup(referenceSearchContentType, contents);
			}
			return null;
		}
	}

	/**
	 * Deserializes one IReferenceSearchContentDTO into the class of the enclosing group's type. It only works
	 * while ReferenceSearchDeserializer has the thread local set; used outside a group, the get
	 * returns null and the call fails.
	 */
	private final class ItemDeserializer implements JsonDeserializer<IReferenceSearchContentDTO> {

		@Override
		public IReferenceSearchContentDTO deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			if (json != null && !json.isJsonNull()) {
				JsonObject jsonObject = json.getAsJsonObject();
				// Set by the enclosing ReferenceSearchDeserializer on this same thread.
				ReferenceSearchGroupType referenceSearchContentType = mReferenceSearchContentThreadLocal.get();
				IReferenceSearchContentDTO item = context.deserialize(jsonObject,
						referenceSearchContentType.getReferenceSearchContentClass());
				// For app groups the item class must be ReferenceSearchItem for this cast; the app
				// name and icon come from the group's config, not from AppInfo's own name and icon
				// fields.
				if (referenceSearchContentType == ReferenceSearchGroupType.app) {
					ReferenceSearchItem refSearchItem = (ReferenceSearchItem) item;
					AppInfo searchData = mReferenceSearchDataThreadLocal.get();
					String spaceName = null;
					// A group without a space leaves spaceName null.
					if (searchData.getSpace() != null) {
						spaceName = searchData.getSpace().getName();
					}
					refSearchItem.setAppNameAndId(searchData.getConfig().getAppName(), searchData.getConfig()
							.getIconId(), spaceName);
				}
				return item;
			}
			return null;
		}
	}

	/**
	 * We use {@link ThreadLocal} here to make a direct link between deserializing ReferenceSearchGroup & its child
	 * items. For ItemDeserializer to work, it needs to know what type of Item it needs to deserialize.
	 * ReferenceSearchDeserializer sets this value before deserializing a group's contents and removes it afterwards.
	 */
	final ThreadLocal<ReferenceSearchGroupType> mReferenceSearchContentThreadLocal = new ThreadLocal<ReferenceSearchGroupType>();

	/**
	 * App data of the app group being deserialized, used to fill in app name, icon and space name of its items.
	 */
	final ThreadLocal<AppInfo> mReferenceSearchDataThreadLocal = new ThreadLocal<AppInfo>();

	/**
	 * Created once in the constructor and shared by every parse and serialize method.
	 */
	private Gson mGson;

	public ReferenceJsonParser() {
		// Fields without @SerializedName get snake_case keys, so mRelevanceRank maps to
		// "m_relevance_rank"; with HTML escaping disabled, characters such as < and & stay
		// unescaped in toJson output.
		mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.registerTypeAdapter(IReferenceSearchContentDTO.class, new ItemDeserializer())
				.registerTypeAdapter(ReferenceSearchGroup.class, new ReferenceSearchDeserializer()).disableHtmlEscaping()
				.create();

	}

	/**
	 * Expects a JSON array at the top level.
	 */
	public List<UserSelection> getGrantOnObject(String jsonData) {
		Type listType = new TypeToken<List<UserSelection>>() {
		}.getType();
		return mGson.fromJson(jsonData, listType);
	}

	public List<GrantInfo> getGrants(String jsonString) {
		Type listType = new TypeToken<List<GrantInfo>>() {
		}.getType();
		return mGson.fromJson(jsonString, listType);
	}

	/**
	 * ReferenceSearchItem is a concrete class, so ItemDeserializer is not used here and the app
	 * name, icon and space are not filled from group data.
	 */
	public ReferenceSearchItem getItem(String jsonData) {
		return mGson.fromJson(jsonData, ReferenceSearchItem.class);
	}

	public NpsResponse getNps(String jsonData) {
		return mGson.fromJson(jsonData, NpsResponse.class);
	}

	public Promotion getPromotion(String jsonResponse) {
		return mGson.fromJson(jsonResponse, Promotion.class);
	}

	/**
	 * Expects a JSON array; ReferenceSearchDeserializer handles each element and returns null for
	 * a JSON null element.
	 */
	public List<ReferenceSearchGroup> getReferenceSearchGroup(String jsonResponse) {
		Type listType = new TypeToken<List<ReferenceSearchGroup>>() {
		}.getType();
		return mGson.fromJson(jsonResponse, listType);
	}

	public SearchResponse getSearchV2Results(String jsonData) {
		return mGson.fromJson(jsonData, SearchResponse.class);
	}

	/**
	 * Serializes with the same naming policy, so annotated names are used as given and all other
	 * fields become snake_case.
	 */
	public String toJsonObject(Object object) {
		return mGson.toJson(object);
	}

}
