package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * An app with its fields, as the older callers read it; see {@link AppInfo}.
 */
public class Application {

	private Integer app_id;
	private AppInfo.Configuration config;
	private List<Field> fields;

	public int getAppId() {
		// -1 when the API sent no app id.
		return app_id != null ? app_id : -1;
	}

	public AppInfo.Configuration getConfiguration() {
		return config;
	}

	public List<Field> getFields() {
		// When absent, a new empty list that is not kept on the object.
		return fields != null ? fields : new ArrayList<Field>();
	}

}
