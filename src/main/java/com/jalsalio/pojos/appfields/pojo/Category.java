/*
 * Serializable value holder for one category, with a color and a picked flag.
 */
package com.jalsalio.pojos.appfields.pojo;

import java.io.Serializable;

public class Category implements Serializable
{
	private static final long serialVersionUID = 1106098622645463367L;

	public int id;
	public String text;
	public String status;
	public int color;
	public boolean picked;
};
