package com.jalsalio.gcm.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.loader.content.CursorLoader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsalio.PodioLog;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.GsonParser;
import com.jalsalio.gson.dto.ConversationEventDTO;
import com.jalsalio.gson.dto.ConversationFlagCountDTO;
import com.jalsalio.gson.dto.CountDTO;
import com.jalsalio.gson.dto.NotificationInboxCountDTO;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.handler.NotificationHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.io.ByteArrayOutputStream;

import org.codehaus.jackson.JsonNode;

/**
 * Runs several asynchronous requests for one push message and calls the listener once, after every
 * counted request has reported back.
 */
public class NotificationDataRequester {
	private static final String TAG = "GCM";

	private GcmMessage aggregatedResultMessage;
	private Context context;
	private OnMetaDataRequestFinishListener listener;
	/**
	 * Counts outstanding requests; the listener fires when this drops back to zero.
	 */
	private volatile int pendingRequests = 0;
	private CountDTO countObject = null;
	private SupportedPodioPushNotifications messageType;

	/**
	 * Each call must end in exactly one markRequestFinished, either after the download or straight
	 * away when no URL exists.
	 */
	private void attemptToDownloadAvatar(int avatarId) {

		String avatarImageURL = PodioApplication.getAPI()
				.getAvatarImageMediumLink(String.valueOf(avatarId));

		if (!AppUtils.isEmptyText(avatarImageURL)) {
			final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			PodioApplication
					.getImageFetcher()
					.asyncDownloadUrlToStream(
							avatarImageURL,
							byteOutputStream,
							new ImageFetcher.OnFinishedDownloadStreamListener() {
								@Override
								public void onFinishedDownloadStream() {
									byte[] avatarBuffer = byteOutputStream
											.toByteArray();
									Bitmap bitmap = BitmapFactory.decodeByteArray(avatarBuffer, 0,
											avatarBuffer.length);
									// If decoding fails, the message keeps no avatar but the
									// request still counts as finished.
									if (bitmap != null) {
										aggregatedResultMessage
												.setInvokingUserAvatarBitmap(bitmap);
									}
									markRequestFinished();
								}
							});
		} else {
			markRequestFinished();
		}
	}

	public void fetchConversationData(Context context,
			OnMetaDataRequestFinishListener listener, GcmMessage newMessage) {
		init(context, listener, newMessage,
				SupportedPodioPushNotifications.CONVERSATION);
		// Two requests are registered before either starts, so a fast reply cannot bring the count
		// to zero early.
		markNewReqest();
		markNewReqest();

		getUnreadConversationsCount();
		getConversationEvent();
	}

	public void fetchDefaultData(Context context,
			OnMetaDataRequestFinishListener listener, GcmMessage newMessage) {
		init(context, listener, newMessage,
				SupportedPodioPushNotifications.DEFAULT);

		markNewReqest();
		markNewReqest();
		getUnreadNotificationsCount();
		getNotification();
	}

	private void getConversationEvent() {
		if (aggregatedResultMessage == null) {
			markRequestFinished();
		} else {
			// An ID of -1 starts no request, so the pending count never reaches zero and the
			// listener is not called.
			int eventId = getConversationEventId(aggregatedResultMessage);
			if (eventId != -1) {
				context.startService(PodioApplication
						.getAPI()
						.getConversationEvent(
								eventId, new LiveDataReceiver(null, context) {

									@Override
									public void onChildPostExecute(
											JsonNode result) {
										GsonParser parser = new GsonParser();

										ConversationEventDTO conversationEvent = parser
												.getConversationEvent(result
														.toString());

										String contentText = conversationEvent
												.getData().getText();
										String invokingUserName = conversationEvent
												.getCreatedBy().getName();

										// If either field is missing, no avatar download starts
										// and this request is never marked finished.
										if (contentText != null
												&& invokingUserName != null) {
											aggregatedResultMessage
													.setContentText(contentText);
											aggregatedResultMessage
													.setInvokingUserName(invokingUserName);

											attemptToDownloadAvatar(conversationEvent
													.getCreatedBy()
													.getAvatarId());
										}
									}

									@Override
									public boolean onFailure(
											boolean propagatedError,
											JsonNode jsonException) {

										PodioLog.printInfo(
												TAG,
												"failed to fetch conversation data. json response: "
														+ jsonException
																.toString());

										return false;
									}

									@Override
									public void onServerResponse(
											int resultCode, String resultMessage) {

									}
								}));
			}
		}
	}

	/**
	 * Returns -1 when the ID string is not a valid int, for example when it is larger than
	 * Integer.MAX_VALUE.
	 */
	private int getConversationEventId(GcmMessage aggregatedResultMessage) {
		int conversationEventId = -1;

		try {
			conversationEventId = Integer.parseInt(aggregatedResultMessage
					.getPodioNotificationIdString());
		} catch (NumberFormatException e) {
		}
		return conversationEventId;
	}

