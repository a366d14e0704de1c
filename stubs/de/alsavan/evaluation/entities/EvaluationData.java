// Stand-in for the evaluation library, which cannot be had: a list of evaluation entries.
package de.alsavan.evaluation.entities;

import java.util.ArrayList;

public class EvaluationData extends ArrayList<EvaluationDataEntry> {
    /** How results may be grouped; this stand-in only names it. */
    public enum GroupingType { LABEL }
}
