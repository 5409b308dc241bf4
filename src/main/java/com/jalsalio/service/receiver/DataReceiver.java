/*
 * Bridges the PodioResultReceiver callbacks to abstract hooks that subclasses implement, and adds
 * background work through a PodioRequestHandler. Received data is parsed by that handler against
 * its operation list. When the resource is unavailable, the handler's preLoop runs with null data
 * for each of those operations.
 */
package com.jalsalio.service.receiver;

import android.content.Context;
import android.os.Handler;

import com.jalsalio.service.handler.Operations;
import com.jalsalio.service.handler.PodioRequestHandler;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

public abstract class DataReceiver extends PodioResultReceiver {

    /**
     * Supplies the operation list and the parse and preLoop steps; it is set once in the
     * constructor.
     */
    private final PodioRequestHandler mRequestHandler;

    public DataReceiver(Handler handler, PodioRequestHandler requestHandler, Context context) {
        super(handler, context);
        mRequestHandler = requestHandler;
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

    @Override
    protected void onResourceUnavailable() {
        onDataGoneOrNotAccessRightsBackground();
    }

    public void onChildBackground(JsonNode jsonNode) {
        // Builds a fresh operation list by passing an empty ArrayList to getOperationList, then
        // parses the node against it; a subclass that overrides this skips the parsing.
        mRequestHandler.parse(jsonNode, mRequestHandler.getOperationList(new ArrayList<Operations>()));
    }

    /**
     * This is called if the objects that this receiver is about doesnt exist anymore
     */
    @SuppressWarnings("unchecked")
    protected void onDataGoneOrNotAccessRightsBackground() {

        // Delete stored items setup in the request handler
        for (Operations operations : mRequestHandler.getOperationList(new ArrayList<Operations>())) {
            // No JSON node is passed, since this path comes from onResourceUnavailable rather than
            // from received data.
            mRequestHandler.preLoop(null, operations);
        }
    }

}
