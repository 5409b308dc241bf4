package com.jalsalio.sdk.domain;

/**
 * A saved view of an app's items, as the views dialog reads it; see {@link AppView}.
 */
public class View extends AppView {
}
