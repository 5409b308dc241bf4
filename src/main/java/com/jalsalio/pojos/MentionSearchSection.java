/*
 * Section header among mention entries, with its inherited id always set to zero.
 */
package com.jalsalio.pojos;

public class MentionSearchSection extends MentionSearchPOJO {
	public MentionSearchSection(String groupType, String name) {
		super(groupType, name, 0);
	}
}
