/*
 * Extends the older contacts picker with an extra create-contact row, placed first or last among
 * the results. That row is a ContactItem whose profileId equals Integer.MAX_VALUE, and getView and
 * getContactItem recognise it by that value. As a TextWatcher on the input field, the adapter
 * keeps the trimmed text, which is handed to the create-contact intent builder when the row is
 * chosen. The activity result passes a created contact to ContactCreatedListener and clears the
 * field; a cancel clears it too.
 */
package com.jalsalio.activity.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.activity.AppItemAdd;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.interfacas.OnActivityResultListener;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.widget.PodioAutoCompleteTextView;

public class ContactsPickerAdapterWithCreateContactButton extends ContactsPickerAdapterOld implements
        TextWatcher {

    private static final String MAX_LIST_ELEMENTS = "MAX LIST ELEMENTS";
    private static final String BUTTON_POSITION_STATE = "BUTTON POSITION STATE";
    private static final String CURRENT_WRITTEN_CONTACT_NAME = "CURRENT WRITTEN CONTACT NAME";

    private ContactCreatedListener pickerListener;

    /**
     * The button row is built once and inserted into presentContacts by notifyDataSetChanged.
     */
    private ContactItem button;

    /**
     * Marks the button row: getContactItem and setContactAvatar compare profileId against this
     * value.
     */
    private final int buttonId = Integer.MAX_VALUE;
    private int appFieldId;

    private String currentWrittenContactName;
    private ButtonPosition buttonPosition = ButtonPosition.LAST;
    /**
     * The default limit lets the button be added on every refresh until setButtonPosition lowers
     * it.
     */
    private int maxNumOfListElements = Integer.MAX_VALUE;

    private AppItemAdd parentActivity;

    public ContactsPickerAdapterWithCreateContactButton(int appFieldId, AppItemAdd context,
            PodioAutoCompleteTextView autoText, ContactCreatedListener pickedListener) {
        super(context, autoText);
        this.appFieldId = appFieldId;
        this.pickerListener = pickedListener;
        this.parentActivity = context;

        button = new CreateContactButton(buttonId, parentActivity.getString(R.string.create_contact),
                R.drawable.add_file_right_green);

        // Registering as a TextWatcher keeps currentWrittenContactName in step with the field.
        autoText.addTextChangedListener(this);
    }

    @Override
    public void initSpecifics(int spaceId, String contactTypes, String order, boolean excludeSelf) {
        super.initSpecifics(spaceId, contactTypes, order, excludeSelf);
        // Anything other than space contacts with a positive spaceId only logs, and only in dev
        // builds. The values are kept either way.
        if (contactTypes.equals("space") && spaceId > 0) {
            // Valid case ---> Do nothing
        } else {
            if (AppBuildConfig.DEV_MODE) {
                Log.e("Specialized ContactsPickerAdapter",
                        "I was to use offer an adapter with the create contact in the buttom, but I wasn't initialied with the correct setup of contactTypes and spaceId");
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Restored after the base lists, using the keys written by onSaveInstanceState.
        buttonPosition = (ButtonPosition) saveInstanceState.getSerializable(BUTTON_POSITION_STATE);
        maxNumOfListElements = saveInstanceState.getInt(MAX_LIST_ELEMENTS);

        currentWrittenContactName = saveInstanceState.getString(CURRENT_WRITTEN_CONTACT_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUTTON_POSITION_STATE, buttonPosition);
        outState.putInt(MAX_LIST_ELEMENTS, maxNumOfListElements);
        outState.putString(CURRENT_WRITTEN_CONTACT_NAME, currentWrittenContactName);
    }

    public void setButtonPosition(ButtonPosition buttonPosition, int maxNumOfListElements) {
        // A negative limit is ignored and the previous one kept, while the position is always
        // replaced. For example, (FIRST, 5) puts the button first only when the results hold at
        // most 5 entries.
        if (maxNumOfListElements >= 0) {
            this.maxNumOfListElements = maxNumOfListElements;
        }
        this.buttonPosition = buttonPosition;
    }

    @Override
    public ContactItem getContactItem(int position) {
        ContactItem item = null;
        // Choosing the button row starts the create-contact screen and returns null instead of a
        // contact.
        if (presentContacts.get(position).profileId == buttonId) {
            initCreateContactActivity();
        } else {
            item = presentContacts.get(position);
        }

        return item;
    }

    private void initCreateContactActivity() {
        // The field id and listener are registered before the activity starts, so that its result
        // can be routed back here by appFieldId.
        parentActivity.setActiveResultFieldId(appFieldId);
        parentActivity.addActivityResultListener(appFieldId, createActivityResultCallback());
        Intent createIntent = ActivityIntentBuilder.buildCreateContactIntent(
                currentWrittenContactName, spaceId, parentActivity);
        parentActivity.startActivityForResult(createIntent, 1001);

    }

    private OnActivityResultListener createActivityResultCallback() {
        return new OnActivityResultListener() {

            @Override
            public boolean onActivityResult(long fieldId, int requestCode, int resultCode, Intent data) {
                boolean consume = false;
                // A success is consumed only for this field with request code 1001. A cancel with
                // code 1001 is consumed without checking the field id.
                if (resultCode == Activity.RESULT_OK && appFieldId == fieldId
                        && requestCode == 1001) {
                    consume = true;
                    ContactItem createdContactitem = data.getExtras().getParcelable(
                            "com.jalsalio.contact_item");
                    if (createdContactitem == null) {
                        PodioLog.printError("ContactsPickerAdapter",
                                "Was not able to retrieve the created contact from the ContactAdd intent");
                        Toast.makeText(parentActivity,
                                parentActivity.getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        pickerListener.onContactCreated(createdContactitem);
                        // Clearing the text also runs afterTextChanged, which resets
                        // currentWrittenContactName to an empty string.
                        autoText.setText("");
                    }
                    // When creating the contact is canceled, clear whatever
                    // may have been written.
                } else if (resultCode == Activity.RESULT_CANCELED
                        && requestCode == 1001) {
                    consume = true;
                    autoText.setText("");
                }
                return consume;
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(parentActivity, R.layout.list_item_reference_search, null);
        }
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView name = (TextView) v.findViewById(R.id.name);

        ContactItem contactItem = presentContacts.get(position);

        name.setText(contactItem.name);
        setContactAvatar(icon, contactItem);

        return v;

    }

    private void setContactAvatar(ImageView icon, ContactItem contactItem) {
        // No avatar: show the default profile picture
        if (AppUtils.isEmptyText(contactItem.avatarId)) {
            icon.setImageResource(R.drawable.default_profile);
            // The button case
        } else if (contactItem.profileId == buttonId) {
            try {
                // The button's icon id was passed to its constructor as decimal text, and parseInt
                // turns that text back into a drawable resource id.
                icon.setImageResource(Integer.parseInt(contactItem.avatarId));
            } catch (NumberFormatException e) {
                if (AppBuildConfig.DEV_MODE) {
                    Log.e("ContactsPickerAdapterWithCreateContactButton",
                            "could not display the icon for the create contact button");
                }
            }

        } else {
            String url = API.Links.getSignedImageUrl(contactItem.avatarId, 1);
            mImageFetcher.loadImage(url, icon);
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // The button is added before the base call so the refreshed views include it. The size is
        // counted before insertion: with a limit of 3, three contacts give four rows with the
        // button, and four contacts get no button.
        if (mayContactCreateButtonBeShown()) {
            if (buttonPosition.equals(ButtonPosition.FIRST)) {
                presentContacts.add(0, button);
            }
            if (buttonPosition.equals(ButtonPosition.LAST)) {
                presentContacts.add(button);
            }
        }

        super.notifyDataSetChanged();
    }

    private boolean mayContactCreateButtonBeShown() {
        return presentContacts.size() <= maxNumOfListElements;
    }

    private class CreateContactButton extends ContactItem {

        public CreateContactButton(int id, String name, int iconId) {
            // The icon resource id is passed as text. For the button row, setContactAvatar parses
            // avatarId back into an int.
            super(id, name, "" + iconId);
        }

        /**
         * Overwritten to ensure correct text insertion in the auto complete
         * text.
         */
        @Override
        public String toString() {
            return currentWrittenContactName;
        }

        private static final long serialVersionUID = -1450362705147114980L;
    }

    public enum ButtonPosition {
        FIRST, LAST
    }

    public interface ContactCreatedListener {
        public void onContactCreated(ContactItem createdItem);
    }

    // TextWatcher interface implementations. Used to follow the changes of the
    // textview
    // in order to give the currentWritten text to the ContactCreateActivity

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed so that leading and trailing spaces never reach the create-contact intent.
        currentWrittenContactName = s.toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
