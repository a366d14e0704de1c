// Stand-in for the evaluation library, which cannot be had: holds the overall evaluation result.
package de.alsavan.evaluation.entities;

public class EntityEvaluationResults {
    private final EntityEvaluationResult overallResult;

    public EntityEvaluationResults(EntityEvaluationResult overallResult) {
        this.overallResult = overallResult;
    }

    public EntityEvaluationResult getOverallResult() {
        return overallResult;
    }
}
