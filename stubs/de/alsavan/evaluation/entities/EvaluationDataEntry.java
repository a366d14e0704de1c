// Stand-in for the evaluation library, which cannot be had: one gold or predicted entity, with or without text offsets.
package de.alsavan.evaluation.entities;

public class EvaluationDataEntry {
    private final String docId;
    private final String entityId;
    private final int begin;
    private final int end;
    private final boolean hasOffsets;

    /** Document-level entry without offsets. */
    public EvaluationDataEntry(String docId, String entityId) {
        this(docId, entityId, -1, -1, false);
    }

    /** Mention-level entry with offsets. */
    public EvaluationDataEntry(String docId, String entityId, int begin, int end, String text) {
        this(docId, entityId, begin, end, true);
    }

    private EvaluationDataEntry(String docId, String entityId, int begin, int end, boolean hasOffsets) {
        this.docId = docId;
        this.entityId = entityId;
        this.begin = begin;
        this.end = end;
        this.hasOffsets = hasOffsets;
    }

    public String getDocId() {
        return docId;
    }

    public String getEntityId() {
        return entityId;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public boolean hasOffsets() {
        return hasOffsets;
    }
}
