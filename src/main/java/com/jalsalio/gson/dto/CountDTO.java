/*
 * Lets callers read one count from count DTOs such as ConversationFlagCountDTO and
 * NotificationInboxCountDTO, even though their JSON keys differ.
 */
package com.jalsalio.gson.dto;

public interface CountDTO {
	public int getCount();
}
