package com.jalsalio.sdk;

/**
 * <p>
 * The central code that takes care of Authentication Flows and browsing of Podio's RESTful Services.</p>
 * 
 * <p>
 * The API Client is general in that it only takes care of the fundamental aspects of Authentication and creating
 * RESTful Service requests.
 * </p> 
 */
public interface Client {
	/**
	 * Create an <b>Asynchronous</b> app authentication request.
	 * 
	 * @param appId The id of the app.
	 * @param appToken The token of the app.
	 * @return the request.
	 */
	Request<Void> authenticateWithAppCredentials(String appId, String appToken);

	/**
	 * Create an <b>Asynchronous</b> user authentication request.
	 * 
	 * @param username The user name.
	 * @param password The password.
	 * @return the request.
	 */
	Request<Void> authenticateWithUserCredentials(String username, String password);

	/**
	 * Create an <b>Asynchronous</b> request that refreshes the current tokens.
	 * 
	 * @return the request.
	 */
	@Deprecated
	Request<Void> forceRefreshTokens();
	
	/**
	 * Creates a new <b>Asynchronous</b> request.
	 * 
	 * @param method Method to perform, e.g. GET, PUT, POST, DELETE...
	 * @param target The request URL.
	 * @param args Input parameter(s).
	 * @param type Holder of the class for the response.
	 * 
	 * @return the request.
	 */
	<T> Request<T> request(Request.Method method, Filter target, Object args, Class<T> type);

}
