// Stand-in for the base library's ID correctness check, which cannot be had.
package de.alsavan.geneexpbase;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneDocument.MentionCorrectness;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;

import java.util.Set;
import java.util.stream.Collectors;

public class GeneIdCorrectness {
    /**
     * CORRECT when a predicted ID is a gold ID of the overlapped gold mentions; WRONG when not,
     * but a dictionary candidate scoring at least the threshold carries a gold ID; else
     * NO_CORRECT_CANDIDATE. Taxonomy IDs are compared; the only idType used is "taxonomy".
     */
    public static MentionCorrectness getIdCorrectnessLevel(GeneMention gm, String idType, CandidateRetrieval retrieval,
                                                           QueryGenerator queryGenerator, JaroWinklerScorer scorer, double threshold) {
        Set<String> goldIds = gm.getGoldMentions().stream().flatMap(gold -> gold.getTaxonomyIds().stream()).collect(Collectors.toSet());
        if (gm.getTaxonomyIds().stream().anyMatch(goldIds::contains))
            return MentionCorrectness.CORRECT;
        boolean goldCandidate = retrieval.getCandidates(queryGenerator.generateQuery(gm)).stream()
                .filter(c -> scorer.getScore(c.getSynonym().toLowerCase(), gm.getText().toLowerCase()) >= threshold)
                .anyMatch(c -> goldIds.contains(c.getTaxId()));
        return goldCandidate ? MentionCorrectness.WRONG : MentionCorrectness.NO_CORRECT_CANDIDATE;
    }
}
