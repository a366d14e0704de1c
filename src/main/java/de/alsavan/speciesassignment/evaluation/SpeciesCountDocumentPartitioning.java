package de.alsavan.speciesassignment.evaluation;

import com.google.common.collect.Multiset;

import de.alsavan.geneexpbase.genemodel.GeneDocument;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeciesCountDocumentPartitioning {
	private static final Logger log = LoggerFactory.getLogger(SpeciesCountDocumentPartitioning.class);

	public static List<SpeciesCrossValPartition> partitionDocuments(Stream<GeneDocument> documents, int numSplits) {
		List<SpeciesCrossValPartition> partitioning = new ArrayList<>(numSplits);
		for (int i = 0; i < numSplits; i++)
			partitioning.add(new SpeciesCrossValPartition());

		// For each species we prefer the documents with the highest count of that species.
		// Precomputation: mapping from taxonomy IDs to trees of documents
		List<SpeciesCountDocument> countDocs = documents.map(SpeciesCountDocument::new).collect(Collectors.toList());
		// Each document sits in the tree of every species it mentions, so the same document can be
		// polled from several trees.
		Map<String, TreeSet<SpeciesCountDocument>> tax2docs = new HashMap<>();
		// The reversed comparator puts the document with the highest count of the tree's species
		// first. The ID tie-break keeps documents with equal counts from being merged by the
		// TreeSet. Because of the reversal, IDs also sort descending.
		countDocs.forEach(doc -> doc.getDocument().getGoldGenes().values().stream().flatMap(Collection::stream)
				.map(gm -> gm.getIds().get(0)).distinct().forEach(tax -> tax2docs.compute(tax,
						(k, v) -> v != null ? v
								: new TreeSet<>(
										Comparator.comparingInt((SpeciesCountDocument d) -> d.getCount(tax))
												.thenComparing(d -> d.getId()).reversed()))
								.add(doc)));

		// assign documents to partitions
		Set<String> assignedDocIds = new HashSet<>();
		int docNum = 0;
		Predicate<Map<String, TreeSet<SpeciesCountDocument>>> notEmptyFunc = docs -> docs.values().stream()
				.anyMatch(Predicate.not(Collection::isEmpty));
		// Built with the same first-ID rule as tax2docs, so every tax ID here is a key of
		// tax2docs.
		Set<String> allTaxIds = countDocs.stream().map(SpeciesCountDocument::getTaxCounts).map(Multiset::elementSet)
				.flatMap(Collection::stream).collect(Collectors.toSet());
		// Runs until every species tree has been drained, dealing one document per round to the
		// partitions in turn.
		while (notEmptyFunc.test(tax2docs)) {
			// Round robin: with 3 splits, rounds 0, 1, 2, 3 go to partitions 0, 1, 2, 0.
			int splitNum = docNum % numSplits;
			SpeciesCrossValPartition partition = partitioning.get(splitNum);
			if (partition.isEmpty()) {
				// The splits were just created or there simply are no species yet in the splits.
				addAnyDocumentToPartition(tax2docs, assignedDocIds, partition);
			} else {
				// The species the partition lacks, or has least of, come first, so each partition
				// is steered towards species balance.
				Queue<String> taxesOrderedByFrequency = partition.getTaxesOrderedByFrequency(allTaxIds);
				// If the previous document has not overlapping species with any other document, the following call will not
				// find a document with that species
				while (!taxesOrderedByFrequency.isEmpty()
						&& !assignNextAvailableDocument4Tax(tax2docs, assignedDocIds, partition, taxesOrderedByFrequency.poll()))
					; // if we cannot get a fitting document for a tax, try the next best tax
			}
			docNum++;
		}

		// now put the empty documents
		int i = 0;
		// Documents without gold genes are in no species tree, so the loop above never placed
		// them. They are dealt round robin from partition 0.
		for (SpeciesCountDocument emptyDoc : (Iterable<SpeciesCountDocument>) () -> countDocs.stream()
				.filter(cd -> cd.getDocument().getGoldGenes().isEmpty()).iterator()) {
			int index = i % numSplits;
			partitioning.get(index).add(emptyDoc);
			++i;
		}

		log.debug("Partitioned {} documents into {} partitions. Size distribution: {}",
				partitioning.stream().mapToInt(List::size).sum(), partitioning.size(),
				partitioning.stream().map(List::size).map(String::valueOf).collect(Collectors.joining(", ")));
		return partitioning;
	}

	/**
	 * Takes the best document of the first species, in HashMap key order, that still has an
	 * unassigned document.
	 */
	private static void addAnyDocumentToPartition(Map<String, TreeSet<SpeciesCountDocument>> tax2docs,
			Set<String> assignedDocIds, SpeciesCrossValPartition partition) {
		Queue<String> allTax = new ArrayDeque<>(tax2docs.keySet());
		while (!allTax.isEmpty() && !assignNextAvailableDocument4Tax(tax2docs, assignedDocIds, partition, allTax.poll()))
			; // if we cannot get a best document for a tax, try the next best tax
	}

	/**
	 * Precondition: tax must be a key of tax2docs. Polling removes documents from this species'
	 * tree, including those skipped because they were already assigned through another species.
	 * Returns false once the tree is exhausted.
	 */
	private static boolean assignNextAvailableDocument4Tax(Map<String, TreeSet<SpeciesCountDocument>> tax2docs,
			Set<String> assignedDocIds, SpeciesCrossValPartition partition, String tax) {
		SpeciesCountDocument document = tax2docs.get(tax).pollFirst();
		// Set.add returns false for IDs already taken, so only a document not yet in any partition
		// ends the loop.
		while (document != null && !assignedDocIds.add(document.getId())) {
			document = tax2docs.get(tax).pollFirst();
		}
		if (document != null) {
			partition.add(document);
			assignedDocIds.add(document.getId());
			return true;
		}
		return false;
	}
}
