// Stand-in for the base library's dictionary candidate, which cannot be had.
package de.alsavan.geneexpbase.candidateretrieval;

public class GeneCandidate {
    private final String synonym;
    private final String geneId;
    private final String taxId;

    public GeneCandidate(String synonym, String geneId, String taxId) {
        this.synonym = synonym;
        this.geneId = geneId;
        this.taxId = taxId;
    }

    public String getSynonym() {
        return synonym;
    }

    public String getGeneId() {
        return geneId;
    }

    public String getTaxId() {
        return taxId;
    }
}
