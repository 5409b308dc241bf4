/*
 * Handles incoming Firebase data messages by parsing the JSON string carried under the "podio"
 * data key and routing on its "type" field. A "tasks_modification" message becomes a broadcast,
 * limited to one package, that tells the tasks widget what to refresh. Any other type hands the
 * whole data map to the push notification manager, flagged by whether an "alert" key is present. A
 * JSONException on either path is logged and the message is dropped.
 */
package com.jalsalio.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalsalio.gcm.notifications.PushNotificationManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is used to receive the Payload from Firebase Cloud Messaging.
 */
public class FcmListenerService extends FirebaseMessagingService {

    public static final String TAG = "FcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();

        final String jSonData = data.get("podio");
        try {
            // When the "podio" key is absent, String.valueOf yields the text "null", which is not
            // a JSON object, so parsing throws and the message ends in the catch below.
            JSONObject json = new JSONObject(String.valueOf(jSonData));

            if (json.getString("type").equals("tasks_modification")) {
                // Broadcast intent to tasks app widget
                broadcastTasksRefresh(json);
            } else {
                // If this is a notification update, extract the payload and pass it to the handler.
                PushNotificationManager.getInstance().handleIncoming(data, data.containsKey("alert"));
            }

        } catch (JSONException e) {
            Log.d(TAG, "couldn't parse the incoming json: " + data.get("podio") + " stack: \n" +
                    Log.getStackTraceString(e));
        }
    }

    private void broadcastTasksRefresh(JSONObject json) throws JSONException {
        Log.v(TAG, "Broadcasting refresh tasks app widget");

        String refreshType = "all";
        if (json.has("extra")) {
            // Without "extra" the refresh type stays "all"; an "extra" that is not an object with
            // a "type" string throws into the caller's catch.
            refreshType = json.getJSONObject("extra").getString("type");
        }

        Intent broadcastIntent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH");
        broadcastIntent.setPackage("com.jalsalio");
        broadcastIntent.putExtra("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE", refreshType);
        sendBroadcast(broadcastIntent);
    }
}
