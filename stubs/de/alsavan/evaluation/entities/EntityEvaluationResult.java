// Stand-in for the evaluation library, which cannot be had: micro counts and scores, mention-wise and document-wise.
package de.alsavan.evaluation.entities;

public class EntityEvaluationResult {
    private final int tpMention;
    private final int fpMention;
    private final int fnMention;
    private final int tpDoc;
    private final int fpDoc;
    private final int fnDoc;
    private final EvaluationMode evaluationMode;

    public EntityEvaluationResult(int tpMention, int fpMention, int fnMention, int tpDoc, int fpDoc, int fnDoc, EvaluationMode evaluationMode) {
        this.tpMention = tpMention;
        this.fpMention = fpMention;
        this.fnMention = fnMention;
        this.tpDoc = tpDoc;
        this.fpDoc = fpDoc;
        this.fnDoc = fnDoc;
        this.evaluationMode = evaluationMode;
    }

    private static double ratio(int numerator, int denominator) {
        return denominator == 0 ? 0 : (double) numerator / denominator;
    }

    private static double f(double precision, double recall) {
        return precision + recall == 0 ? 0 : 2 * precision * recall / (precision + recall);
    }

    public double getMicroRecallMentionWise() {
        return ratio(tpMention, tpMention + fnMention);
    }

    public double getMicroPrecisionMentionWise() {
        return ratio(tpMention, tpMention + fpMention);
    }

    public double getMicroFMeasureMentionWise() {
        return f(getMicroPrecisionMentionWise(), getMicroRecallMentionWise());
    }

    public double getMicroRecallDocWise() {
        return ratio(tpDoc, tpDoc + fnDoc);
    }

    public double getMicroPrecisionDocWise() {
        return ratio(tpDoc, tpDoc + fpDoc);
    }

    public double getMicroFMeasureDocWise() {
        return f(getMicroPrecisionDocWise(), getMicroRecallDocWise());
    }

    public int getSumTpMentionWise() {
        return tpMention;
    }

    public int getSumFpMentionWise() {
        return fpMention;
    }

    public int getSumFnMentionWise() {
        return fnMention;
    }

    public EvaluationMode getEvaluationMode() {
        return evaluationMode;
    }
}
