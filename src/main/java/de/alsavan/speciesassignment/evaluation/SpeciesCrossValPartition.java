/*
 * A document list that also sums its members' per-ID tallies on each add, so partitioning code can
 * ask which IDs it lacks or holds least.
 */
package de.alsavan.speciesassignment.evaluation;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SpeciesCrossValPartition extends ArrayList<SpeciesCountDocument> {
	private final Multiset<String> taxIdCounts = HashMultiset.create();

	@Override
	public boolean add(SpeciesCountDocument geneDocument) {
		taxIdCounts.addAll(geneDocument.getTaxCounts());
		return super.add(geneDocument);
	}

	public Deque<String> getTaxesOrderedByFrequency(Set<String> allTaxIds) {
		List<String> unseenTaxes = allTaxIds.stream().filter(Predicate.not(taxIdCounts::contains)).collect(Collectors.toList());
		Deque<String> taxes = new ArrayDeque<>();
		taxes.addAll(unseenTaxes);
		// Unseen IDs come first, in set order, then seen IDs by ascending count: with counts {A=3,
		// B=1} and all IDs {A, B, C} the deque is C, B, A.
		taxIdCounts.elementSet().stream().sorted(Comparator.comparingInt(tax -> taxIdCounts.count(tax))).forEach(taxes::add);
		return taxes;
	}

	public Multiset<String> getTaxIdCounts() {
		return taxIdCounts;
	}

}
