/*
 * Base mention search entry with a group type, a name and an id; the subclasses reuse the id for
 * user or space ids.
 */
package com.jalsalio.pojos;

public class MentionSearchPOJO {
	public String groupType;
	public String name;
	public int id;
	
	public MentionSearchPOJO(String groupType, String name, int id) {
		this.groupType = groupType;
		this.name = name;
		this.id = id;
	}
}
