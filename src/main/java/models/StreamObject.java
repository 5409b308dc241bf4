/*
 * Gson reads stream objects through StreamObjectDeserializer, which picks a subclass from the JSON
 * type field. Status and file objects get a typed data payload, and every other type becomes a
 * plain object. The deserialization context then fills the chosen class.
 */
package models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Status;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import stream.Activity;
import stream.FileStreamItem;
import stream.StatusStreamItem;
import stream.StreamItem;

@JsonAdapter(StreamObject.StreamObjectDeserializer.class)
public class StreamObject extends com.jalsalio.sdk.domain.StreamObject implements StreamItem {

	/**
	 * Null when the JSON has no activity. getActivity then returns a fresh empty list each call,
	 * so adding to that list does not change the object.
	 */
	private List<Activity> activity;

	@Override
	public List<Activity> getActivity() {
		return activity != null ? activity : new ArrayList<Activity>();
	}

	public static class StatusObject extends StreamObject implements StatusStreamItem {

		private Status data;

		@Override
		public Status getStatus() {
			return data;
		}
	}

	public static class FileObject extends StreamObject implements FileStreamItem {

		private DownloadableFileInfo data;

		@Override
		public DownloadableFileInfo getFile() {
			return data;
		}
	}

	static final class PlainObject extends StreamObject {
	}

	static class StreamObjectDeserializer implements JsonDeserializer<StreamObject> {

		@Override
		public StreamObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			if (json == null || json.isJsonNull()) {
				// A JSON null maps to a null object.
				return null;
			}
			// getAsJsonObject throws when the element is not an object.
			JsonElement type = json.getAsJsonObject().get("type");
			// A missing or null type becomes an empty name, which falls through to PlainObject.
			// For example, type file gives FileObject.
			String name = type != null && !type.isJsonNull() ? type.getAsString() : "";
			Class<? extends StreamObject> objectClass = PlainObject.class;
			if ("status".equals(name)) {
				objectClass = StatusObject.class;
			} else if ("file".equals(name)) {
				objectClass = FileObject.class;
			}
			return context.deserialize(json, objectClass);
		}
	}
}
