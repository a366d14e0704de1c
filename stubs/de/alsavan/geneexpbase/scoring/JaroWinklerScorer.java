// Stand-in for the base library's string scorer, which cannot be had; commons-text scores.
package de.alsavan.geneexpbase.scoring;

import org.apache.commons.text.similarity.JaroWinklerSimilarity;

public class JaroWinklerScorer {
    private static final JaroWinklerSimilarity SIMILARITY = new JaroWinklerSimilarity();

    public double getScore(String term1, String term2) {
        return SIMILARITY.apply(term1, term2);
    }
}
