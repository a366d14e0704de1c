// Stand-in for the base library's cached model, which cannot be had: a model with its feature
// scaling values.
package de.alsavan.geneexpbase.hpo;

import cc.mallet.types.AlphabetCarrying;

public class CachedModel {
    private final AlphabetCarrying model;
    private final Object minMaxScalingValues;
    private final Object standardizationValues;

    public CachedModel(AlphabetCarrying model, Object minMaxScalingValues, Object standardizationValues) {
        this.model = model;
        this.minMaxScalingValues = minMaxScalingValues;
        this.standardizationValues = standardizationValues;
    }

    public AlphabetCarrying getModel() {
        return model;
    }

    public Object getMinMaxScalingValues() {
        return minMaxScalingValues;
    }

    public Object getStandardizationValues() {
        return standardizationValues;
    }
}
