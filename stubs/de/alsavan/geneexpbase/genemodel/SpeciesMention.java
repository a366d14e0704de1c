// Stand-in for the base library's species mention, which cannot be had.
package de.alsavan.geneexpbase.genemodel;

public class SpeciesMention {
    private final String text;
    private final int begin;
    private final int end;
    private final String taxId;

    public SpeciesMention(String text, int begin, int end, String taxId) {
        this.text = text;
        this.begin = begin;
        this.end = end;
        this.taxId = taxId;
    }

    public String getText() {
        return text;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public String getTaxId() {
        return taxId;
    }
}
