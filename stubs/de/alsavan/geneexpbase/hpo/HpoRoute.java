// Stand-in for the base library's HPO route, which cannot be had: answers score requests over
// HTTP, reads the corpora, keeps their cross-validation splits and trains the models.
package de.alsavan.geneexpbase.hpo;

import cc.mallet.classify.MaxEnt;
import cc.mallet.classify.MaxEntTrainer;
import cc.mallet.types.AlphabetCarrying;
import cc.mallet.types.InstanceList;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.ml.LibSvmClassifier;
import de.alsavan.ml.RankLibRanker;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import libsvm.svm_parameter;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;

public abstract class HpoRoute implements HttpHandler {
    private static final Pattern INSTANCE_NAME = Pattern.compile("(.+)-all-(?:(dev)|testsplit-(\\d+)|trainsplit-(\\d+))");
    private static final int SEED = 1;
    private static final int CUTOFF_SECONDS = 3600;
    private static final int BUDGET = 100;
    protected Injector injector;
    private final Logger log;
    private final Configuration baseConfiguration;
    private final AtomicInteger runCounter = new AtomicInteger();
    private final Map<String, CorpusData> corpora = new HashMap<>();

    public enum Metric {F}

    public HpoRoute(Logger log, Configuration configuration) {
        this.log = log;
        this.baseConfiguration = configuration;
        this.injector = createGuiceInjector(configuration);
    }

    protected abstract Injector createGuiceInjector(Configuration configuration);

    protected abstract String getTaskName();

    public abstract String getRouteEndpoint();

    public abstract int getNumSplits();

    public abstract int getDevSamplingFrequency();

    protected abstract List<HpoInstance> getActiveCorpora();

    protected abstract Metric getDefaultMetric();

    protected abstract Pair<List<List<GeneDocument>>, List<GeneDocument>> getTrainDevSplit(List<GeneDocument> allTrainingData, File splitMapping);

