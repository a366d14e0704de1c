/*
 * Route serving the custom species score endpoint, which SpeciesCustomEvaluation and
 * PrintBestSmacConfiguration call. It evaluates only the speciesCustom corpus as a single split,
 * with a dev sampling frequency of 0.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HpoCorpusRegistry;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.speciesassignment.Configuration;

import java.util.List;

public class HpoSpeciesCustomOptimizationRoute extends HpoSpeciesOptimizationRoute {
    public HpoSpeciesCustomOptimizationRoute(Configuration configuration) {
        super(configuration);
    }

    @Override
    public String getRouteEndpoint() {
        return GET_SPECIES_CUSTOM_EVAL_SCORE;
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
        return List.of(HpoCorpusRegistry.speciesCustom());
    }
}
