// Stand-in for the base library's query generator interface, which cannot be had.
package de.alsavan.geneexpbase.candidateretrieval;

import de.alsavan.geneexpbase.genemodel.GeneMention;

public interface QueryGenerator {
    /**
     * The query string under which the dictionary is searched for the mention.
     */
    String generateQuery(GeneMention geneMention);
}
