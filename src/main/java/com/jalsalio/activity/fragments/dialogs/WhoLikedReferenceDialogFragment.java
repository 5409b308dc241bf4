/*
 * Shows the users who liked an object. onCreateDialog reads the object type and id from the
 * arguments, shows the loading child and starts the rating request with this fragment as both
 * result and error listener. On success, the returned profiles become a WhoLikedAdapter and the
 * list child is displayed. Tapping a row does nothing.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalio.activity.adapters.WhoLikedAdapter;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.UserProfile;

import java.util.Arrays;

public class WhoLikedReferenceDialogFragment extends ListDialogFragment
        implements ApiRequest.ResultListener<UserProfile[]>, ApiRequest.ErrorListener {
    
    public static final String REF_TYPE_KEY = "WhoLikedReferenceDialogFragment.REF_TYPE";
    public static final String REF_ID_KEY = "WhoLikedReferenceDialogFragment.REF_ID";
    
    private ObjectType refType;
    private long refId;
    private WhoLikedAdapter whoLikedAdapter;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
    }
    
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        
        AlertDialog dialog = super.onCreateDialog(savedInstanceState);
        
        Bundle bundle = getArguments();
        
        if (bundle.containsKey(REF_TYPE_KEY)) {
            // The object type travels as a Serializable and is cast back to ObjectType. If the key
            // is absent, the type stays null and the id stays 0.
            refType = (ObjectType) bundle.getSerializable(REF_TYPE_KEY);
        }
        
        if (bundle.containsKey(REF_ID_KEY)) {
            refId = bundle.getLong(REF_ID_KEY);
        }
        
        switcher.setDisplayedChild(1);
        PodioApi.rating.getWhoLikedAnObject(refType, refId)
                .withResultListener(this)
                .withErrorListener(this);
        
        return dialog;
        
    }
    
    @Override
    public boolean onErrorOccurred(Throwable throwable) {
        // Does not change the displayed child, so the loading view remains after an error.
        return false;
    }
    
    @Override
    public boolean onRequestPerformed(UserProfile[] profiles) {
        // Arrays.asList gives a fixed-size list backed by the returned array.
        whoLikedAdapter = new WhoLikedAdapter(getActivity(), Arrays.asList(profiles));
        listView.setAdapter(whoLikedAdapter);
        switcher.setDisplayedChild(0);
        return true;
    }

}
