/*
 * Converts JSON strings into DTOs and objects back into JSON through one shared Gson instance.
 * That instance maps unannotated fields to lower-case underscore names, leaves HTML characters
 * unescaped, and uses custom deserializers for reference search groups and their contents.
 * Decoding a group happens in two stages. The group deserializer reads the name, and for app
 * groups also the data, then stores them in thread locals before it decodes "contents". The
 * content deserializer runs for each content element, reads those thread locals to choose the
 * concrete class, and adds app details to each element.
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
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.gson.dto.ConversationDTO;
import com.jalsalio.gson.dto.ConversationEventDTO;
import com.jalsalio.gson.dto.GrantDTO;
import com.jalsalio.gson.dto.GrantOnObjectDTO;
import com.jalsalio.gson.dto.ItemDTO;
import com.jalsalio.gson.dto.ItemReferenceDTO;
import com.jalsalio.gson.dto.NotificationDTO;
import com.jalsalio.gson.dto.PromotionDTO;
import com.jalsalio.gson.dto.ReferenceSearchGroupDTO;
import com.jalsalio.gson.dto.SearchV2DTO;
import com.jalsalio.gson.dto.URLresolverDTO;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

import java.lang.reflect.Type;
import java.util.List;

public class GsonParser {

	// Hands the group's name and app data from the group deserializer to the content deserializer
	final ThreadLocal<ReferenceSearchGroupDTO.Name> mReferenceSearchContentThreadLocal = new ThreadLocal<>();
	/**
	 * Set only for groups named app, and removed together with the name once that group's contents
	 * are parsed.
	 */
	final ThreadLocal<AppDTO> mReferenceSearchDataThreadLocal = new ThreadLocal<>();
	private Gson mGson;

	public GsonParser() {
		// Without @SerializedName, a field named iconId would read the key icon_id. Because HTML
		// escaping is disabled, characters such as < and & stay literal in toJsonObject output.
		mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.registerTypeAdapter(IReferenceSearchContentDTO.class, new ReferenceSearchContentDeserializer())
				.registerTypeAdapter(ReferenceSearchGroupDTO.class, new ReferenceSearchGroupDeserializer())
				.disableHtmlEscaping().create();
	}

	/**
	 * Expects a JSON array. The TypeToken keeps the element type, so each entry becomes an AppDTO
	 * rather than a map. A null input string yields null.
	 */
	public List<AppDTO> getApps(String json) {
		Type collectionType = new TypeToken<List<AppDTO>>() {
		}.getType();
		List<AppDTO> apps = mGson.fromJson(json, collectionType);
		return apps;
	}

	public ConversationEventDTO getConversationEvent(String json) {
		ConversationEventDTO event = mGson.fromJson(json, ConversationEventDTO.class);
		return event;
	}

	public List<ConversationDTO> getConversations(String json) {
		Type collectionType = new TypeToken<List<ConversationDTO>>() {
		}.getType();
		List<ConversationDTO> conversations = mGson.fromJson(json, collectionType);
		return conversations;
	}

	public List<GrantOnObjectDTO> getGrantOnObject(String json) {
		Type collectionType = new TypeToken<List<GrantOnObjectDTO>>() {
		}.getType();
		List<GrantOnObjectDTO> grantOnObject = mGson.fromJson(json, collectionType);
		return grantOnObject;
	}

	public List<GrantDTO> getGrants(String json) {
		Type collectionType = new TypeToken<List<GrantDTO>>() {
		}.getType();
		List<GrantDTO> grants = mGson.fromJson(json, collectionType);
		return grants;
	}

	public ItemDTO getItem(String json) {
		ItemDTO itemDTO = mGson.fromJson(json, ItemDTO.class);
		return itemDTO;
	}

	public ItemReferenceDTO getItemReference(String json) {
		ItemReferenceDTO ref = mGson.fromJson(json, ItemReferenceDTO.class);
		return ref;
	}

	public NotificationDTO getNotification(String json) {
		NotificationDTO notificationDTO = mGson.fromJson(json, NotificationDTO.class);
		return notificationDTO;
	}

	public NpsResponse getNps(String json) {
		NpsResponse nps = mGson.fromJson(json, NpsResponse.class);
		return nps;
	}

	public PromotionDTO getPromotion(String json) {
		PromotionDTO promtion = mGson.fromJson(json, PromotionDTO.class);
		return promtion;
	}

	/**
	 * Each array element passes through ReferenceSearchGroupDeserializer, which in turn drives
	 * ReferenceSearchContentDeserializer for that group's contents.
	 */
	public List<ReferenceSearchGroupDTO> getReferenceSearchGroup(String jsonArray) {
		Type collectionType = new TypeToken<List<ReferenceSearchGroupDTO>>() {
		}.getType();
		List<ReferenceSearchGroupDTO> reference = mGson.fromJson(jsonArray, collectionType);
		return reference;
	}

	public URLresolverDTO getResolvedUrl(String json) {
		URLresolverDTO url = mGson.fromJson(json, URLresolverDTO.class);
		return url;
	}

	public SearchV2DTO getSearchV2Results(String json) {
		SearchV2DTO searchV2DTO = mGson.fromJson(json, SearchV2DTO.class);
		return searchV2DTO;
	}

	/**
	 * Returns a JSON string built with the same naming policy. Null fields are left out because
	 * serializeNulls is not enabled.
	 */
	public String toJsonObject(Object src) {
		String json = mGson.toJson(src);
		return json;
	}

	/**
	 * Relies on the group name that ReferenceSearchGroupDeserializer has set on the same thread,
	 * so it must only run while that deserializer is decoding "contents". Outside that call the
	 * thread local holds no name.
	 */
	private final class ReferenceSearchContentDeserializer implements JsonDeserializer<IReferenceSearchContentDTO> {
		@Override
		public IReferenceSearchContentDTO deserialize(final JsonElement json, final Type typeOfT,
				final JsonDeserializationContext gsonContext) throws JsonParseException {

			final IReferenceSearchContentDTO ref;

			if (json != null && !json.isJsonNull()) {
				// Each content element must be a JSON object, since getAsJsonObject throws
				// IllegalStateException for arrays and primitives.
				final JsonObject jsonObject = json.getAsJsonObject();
				final ReferenceSearchGroupDTO.Name refName = mReferenceSearchContentThreadLocal.get();

				// Re-enters Gson with the class that the group name maps to, so one content list
				// decodes into the type of that group.
				ref = gsonContext.deserialize(jsonObject, refName.getReferenceSearchContentClass());
				// For app groups the result is treated as an ItemDTO. It is stamped with the app
				// name and icon id from the data the group deserializer stored, and the app's
				// config must be present.
				if (refName == ReferenceSearchGroupDTO.Name.app) {
					final ItemDTO item = (ItemDTO) ref;
					final AppDTO app = mReferenceSearchDataThreadLocal.get();
					// An app without a space passes a null space name instead of failing.
					final String spaceName = app.getSpace() == null ? null : app.getSpace().getName();
					item.setAppNameAndId(app.getConfig().getAppName(), app.getConfig().getIconId(), spaceName);
				}
			} else {
				// JSON null elements in "contents" become null entries in the list.
				ref = null;
			}

			return ref;
		}
	}

	/**
	 * Parses one group object and sets up the thread-local state that its content elements depend
	 * on.
	 */
	private final class ReferenceSearchGroupDeserializer implements JsonDeserializer<ReferenceSearchGroupDTO> {
		@Override
		public ReferenceSearchGroupDTO deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext gsonContext)
				throws JsonParseException {

			final ReferenceSearchGroupDTO referenceSearchGroupDTO;

			if (json != null && !json.isJsonNull()) {
				final JsonObject jsonObject = json.getAsJsonObject();
				// Stays undefined when "name" is missing, JSON null, or not a known constant.
				ReferenceSearchGroupDTO.Name nameEnum = ReferenceSearchGroupDTO.Name.undefined;

				JsonElement name = jsonObject.get("name");
				if (name != null && !name.isJsonNull()) {
					try {
						// The match is exact and case-sensitive, so "App" leaves the name
						// undefined instead of matching app.
						nameEnum = Enum.valueOf(ReferenceSearchGroupDTO.Name.class, name.getAsString());
					} catch (IllegalArgumentException e) {
						// This is due to an invalid enum value
					}

					// Runs before "contents" is decoded, because each app content element reads
					// this data while it is being built.
					if (nameEnum == ReferenceSearchGroupDTO.Name.app) {
						final AppDTO data = gsonContext.deserialize(jsonObject.get("data"), AppDTO.class);
						mReferenceSearchDataThreadLocal.set(data);
					}
				}

				if (nameEnum == ReferenceSearchGroupDTO.Name.undefined) {
					// Just to make sure an invalid enum value doesn't slip through
					jsonObject.addProperty("name", ReferenceSearchGroupDTO.Name.undefined.name());
				}

				// Must be set before the contents call below and cleared after it. Thread locals
				// keep parses on different threads from seeing each other's group.
				mReferenceSearchContentThreadLocal.set(nameEnum);
				final Type collectionType = new TypeToken<List<IReferenceSearchContentDTO>>() {
				}.getType();
				// A missing "contents" key yields a null list instead of an empty one.
				final List<IReferenceSearchContentDTO> contents = gsonContext.deserialize(jsonObject.get("contents"), collectionType);
				// Clearing both values means no group name or app data stays attached to this
				// thread after the group is built.
				mReferenceSearchContentThreadLocal.remove();
				mReferenceSearchDataThreadLocal.remove();
				referenceSearchGroupDTO = new ReferenceSearchGroupDTO(nameEnum, contents);

			} else {
				referenceSearchGroupDTO = null;
			}

			return referenceSearchGroupDTO;
		}
	}
}
