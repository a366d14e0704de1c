// Stand-in for the base library's candidate retrieval, which cannot be had: the gene
// dictionary (synonym, gene ID, taxon per line), indexed by the simple name of each synonym
// (lower case, letters and digits only).
package de.alsavan.geneexpbase.candidateretrieval;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CandidateRetrieval {
    private final Map<String, List<GeneCandidate>> index = new HashMap<>();

    public CandidateRetrieval(File dictionary) throws IOException {
        for (String line : Files.readAllLines(dictionary.toPath())) {
            String[] f = line.split("\t");
            if (f.length == 3)
                index.computeIfAbsent(f[0].toLowerCase().replaceAll("[^\\p{L}\\p{N}]", ""), k -> new ArrayList<>())
                        .add(new GeneCandidate(f[0], f[1], f[2]));
        }
    }

    public List<GeneCandidate> getCandidates(String query) {
        return index.getOrDefault(query, List.of());
    }
}
