package com.jalsalio.sdk.volley;

import com.jalsalio.sdk.RestClient;

/**
 * The client of the super providers. It shares the session with the default client and, until it
 * is set up, also its API server.
 */
public class SuperVolleyClient extends RestClient {

}