    protected abstract String calculateScore(HpoInstance hpoInstance, Parameters parameterMap, int seed, int cutoffTime, int resourceBudget, int maxResourceBudget, Metric returnMetric, int runId);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Stream.of(exchange.getRequestURI().getRawQuery().split("&")).map(p -> p.split("=", 2))
                .collect(Collectors.toMap(p -> p[0], p -> p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : ""));
        HpoInstance instance = getHpoInstance(query.getOrDefault("instance", ""));
        int status = 200;
        String answer;
        if (instance == null) {
            status = 400;
            answer = "ERROR: unknown instance " + query.get("instance");
        } else {
            Configuration request = new Configuration();
            request.load(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            log.info("Scoring instance {} ({})", instance, query.get("info"));
            answer = calculateScore(instance, new Parameters(baseConfiguration, request), SEED, CUTOFF_SECONDS, BUDGET, BUDGET,
                    getDefaultMetric(), runCounter.incrementAndGet());
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private HpoInstance getHpoInstance(String name) {
        Matcher m = INSTANCE_NAME.matcher(name);
        if (!m.matches() || getActiveCorpora().stream().noneMatch(c -> c.getCorpus().equals(m.group(1))))
            return null;
        if (m.group(2) != null)
            return new HpoInstance(m.group(1), SplitType.DEV, 0);
        return m.group(3) != null ? new HpoInstance(m.group(1), SplitType.TEST, Integer.parseInt(m.group(3)))
                : new HpoInstance(m.group(1), SplitType.TRAIN, Integer.parseInt(m.group(4)));
    }

    /**
     * The documents of a corpus, read once, with the cross-validation partitions and the sampled dev set of its training data.
     */
    private synchronized CorpusData getCorpusData(HpoInstance instance) {
        return corpora.computeIfAbsent(instance.getCorpus(), corpus -> {
            File dir = instance.getCorpusDirectory();
            List<GeneDocument> train = read(new File(dir, "train.txt"));
            File devFile = new File(dir, "dev.txt");
            Pair<List<List<GeneDocument>>, List<GeneDocument>> split = getTrainDevSplit(train, new File(getTaskName() + "-" + corpus + "-splits.tsv"));
            List<GeneDocument> dev = new ArrayList<>(split.getRight());
            if (devFile.exists())
                dev.addAll(read(devFile));
            return new CorpusData(train, read(new File(dir, "test.txt")), split.getLeft(), dev);
        });
    }

    private static List<GeneDocument> read(File file) {
        try {
            return GeneDocument.readDocuments(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected Pair<List<List<GeneDocument>>, List<GeneDocument>> loadDataSplits(List<GeneDocument> allTrainingData, File splitMapping) {
        Map<String, GeneDocument> byId = allTrainingData.stream().collect(Collectors.toMap(GeneDocument::getId, Function.identity()));
        List<List<GeneDocument>> partitions = Stream.generate(() -> (List<GeneDocument>) new ArrayList<GeneDocument>()).limit(getNumSplits()).collect(Collectors.toList());
        List<GeneDocument> dev = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(splitMapping.toPath())) {
                String[] f = line.split("\t");
                GeneDocument doc = byId.get(f[0]);
                if (doc != null)
                    (f[1].equals("dev") ? dev : partitions.get(Integer.parseInt(f[1]))).add(doc);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        log.info("Loaded the data splits from {}.", splitMapping);
        return new ImmutablePair<>(partitions, dev);
    }

    protected void saveDataSplit(List<List<GeneDocument>> crossvalSplit, List<GeneDocument> devset, File splitMapping) {
        try (PrintWriter w = new PrintWriter(splitMapping, StandardCharsets.UTF_8)) {
            for (int i = 0; i < crossvalSplit.size(); i++)
                for (GeneDocument doc : crossvalSplit.get(i))
                    w.println(doc.getId() + "\t" + i);
            devset.forEach(doc -> w.println(doc.getId() + "\tdev"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * TEST: the test documents; DEV: the sampled dev set and the corpus's dev documents; TRAIN:
     * the instance's cross-validation partition.
     */
    protected List<GeneDocument> getDocuments4Instance(HpoInstance instance) {
        CorpusData data = getCorpusData(instance);
        switch (instance.getSplitType()) {
            case TEST:
                return data.test;
            case DEV:
                return data.dev;
            default:
                return data.partitions.get(instance.getPartition());
        }
    }

    /**
     * TEST: all training documents; DEV: all partitions; TRAIN: the other partitions, or the
     * instance's own partition when there is one split. With dev, the dev documents are added.
     */
    protected List<GeneDocument> getTrainingData(HpoInstance instance, boolean withDev, boolean allActiveCorpora) {
        List<GeneDocument> trainingData = new ArrayList<>();
        for (HpoInstance corpus : allActiveCorpora ? getActiveCorpora() : List.of(instance)) {
            CorpusData data = getCorpusData(corpus);
            if (instance.getSplitType() == SplitType.TEST)
                trainingData.addAll(data.train);
            else
                for (int i = 0; i < data.partitions.size(); i++)
                    if (instance.getSplitType() == SplitType.DEV || data.partitions.size() == 1 || i != instance.getPartition())
                        trainingData.addAll(data.partitions.get(i));
            if (withDev)
                trainingData.addAll(data.dev);
        }
        return trainingData;
    }

    /**
     * The first resourceBudget/maxResourceBudget of the training data.
     */
    protected List<GeneDocument> getTrainingData4Budget4Instance(HpoInstance instance, boolean withDev, boolean allActiveCorpora, int resourceBudget, int maxResourceBudget) {
        List<GeneDocument> trainingData = getTrainingData(instance, withDev, allActiveCorpora);
        return trainingData.subList(0, (int) Math.ceil(trainingData.size() * (double) resourceBudget / maxResourceBudget));
    }

    /**
     * Trains the model named by prefix.algorithm: maxent and svm put prefix.classifier, ltr puts
     * prefix.ranker into the parameters.
     */
    protected AlphabetCarrying train(InstanceList instances, Parameters parameters, String prefix, int seed) {
        String algorithm = parameters.getString(prefix + ".algorithm");
        switch (algorithm) {
            case "maxent":
                MaxEnt maxEnt = new MaxEntTrainer().train(instances);
                parameters.put(prefix + ".classifier", maxEnt);
                return maxEnt;
            case "ltr":
                RankLibRanker ranker = new RankLibRanker(new MaxEntTrainer().train(instances));
                parameters.put(prefix + ".ranker", ranker);
                return ranker;
            case "svm":
                svm_parameter svmParameter = new svm_parameter();
                svmParameter.svm_type = List.of("c_svc", "nu_svc").indexOf(parameters.getString(prefix + ".svm.type"));
                svmParameter.C = parameters.getDouble(prefix + ".svm.c");
                svmParameter.kernel_type = List.of("linear", "poly", "rbf", "sigmoid").indexOf(parameters.getString(prefix + ".svm.kerneltype"));
                svmParameter.gamma = parameters.getDouble(prefix + ".svm.gamma");
                svmParameter.coef0 = parameters.getDouble(prefix + ".svm.coef0");
                svmParameter.degree = (int) parameters.getDouble(prefix + ".svm.degree");
                LibSvmClassifier svm = LibSvmClassifier.train(instances, svmParameter, seed);
                parameters.put(prefix + ".classifier", svm);
                return svm;
            default:
                throw new IllegalArgumentException("Unknown algorithm " + algorithm);
        }
    }

    private static class CorpusData {
        private final List<GeneDocument> train;
        private final List<GeneDocument> test;
        private final List<List<GeneDocument>> partitions;
        private final List<GeneDocument> dev;

        private CorpusData(List<GeneDocument> train, List<GeneDocument> test, List<List<GeneDocument>> partitions, List<GeneDocument> dev) {
            this.train = train;
            this.test = test;
            this.partitions = partitions;
            this.dev = dev;
        }
    }
}
