package de.alsavan.speciesassignment.spi;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.SpeciesCandidates;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.speciesassignment.Configuration;

import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scores a taxon for a gene mention from the species mentions and MeSH taxa of its document.
 */
public class SpeciesDocumentScoringService {
    private static final Pattern SENTENCE_END = Pattern.compile("[.?!] ");
    private static final String TITLE_WEIGHT = Configuration.dot(Configuration.PREFIX_SPECIES_ASSIGNMENT, Configuration.PARAM_TITLE_SPECIES_WEIGHT);
    private static final String TEXT_WEIGHT = Configuration.dot(Configuration.PREFIX_SPECIES_ASSIGNMENT, Configuration.PARAM_TEXT_SPECIES_WEIGHT);
    private static final String FREQUENCY_NORM = Configuration.dot(Configuration.PREFIX_SPECIES_ASSIGNMENT, Configuration.PARAM_TAX_FREQUENCY_NORM);

    /**
     * The weighted document, sentence and MeSH evidence for the taxon. With
     * species_assignment.tax_frequency_norm, the score is divided by the sum of the scores of
     * all the mention's species hints (its candidate taxa), or 0 when that sum is 0.
     */
    public double score(GeneDocument doc, GeneMention gm, String taxId, Parameters parameters) {
        NavigableSet<Integer> sentenceStarts = sentenceStarts(doc);
        double score = rawScore(doc, gm, taxId, parameters, sentenceStarts);
        if (!parameters.getBoolean(FREQUENCY_NORM))
            return score;
        double sum = 0;
        for (String candidate : gm.getSpeciesHints())
            sum += rawScore(doc, gm, candidate, parameters, sentenceStarts);
        return sum == 0 ? 0 : score / sum;
    }

    private double rawScore(GeneDocument doc, GeneMention gm, String taxId, Parameters parameters, NavigableSet<Integer> sentenceStarts) {
        SpeciesCandidates species = doc.getSpecies();
        double titleWeight = parameters.getDouble(TITLE_WEIGHT);
        double textWeight = parameters.getDouble(TEXT_WEIGHT);
        double documentScore = titleWeight * count(species.getTitleCandidates(), taxId) + textWeight * count(species.getTextCandidates(), taxId);

        Integer geneSentence = sentenceStarts.floor(gm.getBegin());
        long sentenceCount = species.getAllMentionCandidates().values().stream()
                .filter(sm -> sm.getTaxId().equals(taxId))
                .filter(sm -> geneSentence.equals(sentenceStarts.floor(sm.getBegin())))
                .count();

        return parameters.getDouble(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_DOCUMENT) * documentScore
                + parameters.getDouble(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_SENTENCE) * sentenceCount
                + parameters.getDouble(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_MESH) * (species.getMeshCandidates().contains(taxId) ? 1 : 0);
    }

    private static long count(Map<Integer, SpeciesMention> mentions, String taxId) {
        return mentions.values().stream().filter(sm -> sm.getTaxId().equals(taxId)).count();
    }

    /**
     * The begin offsets of the sentences of the document text: the title is one sentence, and the
     * text is split after ". ", "? " and "! ". The sentence of an offset is the floor of the offset.
     */
    public static NavigableSet<Integer> sentenceStarts(GeneDocument doc) {
        NavigableSet<Integer> starts = new TreeSet<>();
        starts.add(0);
        starts.add(doc.getDocumentTitle().length() + 1);
        Matcher matcher = SENTENCE_END.matcher(doc.getDocumentText());
        while (matcher.find())
            starts.add(matcher.end());
        return starts;
    }
}
