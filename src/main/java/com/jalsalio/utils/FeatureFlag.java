/*
 * Declares the app's feature flags, each backed by a FeatureToggle that holds its minimum build
 * stage and any runtime override. isEnabled works out the current build's stage on every call and
 * asks the toggle. Overrides are held in the enum constants, so they last until resetAll or the
 * end of the process.
 */
package com.jalsalio.utils;

import app.config.AppConfig;

public enum FeatureFlag {

    TASK_REFACTOR("task_refactor", FeatureToggle.Stage.DEVELOPMENT),
    LIKE_COMMENT("like_comment", FeatureToggle.Stage.RELEASE),
    MARKDOWN_SUPPORT("markdown_support", FeatureToggle.Stage.RELEASE),
    MARKDOWN_DOUBLE_NEW_LINE("markdown_double_new_line", FeatureToggle.Stage.RELEASE);

    private final FeatureToggle flag;

    FeatureFlag(String name, FeatureToggle.Stage stage) {
        this.flag = new FeatureToggle(name, stage);
    }

    /**
     * @return the current flag {@link com.jalsalio.utils.FeatureToggle.Stage}
     *         depending on the build type.
     */
    private static FeatureToggle.Stage resolveStage() {
        // Release builds, and builds that match none of the checks, count as RELEASE; beta is
        // tested before development.
        FeatureToggle.Stage stage = FeatureToggle.Stage.RELEASE;
        if (!AppConfig.isRelease()) {
            if (AppConfig.isBeta()) {
                stage = FeatureToggle.Stage.BETA;
            } else if (AppConfig.isDevelopment()) {
                stage = FeatureToggle.Stage.DEVELOPMENT;
            }
        }
        return stage;
    }

    public static void resetAll() {
        for (FeatureFlag toggle : values()) {
            toggle.getFlag().clearOverride();
        }
    }

    /**
     * Matches on the toggle's name, not on the enum constant's name; null, empty or unknown names
     * are ignored.
     */
    public static void setOverride(String toggleName, boolean value) {
        if (toggleName == null || toggleName.length() <= 0) {
            return;
        }
        for (FeatureFlag toggle : values()) {
            if (toggleName.equals(toggle.getFlag().getName())) {
                toggle.getFlag().setOverride(value);
                return;
            }
        }
    }

    public FeatureToggle getFlag() {
        return flag;
    }

    /**
     * TASK_REFACTOR (DEVELOPMENT) is off in a beta build, since DEVELOPMENT's ordinal 0 is below
     * BETA's 1, while RELEASE flags are on in every build.
     */
    public boolean isEnabled() {
        FeatureToggle.Stage stage = resolveStage();
        return flag.isEnabledFor(stage);
    }
}
