package com.jalsalio.activity;

/**
 * The settings screen under the name the older intent builders and the calendar start and read.
 */
public class Preferences extends PodioSettings {
}
