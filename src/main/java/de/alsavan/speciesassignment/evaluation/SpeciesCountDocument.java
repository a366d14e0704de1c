/*
 * Wraps a gene document and, once at construction, tallies the first ID of each gold gene mention
 * into a multiset that getTaxCounts and getCount read. The mentions come from all groups returned
 * by getGoldGenes.
 */
package de.alsavan.speciesassignment.evaluation;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.Collection;
import java.util.Iterator;

public class SpeciesCountDocument {
	private final GeneDocument document;
	private final Multiset<String> taxCounts = HashMultiset.create();

	public SpeciesCountDocument(GeneDocument document) {
		this.document = document;
		countTaxIds(document);
	}

	public Multiset<String> getTaxCounts() {
		return taxCounts;
	}

	public int getCount(String taxId) {
		return taxCounts.count(taxId);
	}

	private void countTaxIds(GeneDocument document) {
		Iterator<GeneMention> gmIt = null;
		try {
			gmIt = document.getGoldGenes().values().stream().flatMap(Collection::stream).iterator();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		while (gmIt.hasNext()) {
			GeneMention gm = gmIt.next();
			// Only the first ID counts: two mentions whose lists start with the same ID give it
			// count 2, and getCount returns 0 for IDs never seen.
			taxCounts.add(gm.getIds().get(0));
		}
	}

	public GeneDocument getDocument() {
		return document;
	}

	public String getId() {
		return document.getId();
	}

	@Override
	public String toString() {
		return getId();
	}
}
