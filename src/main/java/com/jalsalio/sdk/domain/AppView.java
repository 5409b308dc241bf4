package com.jalsalio.sdk.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A saved view of an app's items: a named filter and sort order.
 */
public class AppView {

	private Long view_id;
	private String name, layout;
	private Integer items;

	/**
	 * "private" is a Java keyword, so the JSON name is mapped onto is_private.
	 */
	@SerializedName("private")
	private Boolean is_private;

	public long getId() {
		// -1 when the API sent no view id.
		return view_id != null ? view_id : -1L;
	}

	public String getName() {
		return name;
	}

	public String getLayout() {
		return layout;
	}

	public int getItemsCount() {
		return items != null ? items : 0;
	}

	public boolean isPrivate() {
		return is_private != null && is_private;
	}

}
