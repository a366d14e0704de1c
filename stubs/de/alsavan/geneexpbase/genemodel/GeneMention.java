// Stand-in for the base library's gene mention, which cannot be had.
package de.alsavan.geneexpbase.genemodel;

import cc.mallet.types.InstanceList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GeneMention {
    private final String docId;
    private int begin;
    private int end;
    private final String text;
    private final List<String> ids;
    private List<String> taxonomyIds;
    private InstanceList instances;
    private final List<GeneMention> goldMentions = new ArrayList<>();
    private Set<String> speciesHints = new LinkedHashSet<>();

    public GeneMention(String docId, int begin, int end, String text, List<String> ids, List<String> taxonomyIds) {
        this.docId = docId;
        this.begin = begin;
        this.end = end;
        this.text = text;
        this.ids = new ArrayList<>(ids);
        this.taxonomyIds = new ArrayList<>(taxonomyIds);
    }

    /**
     * Copies the taxonomy IDs and species hints; the gold mentions are shared, the instances are not copied.
     */
    public GeneMention(GeneMention other) {
        this(other.docId, other.begin, other.end, other.text, other.ids, other.taxonomyIds);
        goldMentions.addAll(other.goldMentions);
        speciesHints.addAll(other.speciesHints);
    }

    public String getDocId() {
        return docId;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    void setOffsets(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<String> getTaxonomyIds() {
        return taxonomyIds;
    }

    public void setTaxonomyIds(List<String> taxonomyIds) {
        this.taxonomyIds = new ArrayList<>(taxonomyIds);
    }

    public InstanceList getInstances() {
        return instances;
    }

    public void setInstances(InstanceList instances) {
        this.instances = instances;
    }

    /**
     * The gold mentions this mention overlaps.
     */
    public List<GeneMention> getGoldMentions() {
        return goldMentions;
    }

    public Set<String> getSpeciesHints() {
        return speciesHints;
    }

    public void setSpeciesHints(Collection<String> speciesHints) {
        this.speciesHints = new LinkedHashSet<>(speciesHints);
    }
}
