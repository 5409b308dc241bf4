/*
 * Creates the package's dialog fragments by packing each one's inputs into an arguments Bundle and
 * attaching its listener to the instance. The overloads taking ints resolve them as string
 * resources through the application context at build time, so the Bundle holds finished text
 * rather than resource ids. The overloads taking Strings store the values as given. Listeners are
 * kept only on the instance and are never put into the Bundle.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.mvvm.appviewer.groupbydialog.GroupByDialogFragment;
import com.jalsalio.mvvm.appviewer.AppViewerViewsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentFactory {

	public final static AppPickerDialogFragment instantiateAppPicking(int title, int accept, int decline, List<AppDTO> apps,
			ConfirmDialogFragment.OnConfirmDialogListener listener) {

		final Context context = PodioApplication.getContext();

		Bundle bundle = new Bundle();
		bundle.putString(ConfirmDialogFragment.EXTRA_TITLE, context.getString(title));
		bundle.putString(ConfirmDialogFragment.EXTRA_ACCEPT, context.getString(accept));
		bundle.putString(ConfirmDialogFragment.EXTRA_DECLINE, context.getString(decline));
		// Copies the list into a new ArrayList, which is the type putParcelableArrayList requires.
		// Later changes to the caller's list therefore do not reach the dialog.
		bundle.putParcelableArrayList(AppPickerDialogFragment.EXTRA_APP_LIST, new ArrayList<AppDTO>(apps));

		AppPickerDialogFragment dialog = new AppPickerDialogFragment();
		dialog.setArguments(bundle);
		// No message key is set, so the dialog body is only the app list.
		dialog.listener = listener;

		return dialog;
	}

	public final static GroupByDialogFragment instantiateAppViewerGroupBy(long appId, String appName) {
		Bundle bundle = new Bundle();
		// The group-by and views dialogs get the same two literal keys. The group-by dialog gets
		// no listener.
		bundle.putLong("AppViewerViewsDialogFragment.APP_ID", appId);
		bundle.putString("AppViewerViewsDialogFragment.APP_NAME", appName);

		GroupByDialogFragment dialog = new GroupByDialogFragment();
		dialog.setArguments(bundle);

		return dialog;
	}

	public final static AppViewerViewsDialogFragment instantiateAppViewerViews(long appId, String appName,
			AppViewerViewsDialogFragment.OnViewPickedListener listener) {
		Bundle bundle = new Bundle();
		bundle.putLong("AppViewerViewsDialogFragment.APP_ID", appId);
		bundle.putString("AppViewerViewsDialogFragment.APP_NAME", appName);

		AppViewerViewsDialogFragment dialog = new AppViewerViewsDialogFragment();
		dialog.setArguments(bundle);
		// The listener is handed over through a setter instead of the field assignment the confirm
		// builders use.
		dialog.setOnViewPickedListener(listener);

		return dialog;
	}

	public final static ConfirmDialogFragment instantiateConfirm(int title, int message, int accept, int decline,
			ConfirmDialogFragment.OnConfirmDialogListener listener) {
		final Bundle bundle = new Bundle();
		final Context context = PodioApplication.getContext();

		bundle.putString(ConfirmDialogFragment.EXTRA_TITLE, context.getString(title));
		bundle.putString(ConfirmDialogFragment.EXTRA_MESSAGE, context.getString(message));
		bundle.putString(ConfirmDialogFragment.EXTRA_ACCEPT, context.getString(accept));
		bundle.putString(ConfirmDialogFragment.EXTRA_DECLINE, context.getString(decline));

		final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.setArguments(bundle);
		dialog.listener = listener;

		return dialog;
	}

	/**
	 * Every key is put even when its value is null, so ConfirmDialogFragment's containsKey checks
	 * still pass and each button is still created.
	 */
	public final static ConfirmDialogFragment instantiateConfirm(String title, String message, String accept, String decline,
			ConfirmDialogFragment.OnConfirmDialogListener listener) {
		Bundle bundle = new Bundle();

		bundle.putString(ConfirmDialogFragment.EXTRA_TITLE, title);
		bundle.putString(ConfirmDialogFragment.EXTRA_MESSAGE, message);
		bundle.putString(ConfirmDialogFragment.EXTRA_ACCEPT, accept);
		bundle.putString(ConfirmDialogFragment.EXTRA_DECLINE, decline);

		final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.setArguments(bundle);
		dialog.listener = listener;

		return dialog;
	}

	/**
	 * The title, accept and decline entries reuse ConfirmDialogFragment's keys, and
	 * RadioGroupDialogFragment reads them under those names. defaultSelectedIndex is the row
	 * checked when the dialog opens; for example, 1 with options {"A","B","C"} starts on "B".
	 */
	public static RadioGroupDialogFragment instantiateRadioSelection(String title, String[] availableDisplayOptions, int defaultSelectedIndex, String accept,
			String decline, RadioGroupDialogFragment.AlertPositiveListener alertPositiveListener) {
		Bundle bundle = new Bundle();

		bundle.putString(ConfirmDialogFragment.EXTRA_TITLE, title);
		bundle.putStringArray(RadioGroupDialogFragment.EXTRA_SELECTION_GROUP, availableDisplayOptions);
		bundle.putInt(RadioGroupDialogFragment.EXTRA_SELECTION_GROUP_POSITION_SELECTED, defaultSelectedIndex);
		bundle.putString(ConfirmDialogFragment.EXTRA_ACCEPT, accept);
		bundle.putString(ConfirmDialogFragment.EXTRA_DECLINE, decline);

		RadioGroupDialogFragment dialog = new RadioGroupDialogFragment();
		dialog.setArguments(bundle);
		dialog.setAlertPositiveListener(alertPositiveListener);

		return dialog;
	}

	public final static SharedWithDialogFragment instantiateSharedWith(int title, int accept, int decline, String refType, long refId,
			boolean hasGrantsRights, ConfirmDialogFragment.OnConfirmDialogListener listener) {

		final Context context = PodioApplication.getContext();

		final Bundle bundle = new Bundle();
		bundle.putString(ConfirmDialogFragment.EXTRA_TITLE, context.getString(title));
		bundle.putString(ConfirmDialogFragment.EXTRA_ACCEPT, context.getString(accept));
		bundle.putString(ConfirmDialogFragment.EXTRA_DECLINE, context.getString(decline));
		// The reference type, id and grants flag go in under SharedWithDialogFragment's own keys,
		// next to the shared title and button keys.
		bundle.putString(SharedWithDialogFragment.REF_TYPE_KEY, refType);
		bundle.putLong(SharedWithDialogFragment.REF_ID_KEY, refId);
		bundle.putBoolean(SharedWithDialogFragment.HAS_GRANTS_RIGHTS_KEY, hasGrantsRights);

		final SharedWithDialogFragment dialog = new SharedWithDialogFragment();
		dialog.setArguments(bundle);
		// SharedWithDialogFragment takes an AlertDialogFragment.ButtonListener, so the confirm
		// listener is wrapped to forward onAccept and onDecline to it. A null listener stays null
		// rather than being wrapped.
		dialog.listener = listener == null ? null : new AlertDialogFragment.ButtonListener() {

			@Override
			public void onAccept() {
				listener.onAcceptConfirmDialog();
			}

			@Override
			public void onDecline() {
				listener.onDeclineConfirmDialog();
			}
		};

		return dialog;
	}
}
