/*
 * Runs one evaluation end to end in a single process. main starts the species HPO server on port
 * 32100. The inherited client logic then sends the configuration and instance chosen by the
 * overrides to the DECA score endpoint and prints the result before exiting.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HttpParamOptClient;

import java.nio.file.Path;
import java.util.List;

public class DecaEvaluation extends HttpParamOptClient {
	private static final int PORT = 32100;
	public static final String DECA_ME_CONFIG = Path.of("nni", "configurations", "deca", "maxent", "best_configuration.properties").toString();
	public static final String DECA_GNORMPLUS_EXTENDED_CONFIG = Path.of("nni", "configurations", "deca", "gnormplus_extended", "best_configuration.properties").toString();
	public static final String DECA_GNORMPLUS_EXTENDED_MINIMAL_CONFIG = Path.of("nni", "configurations", "deca", "gnormplus_extended", "best_configuration_minimal.properties").toString();
	public static final String DECA_GNORMPLUS_CONFIG = Path.of("nonparametric-assigner-configurations", "gnormplus_assigner.properties").toString();

	public static void main(String[] args) throws Exception {
		SaHpoServer.main(new String[]{String.valueOf(PORT)});
		// Three seconds give the in-process server time to come up before the first request.
		Thread.sleep(3000);

		DecaEvaluation client = new DecaEvaluation();
		client.printEvaluationResult();

		System.exit(0);
	}

	@Override
	protected String getConfigurationPath() {
		// Of the four path constants, this method returns the minimal extended one.
		return DECA_GNORMPLUS_EXTENDED_MINIMAL_CONFIG;
	}

	@Override
	protected String getEvaluationEndpoint() {
		return HpoSpeciesOptimizationRoute.GET_DECA_EVAL_SCORE;
	}

	@Override
	protected List<String> getInstances() {
		return List.of("deca-all-testsplit-0 me");
	}

	@Override
	protected int getPort() {
		// Must return the same PORT passed to the server in main, or requests reach no listener.
		return PORT;
	}
}
