/*
 * Groups the related field, app and items that Gson reads from one item reference in a response.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemReferenceDTO {

	@SerializedName("field")
	private FieldDTO relatedField;
	
	@SerializedName("app")
	private AppDTO relatedApp;
	
	/**
	 * Inside this class the name ItemDTO means the nested class below, not the top-level ItemDTO,
	 * so each related item keeps only its id, title and "app_item_id" value.
	 */
	@SerializedName("items")
	private List<ItemDTO> relatedItems;

	public AppDTO getRelatedApp() {
		return relatedApp;
	}

	public FieldDTO getRelatedField() {
		return relatedField;
	}

	public List<ItemDTO> getRelatedItems() {
		return relatedItems;
	}
	
	public class ItemDTO {
		@SerializedName("item_id")
		private int itemId;

		@SerializedName("title")
		private String itemTitle;
		
		@SerializedName("app_item_id")
		private int appId;

		public int getAppId() {
			return appId;
		}

		public int getItemId() {
			return itemId;
		}

		public String getItemTitle() {
			return itemTitle;
		}
	}
}
