/*
 * Connects parsed responses to a SyncRequestHandler: parsed data goes to execute, together with
 * the batches that addBatches returns for a fresh empty list. On 410/403 responses, clearExisting
 * is called for each such batch with a null first argument. Both callbacks run on the parse task's
 * worker thread.
 */
package com.jalsalio.service.receiver;

import android.content.Context;
import android.os.Handler;

import com.jalsalio.service.handler.OperationBatch;
import com.jalsalio.service.handler.SyncRequestHandler;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

public abstract class ReceiverWithHandler extends PodioResultReceiver {

	private final SyncRequestHandler handler;

	public ReceiverWithHandler(Handler handler, SyncRequestHandler requestHandler, Context context) {
		super(handler, context);
		this.handler = requestHandler;
	}

	@Override
	public void onDataReceived(JsonNode data) {
		handler.execute(data, handler.addBatches(new ArrayList<OperationBatch>()));
	}

	@Override
	protected void onResourceUnavailable() {
		super.onResourceUnavailable();
		for (OperationBatch batch : handler.addBatches(new ArrayList<OperationBatch>())) {
			handler.clearExisting(null, batch);
		}
	}
}
