package com.jalsalio.sdk;

/**
 * The outcome of a sign-in step that the sign-in screens pass on to the next step.
 */
public class SdkResult {

}
