/*
 * Plain mutable holder pairing an image id with a text and a time string.
 */
package com.jalsalio.pojos;

public class ActivityItemNovoda {
	public int imageId;
	public String text;
	public String time;
}
