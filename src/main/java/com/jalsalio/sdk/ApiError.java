/*
 * Holds the fields of an error body read from JSON.
 */
package com.jalsalio.sdk;

import java.util.Map;

/**
 * The error body the API server sends with a failed request.
 */
public class ApiError {

	/**
	 * The underscored field names match the keys of the JSON body.
	 */
	private String error;
	private String error_description;
	private String error_detail;
	private Boolean error_propagate;
	private Map<String, Object> error_parameters;

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return error_description;
	}

	public String getErrorDetail() {
		return error_detail;
	}

	/**
	 * A missing flag counts as false.
	 */
	public boolean doPropagate() {
		return error_propagate != null && error_propagate;
	}

	public Map<String, Object> getErrorParameters() {
		return error_parameters;
	}

}
