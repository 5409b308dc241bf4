/*
 * Builds notification requests on the base provider's GET and POST. Query gathers list parameters
 * in a map keyed by name, toFilter turns them into query parameters of notification/, and
 * getNotifications sends that filter. The other methods reach one notification, or the group of
 * one object, by path. They mark notifications viewed with POSTs that have no body.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.Notifications;
import com.jalsalio.sdk.domain.ObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationProvider extends Provider {

	/**
	 * Collects notification list parameters. Each setter returns this same Query so calls chain,
	 * and a later call for the same name replaces the earlier value.
	 */
	public static class Query {

		/**
		 * Maps the choice to the boolean sent as the viewed parameter: VIEWED_ONLY sends true and
		 * UNVIEWED_ONLY sends false.
		 */
		public enum Viewed {
			VIEWED_ONLY(true), UNVIEWED_ONLY(false);

			private final boolean value;

			Viewed(boolean value) {
				this.value = value;
			}
		}

		public enum Direction {
			INCOMING("incoming"), OUTGOING("outgoing");

			private final String value;

			Direction(String value) {
				this.value = value;
			}
		}

		/**
		 * Keeps insertion order, so toFilter emits parameters in the order they were first set.
		 * Setting a name again keeps its first position.
		 */
		private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

		public Query offset(int offset) {
			parameters.put("offset", offset);
			return this;
		}

		public Query limit(int limit) {
			parameters.put("limit", limit);
			return this;
		}

		public Query viewed(Viewed viewed) {
			parameters.put("viewed", viewed.value);
			return this;
		}

		public Query direction(Direction direction) {
			parameters.put("direction", direction.value);
			return this;
		}

		/**
		 * @param type a notification type, sent under its name
		 */
		public Query type(Enum<?> type) {
			parameters.put("type", type.name());
			return this;
		}

		Filter toFilter() {
			Filter target = new Filter("notification").endWithSlash();
			for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
				target.addQueryParameter(parameter.getKey(), parameter.getValue());
			}
			return target;
		}
	}

	/**
	 * @param query the filter; null lists with the server's defaults
	 */
	public ApiRequest<NotificationData[]> getNotifications(Query query) {
		// A null query is replaced by an empty Query, so the request goes to notification/ with no
		// query parameters.
		return get(query != null ? query.toFilter() : new Query().toFilter(), NotificationData[].class);
	}

	public ApiRequest<NotificationData> getNotification(long notificationId) {
		return get(new Filter("notification").addPathSegment(notificationId).addPathSegment("v2"), NotificationData.class);
	}

	public ApiRequest<NotificationData> getNotificationGroup(ObjectType type, long id) {
		return get(new Filter("notification").addPathSegment(type.name()).addPathSegment(id).endWithSlash(), NotificationData.class);
	}

	public ApiRequest<Notifications.InboxCountResult> getInboxNewCount() {
		return get(new Filter("notification/inbox/new/count"), Notifications.InboxCountResult.class);
	}

	public ApiRequest<Void> markNotificationAsViewed(long notificationId) {
		return post(new Filter("notification").addPathSegment(notificationId).addPathSegment("viewed"), null, Void.class);
	}

	/**
	 * Unlike the overload above, this one marks by object type name and id in the path, not by
	 * notification id.
	 */
	public ApiRequest<Void> markNotificationAsViewed(long id, ObjectType type) {
		return post(new Filter("notification").addPathSegment(type.name()).addPathSegment(id).addPathSegment("viewed"), null, Void.class);
	}

	public ApiRequest<Void> markAllNotificationsAsViewed() {
		return post(new Filter("notification/viewed"), null, Void.class);
	}

}
