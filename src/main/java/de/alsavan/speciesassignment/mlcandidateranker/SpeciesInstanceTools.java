package de.alsavan.speciesassignment.mlcandidateranker;

import com.google.inject.Inject;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The candidate taxa of a gene mention and the context features of a candidate taxon.
 */
public class SpeciesInstanceTools {
    private final SynonymSpeciesCooccurrenceService cooccurrenceService;

    @Inject
    public SpeciesInstanceTools(SynonymSpeciesCooccurrenceService cooccurrenceService) {
        this.cooccurrenceService = cooccurrenceService;
    }

    /**
     * The taxa of the document's species mentions and MeSH taxa. When there are none and
     * species_assignment.use_synonym_statistics_when_no_species_mentions is set, the taxa the
     * dictionary lists for the gene's name.
     */
    public Set<String> getCandidateTaxa(GeneDocument doc, GeneMention gm, Parameters parameters) {
        Set<String> taxa = new LinkedHashSet<>();
        doc.getSpecies().getAllMentionCandidates().values().forEach(sm -> taxa.add(sm.getTaxId()));
        taxa.addAll(doc.getSpecies().getMeshCandidates());
        if (taxa.isEmpty() && parameters.getBoolean(Configuration.PARAM_SPECIES_USE_SYNONYM_STATISTICS_WHEN_NO_SPECIES_MENTIONS))
            taxa.addAll(cooccurrenceService.getTaxa(gm));
        return taxa;
    }

    /**
     * Features of the taxon in the context of the gene mention: whether it is mentioned in the
     * title, whether it is a MeSH taxon, its number of mentions, whether it is mentioned in the
     * gene's sentence and the proximity 1 / (1 + distance / 100) of its closest mention (0 if none).
     */
    public Map<String, Double> getContextFeatures(GeneDocument doc, GeneMention gm, String taxId) {
        List<SpeciesMention> mentions = doc.getSpecies().getAllMentionCandidates().values().stream()
                .filter(sm -> sm.getTaxId().equals(taxId)).collect(Collectors.toList());
        boolean inTitle = doc.getSpecies().getTitleCandidates().values().stream().anyMatch(sm -> sm.getTaxId().equals(taxId));
        NavigableSet<Integer> sentenceStarts = SpeciesDocumentScoringService.sentenceStarts(doc);
        Integer geneSentence = sentenceStarts.floor(gm.getBegin());
        boolean inSentence = mentions.stream().anyMatch(sm -> geneSentence.equals(sentenceStarts.floor(sm.getBegin())));
        OptionalInt distance = mentions.stream()
                .mapToInt(sm -> Math.max(0, Math.max(sm.getBegin() - gm.getEnd(), gm.getBegin() - sm.getEnd())))
                .min();

        Map<String, Double> features = new LinkedHashMap<>();
        features.put("inTitle", inTitle ? 1d : 0d);
        features.put("inMesh", doc.getSpecies().getMeshCandidates().contains(taxId) ? 1d : 0d);
        features.put("mentionCount", (double) mentions.size());
        features.put("inSentence", inSentence ? 1d : 0d);
        features.put("proximity", distance.isPresent() ? 1 / (1 + distance.getAsInt() / 100d) : 0);
        return features;
    }
}
