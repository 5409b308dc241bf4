/*
 * Adds nothing to UserProvider; it offers the same user requests.
 */
package com.jalsalio.sdk.provider;

public class SuperUserProvider extends UserProvider {

}
