// Stand-in for the base library's HPO exception, which cannot be had.
package de.alsavan.geneexpbase.hpo;

public class HpoException extends Exception {
    public HpoException(Throwable cause) {
        super(cause);
    }
}
