/*
 * Runs one evaluation end to end: main starts the species HPO server in this process on port 32100
 * and waits three seconds. It then sends the extended configuration under the DECA path and the
 * test-split instance to the custom species score endpoint, prints the result and exits.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HttpParamOptClient;

import java.nio.file.Path;
import java.util.List;

public class SpeciesCustomEvaluation extends HttpParamOptClient {
    private static final int PORT = 32100;


    public static final String DECA_GNORMPLUS_EXTENDED_CONFIG = Path.of("nni", "configurations", "deca", "gnormplus_extended", "best_configuration.properties").toString();

    public static void main(String[] args) throws Exception {
        SaHpoServer.main(new String[]{String.valueOf(PORT)});
        Thread.sleep(3000);

        SpeciesCustomEvaluation client = new SpeciesCustomEvaluation();
        client.printEvaluationResult();

        System.exit(0);
    }

    @Override
    protected String getConfigurationPath() {
        return DECA_GNORMPLUS_EXTENDED_CONFIG;
    }

    @Override
    protected String getEvaluationEndpoint() {
        return HpoSpeciesOptimizationRoute.GET_SPECIES_CUSTOM_EVAL_SCORE;
    }

    @Override
    protected List<String> getInstances() {
        return List.of("speciescustom-all-testsplit-0 gnormplus_extended");
    }

    @Override
    protected int getPort() {
        // Must match the port passed to the server in main.
        return PORT;
    }
}
