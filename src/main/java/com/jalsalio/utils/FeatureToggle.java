/*
 * Holds a named feature's minimum build stage and an optional override that, once set, replaces
 * the stage comparison.
 */
package com.jalsalio.utils;

/**
 * Simple feature toggle implementation.
 */
public class FeatureToggle {

    public enum Stage {
        DEVELOPMENT, BETA, RELEASE
    }

    private String name;
    private Stage stage;
    private boolean hasOverride;
    private boolean overrideValue;

    public FeatureToggle(String name, Stage stage){
        this.name = name;
        this.stage = stage;
    }

    public String getName() {
        return this.name;
    }

    public String getKey() {
        return getName();
    }

    public boolean isEnabledFor(Stage appStage) {
        // Enabled when the declared stage comes at or after appStage in DEVELOPMENT, BETA, RELEASE
        // order, so a RELEASE toggle passes for every stage.
        return hasOverride ? overrideValue : (stage.ordinal() >= appStage.ordinal());
    }

    public void clearOverride() {
        overrideValue = false;
        hasOverride = false;
    }

    public void setOverride(boolean value) {
        hasOverride = true;
        overrideValue = value;
    }
}
