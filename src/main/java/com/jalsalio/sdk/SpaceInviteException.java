package com.jalsalio.sdk;

/**
 * The request mentions a user who is not a member of the workspace (error "alert.no_access.invite");
 * the error parameter space_name names the workspace.
 */
public class SpaceInviteException extends ApiException {

	private static final long serialVersionUID = 1L;

	/**
	 * The API error code this class stands for, as named in the class comment.
	 */
	public static final String ERROR = "alert.no_access.invite";

	public SpaceInviteException(String url, String queryString, String method, int statusCode, ApiError error, String sourceJson) {
		super(url, queryString, method, statusCode, error, sourceJson);
	}

}
