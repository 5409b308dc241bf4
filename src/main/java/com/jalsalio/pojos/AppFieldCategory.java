package com.jalsalio.pojos;

import java.io.Serializable;

/**
 * This class contain a category belonging to a category field
 */
public class AppFieldCategory implements Serializable {

	/**
	 * Fixed serial version so that serialized categories stay compatible across builds of this
	 * class.
	 */
	private static final long serialVersionUID = 1106098622645463367L;

	/**
	 * Category ID
	 */
	public int id ;
	
	/**
	 * Category text
	 */
	public String text ;
	
	/**
	 * Category color
	 */
	public int color ;
	
	/**
	 * Category color pick status
	 */
	public String status ;
	
	/**
	 * Flags with wether the category was picked or not
	 */
	public boolean picked ;
}
