// Stand-in for the base library's ID correctness check, which cannot be had.
package de.alsavan.geneexpbase;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.GeneCandidate;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneDocument.MentionCorrectness;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GeneIdCorrectness {
    /**
     * CORRECT when a predicted ID is a gold ID of the overlapped gold mentions; WRONG when not,
     * but a dictionary candidate scoring at least the threshold carries a gold ID; else
     * NO_CORRECT_CANDIDATE. The idType "taxonomy" compares taxonomy IDs, any other gene IDs.
     */
    public static MentionCorrectness getIdCorrectnessLevel(GeneMention gm, String idType, CandidateRetrieval retrieval,
                                                           QueryGenerator queryGenerator, JaroWinklerScorer scorer, double threshold) {
        boolean taxonomy = idType.equals("taxonomy");
        Function<GeneMention, List<String>> ids = taxonomy ? GeneMention::getTaxonomyIds : GeneMention::getIds;
        Set<String> goldIds = gm.getGoldMentions().stream().flatMap(gold -> ids.apply(gold).stream()).collect(Collectors.toSet());
        if (ids.apply(gm).stream().anyMatch(goldIds::contains))
            return MentionCorrectness.CORRECT;
        Function<GeneCandidate, String> candidateId = taxonomy ? GeneCandidate::getTaxId : GeneCandidate::getGeneId;
        boolean goldCandidate = retrieval.getCandidates(queryGenerator.generateQuery(gm)).stream()
                .filter(c -> scorer.getScore(c.getSynonym().toLowerCase(), gm.getText().toLowerCase()) >= threshold)
                .anyMatch(c -> goldIds.contains(candidateId.apply(c)));
        return goldCandidate ? MentionCorrectness.WRONG : MentionCorrectness.NO_CORRECT_CANDIDATE;
    }
}
