package de.alsavan.speciesassignment.spi;

import com.google.inject.Inject;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.GeneCandidate;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Statistics of the taxa the gene dictionary lists for the name of a gene mention.
 */
public class SynonymSpeciesCooccurrenceService {
    private final CandidateRetrieval candidateRetrieval;
    private final QueryGenerator queryGenerator;

    @Inject
    public SynonymSpeciesCooccurrenceService(CandidateRetrieval candidateRetrieval, QueryGenerator queryGenerator) {
        this.candidateRetrieval = candidateRetrieval;
        this.queryGenerator = queryGenerator;
    }

    /**
     * The distinct taxa of the dictionary genes named like the mention, in dictionary order.
     */
    public Set<String> getTaxa(GeneMention gm) {
        return getCandidates(gm).stream().map(GeneCandidate::getTaxId).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * The share of the distinct dictionary genes named like the mention that belong to the taxon;
     * 0 when the name is unknown.
     */
    public double getTaxonShare(GeneMention gm, String taxId) {
        List<GeneCandidate> candidates = getCandidates(gm);
        long genes = candidates.stream().map(GeneCandidate::getGeneId).distinct().count();
        if (genes == 0)
            return 0;
        long taxonGenes = candidates.stream().filter(c -> c.getTaxId().equals(taxId)).map(GeneCandidate::getGeneId).distinct().count();
        return (double) taxonGenes / genes;
    }

    private List<GeneCandidate> getCandidates(GeneMention gm) {
        return candidateRetrieval.getCandidates(queryGenerator.generateQuery(gm));
    }
}
