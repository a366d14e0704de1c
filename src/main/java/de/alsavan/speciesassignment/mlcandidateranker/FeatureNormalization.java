/*
 * Rescales the candidate feature vectors of one gene mention in place. normalize first copies the
 * sparse vectors into a dense candidates-by-features matrix. It then normalizes each column and
 * writes the new values back only at the locations each vector already had. The flags are read
 * from the Parameters under the prefix given at construction, so the serialized object stores
 * nothing but that prefix.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.types.FeatureVector;
import cc.mallet.types.InstanceList;

import de.alsavan.geneexpbase.configuration.Parameters;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Normalizes each feature over the candidate instances of one gene mention: min-max scaling when
 * {@code <prefix>.minmax_scale_features} is set, then z-score standardization when
 * {@code <prefix>.standardize_features} is set. Features absent from a sparse vector count as 0
 * and stay absent.
 */
public class FeatureNormalization implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String prefix;

    public FeatureNormalization(String prefix) {
        this.prefix = prefix;
    }

    public void normalize(InstanceList candidates, Parameters parameters) {
        boolean minMax = parameters.getBoolean(prefix + ".minmax_scale_features");
        boolean standardize = parameters.getBoolean(prefix + ".standardize_features");
        // Returns when both flags are off, or when there are no candidates, since values[0] below
        // needs at least one row.
        if (!minMax && !standardize || candidates.isEmpty())
            return;

        // Columns span the whole data alphabet, so a feature no candidate has is 0 in every row
        // and is caught by the constant-feature rule.
        double[][] values = new double[candidates.size()][candidates.getDataAlphabet().size()];
        for (int i = 0; i < candidates.size(); i++) {
            FeatureVector fv = (FeatureVector) candidates.get(i).getData();
            for (int loc = 0; loc < fv.numLocations(); loc++)
                values[i][fv.indexAtLocation(loc)] = fv.valueAtLocation(loc);
        }
        for (int feature = 0; feature < values[0].length; feature++)
            normalizeFeature(values, feature, minMax, standardize);
        for (int i = 0; i < candidates.size(); i++) {
            FeatureVector fv = (FeatureVector) candidates.get(i).getData();
            // Only existing locations are written, so an absent feature stays absent. For example,
            // with values 0 (absent), 2 and 4, standardizing would give the absent row about
            // -1.22, but it keeps its implicit 0.
            for (int loc = 0; loc < fv.numLocations(); loc++)
                fv.setValueAtLocation(loc, values[i][fv.indexAtLocation(loc)]);
        }
    }

    private static void normalizeFeature(double[][] values, int feature, boolean minMax, boolean standardize) {
        // A constant feature has no range and no deviation: it becomes 0 under either method.
        if (Arrays.stream(values).allMatch(row -> row[feature] == values[0][feature])) {
            for (double[] row : values)
                row[feature] = 0;
            return;
        }
        // The constant check above guarantees that max - min and the deviation are never 0 here.
        if (minMax)
            minMaxScale(values, feature);
        if (standardize)
            standardize(values, feature);
    }

    private static void minMaxScale(double[][] values, int feature) {
        double min = Arrays.stream(values).mapToDouble(row -> row[feature]).min().orElseThrow();
        double max = Arrays.stream(values).mapToDouble(row -> row[feature]).max().orElseThrow();
        for (double[] row : values)
            row[feature] = (row[feature] - min) / (max - min);
    }

    private static void standardize(double[][] values, int feature) {
        double mean = Arrays.stream(values).mapToDouble(row -> row[feature]).average().orElseThrow();
        // This is the population variance, dividing by n: for 2, 4 and 6 the mean is 4, the
        // variance 8/3 and std about 1.633, so 2 becomes about -1.22. After min-max scaling, it
        // works on the scaled values instead.
        double variance = Arrays.stream(values).mapToDouble(row -> (row[feature] - mean) * (row[feature] - mean)).average().orElseThrow();
        double std = Math.sqrt(variance);
        for (double[] row : values)
            row[feature] = (row[feature] - mean) / std;
    }
}
