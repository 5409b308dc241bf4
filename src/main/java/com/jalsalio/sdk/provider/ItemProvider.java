package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.Participation;
import com.jalsalio.sdk.domain.RelatedItemsData;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Item requests. {@link #filter()} starts a filter request whose answer has the type its builder
 * F names.
 */
public class ItemProvider<F extends ItemProvider.FilterBuilder<F, ?>> extends Provider {

	/**
	 * Helpers for the query of single item requests.
	 */
	public static class Query {

		/**
		 * Extra parts of an item to include in the answer, sent lower case in the "fields" parameter.
		 */
		public enum Field {
			GRANT, GRANT_COUNT, COMMENT, RATINGS, REVISIONS, REFS, FILES, SUBSCRIBED, USER_RATING, TAGS,
			INVITE, LIKE_COUNT, IS_LIKED, PINNED, APP_SPACE, EMAIL_ITEM_COMMENT_APP, EMAIL_ITEM_COMMENT_USER,
			LINKED_ACCOUNT_DATA, VOTES
		}

		static String fields(Field[] fields) {
			if (fields == null || fields.length == 0) {
				return null;
			}
			StringBuilder builder = new StringBuilder();
			for (Field field : fields) {
				if (builder.length() > 0) {
					builder.append(',');
				}
				builder.append(field.name().toLowerCase(Locale.US));
			}
			return builder.toString();
		}
	}

	/**
	 * The body of a filter request: {"limit", "offset", "sort_by", "sort_desc", "sort_nulls_last",
	 * "remember"}.
	 */
	public abstract static class FilterBuilder<B extends FilterBuilder<B, R>, R> {

		private final Provider provider;
		private final Class<R> type;
		/**
		 * The body is kept and sent as it stands at each get call; setters called later change
		 * later requests from the same builder. Repeated setter calls replace the value.
		 */
		private final Map<String, Object> body = new LinkedHashMap<String, Object>();

		protected FilterBuilder(Provider provider, Class<R> type) {
			this.provider = provider;
			this.type = type;
		}

		protected abstract B self();

		public B onSpan(int limit, int offset) {
			body.put("limit", limit);
			body.put("offset", offset);
			return self();
		}

		/**
		 * The server takes a descending flag, so ascending is inverted: true sends sort_desc
		 * false.
		 */
		public B onSortOrder(String sortBy, boolean ascending) {
			body.put("sort_by", sortBy);
			body.put("sort_desc", !ascending);
			return self();
		}

		public B onSortNullLast(boolean nullsLast) {
			body.put("sort_nulls_last", nullsLast);
			return self();
		}

		public B onDoRemember(boolean remember) {
			body.put("remember", remember);
			return self();
		}

		/**
		 * Posts to the app's filter path, not a GET.
		 */
		public ApiRequest<R> get(long appId) {
			return provider.post(new Filter("item/app").addPathSegment(appId).addPathSegment("filter").endWithSlash(), body, type);
		}

		/**
		 * The view id goes after "filter" in the path.
		 */
		public ApiRequest<R> get(long appId, long viewId) {
			return provider.post(new Filter("item/app").addPathSegment(appId).addPathSegment("filter").addPathSegment(viewId).endWithSlash(), body, type);
		}
	}

	/**
	 * Decodes the answer as Item2.ItemPage.
	 */
	public static class Builder extends FilterBuilder<Builder, Item2.ItemPage> {

		public Builder(Provider provider) {
			super(provider, Item2.ItemPage.class);
		}

		@Override
		protected Builder self() {
			return this;
		}
	}

	/**
	 * Decodes the answer as Item.FilterResult.
	 */
	public static class ItemFilterProvider extends FilterBuilder<ItemFilterProvider, Item.FilterResult> {

		public ItemFilterProvider(Provider provider) {
			super(provider, Item.FilterResult.class);
		}

		@Override
		protected ItemFilterProvider self() {
			return this;
		}
	}

	/**
	 * Makes the builder that filter() returns, given this provider.
	 */
	private final Function<Provider, F> filters;

	public ItemProvider(Function<Provider, F> filters) {
		this.filters = filters;
	}

	/**
	 * A new builder on each call, as made by the function given to the constructor.
	 */
	public F filter() {
		return filters.apply(this);
	}

	/**
	 * The fields parameter is left out as null when no fields are given.
	 */
	public ApiRequest<Item> get(long itemId, Query.Field[] fields) {
		return get(new Filter("item").addPathSegment(itemId).addQueryParameter("fields", Query.fields(fields)), Item.class);
	}

	/**
	 * @param item an Item2 with the values, sent as it is
	 * @param hook whether the server runs the app's hooks
	 */
	public ApiRequest<Item> create(long appId, Object item, Query.Field[] fields, boolean hook) {
		// hook is always sent, false included.
		Filter target = new Filter("item/app").addPathSegment(appId).endWithSlash()
				.addQueryParameter("hook", hook)
				.addQueryParameter("fields", Query.fields(fields));
		return post(target, item, Item.class);
	}

	/**
	 * @param item an Item2 with the values, sent as it is
	 * @param hook whether the server runs the app's hooks
	 */
	public ApiRequest<Item> update(long itemId, Object item, Query.Field[] fields, boolean hook) {
		// Unlike create, no trailing slash, and the method is PUT.
		Filter target = new Filter("item").addPathSegment(itemId)
				.addQueryParameter("hook", hook)
				.addQueryParameter("fields", Query.fields(fields));
		return put(target, item, Item.class);
	}

	public ApiRequest<Void> delete(long itemId) {
		return delete(new Filter("item").addPathSegment(itemId));
	}

	/**
	 * @param participation a Participation, sent as it is
	 */
	public ApiRequest<Participation> setParticipation(long itemId, Object participation) {
		// PUT to the item's participation path.
		return put(new Filter("item").addPathSegment(itemId).addPathSegment("participation"), participation, Participation.class);
	}

	public ApiRequest<RelatedItemsData[]> getItemReference(long itemId) {
		return get(new Filter("item").addPathSegment(itemId).addPathSegment("reference").endWithSlash(), RelatedItemsData[].class);
	}

}
