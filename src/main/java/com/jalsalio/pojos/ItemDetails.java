package com.jalsalio.pojos;

/**
 * A small POJO holding basic item details.
 * 
 * 
 */
public class ItemDetails {
	/**
	 * Basic item details held as strings, including the creator id.
	 */
	public String itemName;
	public String createdBy;
	public String createdById;
}
