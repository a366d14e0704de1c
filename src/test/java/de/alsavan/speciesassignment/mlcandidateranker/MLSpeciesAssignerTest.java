/*
 * Builds the ML species assigner through Guice over a gene name dictionary and trains a MaxEnt
 * model on the candidate instances that assigning the speciescustom training documents attaches to
 * each gene mention. The tests then check the taxa assigned to test documents, which parameters
 * get tracked, which score features appear in the model alphabet, that a saved model reproduces
 * the assignments, and how species hints arise in a document without species mentions. Each test
 * builds its own assigner, while the injector and configuration belong to the test instance.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.mallet.classify.MaxEnt;
import cc.mallet.classify.MaxEntTrainer;
import cc.mallet.types.InstanceList;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentModule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MLSpeciesAssignerTest {
    /**
     * Keys the assigner may track; the parameters also hold unrelated.key, which must not show up
     * among them.
     */
    private static final Set<String> MODEL_PARAMETERS = Set.of(
            "species_assignment.ml.use_docleveltax_score_feature", "species_assignment.ml.standardize_features",
            "species_assignment.ml.use_syn_tax_score_feature", "species_assignment.ml.minmax_scale_features",
            "species_assignment.use_synonym_statistics_when_no_species_mentions",
            "species_assignment.synonym_apriori_scores.service.scope_weights.document",
            "species_assignment.synonym_apriori_scores.service.scope_weights.mesh",
            "species_assignment.synonym_apriori_scores.service.scope_weights.sentence",
            "species_assignment.weights.text", "species_assignment.weights.title",
            "species_assignment.tax_frequency_norm", "species_assignment.ml.algorithm");
    private static final File CORPUS = new File("data/corpora/speciescustom");
    private final Configuration configuration = new Configuration("simple_gene_name_index", "data/gene_names.tsv");
    /**
     * The one key, simple_gene_name_index, names the gene dictionary; both modules get this same
     * configuration.
     */
    private final Injector injector = Guice.createInjector(new SpeciesAssignmentModule(configuration), new IndexModule(configuration));
    @TempDir
    Path dir;

    private static Parameters parameters(boolean scoreFeatures) {
        String flag = String.valueOf(scoreFeatures);
        // Only the two score-feature flags vary; min-max scaling, the synonym statistics fallback,
        // scope weights and title and text weights are fixed.
        return new Parameters(new Configuration("species_assignment.ml.use_docleveltax_score_feature", flag,
                "species_assignment.ml.use_syn_tax_score_feature", flag, "species_assignment.ml.minmax_scale_features", "true",
                "species_assignment.use_synonym_statistics_when_no_species_mentions", "true",
                "species_assignment.synonym_apriori_scores.service.scope_weights.document", "1.0",
                "species_assignment.synonym_apriori_scores.service.scope_weights.sentence", "0.5",
                "species_assignment.synonym_apriori_scores.service.scope_weights.mesh", "0.5",
                "species_assignment.weights.title", "2.0", "species_assignment.weights.text", "1.0",
                "species_assignment.tax_frequency_norm", "true", "unrelated.key", "x"));
    }

    private MLSpeciesAssigner newAssigner() {
        MLSpeciesAssigner assigner = injector.getInstance(MLSpeciesAssigner.class);
        // The normalizer reads its switches under the species_assignment.ml prefix.
        assigner.setFeatureNormalization(new FeatureNormalization("species_assignment.ml"));
        return assigner;
    }

    /**
     * Assigns the training documents and trains a MaxEnt model on the instances they yield.
     */
    private static MaxEnt train(MLSpeciesAssigner assigner, Parameters parameters) throws Exception {
        // The list is created from the first mention's pipe, so every added instance shares that
        // pipe and its alphabet.
        InstanceList training = null;
        for (GeneDocument doc : GeneDocument.readDocuments(new File(CORPUS, "train.txt"))) {
            // assign runs here with no classifier set and still leaves candidate instances on each
            // mention, which become the training data.
            assigner.assign(doc, parameters);
            for (GeneMention gm : doc.getGenesIterable()) {
                if (training == null)
                    training = new InstanceList(gm.getInstances().getPipe());
                training.addAll(gm.getInstances());
            }
        }
        return new MaxEntTrainer().train(training);
    }

    private static List<List<String>> assignTest(MLSpeciesAssigner assigner, Parameters parameters) throws Exception {
        List<GeneDocument> documents = GeneDocument.readDocuments(new File(CORPUS, "test.txt"));
        for (GeneDocument doc : documents)
            assigner.assign(doc, parameters);
        // One taxonomy ID list per gene mention, in document and mention order, so two assigners
        // can be compared list by list.
        return documents.stream().flatMap(GeneDocument::getGenes).map(GeneMention::getTaxonomyIds).collect(Collectors.toList());
    }

    @Test
    void trainedModelAssignsACandidateTaxonAndTracksOnlyModelParameters() throws Exception {
        Parameters parameters = parameters(true);
        MLSpeciesAssigner assigner = newAssigner();
        assigner.setClassifier(train(assigner, parameters));
        List<GeneDocument> documents = GeneDocument.readDocuments(new File(CORPUS, "test.txt"));
        for (GeneDocument doc : documents) {
            assigner.assign(doc, parameters);
            for (GeneMention gm : doc.getGenesIterable()) {
                // Each mention must get exactly one taxon, and it must be one of its candidate
                // species hints.
                assertEquals(1, gm.getTaxonomyIds().size(), gm.getText());
                assertTrue(gm.getSpeciesHints().contains(gm.getTaxonomyIds().get(0)));
            }
        }
        // Tracked parameters are kept under the simple class name; the assigner must track no key
        // outside the model set and must track the title weight.
        Set<String> tracked = Set.copyOf(parameters.getTrackedParameters(MLSpeciesAssigner.class.getSimpleName()));
        assertTrue(MODEL_PARAMETERS.containsAll(tracked), tracked.toString());
        assertTrue(tracked.contains("species_assignment.weights.title"));
    }

    @Test
    void scoreFeaturesExistOnlyWhenTheirFlagsAreSet() throws Exception {
        // With both flags false the model alphabet lacks the feature, while with both true it has
        // both score features.
        assertFalse(train(newAssigner(), parameters(false)).getAlphabet().contains("synTaxScore"));
        MaxEnt withFeatures = train(newAssigner(), parameters(true));
        assertTrue(withFeatures.getAlphabet().contains("synTaxScore"));
        assertTrue(withFeatures.getAlphabet().contains("docLevelTaxScore"));
    }

    @Test
    void savedModelLoadedIntoANewAssignerGivesTheSameTaxa() throws Exception {
        Parameters parameters = parameters(true);
        MLSpeciesAssigner assigner = newAssigner();
        assigner.setClassifier(train(assigner, parameters));
        File modelFile = dir.resolve("model.mod").toFile();
        // The model is saved together with the parameters it was trained with.
        assigner.saveModel(modelFile, parameters);

        // The new assigner only loads the file, with no classifier or normalization set here, so
        // equal results show the file carries what assignment needs.
        MLSpeciesAssigner loaded = injector.getInstance(MLSpeciesAssigner.class);
        loaded.loadModel(modelFile);
        assertEquals(assignTest(assigner, parameters), assignTest(loaded, parameters));
    }

    @Test
    void withoutSpeciesMentionsTheDictionaryTaxaAreCandidatesOnlyWhenConfigured() throws Exception {
        // One document whose only gene mention is p53 at offsets 4-7 of the title and which names
        // no species.
        Path corpus = Files.writeString(dir.resolve("nospecies.txt"), "1|t|The p53 pathway\n1|a|It is studied.\n1\t4\t7\tp53\tGene\n");
        MLSpeciesAssigner assigner = newAssigner();
        Parameters parameters = parameters(true);
        GeneDocument doc = GeneDocument.readDocuments(corpus.toFile()).get(0);
        assigner.setSpeciesHints(parameters, doc);
        // With the fallback on, the hints are the dictionary taxa for the mention, five here.
        assertEquals(Set.of("9606", "10090", "10116", "7955", "8364"), doc.getGenes().findFirst().orElseThrow().getSpeciesHints());

        parameters.put("species_assignment.use_synonym_statistics_when_no_species_mentions", "false");
        // assign sets the hints again under the changed flag, so the earlier hints are replaced
        // and no instances are built.
        assigner.assign(doc, parameters);
        GeneMention gm = doc.getGenes().findFirst().orElseThrow();
        assertTrue(gm.getSpeciesHints().isEmpty());
        assertTrue(gm.getInstances().isEmpty());
    }
}
