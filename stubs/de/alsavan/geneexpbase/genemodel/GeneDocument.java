// Stand-in for the base library's gene document and its corpus reader, which cannot be had.
package de.alsavan.geneexpbase.genemodel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GeneDocument {
    private final String id;
    private final String title;
    private final String abstractText;
    private final List<GeneMention> genes = new ArrayList<>();
    private final Map<String, List<GeneMention>> goldGenes = new LinkedHashMap<>();
    private final SpeciesCandidates species;
    private boolean goldHasOffsets = true;
    private boolean goldOffsetsInferred;

    public GeneDocument(String id, String title, String abstractText) {
        this.id = id;
        this.title = title;
        this.abstractText = abstractText;
        this.species = new SpeciesCandidates();
    }

    public GeneDocument(GeneDocument other) {
        this.id = other.id;
        this.title = other.title;
        this.abstractText = other.abstractText;
        other.genes.stream().map(GeneMention::new).forEach(genes::add);
        goldGenes.putAll(other.goldGenes);
        species = new SpeciesCandidates(other.species);
        goldHasOffsets = other.goldHasOffsets;
        goldOffsetsInferred = other.goldOffsetsInferred;
    }

    public String getId() {
        return id;
    }

    public String getDocumentTitle() {
        return title;
    }

    /**
     * Title and abstract, joined by a space; all offsets count in this text.
     */
    public String getDocumentText() {
        return title + " " + abstractText;
    }

    public Stream<GeneMention> getGenes() {
        return genes.stream();
    }

    public Iterable<GeneMention> getGenesIterable() {
        return genes;
    }

    public SpeciesCandidates getSpecies() {
        return species;
    }

    /**
     * Gold gene mentions by their text.
     */
    public Map<String, List<GeneMention>> getGoldGenes() {
        return goldGenes;
    }

    public Set<String> getGoldTaxonomyIds() {
        return goldGenes.values().stream().flatMap(Collection::stream).flatMap(gm -> gm.getTaxonomyIds().stream())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public boolean isGoldHasOffsets() {
        return goldHasOffsets;
    }

    public boolean isGoldOffsetsInferred() {
        return goldOffsetsInferred;
    }

    public enum MentionCorrectness {CORRECT, WRONG, NO_CORRECT_CANDIDATE}

    /**
     * Reads a corpus file: documents separated by a blank line, each with a title line
     * (doc|t|title), an abstract line (doc|a|abstract) and tab-separated annotation lines
     * (Gene, Species, GoldGene, MeSH).
     */
    public static List<GeneDocument> readDocuments(File corpusFile) throws IOException {
        List<GeneDocument> documents = new ArrayList<>();
        String content = Files.readString(corpusFile.toPath());
        for (String block : content.split("\\r?\\n\\s*\\n")) {
            if (!block.isBlank())
                documents.add(readDocument(block.trim().split("\\r?\\n")));
        }
        return documents;
    }

    private static GeneDocument readDocument(String[] lines) {
        String title = lines[0].substring(lines[0].indexOf("|t|") + 3);
        String abstractText = lines[1].substring(lines[1].indexOf("|a|") + 3);
        GeneDocument doc = new GeneDocument(lines[0].substring(0, lines[0].indexOf('|')), title, abstractText);
        String text = doc.getDocumentText();
        for (int i = 2; i < lines.length; i++) {
            String[] f = lines[i].split("\t", -1);
            if (f[1].equals("MeSH")) {
                doc.species.getMeshCandidates().add(f[2]);
                continue;
            }
            int begin = f[1].isEmpty() ? -1 : Integer.parseInt(f[1]);
            int end = f[2].isEmpty() ? -1 : Integer.parseInt(f[2]);
            switch (f[4]) {
                case "Gene":
                    doc.genes.add(new GeneMention(doc.id, begin, end, f[3], List.of(), List.of()));
                    break;
                case "Species":
                    (begin < title.length() ? doc.species.getTitleCandidates() : doc.species.getTextCandidates())
                            .put(begin, new SpeciesMention(f[3], begin, end, f[5]));
                    break;
                case "GoldGene":
                    GeneMention gold = new GeneMention(doc.id, begin, end, f[3], List.of(f[5]), List.of(f[5]));
                    if (begin < 0)
                        doc.inferOffsets(gold, text);
                    doc.goldGenes.computeIfAbsent(f[3], k -> new ArrayList<>()).add(gold);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown annotation type in line: " + lines[i]);
            }
        }
        for (GeneMention gm : doc.genes)
            doc.goldGenes.values().stream().flatMap(Collection::stream)
                    .filter(gold -> gold.getBegin() < gm.getEnd() && gm.getBegin() < gold.getEnd())
                    .forEach(gm.getGoldMentions()::add);
        return doc;
    }

    /**
     * Places a gold mention without offsets on the next occurrence of its text after the gold
     * mentions of the same text that were placed before.
     */
    private void inferOffsets(GeneMention gold, String text) {
        int from = goldGenes.getOrDefault(gold.getText(), List.of()).stream().mapToInt(GeneMention::getEnd).max().orElse(0);
        int begin = text.indexOf(gold.getText(), Math.max(from, 0));
        if (begin < 0) {
            goldHasOffsets = false;
            return;
        }
        gold.setOffsets(begin, begin + gold.getText().length());
        goldOffsetsInferred = true;
    }
}
