/*
 * Lets the user choose a meeting provider for a LinkedAccountField. It fetches the linked
 * accounts, lists them, and on a tap passes that account's id and provider name to setMeeting. The
 * field and the change callback are held in static fields set by newInstance, so every instance
 * shares them and the most recent call wins. onCreateView wires the views and then starts the
 * fetch, whose result arrives in onRequestPerformed or onErrorOccurred. A successful setMeeting
 * hides progress, notifies the callback and closes the dialog; a failed one only hides progress
 * and keeps it open.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.MeetingIntegrationAdapter;
import com.jalsalio.mvvm.item.field.linked_account_data.LinkedAccountField;
import com.jalsalio.mvvm.item.field.linked_account_data.LinkedAccountFieldView;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.LinkedAccountTypes;

import java.util.ArrayList;
import java.util.Arrays;

public class MeetingIntegrationDialogFragment extends PodioDialogFragment implements ApiRequest.ResultListener<LinkedAccountTypes[]>, ApiRequest.ErrorListener {
    private ProgressBar progressBar;
    private ListView listView;
    private ImageButton closeButton;
    private MeetingIntegrationAdapter adapter;
    private RelativeLayout noProviderLayout;
    /**
     * The list the adapter is built with; fetched accounts are appended to it.
     */
    private ArrayList<LinkedAccountTypes> items = new ArrayList<>();
    private static LinkedAccountFieldView.OnSetupChangedListener linkedAccountCallback;
    private static LinkedAccountField linkedAccountData;

    public static MeetingIntegrationDialogFragment newInstance(LinkedAccountField linkedAccountField, LinkedAccountFieldView.OnSetupChangedListener callback) {
        linkedAccountData = linkedAccountField;
        linkedAccountCallback = callback;
        return new MeetingIntegrationDialogFragment();
    }

    private void initViews(View view) {
        // Without a field there is nothing to configure, so the dialog closes before any view is
        // bound. onCreateView then skips the fetch because it checks the same field.
        if (linkedAccountData == null) {
            dismiss();
            return;
        }

        progressBar = view.findViewById(R.id.meetingIntegrationProgressBar);
        listView = view.findViewById(R.id.listview_meeting_integrations);
        noProviderLayout = view.findViewById(R.id.noProviderLayout);
        closeButton = view.findViewById(R.id.closeDialogButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProgress(true);
                LinkedAccountTypes linkedAccountType = (LinkedAccountTypes) adapter.getItem(position);
                linkedAccountData.setMeeting(linkedAccountType.getLinkedAccountId(), linkedAccountType.getProvider().name(), null, new SuccessHandler(), new ErrorHandler());
            }
        });

        noProviderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(true);
                // The no-provider row calls setMeeting with -1L and a null provider name instead
                // of an account from the list.
                linkedAccountData.setMeeting(-1L, null, null, new SuccessHandler(), new ErrorHandler());
            }
        });

        adapter = new MeetingIntegrationAdapter(getContext(), items);
        listView.setEmptyView(view.findViewById(R.id.meeting_provider_empty_text_view));
        listView.setAdapter(adapter);
        // Progress stays visible until one of the fetch callbacks hides it.
        showProgress(true);
    }

    private void requestIntegrations() {
        linkedAccountData.fetchLinkedAccounts(this, this);
    }

    private void showProgress(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onRequestPerformed(LinkedAccountTypes[] result) {
        showProgress(false);
        adapter.clear();
        items.addAll(Arrays.asList(result));
        adapter.notifyDataSetChanged();
        // The no-provider row is made visible only when at least one account came back. With an
        // empty result, the list shows its empty text view and the row keeps its layout
        // visibility.
        if (result.length > 0) {
            noProviderLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // The no-title feature is requested before inflation, because Window.requestFeature
            // must run before any content is set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.dialog_meeting_integration, container, false);
        initViews(view);
        if (linkedAccountData != null) {
            requestIntegrations();
        }
        return view;
    }


    @Override
    public boolean onErrorOccurred(Throwable error) {
        showProgress(false);
        items = new ArrayList<>();
        adapter.notifyDataSetChanged();
        return false;
    }

    private class ErrorHandler implements ApiRequest.ErrorListener {
        @Override
        public boolean onErrorOccurred(Throwable error) {
            // Keeps the dialog open so that another row can be tried.
            showProgress(false);
            return false;
        }
    }

    private class SuccessHandler implements ApiRequest.ResultListener<Void> {
        @Override
        public boolean onRequestPerformed(Void result) {
            showProgress(false);
            linkedAccountCallback.onSetupChanged();
            dismiss();
            return true;
        }
    }

}
