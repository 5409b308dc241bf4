/*
 * Lists the users a referenced object is shared with and lets a user who holds grant rights pick
 * some of them for removal. onCreateDialog reads the reference from the arguments, shows the
 * loading child and starts the grant request as a service intent. The attached receiver parses the
 * response into UserSelection items and switches to the list. Taps toggle a user's selection and
 * keep selectedGrants in step. The positive button shows the selection count, and the host reads
 * the chosen users through getSelectedGrants. onCreate must run first, because the parser and the
 * selection list are created there.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.UserSelectAdapter;
import com.jalsalio.gson.ReferenceJsonParser;
import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class SharedWithDialogFragment extends ListDialogFragment {
    
    public static final String REF_TYPE_KEY = "SharedWithDialogFragment.REF_TYPE";
    public static final String REF_ID_KEY = "SharedWithDialogFragment.REF_ID";
    public static final String HAS_GRANTS_RIGHTS_KEY = "SharedWithDialogFragment.HAS_GRANTS_RIGHTS";
    
    private String refType;
    private long refId;
    private boolean hasGrantRights;
    private ReferenceJsonParser grantSource;
    private UserSelectAdapter sharedWithAdapter;

    private Button removeButton;

    private List<UserSelection> selectedGrants;
    
    private MessageHandlerReceiver createGrantsReceiver() {
        return new MessageHandlerReceiver(new Handler(), getActivity()) {
            
            @Override
            public void onSuccess(JsonNode result) {
                
            }
            
            @Override
            public void onResult(int resultCode, String response) {
                // Only a 2xx code (for example 200 or 204) fills the list, and only while the
                // fragment is still attached to an activity. Any other code leaves the loading
                // child on screen.
                if ((resultCode >= 200 && resultCode < 300) && SharedWithDialogFragment.this.getActivity() != null) {
                    
                    List<UserSelection> users = grantSource.getGrantOnObject(response);
                    // The adapter is replaced on every successful result, so onItemClick must not
                    // run before the first one arrives.
                    sharedWithAdapter = new UserSelectAdapter(SharedWithDialogFragment.this.getActivity(), users);
                    listView.setAdapter(sharedWithAdapter);
                    switcher.setDisplayedChild(0);
                }
            }
            
            @Override
            public boolean handleError(boolean handled, JsonNode result) {
                return false;
            }
        };
        
    }
    
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        
        AlertDialog dialog = super.onCreateDialog(savedInstanceState);
        
        Bundle bundle = getArguments();
        
        // Reading the arguments assumes they were set. A missing key leaves the field at its
        // default: null, 0 or false.
        if (bundle.containsKey(REF_TYPE_KEY)) {
            refType = bundle.getString(REF_TYPE_KEY);
        }
        
        if (bundle.containsKey(REF_ID_KEY)) {
            refId = bundle.getLong(REF_ID_KEY);
        }
        
        if (bundle.containsKey(HAS_GRANTS_RIGHTS_KEY)) {
            hasGrantRights = bundle.getBoolean(HAS_GRANTS_RIGHTS_KEY, false);
        }
        
        if (!hasGrantRights) {
            // Without grant rights, the pressed highlight is removed, so rows don't look
            // selectable.
            listView.setSelector(android.R.color.transparent);
        }
        
        // Child 1 is shown while the request runs. Child 0, the list, is shown by the receiver
        // once data arrives.
        switcher.setDisplayedChild(1);
        Intent intent = ApiIntents.GrantIntents.getGrant(refType, refId, createGrantsReceiver());
        getActivity().startService(intent);

        return dialog;
        
    }
    
    public List<UserSelection> getSelectedGrants() {
        return selectedGrants;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        UserSelection user = sharedWithAdapter.getItem(position);
        // Toggles the flag on the same UserSelection object the adapter holds, so the row redraws
        // with its new state after notifyDataSetChanged.
        user.setSelected(!user.getSelected());
        
        if (user.getSelected()) {
            selectedGrants.add(user);
        } else {
            selectedGrants.remove(user);
        }
        
        sharedWithAdapter.notifyDataSetChanged();
        updateRemoveButton();
    }
    
    private void updateRemoveButton() {
        // Looks the button up again on each call, because it only exists once the dialog has been
        // shown. Example: with two users selected, the button is enabled and labelled with
        // remove_amount for 2.
        removeButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        if (selectedGrants.isEmpty()) {
            removeButton.setEnabled(false);
            removeButton.setText(getString(R.string.remove));
        } else {
            removeButton.setEnabled(true);
            removeButton.setText(getString(R.string.remove_amount, selectedGrants.size()));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grantSource = new ReferenceJsonParser();
        selectedGrants = new ArrayList<UserSelection>();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // This runs after onStart has set the button's text, and hides the button entirely when
        // the user has no grant rights.
        if (!hasGrantRights) {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onStart() {
        // super.onStart shows the dialog, which makes the positive button available to
        // updateRemoveButton.
        super.onStart();
        updateRemoveButton();
    }

}
