/*
 * Shows a list of apps inside the list dialog set up by the parent class and lets the user hold at
 * most one app as picked, which callers read back through getPickedApp. The apps arrive as a
 * parcelable list in the arguments and are wrapped in an adapter on the inherited list view. Each
 * tap toggles the tapped app's selected flag and keeps mSelectedApp pointing at the single
 * selected app. The positive button is enabled only while an app is held, and it is re-checked in
 * onStart, after the dialog is shown.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalio.activity.adapters.AppPickerAdapter;
import com.jalsalio.gson.dto.AppDTO;

import java.util.ArrayList;
import java.util.List;

public class AppPickerDialogFragment extends PodioListDialogFragment implements AdapterView.OnItemClickListener {

	public final static String EXTRA_APP_LIST = "AppPickingDialogFragment.APP_LIST";
	private AppPickerAdapter mAdapter;
	private AppDTO mSelectedApp;

	public AppDTO getPickedApp() {
		return mSelectedApp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts each new fragment with nothing picked, so the positive button begins disabled.
		mSelectedApp = null;
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog dialog = super.onCreateDialog(savedInstanceState);
		final Bundle bundle = getArguments();

		List<AppDTO> apps = new ArrayList<AppDTO>();
		// Without the key the adapter gets an empty list, and the parent's empty layout is shown
		// instead.
		if (bundle.containsKey(EXTRA_APP_LIST)) {
			apps = bundle.getParcelableArrayList(EXTRA_APP_LIST);
		}

		mAdapter = new AppPickerAdapter(getActivity(), apps);
		mListView.setAdapter(mAdapter);

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppDTO app = mAdapter.getItem(position);
		// Tapping the picked app again unselects it and clears mSelectedApp. Tapping another app
		// selects it and unselects the previous one.
		app.setSelected(!app.isSelected());
		if (app.isSelected()) {
			if (mSelectedApp != null) {
				// Unselects the previous pick so that no more than one app is flagged at a time.
				mSelectedApp.setSelected(false);
			}
			mSelectedApp = app;
		} else if (mSelectedApp == app) {
			mSelectedApp = null;
		}
		// Redraws the rows so the changed selected flags become visible.
		mAdapter.notifyDataSetChanged();
		updateNextButtonState();
	}

	@Override
	public void onStart() {
		super.onStart();
		updateNextButtonState();
	}

	private void updateNextButtonState() {
		// Looked up from the live dialog on each call and stored in the parent's field, since the
		// button only exists once the dialog has been created.
		mPositiveButton = ((AlertDialog) getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE);
		if (mSelectedApp == null) {
			mPositiveButton.setEnabled(false);
		} else {
			mPositiveButton.setEnabled(true);
		}
	}
}
