package com.jalsalio.tools;

/**
 * Advanced test tool.
 * Define different row types
 */
abstract class ToolRow {
    /**
     * EXPERIMENT maps to view type 0 and FEATURE maps to view type 1 in ToolsAdapter.
     */
    enum RowType {EXPERIMENT, FEATURE}

    public final RowType type;

    ToolRow(RowType type) {
        this.type = type;
    }
}
