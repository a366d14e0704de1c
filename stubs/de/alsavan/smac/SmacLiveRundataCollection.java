// Stand-in for the SMAC run-data library, which cannot be had; only what PrintBestSmacConfiguration uses.
package de.alsavan.smac;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmacLiveRundataCollection {
    /** One SMAC run: a configuration (pcid) evaluated on one instance. */
    record Run(int pcid, String instance, double quality, Map<String, String> settings) {
    }

    private final List<Run> runs;

    SmacLiveRundataCollection(List<Run> runs) {
        this.runs = runs;
    }

    /**
     * The configurations with a run on every instance in the data, lowest mean quality first,
     * at most n of them.
     */
    public List<FullyEvaluatedConfiguration> getBestFullyEvaluatedConfigurations(int n) {
        Set<String> allInstances = new HashSet<>();
        Map<Integer, List<Run>> runsByPcid = new LinkedHashMap<>();
        for (Run run : runs) {
            allInstances.add(run.instance());
            runsByPcid.computeIfAbsent(run.pcid(), k -> new ArrayList<>()).add(run);
        }
        List<FullyEvaluatedConfiguration> result = new ArrayList<>();
        for (Map.Entry<Integer, List<Run>> e : runsByPcid.entrySet()) {
            List<Run> pcidRuns = e.getValue();
            Set<String> instances = new HashSet<>();
            pcidRuns.forEach(r -> instances.add(r.instance()));
            if (!instances.containsAll(allInstances))
                continue;
            double avg = pcidRuns.stream().mapToDouble(Run::quality).average().orElse(Double.NaN);
            var configuration = new SmacConfiguration(pcidRuns.get(0).settings());
            result.add(new FullyEvaluatedConfiguration(e.getKey(), avg, configuration));
        }
        result.sort(Comparator.comparingDouble(FullyEvaluatedConfiguration::getAvgQuality));
        return result.subList(0, Math.min(n, result.size()));
    }
}
