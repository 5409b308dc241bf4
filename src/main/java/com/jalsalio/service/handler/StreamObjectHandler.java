package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

public class StreamObjectHandler extends PodioRequestHandler {
	private int operationSizeBefore;

	@Override
	protected void preeMarshall(Operations operations) {
		operationSizeBefore = operations.size();
	}

	@Override
	protected void marshall(JsonNode jsonStreamObject, int position, Operations operations) {
		// Number of operations added since preeMarshall
		int operationCount = operations.size() - operationSizeBefore;
		// The offset counts operations added since preeMarshall, so for a stream object at
		// operations.size() 7 with 5 before, the parser receives 2; preeMarshall must run first or
		// the count is stale.
		ContentValues values = parser.parseStreamObject(jsonStreamObject, operationCount);
		operations.newInsert(Podio.CONTENT_URI_STREAM_OBJECT).withValues(values).build();
	}

	@Override
	public ArrayList<Operations> getOperationList(
			ArrayList<Operations> operationsList) {
		// Builds a fresh Operations with the "com.jalsalio" authority and appends it to the caller's
		// list, which is returned rather than copied.
		Operations operations = new Operations();
	
		operations.setAuthority("com.jalsalio");
		operationsList.add(operations);
		return operationsList;
	}
	
	

}
