/*
 * Common base whose type field tells the adapter which row layout to use.
 */
package com.jalsalio.tools;

abstract class Setting {

    enum Type { EXPERIMENT, FEATURE }

    public final Type type;

    Setting(Type type) {
        this.type = type;
    }

}
