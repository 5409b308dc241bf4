package com.jalsalio.sdk.domain;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalsalio.sdk.domain.field.Field2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of an app with its field values. An item built here to be created or updated holds the
 * values to send by field external id, and the ids of the files to attach; it is written as the
 * API's request body: {"fields": {external id: [values]}, "file_ids": [...], "tags": [...]}.
 */
@JsonAdapter(Item2.Adapter.class)
public class Item2 {

	/**
	 * One page of an app's items, with the number of items the filter matched and in total.
	 */
	public static class ItemPage {

		private List<Item2> items;
		private Integer filtered, total;

		public List<Item2> getItems() {
			return items != null ? items : new ArrayList<Item2>();
		}

		public int getFilteredCount() {
			return filtered != null ? filtered : 0;
		}

		public int getTotalCount() {
			return total != null ? total : 0;
		}
	}

	private Long item_id;
	private String title, link, created_on;
	private AppInfo app;
	private Space2 space;
	private User created_by;
	private List<Field2> fields;
	private List<Right> rights;
	private List<String> tags;
	private List<DownloadableFileInfo> files;

	/**
	 * Transient, so Gson's reflection neither reads nor writes these. Only Adapter sends them.
	 */
	private transient Map<String, List<?>> valuesToSend;
	private transient List<Long> fileIdsToSend;

	public Item2() {
	}

	/**
	 * An item to send with the given files attached.
	 */
	public Item2(DownloadableFileInfo[] files) {
		// Copies the array into a new list, so later changes to the array do not show here.
		this.files = files != null ? new ArrayList<DownloadableFileInfo>(Arrays.asList(files)) : null;
		// Set even when files is null, so the item counts as one to send and is written as a
		// request body.
		fileIdsToSend = new ArrayList<Long>();
		if (files != null) {
			for (DownloadableFileInfo file : files) {
				// A file without an id adds -1.
				fileIdsToSend.add(file.getId());
			}
		}
	}

	public long getId() {
		return item_id != null ? item_id : -1L;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	/**
	 * @return the creation time as the API sends it, "yyyy-MM-dd HH:mm:ss" in UTC.
	 */
	public String getCreatedDateString() {
		return created_on;
	}

	public AppInfo getApplication() {
		return app;
	}

	/**
	 * @return the item's space, or else its app's space.
	 */
	public Space2 getSpace() {
		if (space != null) {
			return space;
		}
		return app != null ? app.getSpace() : null;
	}

	public User getCreatedBy() {
		return created_by;
	}

	public List<Field2> getFields() {
		return fields != null ? fields : new ArrayList<Field2>();
	}

	public List<Right> getRights() {
		return rights != null ? rights : new ArrayList<Right>();
	}

	public boolean hasAllRights(Right... wanted) {
		return Right.hasAll(rights, wanted);
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<DownloadableFileInfo> getFiles() {
		return files != null ? files : new ArrayList<DownloadableFileInfo>();
	}

	/**
	 * Sets the values to send for the field with the given external id, replacing earlier ones.
	 */
	public void addValues(String externalId, List<?> values) {
		if (valuesToSend == null) {
			// A LinkedHashMap keeps the order of first adding; replacing a field's values keeps
			// its place.
			valuesToSend = new LinkedHashMap<String, List<?>>();
		}
		// Copies the list, so later changes by the caller are not sent. A null list is sent as [].
		valuesToSend.put(externalId, values != null ? new ArrayList<Object>(values) : new ArrayList<Object>());
	}

	/**
	 * @return the values to send, by field external id, in the order they were added.
	 */
	public Map<String, List<?>> getValuesToSend() {
		// When nothing was added, a new empty map that is not kept.
		return valuesToSend != null ? valuesToSend : new LinkedHashMap<String, List<?>>();
	}

	public List<Long> getFileIdsToSend() {
		return fileIdsToSend != null ? fileIdsToSend : new ArrayList<Long>();
	}

	private boolean isToSend() {
		// Only addValues or the file constructor make an item one to send; setTags alone does not.
		return valuesToSend != null || fileIdsToSend != null;
	}

	/**
	 * Reads items as they are; writes an item built to send as the request body, and any other as
	 * it is.
	 */
	static class Adapter implements TypeAdapterFactory {

		@Override
		public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
			// The delegate skips this factory; through it, writing does not call back into this
			// adapter.
			final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			final TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<T>() {

				@Override
				public void write(JsonWriter out, T value) throws IOException {
					// Items read from the API were never set up to send, so they and any other
					// values are written by plain reflection.
					if (!(value instanceof Item2) || !((Item2) value).isToSend()) {
						delegate.write(out, value);
						return;
					}
					Item2 item = (Item2) value;
					Map<String, Object> body = new LinkedHashMap<String, Object>();
					// fields and file_ids are always written, empty when nothing was added; tags
					// only when set.
					body.put("fields", item.getValuesToSend());
					body.put("file_ids", item.getFileIdsToSend());
					if (item.tags != null) {
						body.put("tags", item.tags);
					}
					// The body goes through the same Gson, so each value is written with its own
					// adapter.
					tree.write(out, gson.toJsonTree(body));
				}

				@Override
				public T read(JsonReader in) throws IOException {
					// Reading never fills the fields to send, so an item read here is written back
					// as it came.
					return delegate.read(in);
				}
			};
		}
	}

}
