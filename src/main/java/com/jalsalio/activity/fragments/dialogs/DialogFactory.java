/*
 * Static factory methods build dialog fragments of this package and a few others by filling an
 * arguments Bundle and then wiring the callback. Text is either resolved from string resource ids
 * through the application context or passed in as ready strings. It is stored in the bundle under
 * key constants or literal key strings. Callbacks are attached through setters or by assigning the
 * fragment's listener field directly, so they are not part of the bundle. Each method returns a
 * fragment that has not been shown; the caller shows it.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.appviewer.groupbydialog.GroupByDialogFragment;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewsDialogFragment;
import com.jalsalio.mvvm.item.field.relationship.app_picker.AppPickerDialog;
import com.jalsalio.mvvm.item.field.relationship.app_picker.AppPickerModel;
import com.jalsalio.sdk.domain.ObjectType;

public class DialogFactory {

	public static final AppPickerDialog newAppPickerDialog(
			AppPickerModel listener, AlertDialogFragment.ButtonListener callback) {
		// Uses the application context, so the string lookup does not depend on any activity being
		// attached.
		Context context = PodioApplication.getContext();
		Bundle bundle = new Bundle();
		// The title and both button labels are fixed resource strings; only the model and the
		// callback vary per call.
		bundle.putString(AlertDialogFragment.titleKey, context
				.getString(R.string.pick_an_app));
		bundle.putString(AlertDialogFragment.acceptKey,
				context.getString(R.string.next));
		bundle.putString(AlertDialogFragment.declineKey,
				context.getString(R.string.cancel));

		AppPickerDialog dialog = new AppPickerDialog();
		dialog.setArguments(bundle);
		dialog.setPicker(listener);
		dialog.setListener(callback);
		return dialog;
	}

	public static final GroupByDialogFragment newGroupByDialog(long appId,
			String appName) {
		Bundle bundle = new Bundle();
		// The group-by and views dialogs receive the same two literal keys, both prefixed with
		// AppViewerViewsDialogFragment.
		bundle.putLong("AppViewerViewsDialogFragment.APP_ID", appId);
		bundle.putString("AppViewerViewsDialogFragment.APP_NAME", appName);

		GroupByDialogFragment dialog = new GroupByDialogFragment();
		dialog.setArguments(bundle);

		return dialog;
	}

	public static final ViewsDialogFragment newViewsDialog(long appId,
			String appName) {
		Bundle bundle = new Bundle();
		bundle.putLong("AppViewerViewsDialogFragment.APP_ID", appId);
		bundle.putString("AppViewerViewsDialogFragment.APP_NAME", appName);

		ViewsDialogFragment dialog = new ViewsDialogFragment();
		dialog.setArguments(bundle);

		return dialog;
	}

	/**
	 * All four ids must name string resources, because getString throws
	 * Resources.NotFoundException for an unknown id. There is no way to omit the message or a
	 * button here.
	 */
	public static final AlertDialogFragment newAlertDialog(int titleId,
			int messageId, int acceptId, int declineId, AlertDialogFragment.ButtonListener listener) {
		Bundle bundle = new Bundle();
		Context context = PodioApplication.getContext();
		bundle.putString(AlertDialogFragment.titleKey, context
				.getString(titleId));
		bundle.putString(AlertDialogFragment.messageKey, context
				.getString(messageId));
		bundle.putString(AlertDialogFragment.acceptKey, context
				.getString(acceptId));
		bundle.putString(AlertDialogFragment.declineKey, context
				.getString(declineId));

		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setArguments(bundle);
		// Assigned directly because the field is protected and this class is in the same package.
		dialog.listener = listener;
		return dialog;
	}

	/**
	 * No declineKey is written, so AlertDialogFragment shows a single accept button. A null string
	 * still counts as present, because containsKey only checks the key.
	 */
	public static final AlertDialogFragment newMessageDialog(
			String titleString, String messageString, String acceptString,
			AlertDialogFragment.ButtonListener listener) {
		Bundle bundle = new Bundle();
		bundle.putString(AlertDialogFragment.titleKey, titleString);
		bundle.putString(AlertDialogFragment.messageKey, messageString);
		bundle.putString(AlertDialogFragment.acceptKey, acceptString);

		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setArguments(bundle);
		dialog.listener = listener;
		return dialog;
	}

	/**
	 * Same as newMessageDialog plus a decline label, which gives a two-button dialog whose clicks
	 * reach onAccept or onDecline.
	 */
	public static final AlertDialogFragment newConfirmDialog(
			String titleString, String messageString, String acceptString,
			String declineString, AlertDialogFragment.ButtonListener listener) {
		Bundle bundle = new Bundle();
		bundle.putString(AlertDialogFragment.titleKey, titleString);
		bundle.putString(AlertDialogFragment.messageKey, messageString);
		bundle.putString(AlertDialogFragment.acceptKey, acceptString);
		bundle.putString(AlertDialogFragment.declineKey, declineString);

		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setArguments(bundle);
		dialog.listener = listener;
		return dialog;
	}

	/**
	 * No date keys are set, so DatePickerDialogFragment opens on today's date. Pass a negative
	 * maxMinDate to turn off the clamp.
	 */
	public static final DatePickerDialogFragment newDatePickerDialog(
			boolean isDateFrom, DatePickerDialogFragment.DatePickerListener listener, long maxMinDate) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(DatePickerDialogFragment.isStartDateKey, isDateFrom);
		bundle.putLong(DatePickerDialogFragment.maxMinDateKey, maxMinDate);

		DatePickerDialogFragment dialog = new DatePickerDialogFragment();
		dialog.setArguments(bundle);
		dialog.setListener(listener);

		return dialog;
	}

	public static final DatePickerDialogFragment newDatePickerDialogWithDate(
			boolean isDateFrom, DatePickerDialogFragment.DatePickerListener listener, long maxMinDate,
			int year, int monthOfYear, int dayOfMonth) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(DatePickerDialogFragment.isStartDateKey, isDateFrom);
		// monthOfYear is zero-based, matching Calendar.MONTH, because the fragment hands it
		// unchanged to the picker.
		bundle.putInt(DatePickerDialogFragment.yearKey, year);
		bundle.putInt(DatePickerDialogFragment.monthOfYearKey, monthOfYear);
		bundle.putInt(DatePickerDialogFragment.dayOfMonthKey, dayOfMonth);
		bundle.putLong(DatePickerDialogFragment.maxMinDateKey, maxMinDate);

		DatePickerDialogFragment dialog = new DatePickerDialogFragment();
		dialog.setArguments(bundle);
		dialog.setListener(listener);

		return dialog;
	}

	public static SingleChoiceDialogFragment newSelectionListDialog(
			String titleString, String[] labelArray, int selectedPosition,
			SingleChoiceDialogFragment.SelectionListener listener) {
		Bundle bundle = new Bundle();
		// Reuses AlertDialogFragment.titleKey for the title; the labels and the preselected index
		// go under literal keys.
		bundle.putString(AlertDialogFragment.titleKey, titleString);
		bundle.putStringArray("SELECTION_GROUP",
				labelArray);
		bundle.putInt(
				"SELECTION_GROUP_POSITION_SELECTED",
				selectedPosition);

		SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
		dialog.setArguments(bundle);
		dialog.setListener(listener);

		return dialog;
	}

	public static final SharedWithDialogFragment newSharedWithDialog(
			int titleId, int acceptId, int declineId, ObjectType refType,
			long refId, boolean hasGrantsRights, AlertDialogFragment.ButtonListener listener) {
		Context context = PodioApplication.getContext();
		Bundle bundle = new Bundle();
		bundle.putString(AlertDialogFragment.titleKey, context
				.getString(titleId));
		bundle.putString(AlertDialogFragment.acceptKey, context
				.getString(acceptId));
		bundle.putString(AlertDialogFragment.declineKey, context
				.getString(declineId));
		// The enum is stored by name(), while newWhoLikedDialog stores its ObjectType as a
		// Serializable. refType must not be null, since name() is called on it.
		bundle.putString("SharedWithDialogFragment.REF_TYPE", refType.name());
		bundle.putLong("SharedWithDialogFragment.REF_ID", refId);
		bundle.putBoolean("SharedWithDialogFragment.HAS_GRANTS_RIGHTS",
				hasGrantsRights);

		SharedWithDialogFragment dialog = new SharedWithDialogFragment();
		dialog.setArguments(bundle);
		dialog.listener = listener;
		return dialog;
	}

	// DateTimePicker
	public static final DatePickerDialogFragment2 newDateTimePickerDialog(
			boolean isStartTime, DatePickerDialogFragment2.DatePickerListener listener,
			long maxMinDateAndTime, long date_association) {

		// These keys carry the DatePickerDialogFragment. prefix but are literal strings, not the
		// constants of DatePickerDialogFragment.
		Bundle bundle = new Bundle();
		bundle.putBoolean("DatePickerDialogFragment.IS_START_TIME",
				isStartTime);
		bundle.putLong("DatePickerDialogFragment.MAX_MIN_DATE_AND_TIME",
				maxMinDateAndTime);
		bundle.putLong("DatePickerDialogFragment.DATE_ASSOCIATION",
				date_association);

		DatePickerDialogFragment2 dialog = new DatePickerDialogFragment2();
		dialog.setArguments(bundle);
		dialog.setListener(listener);

		return dialog;
	}

	public static final DatePickerDialogFragment2 newDateTimePickerDialogWithTime(
			boolean isStartTime, DatePickerDialogFragment2.DatePickerListener listener,
			long maxMinDateAndTime, long date_association, int hourOfDay,
			int minute) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("DatePickerDialogFragment.IS_START_TIME",
				isStartTime);
		bundle.putLong("DatePickerDialogFragment.MAX_MIN_DATE_AND_TIME",
				maxMinDateAndTime);
		bundle.putLong("DatePickerDialogFragment.DATE_ASSOCIATION",
				date_association);
		// Only this variant passes an initial hour and minute; newDateTimePickerDialog leaves them
		// out.
		bundle.putInt("DatePickerDialogFragment.HOUR_OF_DAY", hourOfDay);
		bundle.putInt("DatePickerDialogFragment.MINUTE", minute);

		DatePickerDialogFragment2 dialog = new DatePickerDialogFragment2();
		dialog.setArguments(bundle);
		dialog.setListener(listener);

		return dialog;
	}

	public static final WhoLikedReferenceDialogFragment newWhoLikedDialog(
			ObjectType refType, long refId, final AlertDialogFragment.ButtonListener listener) {
		Bundle bundle = new Bundle();
		// The title and the OK label come from resources. With no declineKey, only an accept
		// button is requested.
		bundle.putString(AlertDialogFragment.titleKey, PodioApplication
				.getContext().getString(R.string.people_who_like_this));
		bundle.putString(AlertDialogFragment.acceptKey, PodioApplication
				.getContext().getString(R.string.ok));
		bundle.putSerializable("WhoLikedReferenceDialogFragment.REF_TYPE", refType);
		bundle.putLong("WhoLikedReferenceDialogFragment.REF_ID", refId);

		WhoLikedReferenceDialogFragment dialog = new WhoLikedReferenceDialogFragment();
		dialog.setArguments(bundle);
		dialog.listener = listener;
		return dialog;
	}

}
