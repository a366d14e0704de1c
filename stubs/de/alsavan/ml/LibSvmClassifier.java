// Stand-in for the maker's libsvm wrapper, which cannot be had: a mallet classifier over a
// libsvm model with probability estimates.
package de.alsavan.ml;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;
import cc.mallet.types.LabelVector;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

public class LibSvmClassifier extends Classifier {
    private static final long serialVersionUID = 1L;
    private final svm_model model;

    private LibSvmClassifier(Pipe instancePipe, svm_model model) {
        super(instancePipe);
        this.model = model;
    }

    /**
     * Trains with the given kernel settings; probability estimates are always on.
     */
    public static LibSvmClassifier train(InstanceList instances, svm_parameter parameter, int seed) {
        parameter.probability = 1;
        parameter.cache_size = 100;
        parameter.eps = 0.001;
        parameter.nu = 0.5;
        parameter.shrinking = 1;
        svm_problem problem = new svm_problem();
        problem.l = instances.size();
        problem.x = new svm_node[problem.l][];
        problem.y = new double[problem.l];
        for (int i = 0; i < problem.l; i++) {
            problem.x[i] = toNodes((FeatureVector) instances.get(i).getData());
            problem.y[i] = ((Label) instances.get(i).getTarget()).getIndex();
        }
        // libsvm's random generator is static: concurrent trainings take turns so each keeps its seed.
        synchronized (svm.class) {
            svm.svm_set_print_string_function(s -> { });
            svm.rand.setSeed(seed);
            return new LibSvmClassifier(instances.getPipe(), svm.svm_train(problem, parameter));
        }
    }

    private static svm_node[] toNodes(FeatureVector vector) {
        svm_node[] nodes = new svm_node[vector.numLocations()];
        for (int l = 0; l < nodes.length; l++) {
            nodes[l] = new svm_node();
            nodes[l].index = vector.indexAtLocation(l) + 1;
            nodes[l].value = vector.valueAtLocation(l);
        }
        return nodes;
    }

    @Override
    public Classification classify(Instance instance) {
        int[] labels = new int[svm.svm_get_nr_class(model)];
        svm.svm_get_labels(model, labels);
        double[] probabilities = new double[labels.length];
        svm.svm_predict_probability(model, toNodes((FeatureVector) instance.getData()), probabilities);
        double[] values = new double[getLabelAlphabet().size()];
        for (int i = 0; i < labels.length; i++)
            values[labels[i]] = probabilities[i];
        return new Classification(instance, this, new LabelVector(getLabelAlphabet(), values));
    }
}
