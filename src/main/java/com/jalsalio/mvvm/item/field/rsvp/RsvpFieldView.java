package com.jalsalio.mvvm.item.field.rsvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalsalio.R;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.contact.ContactItem;
import com.jalsalio.mvvm.item.field.contact.ContactListAdapter;
import com.jalsalio.sdk.domain.Participation.ParticipationStatus;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.ArrayList;

/**
 * Shows the current user's RSVP as three radio buttons plus lists of contacts who accepted,
 * declined or are pending, and forwards the user's choice to the RsvpField presenter.
 */
public class RsvpFieldView extends FieldBlockView implements RadioGroup.OnCheckedChangeListener, DataListener<RsvpField.RsvpData> {

	private RsvpField presenter;
	private View yesListGroup;
	private View noListGroup;
	private View maybeListGroup;
	private ScrollViewableListView yesList;
	private ScrollViewableListView noList;
	private ScrollViewableListView maybeList;

	private RadioGroup buttonGroup;
	private RadioButton yesButton;
	private RadioButton noButton;
	private RadioButton maybeButton;
	private Context context;

	public RsvpFieldView(Context context) {
		super(context);
		this.context = context;
	}

	public RsvpFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RsvpFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An empty list hides its whole group instead of showing an empty adapter.
	 */
	private void bindContacts(ScrollViewableListView list, View listGroup,
			ArrayList<ContactItem> contacts) {
		if (contacts.isEmpty())
			listGroup.setVisibility(GONE);
		else {
			listGroup.setVisibility(VISIBLE);
			list.setAdapter(new ContactListAdapter(context, contacts));
		}
	}

	/**
	 * A null status hides the button group but still falls through, so the "maybe" button ends up
	 * checked.
	 */
	private void setupButtonsState(ParticipationStatus status) {
		if (status == null) {
			buttonGroup.setVisibility(GONE);
		}

		boolean isAccepted = status == ParticipationStatus.accepted;
		boolean isDeclined = status == ParticipationStatus.declined;

		// detach the listener so that programmatic checks do not trigger a status update
		buttonGroup.setOnCheckedChangeListener(null);

		yesButton.setChecked(isAccepted);
		noButton.setChecked(isDeclined);
		// "Maybe" is checked for any status other than accepted or declined, tentative included,
		// which matches how contacts are sorted into the pending list.
		maybeButton.setChecked(!isAccepted && !isDeclined);

		// The listener is attached only here, after the first data bind, so a radio change before
		// setup has no effect.
		buttonGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Order matters only in that the buttons are set before the lists; each list gets its own copy
	 * of the contacts.
	 */
	private void setupData(RsvpField.RsvpData data) {
		setupButtonsState(data.getStatus());
		bindContacts(yesList, yesListGroup, data.getAcceptedContacts());
		bindContacts(maybeList, maybeListGroup, data.getPendingContacts());
		bindContacts(noList, noListGroup, data.getDeclinedContacts());
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_rsvp, this);

		yesListGroup = view.findViewById(R.id.yes_list_group);
		noListGroup = view.findViewById(R.id.no_list_group);
		maybeListGroup = view.findViewById(R.id.maybe_list_group);

		yesList = (ScrollViewableListView) view.findViewById(R.id.rsvp_yes_list);
		noList = (ScrollViewableListView) view.findViewById(R.id.rsvp_no_list);
		maybeList = (ScrollViewableListView) view.findViewById(R.id.rsvp_maybe_list);

		buttonGroup = (RadioGroup) view.findViewById(R.id.buttons);
		yesButton = (RadioButton) buttonGroup.findViewById(R.id.btn_yes);
		noButton = (RadioButton) buttonGroup.findViewById(R.id.btn_no);
		maybeButton = (RadioButton) buttonGroup.findViewById(R.id.btn_maybe); // TODO understand why don't set the listener here? introduce a more clever way to set it
	}

	@Override
	public void refreshViews() {
		// Detaches the listener and adapters so a recycled view cannot report checks or show
		// contacts from the previous item.
		buttonGroup.setOnCheckedChangeListener(null);
		yesList.setAdapter(null);
		maybeList.setAdapter(null);
		noList.setAdapter(null);

		if (presenter != null) {
			presenter.removeListener();
		}
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
    public void onDataChanged(RsvpField.RsvpData data) {
		setupData(data);
	}

	/**
	 * Runs only for user taps, because programmatic checks happen while the listener is detached.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == yesButton.getId()) {
			presenter.selectAccepted();
		} else if (checkedId == noButton.getId()) {
			presenter.selectDeclined();
		} else if (checkedId == maybeButton.getId()) {
			presenter.selectMaybe();
		}
	}

	/**
	 * Binds this view as the data listener, then pushes the current data at once so the buttons
	 * and lists are filled immediately.
	 */
	@Override
    protected void setup(FieldViewModel fieldModel) {
		presenter = (RsvpField) fieldModel;
		presenter.setDataListener(this);
		presenter.refresh();
	}
}
