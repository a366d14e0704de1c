// Stand-in for the evaluation library, which cannot be had: a plain micro evaluator comparing gold and predicted entry sets.
package de.alsavan.evaluation.entities;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

public class EntityEvaluator {
    /**
     * The settings (e.g. "grouping-type") are not used by this stand-in: it reports the overall result only.
     */
    public EntityEvaluator(Properties settings) {
    }

    private record MentionKey(String docId, String entityId, int begin, int end) {}

    private record DocKey(String docId, String entityId) {}

    public EntityEvaluationResults evaluate(EvaluationData gold, EvaluationData predicted) {
        Function<EvaluationDataEntry, Object> mentionKey = e -> new MentionKey(e.getDocId(), e.getEntityId(), e.getBegin(), e.getEnd());
        Function<EvaluationDataEntry, Object> docKey = e -> new DocKey(e.getDocId(), e.getEntityId());
        int[] mention = count(gold, predicted, mentionKey);
        int[] doc = count(gold, predicted, docKey);
        boolean allOffsets = !gold.isEmpty() && gold.stream().allMatch(EvaluationDataEntry::hasOffsets);
        EvaluationMode mode = allOffsets ? EvaluationMode.MENTION : EvaluationMode.DOCUMENT;
        return new EntityEvaluationResults(new EntityEvaluationResult(mention[0], mention[1], mention[2], doc[0], doc[1], doc[2], mode));
    }

    /** Returns {TP, FP, FN} over the distinct keys of gold and predicted. */
    private static int[] count(List<EvaluationDataEntry> gold, List<EvaluationDataEntry> predicted, Function<EvaluationDataEntry, Object> key) {
        Set<Object> goldKeys = new HashSet<>();
        gold.forEach(e -> goldKeys.add(key.apply(e)));
        Set<Object> predKeys = new HashSet<>();
        predicted.forEach(e -> predKeys.add(key.apply(e)));
        int tp = 0;
        for (Object k : predKeys)
            if (goldKeys.contains(k))
                tp++;
        return new int[]{tp, predKeys.size() - tp, goldKeys.size() - tp};
    }
}
