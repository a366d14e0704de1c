/*
 * Route serving the DECA score endpoint. It evaluates only the DECA corpus from HpoCorpusRegistry
 * as a single split, with a dev sampling frequency of 0, and reuses everything else from the
 * species route.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HpoCorpusRegistry;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.speciesassignment.Configuration;

import java.util.List;

public class HpoDecaOptimizationRoute extends HpoSpeciesOptimizationRoute {
    public HpoDecaOptimizationRoute(Configuration configuration) {
        super(configuration);
    }

    @Override
    public String getRouteEndpoint() {
        return GET_DECA_EVAL_SCORE;
    }

    @Override
    public int getNumSplits() {
        return 1;
    }

    @Override
    public int getDevSamplingFrequency() {
        return 0;
    }

    @Override
    protected List<HpoInstance> getActiveCorpora() {
        return List.of(HpoCorpusRegistry.deca());
    }
}
