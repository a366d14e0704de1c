/*
 * Optimizes and scores species assignment configurations for gene mentions. calculateScore hands
 * each configuration to a ScoreCalculationWorker on a fixed pool of five threads and waits at most
 * a cutoff time. The worker builds the configured species assigner through the Guice injector and,
 * if an ML algorithm is configured, trains a model on the instance's training documents. It then
 * assigns species to copies of the instance's documents and compares them with the gold taxonomy
 * IDs. On training splits the ML model is also saved, reloaded and checked, then retrained with
 * the dev set. getTrainDevSplit builds the dev set and cross-validation folds and stores them in a
 * mapping file.
 */
package de.alsavan.speciesassignment.hpo;

import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.types.AlphabetCarrying;
import cc.mallet.types.InstanceList;

import com.google.common.collect.Sets;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.lahodiuk.ahocorasick.AhoCorasickOptimized;

import de.alsavan.evaluation.entities.EntityEvaluationResult;
import de.alsavan.evaluation.entities.EntityEvaluationResults;
import de.alsavan.evaluation.entities.EntityEvaluator;
import de.alsavan.evaluation.entities.EvaluationData;
import de.alsavan.evaluation.entities.EvaluationDataEntry;
import de.alsavan.evaluation.entities.EvaluationMode;
import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.GeneIdCorrectness;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.geneexpbase.hpo.CachedModel;
import de.alsavan.geneexpbase.hpo.HpoException;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.geneexpbase.hpo.HpoRoute;
import de.alsavan.geneexpbase.hpo.InspectionFilePrinter;
import de.alsavan.geneexpbase.hpo.SplitType;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.ml.RankLibRanker;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.SpeciesAssignmentException;
import de.alsavan.speciesassignment.SpeciesAssignmentRuntimeException;
import de.alsavan.speciesassignment.candidateretrieval.SimpleGeneNameQueryGenerator;
import de.alsavan.speciesassignment.evaluation.SpeciesAssignmentCorrectnessRenderer;
import de.alsavan.speciesassignment.evaluation.SpeciesCountDocument;
import de.alsavan.speciesassignment.evaluation.SpeciesCountDocumentPartitioning;
import de.alsavan.speciesassignment.evaluation.SpeciesCrossValPartition;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentModule;
import de.alsavan.speciesassignment.mlcandidateranker.FeatureNormalization;
import de.alsavan.speciesassignment.mlcandidateranker.MLSpeciesAssigner;
import de.alsavan.speciesassignment.mlcandidateranker.SpeciesAPrioriScorePipe;
import de.alsavan.speciesassignment.mlcandidateranker.SpeciesCandidates2TokenPipe;
import de.alsavan.speciesassignment.mlcandidateranker.SpeciesInstanceTools;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentFilter;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.cache.Cache;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HpoSpeciesOptimizationRoute extends HpoRoute implements Serializable {
    /**
     * Public name constant for a custom species evaluation score; nothing in this class reads it.
     */
    public final static String GET_SPECIES_CUSTOM_EVAL_SCORE = "get_species_custom_eval_score";
    public static final String GET_DECA_EVAL_SCORE = "get_deca_eval_score";
    private final static Logger log = LoggerFactory.getLogger(HpoSpeciesOptimizationRoute.class);
    private static final boolean PRINT_INSPECTION_FILES = true;
    /**
     * Configuration keys that may affect a trained model. trainMlModel fails with an
     * IllegalStateException if parameter tracking reports a key under the MLSpeciesAssigner name
     * that is not in this list.
     */
    private static final List<String> parameters4model = List.of(
            "species_assignment.ml.use_docleveltax_score_feature",
            "species_assignment.ml.standardize_features",
            "species_assignment.ml.use_syn_tax_score_feature",
            "species_assignment.ml.minmax_scale_features",
            "species_assignment.use_synonym_statistics_when_no_species_mentions",
            "species_assignment.synonym_apriori_scores.service.scope_weights.document",
            "species_assignment.synonym_apriori_scores.service.scope_weights.mesh",
            "species_assignment.synonym_apriori_scores.service.scope_weights.sentence",
            "species_assignment.weights.text",
            "species_assignment.weights.title",
            "species_assignment.tax_frequency_norm",
            "species_assignment.ml.algorithm"
    );
    /**
     * Keys left out of the unaccounted-parameter warning in printUnaccountedParameters, together
     * with parameters4model. It includes the LTR and SVM sub-settings, which trainMlModel only
     * looks at for their own algorithm.
     */
    private static final Set<String> parameters4modelNoMissingReport = Set.of(
            "species_assignment.synonym_apriori_scores.service.scope_weights.document",
            "species_assignment.synonym_apriori_scores.service.scope_weights.sentence",
            "species_assignment.synonym_apriori_scores.service.scope_weights.mesh",
            "species_assignment.weights.title",
            "species_assignment.weights.text",
            "species_assignment.tax_frequency_norm",
            "species_assignment.ml.ltr.k",
            "species_assignment.ml.ltr.algorithm",
            "species_assignment.ml.ltr.metric",
            "species_assignment.ml.svm.type",
            "species_assignment.ml.svm.c",
            "species_assignment.ml.svm.kerneltype",
            "species_assignment.ml.svm.gamma",
            "species_assignment.ml.svm.coef0",
            "species_assignment.ml.svm.degree"
    );
    private static final long serialVersionUID = 295952L;
    /**
     * Compares gold and predicted entries grouped by label; it is built once in the constructor
     * and shared by every evaluation run.
     */
    private final transient EntityEvaluator entityEvaluator;
    /**
     * Runs score workers on at most five threads, so at most five configurations are evaluated at
     * once and further submissions wait in the queue.
     */
    private final transient ExecutorService executorService;
    private Cache<String, CachedModel> modelCache;
    /**
     * Writes the per-instance inspection output after each evaluation, using the correctness and
     * rendering functions set up in the constructor.
     */
    private final InspectionFilePrinter inspectionFilePrinter;

    /**
     * Sets up the evaluator, the worker pool and the inspection printer. The lambdas read the
     * inherited injector only when they are called, so building them here does not need the
     * injector yet.
     */
    public HpoSpeciesOptimizationRoute(Configuration configuration) {
        super(log, configuration);
        final Properties evaluatorSettings = new Properties();
        evaluatorSettings.setProperty("grouping-type", EvaluationData.GroupingType.LABEL.name());
        entityEvaluator = new EntityEvaluator(evaluatorSettings);

        // Counter for pool thread names, giving SpeciesWorker-1, SpeciesWorker-2 and so on as the
        // pool creates threads.
        AtomicInteger threadNum = new AtomicInteger(1);
        this.executorService = Executors.newFixedThreadPool(5, r -> new Thread(r, "SpeciesWorker-" + threadNum.getAndIncrement()));

        Function<GeneMention, String> correctIdRenderer = SpeciesAssignmentCorrectnessRenderer::renderCorrectTaxonomyGeneMention;
        // Wrong-ID rendering asks candidate retrieval with a simple gene-name query, so a new
        // query generator is created for each rendered mention.
        Function<GeneMention, String> wrongIdRenderer = gm -> SpeciesAssignmentCorrectnessRenderer.renderWrongTaxonomyGeneMention(gm, injector.getInstance(CandidateRetrieval.class), new SimpleGeneNameQueryGenerator());
        Function<GeneMention, String> fpRenderer = SpeciesAssignmentCorrectnessRenderer::renderNoCorrectCandidateTaxonomyGeneMention;

        // Gold and predicted IDs for a mention both come from getTaxonomyIds, so which set is read
        // depends on which mention object the printer passes in.
        Function<GeneMention, Stream<String>> geneMentionGoldIdFunction = gm -> gm.getTaxonomyIds().stream();
        Function<GeneDocument, Stream<String>> documentGoldIdFunction = d -> d.getGoldTaxonomyIds().stream();
        Function<GeneMention, Stream<String>> predictedIdFunction = gm -> gm.getTaxonomyIds().stream();


        // A mention's correctness level comes from GeneIdCorrectness for the taxonomy field, using
        // candidate retrieval and Jaro-Winkler name scoring with the given threshold.
        Function<GeneMention, GeneDocument.MentionCorrectness> correctnessFunction = gm ->
                GeneIdCorrectness.getIdCorrectnessLevel(gm, "taxonomy", injector.getInstance(CandidateRetrieval.class),
                        new SimpleGeneNameQueryGenerator(), new JaroWinklerScorer(), 0.9);
        this.inspectionFilePrinter = new InspectionFilePrinter(correctnessFunction, correctIdRenderer, wrongIdRenderer, fpRenderer,
                geneMentionGoldIdFunction, documentGoldIdFunction, predictedIdFunction);
    }

    @Override
    protected Injector createGuiceInjector(de.alsavan.geneexpbase.configuration.Configuration configuration) {
        // Both modules get the same configuration, so species assignment and index bindings share
        // one injector.
        return Guice.createInjector(new SpeciesAssignmentModule(configuration), new IndexModule(configuration));
    }

    @Override
    protected String getTaskName() {
        return "species-assignment";
    }

    /**
     * Synchronized so that concurrent callers do not compute and write the same split mapping file
     * at the same time.
     */
    @Override
    protected synchronized Pair<List<List<GeneDocument>>, List<GeneDocument>> getTrainDevSplit(List<GeneDocument> allTrainingData, File splitMapping) {
        log.info("Partitioning {} documents into {} cross validation partitions and a development set with a sampling frequency of {}.",
                allTrainingData.size(), getNumSplits(), getDevSamplingFrequency());
        // An existing mapping file wins, so once a split has been saved, later runs reuse it and
        // the partitioning below is skipped.
        if (splitMapping.exists())
            return loadDataSplits(allTrainingData, splitMapping);

        List<GeneDocument> devset;
        List<GeneDocument> trainingWODev;
        // With a sampling frequency n greater than zero, the documents are cut into n partitions
        // and the first becomes the dev set. For n = 5 that is about a fifth of the data, as the
        // log states.
        if (getDevSamplingFrequency() > 0) {
            log.info("Using 1/{} of the data as dev set.", getDevSamplingFrequency());
            // The first partition becomes the dev set, the remaining partitions form the training data.
            List<SpeciesCrossValPartition> trainAndDev = SpeciesCountDocumentPartitioning.partitionDocuments(allTrainingData.stream(), getDevSamplingFrequency());
            devset = trainAndDev.get(0).stream().map(SpeciesCountDocument::getDocument).collect(Collectors.toList());
            // Partitions 1 to the last are flattened back into one list; those documents are then
            // partitioned again into the cross-validation folds below.
            trainingWODev = IntStream.range(1, trainAndDev.size()).mapToObj(trainAndDev::get).flatMap(Collection::stream).map(SpeciesCountDocument::getDocument).collect(Collectors.toList());
        } else {
            // A frequency of zero or less turns off the dev set: all documents go into the folds
            // and the dev list is empty.
            log.info("Dev sampling frequency is set to {}. Creating {} cross-validation splits without a dev set.", getDevSamplingFrequency(), getNumSplits());
            trainingWODev = allTrainingData;
            devset = Collections.emptyList();
        }

        List<List<GeneDocument>> crossvalSplit = new ArrayList<>();
        // Makes getNumSplits() folds from the non-dev documents; each fold keeps only the
        // GeneDocument of each SpeciesCountDocument.
        List<SpeciesCrossValPartition> trainCrossvalPartitioning = SpeciesCountDocumentPartitioning.partitionDocuments(trainingWODev.stream(), getNumSplits());
        trainCrossvalPartitioning.forEach(partition -> crossvalSplit.add(partition.stream().map(SpeciesCountDocument::getDocument).collect(Collectors.toList())));
        // The split is saved before it is returned, so the next call with the same file takes the
        // loading path above.
        saveDataSplit(crossvalSplit, devset, splitMapping);

        return new ImmutablePair<>(crossvalSplit, devset);
    }

    @Override
    protected HpoRoute.Metric getDefaultMetric() {
        return HpoRoute.Metric.F;
    }

    /**
     * Returns the worker's result string. On success that is the negated F-score, such as "-0.85"
     * for F = 0.85. It is "ERROR: " plus the message if the worker threw, and "ERROR" if no score
     * was set before the wait ended.
     */
    @Override
    protected String calculateScore(HpoInstance hpoInstance, Parameters parameterMap, int seed, int cutoffTime, int resourceBudget, int maxResourceBudget, HpoRoute.Metric returnMetric, int runId) {
        // The worker is a Thread object, but it is run as a task on the pool. Its own interrupt
        // flag is therefore only a signal that run() checks, not the state of the pool thread.
        ScoreCalculationWorker scoreWorker = new ScoreCalculationWorker(hpoInstance, parameterMap, seed, resourceBudget, maxResourceBudget,  runId);
        Future<?> scoreFuture = executorService.submit(scoreWorker);
        try {
            // Blocks for at most cutoffTime seconds. If the worker throws, the wrapped exception
            // comes out here as an ExecutionException.
            scoreFuture.get(cutoffTime, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException e) {
            log.error("Could not obtain configuration score within {} seconds. "
                    + "Returning a score of 0 and continuing. Note that the started evaluation will continue to run and possibly create output "
                    + "until it can be safely terminated.", cutoffTime, e);
            // Sets the worker's interrupt flag. run() only checks it before evaluating, so
            // training already under way keeps going, and the pool thread stays busy until the
            // worker returns.
            scoreWorker.interrupt();
        } catch (ExecutionException e) {
            // A failed worker is only logged here. Its result string already holds the error
            // message, which is returned below.
            log.error("Error occurred during evaluation for instance {} and configuration {}.", hpoInstance, parameterMap, e);
        }
        return scoreWorker.getResultScore();
    }

    /**
     * Evaluates the assigner on copies of the instance's documents and writes the inspection file.
     * For an ML assigner on a training split it also saves the model, checks it by reloading, and,
     * if trainWithDev is set, retrains on training plus dev data. Always returns the result of the
     * first evaluation.
     */
    public EntityEvaluationResults evaluate(HpoInstance hpoInstance, GeneSpeciesAssigner speciesAssigner, boolean trainWithDev, int seed, int runId,
                                            int resourceBudget, int maxResourceBudget,
                                            Parameters parameterMap) throws HpoException {
        try {

            // Use copies of the GeneDocument objects for the evaluation.
            List<GeneDocument> copies = getDocuments4Instance(hpoInstance).stream().map(GeneDocument::new).collect(Collectors.toList());

            // Evaluation clears and rewrites the taxonomy IDs on these copies, so working on
            // copies keeps the shared instance documents unchanged.
            EntityEvaluationResults evalResult = evaluateSpeciesAssigner(speciesAssigner, copies, parameterMap);

            inspectionFilePrinter.printInspectionFile(evalResult.getOverallResult(), "taxonomy", HpoRoute.Metric.F, hpoInstance, copies, injector.getInstance(CandidateRetrieval.class), injector.getInstance(QueryGenerator.class));


            // save the ML model and check it by re-evaluating with the reloaded model
            if (hpoInstance.getSplitType() == SplitType.TRAIN && speciesAssigner instanceof MLSpeciesAssigner) {
                // The algorithm name and the micro mention-wise F-score name the model file. For
                // algorithm svm, run 3 and F = 0.87654, the format "0.####" gives
                // "sa-model-svm-3-0.8765".
                String algorithm = parameterMap.getString(Configuration.dot("species_assignment", "ml", "algorithm"));
                DecimalFormat df = new DecimalFormat("0.####");
                String modelBaseName = "sa-model-" + algorithm + "-" + runId + "-" + df.format(evalResult.getOverallResult().getMicroFMeasureMentionWise());
                // Passes false, so the reloaded model is checked on the same instance documents
                // that were just evaluated.
                saveModelAndReevaluate(hpoInstance, (MLSpeciesAssigner) speciesAssigner, parameterMap, evalResult, false, modelBaseName);
                if (trainWithDev) {
                    log.info("Retraining model on complete training data, including the dev set.");
                    try {
                        // First, throw away the old model - might not be necessary, though, not sure if re-training would catch the old model
                        ((MLSpeciesAssigner) speciesAssigner).setClassifier(null);
                        ((MLSpeciesAssigner) speciesAssigner).setRanker(null);
                        // Trains again with trainWithDev set to true, so the dev documents join
                        // the training data. The result is checked against copies of the full
                        // training data including dev, not against the instance documents.
                        AlphabetCarrying model = trainMlModel(hpoInstance, speciesAssigner, true, seed, resourceBudget, maxResourceBudget, parameterMap);
                        setModelToMLSpeciesAssigner((MLSpeciesAssigner) speciesAssigner, model);
                        EntityEvaluationResults evalResultsWithDev = evaluateSpeciesAssigner(speciesAssigner, getTrainingData(hpoInstance, true, true).stream().map(GeneDocument::new).collect(Collectors.toList()), parameterMap);
                        String modelBaseNameWithDev = "sa-final-model-" + algorithm + "-" + runId + "-" + df.format(evalResultsWithDev.getOverallResult().getMicroFMeasureMentionWise());
                        // A SpeciesAssignmentException from retraining is only printed. The method
                        // still returns the result of the first model, but the assigner now holds
                        // the retrained model.
                        saveModelAndReevaluate(hpoInstance, (MLSpeciesAssigner) speciesAssigner, parameterMap, evalResultsWithDev, trainWithDev, modelBaseNameWithDev);
                    } catch (SpeciesAssignmentException e) {
                        e.printStackTrace();
                    }
                }
            }
            return evalResult;
        } catch (SpeciesAssignmentException e) {
            // Any assignment failure in the first evaluation or in the save path is wrapped as an
            // HpoException for the optimization framework.
            throw new HpoException(e);
        }
    }

    /**
     * Writes the model to "<modelBaseName>.mod" in the working directory. It then rebuilds a fresh
     * assigner from that file and evaluates it again on copies of the matching documents. A save
     * error is only logged, and the reload check still runs.
     */
    public void saveModelAndReevaluate(HpoInstance hpoInstance, MLSpeciesAssigner speciesAssigner, Parameters parameterMap, EntityEvaluationResults evalResult, boolean trainWithDev, String modelBaseName) {
        // Save the ML model and check whether the evaluation with the reloaded model yields the same results.
        File modelPath = new File(modelBaseName + ".mod");
        log.info("Saving ML species assignment model to {}", modelPath);
        try {
            speciesAssigner.saveModel(modelPath, parameterMap);
        } catch (IOException e) {
            log.error("Could not save the ML assignment model.", e);
        }

        log.info("Checking saved model by loading a new species assigner from it and redoing the evaluation.");
        // The document set must match the one behind evalResult: training plus dev for the
        // retrained model, otherwise the instance documents. If they differed, the F-score
        // comparison would not be meaningful.
        List<GeneDocument> copies = trainWithDev ? getTrainingData(hpoInstance, true, true) : getDocuments4Instance(hpoInstance);
        copies = copies.stream().map(GeneDocument::new).collect(Collectors.toList());
        evalWithSavedModel(modelPath, parameterMap, copies, evalResult);

    }

    /**
     * Collects training documents within the resource budget and runs the assigner over copies of
     * them. Feature instances are built as a side effect, and the model is trained on all the gene
     * mention instances. Returns the classifier or ranker that training places in the parameter
     * map, and also stores the feature pipe there.
     */
    private AlphabetCarrying trainMlModel(HpoInstance hpoInstance, GeneSpeciesAssigner speciesAssigner, boolean trainWithDev, int seed, int resourceBudget, int maxResourceBudget, Parameters parameterMap) throws HpoException {
        try {
            // When the flag is missing it defaults to false, so only the instance's own training
            // split is used.
            boolean useAllActiveCorporaForTraining = parameterMap.getBoolean(Configuration.dot("species_assignment", "ml", "use_all_corpus_trainsplits"), false);
            // Get the data we want to train the model on.
            List<GeneDocument> trainPartition = getTrainingData4Budget4Instance(hpoInstance, trainWithDev, useAllActiveCorporaForTraining, resourceBudget, maxResourceBudget);

            // Key built from the training documents and the model-relevant parameters
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(useAllActiveCorporaForTraining);
            Stream<String> documentEntitiesKey = trainPartition.stream().sorted(Comparator.comparing(GeneDocument::getId))
                    .flatMap(doc -> Stream.concat(Stream.of(doc.getId()),
                            Stream.concat(Stream.concat(doc.getGenes().map(GeneMention::getText),
                                            doc.getSpecies().getAllMentionCandidates().values().stream().map(SpeciesMention::getText)),
                                    doc.getSpecies().getMeshCandidates().stream())));
            documentEntitiesKey.forEach(keyBuilder::append);
            keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "standardize_features")));
            keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "minmax_scale_features")));
            parameters4model.stream().map(parameterMap::get).forEach(keyBuilder::append);
            if (parameterMap.getBoolean(Configuration.dot("species_assignment", "ml", "use_docleveltax_score_feature"))) {
                keyBuilder.append(parameterMap.get(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_DOCUMENT));
                keyBuilder.append(parameterMap.get(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_SENTENCE));
                keyBuilder.append(parameterMap.get(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_MESH));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "tax_frequency_norm")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "weights.title")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "weights.text")));
            }
            if (parameterMap.getString(Configuration.dot("species_assignment", "ml", "algorithm")).equals("ltr")) {
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "ltr.k")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "ltr.algorithm")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "ltr.metric")));
            }
            if (parameterMap.getString(Configuration.dot("species_assignment", "ml", "algorithm")).equals("svm")) {
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.type")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.c")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.kerneltype")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.gamma")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.coef0")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.degree")));
            }

            AlphabetCarrying model;
            CachedModel cachedModel = null;
            // create instances
            if (cachedModel == null) {
                log.info("Creating features on the training split corresponding to HPO instance {}", hpoInstance);

                log.debug("Using all active corpora for training: {}", useAllActiveCorporaForTraining);

                if (log.isDebugEnabled()) {
                    log.debug("Received {} documents for training containing {} gene mentions.",
                            trainPartition.size(), trainPartition.stream().flatMap(GeneDocument::getGenes).count());
                }

                InstanceList trainingInstances = null;
                // Each document is copied before species hints and assignment, so the instances
                // and taxonomy IDs written during feature creation do not stay on the cached
                // training documents.
                for (GeneDocument trainDoc : trainPartition) {
                    GeneDocument copy = new GeneDocument(trainDoc);
                    speciesAssigner.setSpeciesHints(parameterMap, copy);
                    // This call will both create instances and assign species using them.
                    speciesAssigner.assign(copy, parameterMap);

                    // Check that all parameters tracked during the assignment are part of the model parameters
                    final Collection<String> trackedParameters = parameterMap.getTrackedParameters(MLSpeciesAssigner.class.getSimpleName());
                    // Parameters that the assigner tracked under its class name must all appear in
                    // parameters4model. Any other key stops training with an IllegalStateException
                    // that names those keys.
                    List<String> unaccountedParameters = trackedParameters.stream().filter(p -> !parameters4model.contains(p)).collect(Collectors.toList());
                    if (!unaccountedParameters.isEmpty())
                        throw new IllegalStateException("The cache key used to cache species assignment models does not include the " +
                                "following configuration settings tracked in the training method: " + unaccountedParameters);
                    // Check whether the assignment yielded non-empty instance lists
                    Optional<InstanceList> anyInstanceList = copy.getGenes().map(GeneMention::getInstances).filter(Objects::nonNull).filter(Predicate.not(Collection::isEmpty)).findAny();
                    // Documents whose genes all have null or empty instance lists add nothing. If
                    // no document adds anything, the check after the loop fails.
                    if (anyInstanceList.isPresent()) {
                        if (trainingInstances == null) {
                            // The first non-empty instance list provides the pipe for the whole
                            // training list. Instances from later documents are added under the
                            // assumption that they were made with the same pipe.
                            trainingInstances = new InstanceList(anyInstanceList.get().getPipe());
                            // Make the feature pipe available via the parameter map.
                            parameterMap.put("featurePipe", trainingInstances.getPipe());
                        }
                        for (GeneMention gm : copy.getGenesIterable()) {
                            // Every gene with a non-null instance list is added, including empty
                            // lists. Empty lists add nothing.
                            if (gm.getInstances() != null)
                                trainingInstances.addAll(gm.getInstances());
                        }
                    }
                }

                // Training without any instance is refused, for example when no training document
                // has a gene mention with candidates.
                if (trainingInstances == null)
                    throw new IllegalStateException("There is no gene with an non-empty instance list.");

                log.info("Training on training split corresponding to HPO instance {} with {} training instances from {} documents", hpoInstance, trainingInstances.size(), trainPartition.size());
                // Tracking under this class's name records which parameters training reads.
                // printUnaccountedParameters later reports any of them that are not in the two key
                // lists.
                parameterMap.startParameterUsageTracking(HpoSpeciesOptimizationRoute.class.getSimpleName());
                model = train(trainingInstances, parameterMap, Configuration.dot("species_assignment", "ml"), seed);
                parameterMap.stopParameterUsageTracking(HpoSpeciesOptimizationRoute.class.getSimpleName());
                // The trained model is found in the parameter map, either as classifier or as ranker.
                AlphabetCarrying classifier = (AlphabetCarrying) parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "classifier"), null);
                // Training stores its result under either the classifier key or the ranker key.
                // When both are set, the classifier is the one kept with the scaling values.
                AlphabetCarrying ranker = (AlphabetCarrying) parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "ranker"), null);

                // Also keep the feature scaling values with the model
                Object minMaxScalingValues = parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "minmax_scaling_values"), null);
                Object standardizationValues = parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "standardization_values"), null);

                // The model is bundled with the min-max and standardization values training left
                // in the parameter map. Either may be null if that normalization was not produced.
                cachedModel = new CachedModel(classifier != null ? classifier : ranker, minMaxScalingValues, standardizationValues);
            } else {
                model = cachedModel.getModel();

                // Inject the services back into the pipes of the cached model.
                setPipeServices(model);

                log.debug("Reusing cached model of {} for instance {}.", model.getClass(), hpoInstance);
                parameterMap.put(Configuration.dot("species_assignment", "ml", model instanceof RankLibRanker ? "ranker" : "classifier"), model);
                if (cachedModel.getMinMaxScalingValues() != null)
                    parameterMap.put(Configuration.dot("species_assignment", "ml", "minmax_scaling_values"), cachedModel.getMinMaxScalingValues());
                if (cachedModel.getStandardizationValues() != null)
                    parameterMap.put(Configuration.dot("species_assignment", "ml", "standardization_values"), cachedModel.getStandardizationValues());
                // Make the instance pipe of the model available as feature pipe.
                parameterMap.put("featurePipe", model instanceof RankLibRanker ? ((RankLibRanker) model).getInstancePipe() : ((Classifier) model).getInstancePipe());
            }
            return model;
        } catch (SpeciesAssignmentException e) {
            throw new HpoException(e);
        }
    }

    /**
     * Finds the model's SerialPipes through a reflected getInstancePipe call and sets
     * injector-provided services on the score and token pipes it contains. Models that are neither
     * a Classifier nor a RankLibRanker, and failed invocations, leave the pipes unchanged.
     */
    private void setPipeServices(AlphabetCarrying model) throws HpoException {
        // Obtain the instance pipe of the model to set the services into its pipes.
        Method instancePipeGetter = null;
        SerialPipes instancePipe = null;
        try {
            if (model instanceof Classifier)
                instancePipeGetter = Classifier.class.getMethod("getInstancePipe");
            else if (model instanceof RankLibRanker)
                instancePipeGetter = RankLibRanker.class.getMethod("getInstancePipe");
        } catch (NoSuchMethodException e) {
            log.error("Could not access the instancePipe getter of {}", model);
            throw new HpoException(e);
        }
        if (instancePipeGetter != null) {
            try {
                // The cast assumes the instance pipe is a SerialPipes; any other pipe type would
                // fail here with a ClassCastException.
                instancePipe = (SerialPipes) instancePipeGetter.invoke(model);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // An invocation failure is only logged, so instancePipe stays null and the loop
                // below is skipped.
                log.error("Could not invoke the instancePipe getter on {}", model);
            }
        }

        if (instancePipe != null) {
            // Only SpeciesAPrioriScorePipe and SpeciesCandidates2TokenPipe get services; other
            // pipe types are passed over unchanged.
            for (Pipe p : instancePipe.pipes()) {
                if (p instanceof SpeciesAPrioriScorePipe) {
                    SpeciesDocumentScoringService documentScoringService = injector.getInstance(SpeciesDocumentScoringService.class);
                    SynonymSpeciesCooccurrenceService synonymSpeciesCooccurrenceService = injector.getInstance(SynonymSpeciesCooccurrenceService.class);
                    ((SpeciesAPrioriScorePipe) p).setDocumentScoringService(documentScoringService);
                    ((SpeciesAPrioriScorePipe) p).setSpeciesCooccurrenceService(synonymSpeciesCooccurrenceService);
                } else if (p instanceof SpeciesCandidates2TokenPipe) {
                    SpeciesInstanceTools instanceTools = injector.getInstance(SpeciesInstanceTools.class);
                    ((SpeciesCandidates2TokenPipe) p).setSpeciesInstanceTools(instanceTools);
                }
            }
        }
    }

    /**
     * For each document, removes sex terms from the species candidates, clears the predicted
     * taxonomy IDs and runs the assigner. Gold and predicted entries are collected for a single
     * evaluator call. The documents passed in are changed, so callers pass copies.
     */
    public EntityEvaluationResults evaluateSpeciesAssigner(GeneSpeciesAssigner speciesAssigner, List<GeneDocument> copies, Parameters parameterMap) throws SpeciesAssignmentException {
        log.info("Evaluating previously trained species assignment model on {} documents.", copies.size());
        SpeciesAssignmentFilter assignmentFilter = injector.getInstance(SpeciesAssignmentFilter.class);
        EvaluationData goldData = new EvaluationData();
        EvaluationData predData = new EvaluationData();
        AhoCorasickOptimized ahoCorasickOptimized = new AhoCorasickOptimized(new String[]{"mammal", "mammals", "mammalian"});
        for (GeneDocument copy : copies) {
            // Lower-cased candidate texts that match the whole pattern, namely male, males, female
            // or females, are removed through the iterator. This keeps them from being taken as
            // species candidates for title or text.
            Iterator<SpeciesMention> it = copy.getSpecies().getTitleCandidates().values().iterator();
            while (it.hasNext()) {
                SpeciesMention sm = it.next();
                if (sm.getText().toLowerCase().matches("(fe)?males?"))
                    it.remove();
            }
            it = copy.getSpecies().getTextCandidates().values().iterator();
            while (it.hasNext()) {
                SpeciesMention sm = it.next();
                if (sm.getText().toLowerCase().matches("(fe)?males?"))
                    it.remove();
            }
            // Predictions are cleared first, so any taxonomy IDs left from an earlier assignment
            // cannot show up among the predictions below.
            copy.getGenes().forEach(gm -> gm.setTaxonomyIds(Collections.emptyList()));
            speciesAssigner.assign(copy, parameterMap);
            // Gold entries are compared by mention span only when the gold offsets are real and
            // not inferred. Otherwise gold is a document-level set of taxonomy IDs with no
            // offsets.
            if (copy.isGoldHasOffsets() && !copy.isGoldOffsetsInferred()) {
                copy.getGoldGenes().values().stream().flatMap(Collection::stream).
                        flatMap(gm -> gm.getTaxonomyIds().stream().map(id -> new EvaluationDataEntry(gm.getDocId(), id, gm.getBegin(), gm.getEnd(), gm.getText()))).forEach(goldData::add);
            } else {
                copy.getGoldTaxonomyIds().stream().map(id -> new EvaluationDataEntry(copy.getId(), id)).forEach(goldData::add);
            }
            // map the predicted taxonomy IDs 559292 to 4932 and 8355 to 8364
            copy.getGenes().flatMap(gm -> gm.getTaxonomyIds().stream()
                            .map(id -> id.equals("559292") ? "4932" : id)
                            .map(id -> id.equals("8355") ? "8364" : id)
                            .map(id -> new EvaluationDataEntry(gm.getDocId(), id, gm.getBegin(), gm.getEnd(), gm.getText())))
                    .forEach(predData::add);
        }
        // Runs after all documents are assigned, so it reports every parameter tracked during this
        // evaluation.
        printUnaccountedParameters(parameterMap);
        log.debug("Evaluating on {} gold and {} test instances.", goldData.size(), predData.size());
        EntityEvaluationResults evalResult = entityEvaluator.evaluate(goldData, predData);
        log.info("Evaluation done.");
        return evalResult;
    }

    private void printUnaccountedParameters(Parameters parameterMap) {
        final Collection<String> trackedParameters = parameterMap.getTrackedParameters(HpoSpeciesOptimizationRoute.class.getSimpleName());
        // Tracked keys minus the union of parameters4model and parameters4modelNoMissingReport. A
        // collection that is not already a Set is copied into a HashSet for Sets.difference.
        Sets.SetView<String> unaccountedParameters = Sets.difference(trackedParameters instanceof Set ? (Set<String>) trackedParameters : new HashSet<>(trackedParameters), Sets.union(parameters4model.stream().collect(Collectors.toSet()), parameters4modelNoMissingReport));
        if (!unaccountedParameters.isEmpty())
            log.warn("Unaccounted parameters for model caching: " + unaccountedParameters);
    }

    /**
     * Loads the saved file into a new assigner from the injector and evaluates it on the given
     * copies. A gap of more than 0.001 from the original micro mention-wise F-score is logged as a
     * warning; for example 0.8512 against 0.8500 differs by 0.0012.
     */
    private void evalWithSavedModel(File modelPath, Parameters parameterMap, List<GeneDocument> copies, EntityEvaluationResults evalResult) {
        try {
            // The injector's GeneSpeciesAssigner binding is cast to MLSpeciesAssigner, so this
            // check only works when that binding is ML-based.
            MLSpeciesAssigner speciesAssigner = (MLSpeciesAssigner) injector.getInstance(GeneSpeciesAssigner.class);
            speciesAssigner.loadModel(modelPath);
            EntityEvaluationResults repeatedEvalResult = evaluateSpeciesAssigner(speciesAssigner, copies, parameterMap);
            log.info("Reloaded the saved assignment model from {} and got a micro FScore of {}", modelPath, repeatedEvalResult.getOverallResult().getMicroFMeasureMentionWise());
            if (Math.abs(repeatedEvalResult.getOverallResult().getMicroFMeasureMentionWise() - evalResult.getOverallResult().getMicroFMeasureMentionWise()) > 0.001)
                log.warn("The evaluation result of the reloaded model differs from the original evaluation result. Reloaded: {}; original: {}",
                        repeatedEvalResult.getOverallResult().getMicroFMeasureMentionWise(), evalResult.getOverallResult().getMicroFMeasureMentionWise());
        } catch (SpeciesAssignmentException e) {
            log.error("Could not reload the saved model and do species assignment with it.");
            // Reload failures are rethrown unchecked, so they propagate through
            // saveModelAndReevaluate and evaluate, which do not catch them.
            throw new SpeciesAssignmentRuntimeException(e);
        }
    }

    @NotNull
    public GeneSpeciesAssigner getSpeciesAssigner(Map<String, Object> parameterMap) {
        // The species assigner class is taken from the configuration.
        GeneSpeciesAssigner speciesAssigner;
        try {
            Class<?> speciesAssignerClass = Class.forName(Objects.requireNonNull((String) parameterMap.get(Configuration.PARAM_SPECIES_ASSIGNER)));
            speciesAssigner = (GeneSpeciesAssigner) injector.getInstance(speciesAssignerClass);
        } catch (ClassNotFoundException e) {
            throw new SpeciesAssignmentRuntimeException(e);
        }
        return speciesAssigner;
    }

    /**
     * Sets the model on the assigner as classifier or ranker and freezes the feature alphabet of
     * its instance pipe. Features first seen during evaluation then get no new alphabet entries.
     * Models of any other type are ignored.
     */
    public void setModelToMLSpeciesAssigner(MLSpeciesAssigner speciesAssigner, AlphabetCarrying mlModel) {
        if (mlModel instanceof Classifier) {
            speciesAssigner.setClassifier((Classifier) mlModel);
            ((Classifier) mlModel).getInstancePipe().getAlphabet().stopGrowth();
        } else if (mlModel instanceof RankLibRanker) {
            speciesAssigner.setRanker((RankLibRanker) mlModel);
            ((RankLibRanker) mlModel).getInstancePipe().getAlphabet().stopGrowth();
        }
    }


    /**
     * Worker that trains an ML model, if one is configured, and then evaluates the species assigner
     * on the given HPO instance to obtain the score of the configuration.
     */
    private class ScoreCalculationWorker extends Thread implements Serializable {
        private static final long serialVersionUID = 295952L;
        /**
         * The worker's inputs are fixed at construction. The same parameter map is also read and
         * written by training and evaluation while the worker runs.
         */
        private final HpoInstance hpoInstance;
        private final Parameters parameterMap;
        private final int seed;
        private final int resourceBudget;
        private final int maxResourceBudget;
        private final int runId;
        /**
         * Starts as "ERROR" and is overwritten only by a finished evaluation or by a caught
         * throwable, so a worker that is still running returns "ERROR".
         */
        private String resultScore;

        public ScoreCalculationWorker(HpoInstance hpoInstance, Parameters parameterMap, int seed, int resourceBudget,
                                      int maxResourceBudget,
                                      int runId) {
            this.resultScore = "ERROR";
            this.hpoInstance = hpoInstance;
            this.parameterMap = parameterMap;
            this.seed = seed;
            this.resourceBudget = resourceBudget;
            this.maxResourceBudget = maxResourceBudget;
            this.runId = runId;
            // Names the thread object after the HPO instance. Because the worker runs on the pool,
            // log lines still show the pool thread's SpeciesWorker name.
            setName("Species_" + hpoInstance.toString());
        }

        @Override
        public void run() {
            try {
                final GeneSpeciesAssigner speciesAssigner = getSpeciesAssigner(parameterMap);
                final String mlAlgorithmKey = Configuration.dot("species_assignment", "ml", "algorithm");
                // A model is trained only when the algorithm key is present and is svm, maxent or
                // ltr. Any other value, or no value, evaluates the assigner without training.
                if (parameterMap.containsKey(mlAlgorithmKey) && Set.of("svm", "maxent", "ltr").contains(parameterMap.get(mlAlgorithmKey))) {
                    if (speciesAssigner instanceof MLSpeciesAssigner) {
                        try {
                            ((MLSpeciesAssigner) speciesAssigner).setInstanceTools(injector.getInstance(SpeciesInstanceTools.class));
                            ((MLSpeciesAssigner) speciesAssigner).setFeatureNormalization(new FeatureNormalization(Configuration.dot("species_assignment", "ml")));
                            AlphabetCarrying mlModel = trainMlModel(hpoInstance, speciesAssigner, false, seed, resourceBudget, maxResourceBudget,
                                    parameterMap);
                            setModelToMLSpeciesAssigner((MLSpeciesAssigner) speciesAssigner, mlModel);
                        } catch (HpoException e) {
                            log.error("Error while training an ML model: ", e);
                            throw e;
                        }
                    } else
                        throw new IllegalArgumentException("The machine learning algorithm " + parameterMap.get(mlAlgorithmKey) +
                                " is configured for use but the configured species assignment class " + speciesAssigner.getClass().getCanonicalName() + " is not not ML-based.");
                }

                // If this thread was interrupted before, skip the evaluation.
                if (!isInterrupted()) {
                    EntityEvaluationResults evalResult = evaluate(hpoInstance, speciesAssigner, true, seed, runId, resourceBudget, maxResourceBudget, parameterMap);
                    EntityEvaluationResult overallResult = evalResult.getOverallResult();
                    // Recall, precision and F-score all come from the same evaluation mode,
                    // mention-wise or document-wise, so the reported triple stays consistent.
                    double recall = overallResult.getEvaluationMode() == EvaluationMode.MENTION ? overallResult.getMicroRecallMentionWise() : overallResult.getMicroRecallDocWise();
                    double precision = overallResult.getEvaluationMode() == EvaluationMode.MENTION ? overallResult.getMicroPrecisionMentionWise() : overallResult.getMicroPrecisionDocWise();
                    double fscore = overallResult.getEvaluationMode() == EvaluationMode.MENTION ? overallResult.getMicroFMeasureMentionWise() : overallResult.getMicroFMeasureDocWise();
                    if (log.isDebugEnabled())
                        log.debug("Error statistics [TP / FP / FN]: {} / {} / {}", overallResult.getSumTpMentionWise(), overallResult.getSumFpMentionWise(), overallResult.getSumFnMentionWise());
                    log.info("Got [R/P/F] {} / {} / {} for {} ({} level)", recall, precision, fscore, hpoInstance, overallResult.getEvaluationMode());
                    // An F-score below 0.0001 is treated as zero, and the whole configuration is
                    // logged to help explain it.
                    if (fscore < 0.0001) {
                        log.warn("Got null score. Configuration was:\n{}", parameterMap);
                    }
                    // The result score is the negated F-score.
                    resultScore = String.valueOf(fscore * -1);
                }
            } catch (Throwable e) {
                // Record the error as result score before rethrowing.
                resultScore = "ERROR: " + e.getMessage();
                throw new SpeciesAssignmentRuntimeException(e);
            }
        }

        /**
         * Read by calculateScore after the wait on the future ends; it returns whatever value the
         * worker has set by then.
         */
        public String getResultScore() {
            return resultScore;
        }
    }
}
