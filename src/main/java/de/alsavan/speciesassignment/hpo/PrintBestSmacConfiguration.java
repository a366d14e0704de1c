/*
 * Starts the species HPO server on port 32100, reads SMAC run data from a fixed directory and
 * takes the single best fully evaluated configuration. For that configuration, main prints its ID
 * and average quality, renames legacy parameter keys and prints the settings. It then adds forced
 * assigner options to the configuration map and asks the server for its score on the
 * speciescustom-all-dev instance before exiting.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HttpParamOptClient;
import de.alsavan.smac.FullyEvaluatedConfiguration;
import de.alsavan.smac.SmacLiveRundataCollection;
import de.alsavan.smac.SmacLiveRundataCollectionReader;
import de.alsavan.speciesassignment.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintBestSmacConfiguration {
    /**
     * Old setting keys mapped to their current names, which insert an ml segment after
     * species_assignment.
     */
    private final static Map<String, String> legacyParameterMap = Map.of(
            "species_assignmentDalgorithm", "species_assignmentDmlDalgorithm",
            "species_assignmentDminmax_scale_features", "species_assignmentDmlDminmax_scale_features",
            "species_assignmentDstandardize_features", "species_assignmentDmlDstandardize_features"
    );

    public static void main(String[] args) throws Exception {
        int port = 32100;

        SaHpoServer.main(new String[]{String.valueOf(port)});

        var collectionReader = new SmacLiveRundataCollectionReader();
        String smacDataPath = "smac-output-species-round5/species_assignment_ml_me";
        SmacLiveRundataCollection collection = collectionReader.read(new File(smacDataPath));
        List<FullyEvaluatedConfiguration> bestConfigurations = collection.getBestFullyEvaluatedConfigurations(1);


        // On an empty result only a message is printed; the loop is skipped and main still exits
        // with status 0.
        if (bestConfigurations.isEmpty())
            System.err.println("No evaluated configurations found.");
        for (FullyEvaluatedConfiguration c : bestConfigurations) {
            System.out.println(c.getPcid() + ": " + c.getAvgQuality());
            Map<String, String> settings = c.getConfiguration().getSettings();

            // Legacy renaming
            List<String> keysToRemove = new ArrayList<>();
            // Renamed entries are collected first and applied after the loop, since removing or
            // adding keys while iterating keySet could throw ConcurrentModificationException.
            Map<String, String> settingsWithChangedKey = new HashMap<>();
            for (String k : settings.keySet()) {
                if (legacyParameterMap.containsKey(k)) {
                    settingsWithChangedKey.put(legacyParameterMap.get(k), settings.get(k));
                    keysToRemove.add(k);
                }
            }
            keysToRemove.forEach(settings::remove);
            settings.putAll(settingsWithChangedKey);

            for (String k : settings.keySet()) {
                System.out.println(k + " = " + settings.get(k));
            }
            var settingsAsConfigurationMap = c.getConfiguration().getSettingsAsConfigurationMap();
            // These three entries replace any values the stored configuration holds, fixing the ML
            // assigner with both score features enabled.
            settingsAsConfigurationMap.put("-species_assigner", "de.alsavan.speciesassignment.mlcandidateranker.MLSpeciesAssigner");
            settingsAsConfigurationMap.put(Configuration.dot("species_assignment", "ml", "use_syn_tax_score_feature"), "true");
            settingsAsConfigurationMap.put(Configuration.dot("species_assignment", "ml", "use_docleveltax_score_feature"), "true");
            String devScore = HttpParamOptClient.requestScoreFromServer(settingsAsConfigurationMap, "speciescustom-all-dev", "", HpoSpeciesOptimizationRoute.GET_SPECIES_CUSTOM_EVAL_SCORE, port);
            System.out.println("Dev score: " + devScore);

            System.out.println();
        }

        System.exit(0);
    }
}
