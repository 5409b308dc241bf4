package com.jalsalio.tools;

/**
 * Advanced test tool.
 * A row for a feature flag and whether it is enabled.
 */
final class FeatureRow extends ToolRow {

    /**
     * This key is shown as the checkbox text and is passed to the feature override.
     */
    final String featureKey;
    final boolean enabled;

    FeatureRow(final String featureKey, final boolean enabled) {
        // Fixing the type here lets the adapter choose the view layout without any instanceof
        // checks.
        super(RowType.FEATURE);
        this.featureKey = featureKey;
        this.enabled = enabled;
    }
}
