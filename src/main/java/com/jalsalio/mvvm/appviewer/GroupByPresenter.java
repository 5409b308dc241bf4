/*
 * Tracks the application and the field that an app's item list is grouped by. Each change goes out
 * as a GroupByState, both to an optional GroupByListener and through publish. Construction starts
 * cache reads, first the application and then the last group-by field. Only after both finish does
 * publishState announce the cached values and mark the presenter loaded. loadApplication then
 * refreshes the application from the network, and setGroupBy records a new choice in memory and in
 * the cache.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.ContentResolver;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.Field2.FieldType;

import java.util.HashSet;
import java.util.Set;

public class GroupByPresenter extends LoaderBase<GroupByPresenter.GroupByState> implements
		ResultCallback<AppInfo>, ErrorCallback {
	private long appId;
	private ContentResolver contentResolver;
	private ApplicationFetcher fetcher;
	private long groupById;
	private boolean groupByCategory;
	private boolean loaded;
	private AppInfo application;
	private GroupByListener listener;
	/**
	 * Field types that can be grouped on; filled once in the static block and read through
	 * isSupportedFieldType.
	 */
	private static Set<FieldType> supportedFieldTypes = new HashSet<FieldType>();
	private AppViewCache cache;

	static {
		supportedFieldTypes.add(FieldType.category);
		supportedFieldTypes.add(FieldType.contact);
		supportedFieldTypes.add(FieldType.app);
	}

	public GroupByPresenter(long appId, ContentResolver contentResolver,
			GroupByListener listener) {
		this.appId = appId;
		this.contentResolver = contentResolver;
		this.listener = listener;
		fetcher = new ApplicationFetcher();
		cache = new AppViewCache();
		// -1 means no group-by field is set.
		groupById = -1;
		groupByCategory = false;
		loaded = false;
		cache.fetchApplication(appId, createApplicationCallback());
	}

	/**
	 * Sends up to three states in this order: the cached group-by if one was stored, the cached
	 * application if one was found, and then CACHE_INITIALIZED, after loaded is set and the
	 * listener is told through onCacheInitialized.
	 */
	private void publishState() {
		if (groupById != -1) {
			final GroupByState state = new GroupByState(groupById, groupByCategory);
			if (listener != null) {
				listener.onStateChanged(state);
			}
			this.publish(state);
		} 
		
		if (application != null) {
			final GroupByState state = new GroupByState(application);
			if (listener != null) {
				listener.onStateChanged(state);
			}
			this.publish(state);
		} 

		loaded = true;
		if (listener != null) {
			listener.onCacheInitialized();
		}
		final GroupByState state = new GroupByState();

		if (listener != null) {
			listener.onStateChanged(state);
		}
		publish(state);
	}

	private ResultCallback<AppInfo> createApplicationCallback() {
		return new ResultCallback<AppInfo>() {
			
			@Override
			public void onResult(AppInfo result) {
				application = result;
				// The field is read only after the application result arrives, so publishState
				// sees both values; a failed application read arrives here as null and the chain
				// still goes on.
				cache.fetchLastGroupByField(appId, createFieldCallback());
			}
		};
	}

	private ResultCallback<Field2> createFieldCallback() {
		return new ResultCallback<Field2>() {
			
			@Override
			public void onResult(Field2 result) {
				if (result != null) {
					groupById = result.getFieldId();
					groupByCategory = (result.getType() == FieldType.category);
				} else {
					// A miss or a failed read resets to no grouping, so publishState skips the
					// group-by state.
					groupById = -1;
					groupByCategory = false;
				}
				publishState();
				
			}
		};
	}

	public static boolean isSupportedFieldType(FieldType fieldType) {
		return supportedFieldTypes.contains(fieldType);
	}

	public void loadApplication() {
		// An application obtained earlier is shown at once while the network copy loads.
		if (application != null) {
			final GroupByState state = new GroupByState(application);
			if (listener != null) {
				listener.onStateChanged(state);
			}
			publish(state);
		}
		// This presenter serves as both callbacks: onResult stores and caches the fresh
		// application, and onError publishes an error state.
		fetcher.loadApplication(appId, this, this);
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onResult(AppInfo application) {
		this.application = application;
		GroupByState state = new GroupByState(application);
		if (listener != null) {
			listener.onStateChanged(state);
		}
		publish(state);
		cache.saveApplication(application);
	}

	public void setGroupBy(Field2 field) {
		// A null field clears grouping (id -1, not a category), and null is still passed on to the
		// cache save.
		this.groupById = (field != null ? field.getFieldId() : -1);
		this.groupByCategory = (field != null && field.getType() == FieldType.category);
		cache.saveLastGroupByField(appId, field);
		GroupByState state = new GroupByState(groupById, groupByCategory);
		if (listener != null) {
			listener.onStateChanged(state);
		}
		publish(state);
	}

	@Override
	public void onError(PodioException error) {
		// The error state has type APPLICATION but no application, so readers must check hasError
		// before getApplication.
		GroupByState state = new GroupByState(true,
				GroupByState.GroupByStateType.APPLICATION, error);
		if (listener != null) {
			listener.onStateChanged(state);
		}
		publish(state);

	}

	public interface GroupByListener {
		void onCacheInitialized();
		
		void onStateChanged(GroupByState state);
	}

	/**
	 * Each constructor sets one type and fills only that type's fields; the other fields keep
	 * their default values.
	 */
	public static class GroupByState {
		private boolean hasError;
		private GroupByStateType type;
		private AppInfo application;
		private long groupById;
		private boolean category;
		private PodioException error;

		public enum GroupByStateType {
			APPLICATION, CURRENT_GROUP_BY, CACHE_INITIALIZED
		};

		public GroupByState() {
			type = GroupByStateType.CACHE_INITIALIZED;
		}

		public GroupByState(AppInfo application) {
			this.application = application;
			type = GroupByStateType.APPLICATION;
		}

		public GroupByState(long fieldId, boolean isCategory) {
			groupById = fieldId;
			category = isCategory;
			type = GroupByStateType.CURRENT_GROUP_BY;
		}

		public GroupByState(boolean hasError, GroupByStateType type,
				PodioException error) {
			this.type = type;
			this.hasError = hasError;
			this.error = error;
		}

		public AppInfo getApplication() {
			return application;
		}

		public PodioException getError() {
			return error;
		}

		public long getGroupById() {
			return groupById;
		}

		public GroupByStateType getType() {
			return type;
		}

		public boolean hasError() {
			return hasError;
		}

		public boolean isCategory() {
			return category;
		}
	}
}
