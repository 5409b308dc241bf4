package com.jalsalio.sdk.domain;

/**
 * A task as the task widget loads it; see {@link Task}.
 */
public class c0 extends Task {
}
