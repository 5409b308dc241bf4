/*
 * Shows stored contact data right away, then asks the service for the contact and shows the stored
 * data again once the reply has been handled. onCreate sets the where and id fields before the
 * first showContact and the request both use them. The intent must carry a data URI whose last
 * segment is a whole number. The same segment is the query argument as a string and the request id
 * as an int.
 */
package com.jalsalio.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.handler.ContactsHandler;
import com.jalsalio.service.receiver.DataReceiver;

import app.provider.PodioContract;

import org.codehaus.jackson.JsonNode;

/**
 * Shows one profile: VIEW of a contact URI whose last segment is a profile id, or a user id when
 * "use_user_id" is set. The contact is fetched into the provider's contact rows and shown from
 * there.
 */
public class Profile extends ToolbarActivity {

    /**
     * Chosen once in onCreate: "user_id=?" when "use_user_id" is set, otherwise "_id=?". The id
     * field is its only argument.
     */
    private String where;
    private String id;

    @Override
    public int getLayoutId() {
        return R.layout.act_profile;
    }

    private void showContact() {
        // A null projection returns every column. Only the first matching row's "name" is used,
        // and it becomes the title.
        Cursor cursor = getContentResolver().query(PodioContract.CONTACT_URI, null, where, new String[] {id}, null);
        // With no cursor, the title keeps whatever it showed before.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                ((TextView) findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading the column throws.
            cursor.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleById(R.string.profile);

        boolean useUserId = getIntent().getBooleanExtra("use_user_id", false);
        id = getIntent().getData().getLastPathSegment();
        where = useUserId ? "user_id=?" : "_id=?";
        // Shows what is already stored before the request returns. With no matching row, the title
        // is left unchanged.
        showContact();

        DataReceiver receiver = new DataReceiver(new Handler(), new ContactsHandler(0, 0), this) {
            @Override
            public void onChildPostExecute(JsonNode jsonNode) {
                // Runs after the reply has been handled and rereads the rows, so the title shows
                // the fetched contact.
                showContact();
            }

            @Override
            public boolean onFailure(boolean errorPropagate, JsonNode errorJson) {
                return false;
            }

            @Override
            public void onServerResponse(int resultCode, String result) {
            }
        };
        // For ".../42" this gives 42. A segment that is not a number throws NumberFormatException
        // here.
        int contactId = Integer.parseInt(id);
        // The endpoint matches the where clause: getUserContact goes with user_id, and
        // getContactV2 goes with _id.
        handleIntent(useUserId ? PodioApplication.getService().getUserContact(contactId, receiver)
                : PodioApplication.getService().getContactV2(contactId, receiver));
    }
}
