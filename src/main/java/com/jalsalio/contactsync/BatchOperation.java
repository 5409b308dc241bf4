package com.jalsalio.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will apply a set of content provider operations.
 */
public final class BatchOperation {
	private final String TAG = "BatchOperation";
	private final ContentResolver resolver;
	// List for storing the batch
	private final ArrayList<ContentProviderOperation> operations;

	public BatchOperation(Context context, ContentResolver resolver) {
		this.resolver = resolver;
		operations = new ArrayList<ContentProviderOperation>();
	}

	/**
	 * Adds another operation to the batch of operations.
	 * 
	 * @param operation
	 *            The operation to add to the batch.
	 */
	public void add(ContentProviderOperation operation) {
		operations.add(operation);
	}

	/**
	 * Applies the set of operations and clears itself.
	 * 
	 * @return the contact URIs
	 */
	public List<Uri> apply() {
		List<Uri> storedUris = new ArrayList<Uri>();
		// An empty batch returns an empty list without calling the provider.
		if (operations.size() == 0) {
			return storedUris;
		}

		try {
			// If the batch fails, the exception is only logged and the returned list stays empty.
			ContentProviderResult[] results = resolver.applyBatch("com.android.contacts", operations);
			if (results != null && results.length > 0) {
				for (int i = 0; i < results.length; i++) {
					// URIs follow operation order. Update and delete results carry a null uri.
					storedUris.add(results[i].uri);
				}
			}
		} catch (OperationApplicationException e) {
			Log.e(TAG, "storing contact data failed", e);
		} catch (RemoteException e) {
			Log.e(TAG, "storing contact data failed", e);
		}

		// The batch is cleared even after a failure, so failed operations are dropped, not
		// retried.
		operations.clear();
		return storedUris;
	}

	public int size() {
		return operations.size();
	}

}
