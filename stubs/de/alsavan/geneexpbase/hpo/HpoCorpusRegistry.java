// Stand-in for the base library's corpus registry, which cannot be had.
package de.alsavan.geneexpbase.hpo;

public class HpoCorpusRegistry {
    public static HpoInstance deca() {
        return new HpoInstance("deca", null, 0);
    }

    public static HpoInstance speciesCustom() {
        return new HpoInstance("speciescustom", null, 0);
    }
}
