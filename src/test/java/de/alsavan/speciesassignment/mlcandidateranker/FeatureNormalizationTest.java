/*
 * Checks per-feature min-max scaling and standardization over three candidate vectors built on a
 * two-feature alphabet, reading the normalized values back from the same instances.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;

import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;

import org.junit.jupiter.api.Test;

class FeatureNormalizationTest {

    /**
     * Three candidates with feature 0 = 4, 2, 0 and feature 1 constant at 3; normalized, the
     * values of feature 0 and then of feature 1.
     */
    private static double[] normalize(String minMax, String standardize) {
        Alphabet alphabet = new Alphabet();
        alphabet.lookupIndex("a");
        alphabet.lookupIndex("b");
        InstanceList candidates = new InstanceList(alphabet, null);
        for (double value : new double[]{4, 2, 0})
            candidates.add(new Instance(new FeatureVector(alphabet, new int[]{0, 1}, new double[]{value, 3}), null, null, null));
        // The prefix "p" makes the normalizer read p.minmax_scale_features and
        // p.standardize_features.
        new FeatureNormalization("p").normalize(candidates, new Parameters(new Configuration("p.minmax_scale_features", minMax, "p.standardize_features", standardize)));
        double[] values = new double[6];
        for (int i = 0; i < 3; i++) {
            values[i] = ((FeatureVector) candidates.get(i).getData()).value(0);
            values[i + 3] = ((FeatureVector) candidates.get(i).getData()).value(1);
        }
        return values;
    }

    @Test
    void minMaxScalingAndStandardizationWorkPerFeatureOverTheCandidates() {
        assertArrayEquals(new double[]{4, 2, 0, 3, 3, 3}, normalize("false", "false"), 1e-9);
        // Min-max maps 4, 2, 0 to (x-0)/(4-0) = 1, 0.5, 0; the constant feature, with zero range,
        // becomes 0.
        assertArrayEquals(new double[]{1, 0.5, 0, 0, 0, 0}, normalize("true", "false"), 1e-9);
        // Standardizing 4, 2, 0: mean 2, population variance 8/3, so (4-2)/sqrt(8/3) = sqrt(1.5);
        // the constant feature has zero variance and becomes 0.
        double z = Math.sqrt(1.5);
        assertArrayEquals(new double[]{z, 0, -z, 0, 0, 0}, normalize("false", "true"), 1e-9);
    }
}
