/*
 * Starts the HPO server once on a free local port and sends it configurations over HTTP, checking
 * the scores it answers, the inspection, model and split files it writes into the working
 * directory, and its error replies. Each request loads a stored configuration, applies overrides
 * and posts it as a properties body to an endpoint, with the instance name as a query parameter.
 * The server and the working directory are shared by all tests, and the files are deleted only
 * after the last one.
 */
package de.alsavan.speciesassignment.hpo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.geneexpbase.hpo.HpoRoute;
import de.alsavan.geneexpbase.hpo.SplitType;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SaHpoServerTest {
    private static final String CONFIGURATIONS = "nni/configurations/deca/gnormplus_extended/";
    private static int port;

    @BeforeAll
    static void startServer() throws IOException {
        // Binding port 0 lets the system pick a free port; the socket is closed so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // main has to return after starting the server, since the tests then run in this JVM
        // against it.
        SaHpoServer.main(new String[]{String.valueOf(port)});
    }

    @AfterAll
    static void removeOutputFiles() {
        for (File file : new File(".").listFiles((d, name) -> name.endsWith(".mod") || name.startsWith("inspection-") || name.endsWith("-splits.tsv")))
            file.delete();
    }

    private static HttpResponse<String> post(String endpoint, String instance, String configuration, Map<String, String> changes) throws Exception {
        Configuration settings = new Configuration(new File(CONFIGURATIONS + configuration));
        settings.putAll(changes);
        StringWriter body = new StringWriter();
        // store writes the settings in properties format, and that text becomes the request body.
        settings.store(body, null);
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + endpoint + "?instance=" + instance + "&info=test"))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static void assertScore(HttpResponse<String> response) {
        assertEquals(200, response.statusCode());
        double score = Double.parseDouble(response.body());
        // Scores are expected as negated values: -0.8 passes, while 0, a positive value or
        // anything below -1 fails.
        assertTrue(score < 0 && score >= -1, response.body());
    }

    @Test
    void testInstanceIsScoredWithATrainedMaxentModel() throws Exception {
        assertScore(post("get_deca_eval_score", "deca-all-testsplit-0", "best_configuration_minimal.properties", Map.of()));
        // The inspection file is named after the instance; the test expects a header line and a
        // tab-separated row for the p53 mention at offsets 0-3 of document 31020101.
        List<String> inspection = Files.readAllLines(Path.of("inspection-taxonomy-deca-all-testsplit-0.txt"));
        assertTrue(inspection.get(0).startsWith("F: "));
        assertTrue(inspection.stream().anyMatch(line -> line.startsWith("31020101\t0-3\tp53\t")));
    }

    @Test
    void rankerAndSvmModelsAreTrainedAndScored() throws Exception {
        assertScore(post("get_species_custom_eval_score", "speciescustom-all-testsplit-0", "best_configuration.properties", Map.of()));
        // The dev instance is scored with an SVM instead of the algorithm in the file, overriding
        // the algorithm and each of its SVM settings.
        assertScore(post("get_species_custom_eval_score", "speciescustom-all-dev", "best_configuration.properties",
                Map.of("species_assignment.ml.algorithm", "svm", "species_assignment.ml.svm.type", "c_svc", "species_assignment.ml.svm.c", "1.0",
                        "species_assignment.ml.svm.kerneltype", "rbf", "species_assignment.ml.svm.gamma", "0.5",
                        "species_assignment.ml.svm.coef0", "0", "species_assignment.ml.svm.degree", "3")));
    }

    @Test
    void trainInstanceSavesAndReloadsTheModels() throws Exception {
        assertScore(post("get_deca_eval_score", "deca-all-trainsplit-0", "best_configuration_minimal.properties", Map.of()));
        // A train split instance must leave exactly two MaxEnt model files, one with each prefix,
        // and a split file of eight lines.
        String[] models = new File(".").list((d, name) -> name.startsWith("sa-model-maxent-") || name.startsWith("sa-final-model-maxent-"));
        assertEquals(2, models.length, String.join(", ", models));
        assertEquals(8, Files.readAllLines(Path.of("species-assignment-deca-splits.tsv")).size());
    }

    @Test
    void unknownInstancesAndAssignersAnswerErrors() throws Exception {
        // A speciescustom instance on the deca endpoint is rejected before scoring with status
        // 400.
        HttpResponse<String> unknownInstance = post("get_deca_eval_score", "speciescustom-all-dev", "best_configuration_minimal.properties", Map.of());
        assertEquals(400, unknownInstance.statusCode());
        assertTrue(unknownInstance.body().startsWith("ERROR: "));
        HttpResponse<String> unknownAssigner = post("get_deca_eval_score", "deca-all-testsplit-0", "best_configuration_minimal.properties",
                Map.of("species_assigner", "de.alsavan.NoSuchAssigner"));
        // An unloadable assigner class still gets status 200, with the error in the body instead
        // of a score.
        assertEquals(200, unknownAssigner.statusCode());
        assertTrue(unknownAssigner.body().startsWith("ERROR: "), unknownAssigner.body());
        // A normal request afterwards must score again, so a failed request leaves the server
        // usable.
        assertScore(post("get_deca_eval_score", "deca-all-testsplit-0", "best_configuration_minimal.properties", Map.of()));
    }

    @Test
    void trainingWithoutInstancesAnswersAnError() throws Exception {
        // The route is called directly, without HTTP, so the resource budget can be set to 0.
        HpoDecaOptimizationRoute route = new HpoDecaOptimizationRoute(new de.alsavan.speciesassignment.Configuration(new File("nni/configurations/sa_hpo_server.properties")));
        Parameters parameters = new Parameters(new Configuration(new File(CONFIGURATIONS + "best_configuration_minimal.properties")));
        // A resource budget of 0 leaves no training documents.
        String score = route.calculateScore(new HpoInstance("deca", SplitType.TEST, 0), parameters, 1, 3600, 0, 100, HpoRoute.Metric.F, 1);
        // The failure comes back as the returned string, starting with ERROR:, rather than as an
        // exception.
        assertEquals("ERROR: There is no gene with an non-empty instance list.", score);
    }
}
