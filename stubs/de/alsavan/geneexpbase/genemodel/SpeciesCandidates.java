// Stand-in for the base library's species container of a document, which cannot be had:
// species mentions in the title and in the text, keyed by their begin offset, and MeSH taxa.
package de.alsavan.geneexpbase.genemodel;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SpeciesCandidates {
    private final Map<Integer, SpeciesMention> titleCandidates = new TreeMap<>();
    private final Map<Integer, SpeciesMention> textCandidates = new TreeMap<>();
    private final Set<String> meshCandidates = new LinkedHashSet<>();

    public SpeciesCandidates() {
    }

    public SpeciesCandidates(SpeciesCandidates other) {
        titleCandidates.putAll(other.titleCandidates);
        textCandidates.putAll(other.textCandidates);
        meshCandidates.addAll(other.meshCandidates);
    }

    public Map<Integer, SpeciesMention> getTitleCandidates() {
        return titleCandidates;
    }

    public Map<Integer, SpeciesMention> getTextCandidates() {
        return textCandidates;
    }

    /**
     * A new map of the title and text candidates.
     */
    public Map<Integer, SpeciesMention> getAllMentionCandidates() {
        Map<Integer, SpeciesMention> all = new TreeMap<>(titleCandidates);
        all.putAll(textCandidates);
        return all;
    }

    public Set<String> getMeshCandidates() {
        return meshCandidates;
    }
}
