/*
 * Models a feature flag with a maturity level and an optional manual override.
 */
package com.jalsalio.utils;

public class Feature {

	public static enum FeatureLevel {DEVELOPMENT, BETA, RELEASE}
	
	private String name;
	private FeatureLevel level;
	private boolean isForced;
	private boolean forceEnabled;
	
	public Feature(String name, FeatureLevel level) {
		this.name = name;
		this.level = level;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isEnabled(FeatureLevel level) {
		boolean isEnabled;
		
		// A forced value wins; otherwise the feature is on when its level is at or after the
		// requested one. Example: a BETA feature is on for DEVELOPMENT and BETA but off for
		// RELEASE.
		if(isForced)
			isEnabled = forceEnabled;
		else
			isEnabled = this.level.ordinal() >= level.ordinal();
		
		return isEnabled; 
	}
	
	public void reset() {
		this.forceEnabled = false;
		this.isForced = false;
	}
	
	public void setEnabled(boolean enabled) {
		this.isForced = true;
		this.forceEnabled = enabled;
	}
}
