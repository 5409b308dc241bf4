/*
 * Buffers inserts for one batch: handlers call newInsert, optionally withValues, then build, which
 * appends the operation to the shared list. PodioRequestHandler reads size, applies the list under
 * the authority and clears it.
 */
package com.jalsalio.service.handler;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Collects ContentProviderOperations for one provider authority; an operation begun with newInsert
 * is added to the list when its builder's build is called.
 */
public class Operations {
	/**
	 * getContentProviderOperations hands out this list itself, so the caller sees every later add
	 * and clear.
	 */
	private final ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

	private String authority;

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getAuthority() {
		return authority;
	}

	public int size() {
		return contentProviderOperations.size();
	}

	public ArrayList<ContentProviderOperation> getContentProviderOperations() {
		return contentProviderOperations;
	}

	public void clearContentProviderOperations() {
		contentProviderOperations.clear();
	}

	public Builder newInsert(Uri uri) {
		return new Builder(ContentProviderOperation.newInsert(uri));
	}

	public class Builder {
		private final ContentProviderOperation.Builder builder;

		private Builder(ContentProviderOperation.Builder builder) {
			this.builder = builder;
		}

		public Builder withValues(ContentValues values) {
			if (values != null) {
				builder.withValues(values);
			}
			return this;
		}

		/**
		 * Each call builds a new operation and appends it, so calling build twice queues two
		 * inserts, and a builder that is never built adds nothing to size.
		 */
		public ContentProviderOperation build() {
			ContentProviderOperation operation = builder.build();
			contentProviderOperations.add(operation);
			return operation;
		}
	}
}
