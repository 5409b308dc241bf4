/*
 * Sends a new status to the API and reports the outcome to its listeners as Event values. The
 * result is UserNotInWorkspaceEvent when the server's error code asks for an invite, and
 * AddStatusEvent for success or any other failure.
 */
package com.jalsalio.mvvm.statusAdd;

import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.Status;

import java.util.List;

import analytics2.StatusEvents;

public class StatusAddService extends LoaderBase<Event> {

	public void addStatus(final long spaceId, boolean emailAllMention, String text, final List<Long> fileIds) {
		PodioApi.status.addStatusMessage(spaceId, emailAllMention, text, fileIds)
				.withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable throwable) {
						if (throwable != null && throwable instanceof ApiException
								&& ((ApiException) throwable).getError().equals("alert.no_access.invite")) {

							// Returning true marks the invite error as handled here. Every other
							// error also publishes a failed AddStatusEvent and returns false.
							publish(new UserNotInWorkspaceEvent());
							return true;
						}

						publish(new AddStatusEvent(null));
						return false;
					}
				})
				.withResultListener(new ApiRequest.ResultListener<Status>() {
					@Override
					public boolean onRequestPerformed(Status status) {
						// fileIds must not be null here. Whether the status had files is logged
						// for analytics.
						boolean withFile = fileIds.size() > 0;
						StatusEvents.logStatusCreated(spaceId, withFile);
						publish(new AddStatusEvent(status));
						return true;
					}
				});
	}

	/*dto*/
	public static class AddStatusEvent extends Event {

		private Status result;

		public AddStatusEvent(Status result) {
			// Success is derived from the status alone: a null status, as sent on error, makes the
			// event a failure.
			super(Event.EventType.ADD_STATUS, result != null);
			this.result = result;
		}
	}

	public static class UserNotInWorkspaceEvent extends Event {
		public UserNotInWorkspaceEvent() {
			super(Event.EventType.USER_NOT_IN_WORKSPACE, true);
		}
	}
}
