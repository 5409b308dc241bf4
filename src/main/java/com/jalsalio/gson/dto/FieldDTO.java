/*
 * Holds the field id that Gson reads from the "field_id" key; ItemReferenceDTO nests it under
 * "field".
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class
        FieldDTO {
	@SerializedName("field_id")
	private int fieldId;
	
	public int getFieldId() {
		return fieldId;
	}
}
