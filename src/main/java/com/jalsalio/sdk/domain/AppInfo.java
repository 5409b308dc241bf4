/*
 * Holds an app's ids, status, links, configuration, workspace, rights and fields. Missing ids come
 * back as -1, a missing icon id as 0, and missing lists as new empty lists; names come from the
 * configuration and are null when it is absent.
 */
package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.domain.field.Field2;

import java.util.ArrayList;
import java.util.List;

/**
 * An app of a workspace: its configuration (names, icon, type), its fields and the user's rights
 * on it.
 */
public class AppInfo {

	public enum AppType {
		standard, meeting, contact
	}

	/**
	 * The app's configuration ("config" in the API).
	 */
	public static class Configuration {

		private String name, item_name, description, icon;
		private Integer icon_id;
		private AppType type;

		public String getName() {
			return name;
		}

		public String getItemName() {
			return item_name;
		}

		public String getDescription() {
			return description;
		}

		public String getIcon() {
			return icon;
		}

		public int getIconId() {
			// 0 stands for no icon id.
			return icon_id != null ? icon_id : 0;
		}

		public AppType getType() {
			return type;
		}
	}

	public static class AppConfiguration extends Configuration {
	}

	private Integer app_id;
	private Long space_id;
	private String status, url, link;
	private AppConfiguration config;
	private Space2 space;
	private List<Right> rights;
	private List<Field2> fields;

	public int getAppId() {
		// -1 marks an app id that was not given.
		return app_id != null ? app_id : -1;
	}

	public long getSpaceId() {
		// The top-level space_id is used first, then the nested space's id. When neither is there
		// the result is -1.
		if (space_id != null) {
			return space_id;
		}
		return space != null ? space.getSpaceId() : -1L;
	}

	public String getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getLink() {
		return link;
	}

	public AppConfiguration getConfiguration() {
		return config;
	}

	public String getName() {
		return config != null ? config.getName() : null;
	}

	public String getItemName() {
		return config != null ? config.getItemName() : null;
	}

	public Space2 getSpace() {
		return space;
	}

	public List<Right> getRights() {
		// When rights are absent, each call returns a new empty list, so adding to it does not
		// change the app.
		return rights != null ? rights : new ArrayList<Right>();
	}

	public boolean hasAllRights(Right... wanted) {
		return Right.hasAll(rights, wanted);
	}

	/**
	 * @return the app's fields, the template of its items.
	 */
	public List<Field2> getTemplate() {
		// As with getRights, a new empty list is returned when fields are absent.
		return fields != null ? fields : new ArrayList<Field2>();
	}

}
