/*
 * Maps the PodioResultReceiver callbacks onto abstract hooks for subclasses, as DataReceiver does,
 * but does no background parsing because onChildBackground is empty by default. It keeps the
 * Handler it was built with. On every result it sends that handler an empty message with what
 * value 0 before the superclass handles the result.
 */
package com.jalsalio.service.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.codehaus.jackson.JsonNode;

public abstract class LiveDataReceiver extends PodioResultReceiver {

    private final Handler mHandler;

    public LiveDataReceiver(Handler handler, Context context) {
        super(handler, context);
        this.mHandler = handler;
    }

    public abstract void onChildPostExecute(JsonNode jsonNode);

    public abstract boolean onFailure(boolean errorPropagate, JsonNode errorJson);

    public abstract void onServerResponse(int resultCode, String result);

    public void onEmptyResponse() {
    }

    @Override
    public void onDataReceived(JsonNode data) {
        onChildBackground(data);
    }

    @Override
    public void onSuccess(JsonNode data) {
        onChildPostExecute(data);
    }

    @Override
    public boolean handleError(boolean errorPropagatable, JsonNode errorJson) {
        return onFailure(errorPropagatable, errorJson);
    }

    @Override
    public void onResult(int resultCode, String result) {
        onServerResponse(resultCode, result);
    }

    @Override
    public void onNoContent() {
        onEmptyResponse();
    }

    public void onChildBackground(JsonNode jsonNode) {
        // Do nothing
    }

    /**
     * Trigger the handler to notify the activity about incoming data
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The handler may be null; then no message is sent, but the result is still passed to the
        // superclass.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
        super.onReceiveResult(resultCode, resultData);
    }
}
