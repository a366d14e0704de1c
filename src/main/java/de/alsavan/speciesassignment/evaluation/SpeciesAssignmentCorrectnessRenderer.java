package de.alsavan.speciesassignment.evaluation;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.GeneCandidate;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.stream.Collectors;

/**
 * Renders a gene mention as one tab-separated line for the inspection files: document ID,
 * offsets, text, predicted taxa and gold taxa.
 */
public class SpeciesAssignmentCorrectnessRenderer {

	private SpeciesAssignmentCorrectnessRenderer() {
	}

	public static String renderCorrectTaxonomyGeneMention(GeneMention gm) {
		return render(gm);
	}

	/**
	 * Adds the distinct taxa the dictionary lists for the mention's name.
	 */
	public static String renderWrongTaxonomyGeneMention(GeneMention gm, CandidateRetrieval retrieval, QueryGenerator queryGenerator) {
		String dictionaryTaxa = retrieval.getCandidates(queryGenerator.generateQuery(gm)).stream()
				.map(GeneCandidate::getTaxId).distinct().collect(Collectors.joining(","));
		return render(gm) + "\t" + dictionaryTaxa;
	}

	public static String renderNoCorrectCandidateTaxonomyGeneMention(GeneMention gm) {
		return render(gm);
	}

	private static String render(GeneMention gm) {
		String goldTaxa = gm.getGoldMentions().stream().flatMap(gold -> gold.getTaxonomyIds().stream()).collect(Collectors.joining(","));
		return String.join("\t", gm.getDocId(), gm.getBegin() + "-" + gm.getEnd(), gm.getText(),
				String.join(",", gm.getTaxonomyIds()), goldTaxa);
	}
}
