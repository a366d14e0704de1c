// Stand-in for the base library's HPO split types, which cannot be had.
package de.alsavan.geneexpbase.hpo;

public enum SplitType {TRAIN, DEV, TEST}
