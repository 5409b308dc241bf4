/*
 * Collects content provider operations for one authority so they can be applied together. A single
 * builder field is shared: insert, update or delete starts a new builder, the with methods add to
 * it, and addOperation builds it into the list. Calls must follow that order, and one operation
 * must be finished before the next one is started.
 */
package com.jalsalio.service.handler;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class OperationBatch {
	/**
	 * getOperations hands out this live list. clearOperations swaps in a new list instead of
	 * emptying it, so a list fetched earlier keeps its old operations.
	 */
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    /**
     * Null until insert, update or delete is first called, so addOperation and every with method
     * throw if called before then.
     */
    private ContentProviderOperation.Builder builder;
    private String authority;

    public OperationBatch() {
    }
    
    public OperationBatch(String authority){
    	this.authority = authority;
    }
    
    public void addOperation() {
        operations.add(builder.build());
    }
    
    public void clearOperations(){
    	operations = new ArrayList<ContentProviderOperation>();
    }
    
    public String getAuthority() {
    	return this.authority;
    }
    
    public ArrayList<ContentProviderOperation> getOperations() {
    	return this.operations;
    }
    
    public List<ContentProviderOperation> getOperationRange(int from, int to) {
    	// Returns a view backed by the list. from must be at least 0 and to at most the operation
    	// count, otherwise an index exception is thrown.
    	return this.operations.subList(from, to);
    }
    
    /**
     * Create a {@link ContentProviderOperation.Builder} suitable for building a
     * {@link ContentProviderOperation} to delete rows of this URI.
     */
    public OperationBatch delete(Uri uri) {
    	builder = ContentProviderOperation.newDelete(uri);
        return this;
    }

    /**
     * Create a {@link ContentProviderOperation.Builder} suitable for building a
     * {@link ContentProviderOperation} to insert rows into this URI.
     */
    public OperationBatch insert(Uri uri) {
    	builder = ContentProviderOperation.newInsert(uri);
        return this;
    }

    /**
     * Create a {@link ContentProviderOperation.Builder} suitable for building a
     * {@link ContentProviderOperation} to update rows of this URI.
     */
    public OperationBatch update(Uri uri) {
    	builder = ContentProviderOperation.newUpdate(uri);
        return this;
    }

    public void setAuthority(String authority) {
    	this.authority = authority;
    }
    
    public int getOperationCount() {
    	return operations.size();
    }
    
    public OperationBatch withSelection(String selection,
            String[] selectionArgs) {
        builder.withSelection(selection, selectionArgs);
        return this;
    }    
    
    public OperationBatch withValue(String key, Object value) {
    	// A null value becomes the text null, which is not empty, so null values are still
    	// written. Only values whose text is empty are skipped.
    	if(!TextUtils.isEmpty(String.valueOf(value)))
    		builder.withValue(key, value);
        return this;
    }    
    
    public OperationBatch withValueBackReference(String key, int previousResult) {
        builder.withValueBackReference(key, previousResult);
        return this;
    }
    
    public OperationBatch withValues(ContentValues values) {
    	if(values != null)
            builder.withValues(values);
        return this;
    } 
    
    public OperationBatch withYieldAllowed(boolean yieldAllowed) {
        builder.withYieldAllowed(yieldAllowed);
        return this;
    }
    
    
}
