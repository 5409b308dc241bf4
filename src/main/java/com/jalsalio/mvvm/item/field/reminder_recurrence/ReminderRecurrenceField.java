/*
 * Shows an item's reminder and recurrence settings as two tappable rows and opens a settings
 * dialog for each. initViews inflates the layout and finds the rows and their texts. setup writes
 * to those views, so initViews must run before setup. setup casts the view model to
 * ReminderRecurrenceModel, fills both texts from it, and installs click handlers. Each handler
 * opens a dialog with that model and a listener, and when a choice is reported the listener
 * rewrites the matching text through the same label helpers.
 */
package com.jalsalio.mvvm.item.field.reminder_recurrence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.RecurrenceSettingsDialog;
import com.jalsalio.activity.fragments.dialogs.ReminderSettingsDialogFragment;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class ReminderRecurrenceField extends FieldBlockView {

	/**
	 * Fragment tags used when showing the two dialogs through the fragment manager.
	 */
	public static final String REMINDER_SETTINGS_TAG = "REMINDER_SETTINGS";
	public static final String RECURRENCE_SETTINGS_TAG = "RECURRENCE_SETTINGS";

	private LinearLayout reminderLayout;
	private LinearLayout recurrenceLayout;

	private TextView reminderText;
	private TextView recurrenceText;
	private final Context context;
	/**
	 * Only the two-argument constructor sets this; the click handlers in setup show both dialogs
	 * through it.
	 */
	private FragmentManager fragmentManager;

	public ReminderRecurrenceField(Context context, FragmentManager supportFragmentManager) {
		super(context);
		this.context = context;
		this.fragmentManager = supportFragmentManager;
	}

	public ReminderRecurrenceField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ReminderRecurrenceField(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_reminder_recurrence, this);
		reminderLayout = (LinearLayout) view.findViewById(R.id.reminder_layout);
		recurrenceLayout = (LinearLayout) view.findViewById(R.id.recurrence_layout);

		reminderText = (TextView) view.findViewById(R.id.text_view_reminder);
		recurrenceText = (TextView) view.findViewById(R.id.text_view_recurrence);
	}

	@Override
	public void refreshViews() {
	}

	@Override
	protected void setup(FieldViewModel viewModel) {

		// The cast assumes setup only receives the model built for this field; any other
		// FieldViewModel throws ClassCastException.
		final ReminderRecurrenceModel model = (ReminderRecurrenceModel) viewModel;

		reminderText.setText(reminderLabel(model.getRemindDelta2()));
		recurrenceText.setText(recurrenceLabel(model.getFrequency()));

		reminderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener changes only the row text; any change to the model is left to the
				// dialog, which receives the same model instance.
				ReminderSettingsDialogFragment df = ReminderSettingsDialogFragment.newInstance(model, new ReminderSelectedListener() {
					@Override
					public void onReminderSelected(int minutesBefore) {
						reminderText.setText(reminderLabel(minutesBefore));
					}

				});

				df.show(fragmentManager, REMINDER_SETTINGS_TAG);
			}
		});

		recurrenceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecurrenceSettingsDialog df = RecurrenceSettingsDialog.newInstance(model, new RecurrenceSelectedListener() {
					@Override
					public void onRecurrenceSelected(String recurrenceEvery) {
						recurrenceText.setText(recurrenceLabel(recurrenceEvery));
					}

				});

				df.show(fragmentManager, RECURRENCE_SETTINGS_TAG);
			}
		});

	}

	/**
	 * A null frequency, as after the model's reset, shows the repeat prompt; any non-null string
	 * is shown unchanged.
	 */
	private String recurrenceLabel(String label) {
		return label == null ? context.getString(R.string.strRepeatEvent) : label;
	}

	/**
	 * Only the exact counts 10, 30, 60, 120, 360, 720 and 1440 get a specific label. Any other
	 * value falls to the generic prompt, including the -1 the model uses for no reminder, so 90
	 * minutes shows the same text as no reminder.
	 */
	private String reminderLabel(int minutesBefore) {

		switch (minutesBefore) {
		case 10:
			return context.getString(R.string.strTenMinutesBefore);
		case 30:
			return context.getString(R.string.strThirtyMinutesBefore);
		case 60:
			return context.getString(R.string.strOneHourBefore);
		case 120:
			return context.getString(R.string.strTwoHoursBefore);
		case 360:
			return context.getString(R.string.strSixHoursBefore);
		case 720:
			return context.getString(R.string.strTwelveHoursBefore);
		case 1440:
			return context.getString(R.string.strOneDayBefore);
		default:
			return context.getString(R.string.strRemindMe);
		}

	}

	public interface ReminderSelectedListener {
		void onReminderSelected(int minutesBefore);
	}

	public interface RecurrenceSelectedListener {
		void onRecurrenceSelected(String label);
	}

}
