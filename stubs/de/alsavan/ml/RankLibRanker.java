// Stand-in for a RankLib-based ranker, which no registry serves: a pointwise ranker that
// scores an instance by the probability of the label "true" under a mallet MaxEnt model.
package de.alsavan.ml;

import cc.mallet.classify.MaxEnt;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.AlphabetCarrying;
import cc.mallet.types.Instance;
import cc.mallet.types.Labeling;

import java.io.Serializable;

public class RankLibRanker implements AlphabetCarrying, Serializable {
    private static final long serialVersionUID = 1L;
    private final MaxEnt model;

    public RankLibRanker(MaxEnt model) {
        this.model = model;
    }

    public Pipe getInstancePipe() {
        return model.getInstancePipe();
    }

    /**
     * The score of an instance that went through the instance pipe; higher ranks first.
     */
    public double score(Instance instance) {
        Labeling labeling = model.classify(instance).getLabeling();
        return labeling.value(labeling.getLabelAlphabet().lookupLabel("true"));
    }

    @Override
    public Alphabet getAlphabet() {
        return model.getAlphabet();
    }

    @Override
    public Alphabet[] getAlphabets() {
        return model.getAlphabets();
    }
}
