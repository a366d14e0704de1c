// Stand-in for the evaluation library, which cannot be had: whether the gold data is mention-level or document-level.
package de.alsavan.evaluation.entities;

public enum EvaluationMode { MENTION, DOCUMENT }
