/*
 * Sends the signed-in user's RSVP choice for one item to the API and publishes the outcome to its
 * listeners. On success it records the new participation on the held item, stores the item through
 * its own ItemCache and publishes the chosen status. On failure it logs the error and publishes
 * null.
 */
package com.jalsalio.mvvm.item.field.rsvp;

import android.util.Log;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.item.ItemCache;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Participation;
import com.jalsalio.sdk.domain.Participation.ParticipationStatus;

public class RsvpController extends LoaderBase<ParticipationStatus> {

	private Item item;
	private ItemCache listeners;
	private long userId;

	public RsvpController(Item item, long userId) {
		this.item = item;
		this.userId = userId;
		listeners = new ItemCache();
	}

	public void setParticipation(final ParticipationStatus status) {
		PodioApi.item
				.setParticipation(item.getId(), new Participation(status))
				.withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable ex) {
						Log.e(RsvpController.class.getName(),
								"failed to execute API call 'set participant' in item area. Cause: "
										+ Log.getStackTraceString(ex));
						// Null is the failure signal: RsvpField.onResult treats it as a request to
						// republish its unchanged data.
						publish(null);
						return false;
					}
				})
				.withResultListener(new ApiRequest.ResultListener<Participation>() {
					@Override
					public boolean onRequestPerformed(Participation data) {
						// The entry is built from the requested status, not from the returned
						// data, so the item holds exactly what the user picked.
						item.putParticipant(userId, new Participation(status));
						listeners.storeItem(item);
						publish(status);
						return true;
					}
				});
	}
}
