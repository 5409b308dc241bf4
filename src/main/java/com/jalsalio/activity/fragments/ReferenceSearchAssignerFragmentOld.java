/*
 * Hosts a ReferenceSearchAssignerViewOld as a fragment: the view is built in onCreateView,
 * restores and saves its own state through the fragment's bundle, and every public method forwards
 * straight to it. Callers must wait until onCreateView has run, since the getter and setters use
 * the view field directly.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalio.gson.dao.GrantBase;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.widget.ReferenceSearchAssignerViewOld;

import java.util.ArrayList;
import java.util.List;

public class ReferenceSearchAssignerFragmentOld extends BaseFragment {
    private ReferenceSearchAssignerViewOld view;

    public ArrayList<IReferenceSearch> getPickedReferenceSearches() {
        return view.getPickedReferenceSearches();
    }

    /**
     * showContactIcon goes to a separate call; the other flags go to bindReference in the order
     * selectUser, clearing, connectionsMode.
     */
    public void setDataSource(GrantBase gb, boolean selectUser, boolean showContactIcon,
            boolean clearing, boolean connectionsMode) {
        view.bindReference(gb, selectUser, clearing, connectionsMode);
        view.setContactIconVisible(showContactIcon);
    }

    public void setOnPickedListener(ReferenceSearchAssignerViewOld.OnReferenceSearchesPickedListener listener) {
        view.setOnReferenceSearchesPickedListener(listener);
    }

    public void setPickedReferenceSearch(IReferenceSearch picked) {
        view.setPickedReferenceSearch(picked);
    }

    public void setPickedReferenceSearches(List<IReferenceSearch> picked) {
        view.setPickedReferenceSearches(picked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new ReferenceSearchAssignerViewOld(getActivity());
        view.restoreState(savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // View state is written before the base class saves its own state.
        view.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
