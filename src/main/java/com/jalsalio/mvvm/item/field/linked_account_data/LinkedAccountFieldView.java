/*
 * Draws the linked-account field and wires its two buttons. setup picks a logo from the provider
 * type, or shows the no-provider layout when the type is null. It shows the edit button, labelled
 * Edit or Add, only for editable fields, and shows the join button only when a provider is set and
 * the field is read-only. Join starts the field's open intent from the stored context. Edit shows
 * a dialog that gets the bound field and a listener which reruns setup, so changes made in the
 * dialog are redrawn. The fragment manager is set only by the constructor that takes it.
 */
package com.jalsalio.mvvm.item.field.linked_account_data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.MeetingIntegrationDialogFragment;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class LinkedAccountFieldView extends FieldBlockView {

	private LinkedAccountField boundField;
	private ImageView logoView;
	private Button joinButton;
	private LinearLayout noProviderLayout;
	private FragmentManager fragmentManager;
	/**
	 * Tag passed to the fragment manager when the integration dialog is shown.
	 */
	private static final String INTEGRATION_SETTING_TAG = "integration_setting";
	private Button editButton;
	private Context context;

	public LinkedAccountFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
	}

	public LinkedAccountFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public LinkedAccountFieldView(Context context, FragmentManager fragmentManager) {
		super(context);
		this.context = context;
		this.fragmentManager = fragmentManager;
	}


	/**
	 * Callback handed to the dialog so it can tell this view that the field's meeting setup
	 * changed.
	 */
	public interface OnSetupChangedListener {
		public void onSetupChanged();
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	public void initViews() {
		// Inflates into this view, so the lookups below search the freshly attached children.
		View view = View.inflate(getContext(), R.layout.app_field_linked_account_data, this);
		logoView = (ImageView) view.findViewById(R.id.linkedAccountLogoImageView);
		joinButton = (Button) view.findViewById(R.id.joinButton);
		editButton = (Button) view.findViewById(R.id.editButton);
		noProviderLayout = (LinearLayout) view.findViewById(R.id.noMeetingProviderLayout);
	}

	@Override
	public void refreshViews() {

	}

	@Override
	protected void setup(FieldViewModel field) {
		boundField = (LinkedAccountField) field;
		// A null type means no provider is linked; the else branch shows the empty state.
		if (boundField.getType2() != null) {
			// Matching ignores case, and two of the provider constants share one logo. Any other
			// non-null type still hides the no-provider layout but leaves the logo image as it
			// was.
			if (boundField.getType2().equalsIgnoreCase(LinkedAccountField.APPEAR_IN)) {
				logoView.setImageResource(R.drawable.appearin_logo);
			} else if (boundField.getType2().equalsIgnoreCase(LinkedAccountField.GOTOMEETING)
					|| boundField.getType2().equalsIgnoreCase(LinkedAccountField.CITRIX)) {
				logoView.setImageResource(R.drawable.gtm_logo);
			}
			noProviderLayout.setVisibility(GONE);
			logoView.setVisibility(View.VISIBLE);
			editButton.setText(getResources().getString(R.string.strEdit));

			if (boundField.isEditable()) {
				editButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.GONE);
			}
		} else {
			noProviderLayout.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.GONE);
			editButton.setText(getResources().getString(R.string.strAdd));
			if (boundField.isEditable()) {
				editButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.GONE);
			}
		}


		// Join is offered only in read-only mode: a set type with an editable field hides it, and
		// a set type with a read-only field shows it.
		if (boundField.getType2() != null && !boundField.isEditable()) {
			joinButton.setVisibility(View.VISIBLE);
		} else {
			joinButton.setVisibility(View.GONE);
		}

		joinButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The anonymous listener reaches the outer view's context and field through the
				// static accessors below.
				getHostContext(LinkedAccountFieldView.this).startActivity(getBoundField(LinkedAccountFieldView.this).createOpenIntent());
			}
		});

		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetingIntegrationDialogFragment dialog = MeetingIntegrationDialogFragment
						.newInstance(getBoundField(LinkedAccountFieldView.this), new OnSetupChangedListener() {
							@Override
							public void onSetupChanged() {
								// Rerunning setup re-reads the type and editability, so the logo,
								// labels and buttons follow the dialog's change.
								setup(getBoundField(LinkedAccountFieldView.this));
							}
						});

				dialog.show(getFragmentManager(LinkedAccountFieldView.this),
						INTEGRATION_SETTING_TAG);
			}
		});
	}

	/**
	 * Static accessors that expose this view's state to its anonymous listeners.
	 */
	static Context getHostContext(LinkedAccountFieldView view) {
		return view.context;
	}

	static FragmentManager getFragmentManager(LinkedAccountFieldView view) {
		return view.fragmentManager;
	}

	static LinkedAccountField getBoundField(LinkedAccountFieldView view) {
		return view.boundField;
	}
}
