/*
 * Result receiver that posts an empty message with what 0 to the same Handler that delivers
 * results before the base class processes each result, and ignores parsed data in onDataReceived.
 */
package com.jalsalio.service.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.codehaus.jackson.JsonNode;

public abstract class MessageHandlerReceiver extends PodioResultReceiver {

	private final Handler messageHandler;

	public MessageHandlerReceiver(Handler handler, Context context) {
		super(handler, context);
		this.messageHandler = handler;
	}

	@Override
	public void onDataReceived(JsonNode data) {
		// does nothing.
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(0);
		}

		super.onReceiveResult(resultCode, resultData);
	}
}
