/*
 * Holds one entry of a feed in public, mutable fields, all of them set once by the constructor.
 */
package com.jalsalio.pojos;

public class ActivityEntry {

	public int id;
	public String title;
	public int kind;
	public String summary;
	public long timestamp;
	public String link;
	public String thumbnail;
	public String source;
	/**
	 * The constructor takes the fields in declaration order, so swapping two String arguments
	 * compiles silently.
	 */
	public String extra;

	public ActivityEntry(int id, String title, int kind, String summary, long timestamp, String link,
			String thumbnail, String source, String extra) {
		this.id = id;
		this.title = title;
		this.kind = kind;
		this.summary = summary;
		this.timestamp = timestamp;
		this.link = link;
		this.thumbnail = thumbnail;
		this.source = source;
		this.extra = extra;
	}
}
