package com.jalsalio.activity.builders;

import android.content.Intent;

/**
 * Intents opened from the conversation list, built on the app's intent factories.
 */
public class IntentBuilder {

	public static Intent buildAddTaskIntent(String refType, int refId, String refName) {
		return ActivityIntents.taskAddRefIntent(refType, refId, refName);
	}

	public static Intent buildConversationIntent(int conversationId, boolean isNavigationUpABackBehaviour) {
		// The conversation id goes to the intent factory as its decimal string, e.g. 42 becomes
		// "42".
		return ActivityIntentBuilder.buildConversationIntent(String.valueOf(conversationId),
				isNavigationUpABackBehaviour);
	}
}
