/*
 * Setting of type EXPERIMENT: a key, its list of variations, and the selected variation.
 */
package com.jalsalio.tools;

final class Experiment extends Setting {

    final String key;
    final String[] variations;
    final String variation;

    Experiment(String key, String[] variations, String variation) {
        super(Type.EXPERIMENT);

        this.key = key;
        this.variations = variations;
        this.variation = variation;
    }

}
