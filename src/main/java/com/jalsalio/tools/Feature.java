/*
 * Setting of type FEATURE: a key plus an on/off flag, bound to a checkbox.
 */
package com.jalsalio.tools;

final class Feature extends Setting {

    final String key;
    final boolean isEnabled;

    Feature(String key, boolean isEnabled) {
        super(Type.FEATURE);

        this.key = key;
        this.isEnabled = isEnabled;
    }

}
