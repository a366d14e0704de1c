/*
 * Runs each evaluation program as a child java process on the test classpath, waits for it,
 * requires exit code 0 and matches its combined output against the expected score or message.
 * Files that the programs write into the working directory are removed once all tests are done.
 */
package de.alsavan.speciesassignment.hpo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the programs in their own JVM, since they end with System.exit.
 */
class EvaluationProgramsTest {
    @TempDir
    Path emptyRoot;

    /**
     * Runs the program in the directory and returns what it printed, logs included.
     */
    private static String run(Class<?> program, File directory) throws Exception {
        Path out = Files.createTempFile("program", ".out");
        // A null directory keeps the child in the current working directory; standard error goes
        // into the same file, so logged lines are matched too.
        Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), program.getName())
                .directory(directory).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // The wait is capped at five minutes, and a nonzero exit fails the test before the output
        // is read.
        assertTrue(process.waitFor(5, TimeUnit.MINUTES));
        assertEquals(0, process.exitValue());
        return Files.readString(out);
    }

    @AfterAll
    static void removeOutputFiles() {
        for (File file : new File(".").listFiles((d, name) -> name.startsWith("inspection-") || name.endsWith("-splits.tsv")))
            file.delete();
    }

    @Test
    void decaEvaluationPrintsTheTestScore() throws Exception {
        // The pattern requires the score line for the first test split to show a negative value of
        // the form -0.x anywhere in the output.
        assertTrue(run(DecaEvaluation.class, null).matches("(?s).*deca-all-testsplit-0: -0\\.\\d+.*"));
    }

    @Test
    void speciesCustomEvaluationPrintsTheTestScore() throws Exception {
        assertTrue(run(SpeciesCustomEvaluation.class, null).matches("(?s).*speciescustom-all-testsplit-0: -0\\.\\d+.*"));
    }

    @Test
    void bestSmacConfigurationIsPrintedRenamedWithItsDevScore() throws Exception {
        String output = run(PrintBestSmacConfiguration.class, null);
        // The best configuration is printed with renamed keys; the name with the ml segment must
        // appear and the one without it must not.
        assertTrue(output.contains("species_assignmentDmlDalgorithm = maxent"), output);
        assertFalse(output.contains("species_assignmentDalgorithm"), output);
        assertTrue(output.matches("(?s).*Dev score: -0\\.\\d+.*"), output);
    }

    @Test
    void withoutRunDataNoConfigurationIsFound() throws Exception {
        // Only the server configuration is copied into an otherwise empty root, so the program
        // starts but finds no run data.
        Path configuration = emptyRoot.resolve("nni/configurations/sa_hpo_server.properties");
        Files.createDirectories(configuration.getParent());
        Files.copy(Path.of("nni/configurations/sa_hpo_server.properties"), configuration);
        String output = run(PrintBestSmacConfiguration.class, emptyRoot.toFile());
        assertTrue(output.contains("No evaluated configurations found."), output);
    }
}
