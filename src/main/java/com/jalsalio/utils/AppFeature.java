/*
 * Gates app features by build stage. Each constant wraps a FeatureToggle built from its name and
 * stage, and all five are set to release. isEnabled asks that toggle about the current stage,
 * which resolveStage reads from AppConfig on every call.
 */
package com.jalsalio.utils;

import app.config.AppConfig;

/**
 * Features gated by build stage, like {@link FeatureFlag}: each is on in its stage and in every
 * less mature one.
 */
public enum AppFeature {

    PODIO_SDK("podio_sdk", FeatureToggle.Stage.RELEASE),
    PODIO_SDK_AUTH("podio_sdk_auth", FeatureToggle.Stage.RELEASE),
    PODIO_LOCAL_STORE("podio_local_store", FeatureToggle.Stage.RELEASE),
    TRACK_OPENED_PUSH_NOTIFICATIONS("track_opened_push_notifications", FeatureToggle.Stage.RELEASE),
    PUSH_NOTI_FIX("push_noti_fix", FeatureToggle.Stage.RELEASE);

    private final FeatureToggle toggle;

    AppFeature(String name, FeatureToggle.Stage stage) {
        this.toggle = new FeatureToggle(name, stage);
    }

    /**
     * Development is checked before beta, so a build flagged as both counts as development. Any
     * other build counts as release.
     */
    private static FeatureToggle.Stage resolveStage() {
        if (AppConfig.isDevelopment()) {
            return FeatureToggle.Stage.DEVELOPMENT;
        } else if (AppConfig.isBeta()) {
            return FeatureToggle.Stage.BETA;
        }
        return FeatureToggle.Stage.RELEASE;
    }

    public boolean isEnabled() {
        return toggle.isEnabledFor(resolveStage());
    }
}
