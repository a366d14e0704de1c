// Stand-in for the base library's HPO instance, which cannot be had: a corpus under
// data/corpora/, and for a request the split of it that is scored.
package de.alsavan.geneexpbase.hpo;

import java.io.File;

public class HpoInstance {
    private final String corpus;
    private final SplitType splitType;
    private final int partition;

    public HpoInstance(String corpus, SplitType splitType, int partition) {
        this.corpus = corpus;
        this.splitType = splitType;
        this.partition = partition;
    }

    public String getCorpus() {
        return corpus;
    }

    public File getCorpusDirectory() {
        return new File(new File("data", "corpora"), corpus);
    }

    public SplitType getSplitType() {
        return splitType;
    }

    public int getPartition() {
        return partition;
    }

    @Override
    public String toString() {
        return corpus + "-all-" + (splitType == SplitType.DEV ? "dev" : (splitType == SplitType.TEST ? "testsplit-" : "trainsplit-") + partition);
    }
}
