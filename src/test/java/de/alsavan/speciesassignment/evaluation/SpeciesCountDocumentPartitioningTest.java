/*
 * Checks that documents are split into partitions that each hold every species of the corpus, with
 * documents lacking genes dealt out in turn, and that a partition orders taxa from unseen to most
 * frequent. A small corpus of title, abstract and annotation lines is written to a temporary file
 * and read back, so the tests go through the same reader as real corpora.
 */
package de.alsavan.speciesassignment.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alsavan.geneexpbase.genemodel.GeneDocument;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpeciesCountDocumentPartitioningTest {
    @TempDir
    Path dir;

    /**
     * One document per entry: its ID, then the taxa of its gold genes.
     */
    private List<GeneDocument> corpus(String... documents) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String document : documents) {
            String[] idAndTaxa = document.split(" ");
            // Each document gets a title and an abstract line keyed by its ID; an entry with only
            // an ID, such as "e1", yields a document with no genes.
            text.append(idAndTaxa[0]).append("|t|Title\n").append(idAndTaxa[0]).append("|a|Abstract\n");
            for (int i = 1; i < idAndTaxa.length; i++)
                text.append(idAndTaxa[0]).append("\t0\t5\tTitle\tGoldGene\t").append(idAndTaxa[i]).append('\n');
            // The empty line ends the document for the reader.
            text.append('\n');
        }
        Path file = Files.writeString(dir.resolve("corpus.txt"), text);
        return GeneDocument.readDocuments(file.toFile());
    }

    @Test
    void partitionsSpreadEachSpeciesAndDealEmptyDocumentsRoundRobin() throws IOException {
        List<GeneDocument> documents = corpus("h1 9606 9606", "h2 9606", "h3 9606 9606 9606", "m1 10090", "m2 10090 10090",
                "m3 10090", "e1", "e2");
        List<SpeciesCrossValPartition> partitions = SpeciesCountDocumentPartitioning.partitionDocuments(documents.stream(), 3);

        assertEquals(3, partitions.size());
        List<String> assigned = partitions.stream().flatMap(List::stream).map(SpeciesCountDocument::getId).sorted().collect(Collectors.toList());
        assertEquals(List.of("e1", "e2", "h1", "h2", "h3", "m1", "m2", "m3"), assigned);
        for (SpeciesCrossValPartition partition : partitions)
            assertEquals(Set.of("9606", "10090"), partition.getTaxIdCounts().elementSet());
        // Six species documents over three partitions leave two per partition, so the first empty
        // document lands at index 2 of partition 0 and the second at index 2 of partition 1.
        assertEquals("e1", partitions.get(0).get(2).getId());
        assertEquals("e2", partitions.get(1).get(2).getId());
    }

    @Test
    void unseenTaxaComeFirstThenAscendingCounts() throws IOException {
        SpeciesCrossValPartition partition = new SpeciesCrossValPartition();
        corpus("a 9606 9606 9606", "b 10090").stream().map(SpeciesCountDocument::new).forEach(partition::add);
        // 4932 is absent from the partition and so comes first; 10090, with one gold gene,
        // precedes 9606, with three.
        assertEquals(List.of("4932", "10090", "9606"), List.copyOf(partition.getTaxesOrderedByFrequency(Set.of("9606", "10090", "4932"))));
    }
}
