package com.jalsalio.tools;

/**
 * Advanced test tool.
 * A row for an experiment, its possible values and its current value.
 */
final class ExperimentRow extends ToolRow {

    /**
     * This key is shown as the label and passed back on change.
     */
    final String experimentKey;
    /**
     * These are the spinner choices. A spinner position is used directly as an index into this
     * array.
     */
    final String[] values;
    final String currentValue;

    ExperimentRow(final String experimentKey,
                  final String[] values,
                  final String currentValue) {
        super(RowType.EXPERIMENT);
        this.experimentKey = experimentKey;
        // The array is stored without copying.
        this.values = values;
        this.currentValue = currentValue;
    }
}
