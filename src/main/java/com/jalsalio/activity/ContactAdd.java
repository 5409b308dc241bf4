/*
 * Runs a form that either creates a contact in a workspace or edits an existing one, then returns
 * to the caller. In edit mode, onCreate fills the fields once from the content provider row at the
 * intent's data URI. save() checks the name, blocks repeat taps with the saving flag, builds the
 * JSON body and hands the service request to handleIntent. The receiver's callbacks either finish
 * the screen or clear the flag so the user can try again. contactId survives recreation through
 * the saved instance state.
 */
package com.jalsalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Creates a workspace contact ("is_create_contact" with "contact_name" and "space_id") or edits the
 * contact of the intent's data URI ("is_edit_contact"). A created contact is returned under
 * "com.jalsalio.contact_item".
 */
public class ContactAdd extends ToolbarActivity {

    private EditText nameInput;
    private EditText mailInput;
    private EditText phoneInput;

    private boolean isEdit;
    private int contactId;
    private boolean saving;

    @Override
    public int getLayoutId() {
        return R.layout.act_contact_add;
    }

    /**
     * Returns null rather than failing when the row lacks the column, so the matching field is
     * left empty.
     */
    private static String readColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private void loadContact(Uri uri) {
        // A null projection asks for every column. A null cursor leaves all fields empty and
        // contactId at 0.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                // If the row has no profile_id column, contactId keeps its current value, which is
                // 0 on first creation, and an update would then target id 0.
                int index = cursor.getColumnIndex("profile_id");
                if (index >= 0) {
                    contactId = cursor.getInt(index);
                }
                nameInput.setText(readColumn(cursor, "name"));
                mailInput.setText(readColumn(cursor, "mail"));
                phoneInput.setText(readColumn(cursor, "phone"));
            }
        } finally {
            // Closing in finally releases the cursor even when filling a field throws.
            cursor.close();
        }
    }

    /**
     * Only the name is always sent. Mail and phone are each added as a one-element array, and only
     * when non-blank after trimming. Example: name "A", mail "  ", phone "5" gives
     * {"name":"A","phone":["5"]}.
     */
    private String buildContactJson(String name) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode contact = mapper.createObjectNode();
        contact.put("name", name);
        String mail = mailInput.getText().toString().trim();
        if (mail.length() > 0) {
            contact.putArray("mail").add(mail);
        }
        String phone = phoneInput.getText().toString().trim();
        if (phone.length() > 0) {
            contact.putArray("phone").add(phone);
        }
        return contact.toString();
    }

    private void save() {
        final String name = nameInput.getText().toString().trim();
        // The name check runs before the saving flag is set, so a blank name shows the field error
        // without locking later attempts.
        if (name.length() == 0) {
            nameInput.setError(getString(R.string.fill_all_required_fields));
            return;
        }
        // The flag stays set until a failure callback clears it. After a success the activity
        // finishes, so it is never reset on that path.
        if (saving) {
            return;
        }
        saving = true;

        MessageHandlerReceiver receiver = new MessageHandlerReceiver(new Handler(), this) {
            @Override
            public void onSuccess(JsonNode data) {
                Intent result = new Intent();
                // Only the create path returns a ContactItem, built from the profile_id in the
                // response and the trimmed name. An edit, or a reply without profile_id, returns
                // an Intent with no extras.
                if (!isEdit && data != null && data.has("profile_id")) {
                    result.putExtra("com.jalsalio.contact_item",
                            (Parcelable) new ContactItem(data.get("profile_id").asInt(), name, null));
                }
                setResult(Activity.RESULT_OK, result);
                finish();
            }

            @Override
            public void onResult(int resultCode, String resultData) {
                // Any HTTP status of 400 or above re-enables saving. Lower codes leave the flag to
                // onSuccess or handleError.
                if (resultCode >= 400) {
                    saving = false;
                }
            }

            @Override
            public boolean handleError(boolean errorPropagatable, JsonNode errorJson) {
                // Returning true after the toast reports the error as handled here.
                saving = false;
                Toast.makeText(ContactAdd.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                return true;
            }
        };

        String json = buildContactJson(name);
        if (isEdit) {
            handleIntent(PodioApplication.getService().updateContact(json, contactId, receiver));
        } else {
            // A missing space_id extra makes the request go to space 0.
            handleIntent(PodioApplication.getService().addSpaceContacts(json,
                    getIntent().getIntExtra("space_id", 0), receiver));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nameInput = (EditText) findViewById(R.id.contact_add_name);
        mailInput = (EditText) findViewById(R.id.contact_add_mail);
        phoneInput = (EditText) findViewById(R.id.contact_add_phone);

        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra("is_edit_contact", false);
        setTitleById(R.string.create_contact);

        // The intent and the provider are read only on first creation. On recreation the EditTexts
        // restore their own text, and only contactId has to come back from the bundle.
        if (savedInstanceState == null) {
            if (isEdit && intent.getData() != null) {
                loadContact(intent.getData());
            } else {
                nameInput.setText(intent.getStringExtra("contact_name"));
            }
        } else {
            contactId = savedInstanceState.getInt("contact_id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that an edit after rotation still updates the same contact.
        outState.putInt("contact_id", contactId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_app_item_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isCustomUpHandled() {
        // Up navigation always reports a cancel, so the caller gets no contact.
        setResult(Activity.RESULT_CANCELED);
        finish();
        return true;
    }
}
