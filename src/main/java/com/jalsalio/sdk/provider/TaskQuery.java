/*
 * Holds task list parameters in one insertion-ordered map. Every setter writes it through set,
 * which returns the concrete builder from self so calls chain. toFilter emits each stored name and
 * value as a query parameter of task/, in the order the names were first set. Builder adds
 * grouping on top of the common parameters.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.Filter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters of a task list request.
 */
public class TaskQuery {

	public static class Builder extends Parameters<Builder> {

		/**
		 * A grouping of the task list, sent as its value in the "grouping" parameter.
		 */
		public interface Grouping {
			String getValue();
		}

		public Builder grouping(Grouping grouping) {
			return set("grouping", grouping != null ? grouping.getValue() : null);
		}

		@Override
		Builder self() {
			return this;
		}
	}

	abstract static class Parameters<B extends Parameters<B>> {

		private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

		abstract B self();

		/**
		 * A repeated name replaces the value but keeps its first place in the order.
		 */
		B set(String name, Object value) {
			parameters.put(name, value);
			return self();
		}

		public B offset(int offset) {
			return set("offset", offset);
		}

		public B limit(int limit) {
			return set("limit", limit);
		}

		public B completed(boolean completed) {
			return set("completed", completed);
		}

		public B reassigned(boolean reassigned) {
			return set("reassigned", reassigned);
		}

		public B space(long spaceId) {
			return set("space", spaceId);
		}

		/**
		 * @param userId the responsible user; 0 is the signed-in user
		 */
		public B responsible(long userId) {
			return set("responsible", userId);
		}

		/**
		 * Both ends are cut to the calendar day in yyyy-MM-dd form, using the default time zone. A
		 * new formatter is made per call, so none is shared across threads.
		 */
		public B dueDate(Date from, Date to) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			set("due_date_from", format.format(from));
			return set("due_date_to", format.format(to));
		}

		Filter toFilter() {
			Filter target = new Filter("task").endWithSlash();
			for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
				target.addQueryParameter(parameter.getKey(), parameter.getValue());
			}
			return target;
		}
	}

}
