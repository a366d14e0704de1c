package de.alsavan.speciesassignment;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;

/**
 * Assigns NCBI taxonomy IDs to the gene mentions of a document.
 */
public interface GeneSpeciesAssigner {
	/**
	 * Sets the taxonomy IDs of the document's gene mentions.
	 */
	void assign(GeneDocument document, Parameters parameters) throws SpeciesAssignmentException;

	/**
	 * Puts on each gene mention of the document the taxa it may be assigned to.
	 */
	void setSpeciesHints(Parameters parameters, GeneDocument document);
}
