// Stand-in for the SMAC run-data library, which cannot be had; only what PrintBestSmacConfiguration uses.
package de.alsavan.smac;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmacLiveRundataCollectionReader {
    private final ObjectMapper mapper = new ObjectMapper();

    /** Reads all live-rundata*.json files in dir; a missing or empty folder gives an empty collection. */
    public SmacLiveRundataCollection read(File dir) throws IOException {
        List<SmacLiveRundataCollection.Run> runs = new ArrayList<>();
        File[] files = dir.listFiles((d, name) -> name.startsWith("live-rundata") && name.endsWith(".json"));
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        for (File file : files) {
            for (JsonNode run : mapper.readTree(file)) {
                Map<String, String> settings = new LinkedHashMap<>();
                for (Map.Entry<String, JsonNode> e : run.path("settings").properties())
                    settings.put(e.getKey(), e.getValue().asText());
                runs.add(new SmacLiveRundataCollection.Run(run.path("pcid").asInt(),
                        run.path("instance").asText(), run.path("quality").asDouble(), settings));
            }
        }
        return new SmacLiveRundataCollection(runs);
    }
}