	private void getNotification() {
		if (aggregatedResultMessage == null) {
			markRequestFinished();
		} else {
			context.startService(PodioApplication
					.getAPI()
					.getNotification(
							aggregatedResultMessage
									.getPodioNotificationIdString(),
							new DataReceiver(null, new NotificationHandler(),
									context) {

								@Override
								public void onChildPostExecute(JsonNode result) {
									CursorLoader cl = new CursorLoader(
											NotificationDataRequester.this.context,
											Podio.CONTENT_URI_VIEW_NOTIFICATIONS
													.buildUpon()
													.appendEncodedPath(
															aggregatedResultMessage
																	.getPodioNotificationIdString())
													.build(), null, null, null,
											null);

									// Reads the notification row that the handler stored, looked
									// up by the notification ID.
									Cursor cursor = cl.loadInBackground();

									if (cursor.moveToFirst()) {
										setInvokingUserName(cursor);
										setContentText(cursor);
										setContext(cursor);
									}

									cursor.close();

									markRequestFinished();
								}

								@Override
								public boolean onFailure(
										boolean propagatedError,
										JsonNode jsonException) {

									PodioLog.printInfo(
											TAG,
											"failed to fetch notification data. json response: "
													+ jsonException.toString());

									return false;
								}

								@Override
								public void onServerResponse(int resultCode,
										String resultMessage) {
									PodioLog.printInfo(
											"PushNotificationMetaDataRequester",
											resultCode + " " + resultMessage);
								}

								private void setContentText(Cursor cursor) {
									String invokingUserName = cursor
											.getString(cursor
													.getColumnIndex("created_by_name"));

									String contentText = cursor
											.getString(cursor
													.getColumnIndex("text1"));

									// Removes the leading user name plus one separator character;
									// for example "Ann commented" becomes "commented".
									if (contentText.startsWith(invokingUserName)) {
										contentText = contentText
												.substring(invokingUserName
														.length() + 1);
									}

									aggregatedResultMessage
											.setContentText(contentText);
								}

								private void setContext(Cursor cursor) {
									int contextId = cursor
											.getInt(cursor
													.getColumnIndex("ref_id"));

									aggregatedResultMessage
											.setContextId(contextId);
								}

								private void setInvokingUserName(Cursor cursor) {
									String invokingUserName = cursor
											.getString(cursor
													.getColumnIndex("created_by_name"));

									aggregatedResultMessage
											.setInvokingUserName(invokingUserName);
								}
							}));
		}
	}

	private void getUnreadConversationsCount() {
		LiveDataReceiver receiver = new CountReceiver<ConversationFlagCountDTO>(
				new ConversationFlagCountDTO(), context);
		Intent unreadConversationsCount = PodioApplication.getAPI()
				.getUnreadConversationsCount(receiver);
		context.startService(unreadConversationsCount);
	}

	private void getUnreadNotificationsCount() {
		LiveDataReceiver receiver = new CountReceiver<NotificationInboxCountDTO>(
				new NotificationInboxCountDTO(), context);
		Intent receiverIntent = PodioApplication.getAPI()
				.getNewInboxItemCount(receiver);
		context.startService(receiverIntent);
	}

	private void init(Context context,
			OnMetaDataRequestFinishListener listener, GcmMessage newMessage,
			SupportedPodioPushNotifications messageType) {
		this.context = context;
		this.listener = listener;
		this.messageType = messageType;
		this.aggregatedResultMessage = newMessage;

	}

	private synchronized void markNewReqest() {
		pendingRequests++;
	}

	/**
	 * When the count reaches zero, falls back to an empty inbox count and reports the filled
	 * message, or only the type when no message exists.
	 */
	private synchronized void markRequestFinished() {
		pendingRequests--;

		if (pendingRequests == 0) {
			if (countObject == null) {
				countObject = new NotificationInboxCountDTO();
			}
			if (aggregatedResultMessage == null) {
				listener.onRequestFinished(messageType, countObject);
			} else {
				listener.onRequestFinished(aggregatedResultMessage, countObject);
			}
		}
	}

	public interface OnMetaDataRequestFinishListener {
		void onRequestFinished(GcmMessage message, CountDTO countObject);

		void onRequestFinished(SupportedPodioPushNotifications messageType,
				CountDTO countObject);
	}

	/**
	 * Parses a count reply into an object of the same class as the template; the result is stored
	 * and counted only when parsing succeeded.
	 */
	private class CountReceiver<T> extends LiveDataReceiver {
		private T object = null;
		private Gson gson = new Gson();

		public CountReceiver(T object, Context context) {
			super(null, context);
			this.object = object;
		}

		@Override
		public void onChildPostExecute(JsonNode result) {
			// A failed parse sets object to null, so this request never finishes and the listener
			// is not called.
			if (object != null) {
				countObject = (CountDTO) object;
				markRequestFinished();
			}
		}

		@Override
		public boolean onFailure(boolean propagatedError, JsonNode jsonException) {
			return false;
		}

		@Override
		public void onServerResponse(int resultCode, String resultMessage) {
			if (resultCode == 200) {
				try {
					this.object = (T) gson
							.fromJson(resultMessage, object.getClass());
				} catch (ClassCastException e) {
					object = null;
					PodioLog.printInfo(TAG,
							"failed to fetch unread count. json response: "
									+ resultMessage
									+ " HTTP result code: "
									+ resultCode
									+ " ClassCastException: "
									+ e.getMessage());
				} catch (JsonSyntaxException e) {
					object = null;
					PodioLog.printInfo(TAG,
							"failed to fetch unread count. json response: "
									+ resultMessage
									+ " HTTP result code: "
									+ resultCode
									+ " JsonSyntaxException: "
									+ e.getMessage());
				}
			} else {
				PodioLog.printInfo(TAG,
						"failed to fetch unread count. json response: "
								+ resultMessage + " HTTP result code: "
								+ resultCode);
			}
		}
	}
}
