package com.jalsalio.sdk.volley;

import com.jalsalio.sdk.RestClient;

/**
 * The client of the super providers. It shares the session with the default client.
 */
public class SuperVolleyClient extends RestClient {

}
