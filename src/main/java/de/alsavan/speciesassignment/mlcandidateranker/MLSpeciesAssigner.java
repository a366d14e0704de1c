package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Target2Label;
import cc.mallet.pipe.Token2FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Labeling;

import com.google.inject.Inject;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.ml.RankLibRanker;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.SpeciesAssignmentException;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assigns to each gene mention the candidate taxon that a trained classifier or ranker scores
 * best. Every candidate becomes a mallet instance (data: taxon, target: "true" for a gold taxon,
 * name: gene mention, source: document, property "parameters": the Parameters of the call); the
 * instances are stored on the mention, so the assigner also produces the training data.
 */
public class MLSpeciesAssigner implements GeneSpeciesAssigner {
    /**
     * The instance property under which the pipes find the Parameters of the assignment.
     */
    static final String PARAMETERS_PROPERTY = "parameters";
    private static final Logger log = LoggerFactory.getLogger(MLSpeciesAssigner.class);
    private final SpeciesDocumentScoringService documentScoringService;
    private final SynonymSpeciesCooccurrenceService cooccurrenceService;
    private final SerialPipes featurePipe;
    private SpeciesInstanceTools instanceTools;
    private FeatureNormalization featureNormalization;
    private Classifier classifier;
    private RankLibRanker ranker;

    @Inject
    public MLSpeciesAssigner(SpeciesInstanceTools instanceTools, SpeciesDocumentScoringService documentScoringService,
                             SynonymSpeciesCooccurrenceService cooccurrenceService) {
        this.instanceTools = instanceTools;
        this.documentScoringService = documentScoringService;
        this.cooccurrenceService = cooccurrenceService;
        this.featurePipe = new SerialPipes(new Pipe[]{
                new SpeciesCandidates2TokenPipe(instanceTools),
                new SpeciesAPrioriScorePipe(documentScoringService, cooccurrenceService),
                new Token2FeatureVector(),
                new Target2Label()});
    }

    @Override
    public void setSpeciesHints(Parameters parameters, GeneDocument document) {
        for (GeneMention gm : document.getGenesIterable())
            gm.setSpeciesHints(instanceTools.getCandidateTaxa(document, gm, parameters));
    }

    @Override
    public void assign(GeneDocument document, Parameters parameters) throws SpeciesAssignmentException {
        parameters.startParameterUsageTracking(MLSpeciesAssigner.class.getSimpleName());
        try {
            setSpeciesHints(parameters, document);
            Pipe pipe = getPipe();
            for (GeneMention gm : document.getGenesIterable()) {
                List<String> candidates = new ArrayList<>(gm.getSpeciesHints());
                Set<String> goldTaxa = gm.getGoldMentions().stream().flatMap(gold -> gold.getTaxonomyIds().stream()).collect(Collectors.toSet());
                InstanceList instances = new InstanceList(pipe);
                for (String taxId : candidates) {
                    Instance instance = new Instance(taxId, String.valueOf(goldTaxa.contains(taxId)), gm, document);
                    instance.setProperty(PARAMETERS_PROPERTY, parameters);
                    instances.addThruPipe(instance);
                }
                if (featureNormalization != null)
                    featureNormalization.normalize(instances, parameters);
                gm.setInstances(instances);
                if (candidates.isEmpty() || classifier == null && ranker == null)
                    continue;
                // The instances keep the order of the candidates.
                int best = 0;
                double bestScore = score(instances.get(0));
                for (int i = 1; i < instances.size(); i++) {
                    double score = score(instances.get(i));
                    if (score > bestScore) {
                        best = i;
                        bestScore = score;
                    }
                }
                gm.setTaxonomyIds(List.of(candidates.get(best)));
            }
        } finally {
            parameters.stopParameterUsageTracking(MLSpeciesAssigner.class.getSimpleName());
        }
    }

    /**
     * The classifier's probability of the label "true", or else the ranker's score.
     */
    private double score(Instance instance) {
        if (classifier == null)
            return ranker.score(instance);
        Labeling labeling = classifier.classify(instance).getLabeling();
        return labeling.value(labeling.getLabelAlphabet().lookupLabel("true"));
    }

    /**
     * The instance pipe of the model, or this assigner's feature pipe when no model is set.
     */
    private Pipe getPipe() {
        if (classifier != null)
            return classifier.getInstancePipe();
        return ranker != null ? ranker.getInstancePipe() : featurePipe;
    }

    public void setClassifier(Classifier classifier) {
        this.classifier = classifier;
    }

    public void setRanker(RankLibRanker ranker) {
        this.ranker = ranker;
    }

    public void setInstanceTools(SpeciesInstanceTools instanceTools) {
        this.instanceTools = instanceTools;
        setPipeServices(featurePipe);
    }

    public void setFeatureNormalization(FeatureNormalization featureNormalization) {
        this.featureNormalization = featureNormalization;
    }

    /**
     * Writes the classifier (or else the ranker) and the feature normalization to the file. The
     * parameters are not needed: the model carries its pipe.
     */
    public void saveModel(File modelFile, Parameters parameters) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(modelFile)))) {
            out.writeObject(classifier != null ? classifier : ranker);
            out.writeObject(featureNormalization);
        }
        log.info("Saved species assignment model to {}", modelFile);
    }

    /**
     * Reads a file written by saveModel, sets its model and feature normalization and gives the
     * model's pipes this assigner's services.
     */
    public void loadModel(File modelFile) throws SpeciesAssignmentException {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(modelFile)))) {
            Object model = in.readObject();
            classifier = model instanceof Classifier ? (Classifier) model : null;
            ranker = model instanceof RankLibRanker ? (RankLibRanker) model : null;
            featureNormalization = (FeatureNormalization) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SpeciesAssignmentException(e);
        }
        setPipeServices((SerialPipes) getPipe());
        log.info("Loaded species assignment model from {}", modelFile);
    }

    private void setPipeServices(SerialPipes pipes) {
        for (Pipe pipe : pipes.pipes()) {
            if (pipe instanceof SpeciesCandidates2TokenPipe tokenPipe) {
                tokenPipe.setSpeciesInstanceTools(instanceTools);
            } else if (pipe instanceof SpeciesAPrioriScorePipe scorePipe) {
                scorePipe.setDocumentScoringService(documentScoringService);
                scorePipe.setSpeciesCooccurrenceService(cooccurrenceService);
            }
        }
    }
}
