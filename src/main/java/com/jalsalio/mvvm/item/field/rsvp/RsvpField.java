/*
 * Presents the current user's RSVP on an item and lets them accept, decline or choose maybe. It
 * copies the participant map, looks up the signed-in user's status, and groups the field's
 * contacts into accepted, pending and declined lists in an RsvpData snapshot. A select call
 * reaches RsvpController only when the choice differs from the current status. The controller then
 * calls onResult, which either rebuilds the snapshot with the new status or republishes the old
 * one when the call failed.
 */
package com.jalsalio.mvvm.item.field.rsvp;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Participation;
import com.jalsalio.sdk.domain.Participation.ParticipationStatus;
import com.jalsalio.sdk.domain.UserProfile;
import com.jalsalio.sdk.domain.field.ContactField;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.mvvm.item.field.contact.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RsvpField extends FieldViewModel<RsvpField.RsvpData> implements Callback<ParticipationStatus> {

	/**
	 * A snapshot of one status plus the three contact groups; the getters hand out copies of the
	 * lists, so callers cannot change the grouping.
	 */
	public static class RsvpData {
		private ParticipationStatus status;
		private ArrayList<ContactItem> acceptedContacts;
		private ArrayList<ContactItem> pendingContacts;
		private ArrayList<ContactItem> declinedContacts;

		public RsvpData(@Nullable ParticipationStatus status,
				HashMap<Long, Participation> membership,
				List<ContactField.ContactFieldValue> fieldItemsList) {
			this.status = status;
			acceptedContacts = new ArrayList<ContactItem>();
			pendingContacts = new ArrayList<ContactItem>();
			declinedContacts = new ArrayList<ContactItem>();
			distributeContacts(membership, fieldItemsList);
		}

		private void distributeContacts(HashMap<Long, Participation> membership, List<ContactField.ContactFieldValue> fieldItemsList) {
			for (ContactField.ContactFieldValue fieldElement : fieldItemsList) {
				UserProfile contact = fieldElement.getProfile();
				ContactItem contactItem = new ContactItem(contact);
				// Precondition: every contact in the field needs an entry in membership with a
				// status, because a missing entry or null status would throw here or in the
				// switch.
				ParticipationStatus participationStatus = membership.get(contact.getId()).getStatus();
				switch (participationStatus) {
				case accepted:
					acceptedContacts.add(contactItem);
					break;

				case declined:
					declinedContacts.add(contactItem);
					break;

				// Tentative and any other status both go to the pending list.
				case tentative:
				default:
					pendingContacts.add(contactItem);
					break;
				}
			}
		}

		public ArrayList<ContactItem> getAcceptedContacts() {
			return new ArrayList<ContactItem>(acceptedContacts);
		}

		public ArrayList<ContactItem> getPendingContacts() {
			return new ArrayList<ContactItem>(pendingContacts);
		}

		public ParticipationStatus getStatus() {
			return status;
		}

		public ArrayList<ContactItem> getDeclinedContacts() {
			return new ArrayList<ContactItem>(declinedContacts);
		}
	}

	private ContactField field;
	private RsvpController controller;
	private boolean changed = false;
	private long userId;
	private RsvpData data;
	private HashMap<Long, Participation> participants;

	public RsvpField(Item item, ContactField field, @Nullable HashMap<Long, Participation> membership) {
		super(field);
		this.field = field;
		// The private copy keeps onResult's put away from the caller's map; null membership
		// becomes an empty map, so the user's status starts as null.
		participants = membership == null ? new HashMap<Long, Participation>() : new HashMap<Long, Participation>(membership);
		userId = Long.valueOf(AccountSession.getInstance().getProfileId());

		Participation participation = participants.get(userId);
		ParticipationStatus participationStatus = participation == null ? null : participation.getStatus();

		controller = new RsvpController(item, userId);
		// Registered before any select call can run, so every controller result arrives in
		// onResult.
		controller.addListener(this);
		data = new RsvpData(participationStatus, participants, field.getValues());
	}

	private void updateStatus(ParticipationStatus status) {
		// Reselecting the current status sends no request and publishes nothing.
		if (data.getStatus() == status) {
			return;
		} else {
			controller.setParticipation(status);
		}
	}

	@Override
    public String getLabel() {
		return PodioApplication.getAppContext().getString(R.string.are_you_attending);
	}

	@Override
    public boolean hasField() {
		// False until the user has a status, for example when they are absent from the participant
		// map.
		return data.getStatus() != null;
	}

	@Override
    public boolean isChanged() {
		return changed;
	}

	public void refresh() {
		publish(data);
	}

	public void selectMaybe() {
		updateStatus(ParticipationStatus.tentative);
	}

	@Override
    public void onResult(ParticipationStatus status) {
		// Null means the API call failed; republishing the unchanged data returns listeners to the
		// previous status.
		if (status == null) {
			publish(data);
			return;
		}

		// The user's entry is replaced before rebuilding so distributeContacts moves them, for
		// example, from pending to accepted.
		participants.put(userId, new Participation(status));
		data = new RsvpData(status, participants, field.getValues());
		publish(data);
	}

	public void selectDeclined() {
		updateStatus(ParticipationStatus.declined);
	}

	public void selectAccepted() {
		updateStatus(ParticipationStatus.accepted);
	}

	@Override
    public int getLayoutId() {
		return FieldTypeIds.TYPE_RSVP;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return field.getConfiguration();
	}
}
