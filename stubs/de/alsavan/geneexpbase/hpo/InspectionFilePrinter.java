// Stand-in for the base library's inspection file printer, which cannot be had: writes the
// score and, per document, its gold IDs and a line for each gene mention rendered by the
// renderer of its correctness level.
package de.alsavan.geneexpbase.hpo;

import de.alsavan.evaluation.entities.EntityEvaluationResult;
import de.alsavan.evaluation.entities.EvaluationMode;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneDocument.MentionCorrectness;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InspectionFilePrinter {
    private final Function<GeneMention, MentionCorrectness> correctnessFunction;
    private final Map<MentionCorrectness, Function<GeneMention, String>> renderers;
    private final Function<GeneDocument, Stream<String>> documentGoldIdFunction;

    public InspectionFilePrinter(Function<GeneMention, MentionCorrectness> correctnessFunction, Function<GeneMention, String> correctIdRenderer,
                                 Function<GeneMention, String> wrongIdRenderer, Function<GeneMention, String> noCorrectCandidateRenderer,
                                 Function<GeneMention, Stream<String>> geneMentionGoldIdFunction, Function<GeneDocument, Stream<String>> documentGoldIdFunction,
                                 Function<GeneMention, Stream<String>> predictedIdFunction) {
        this.correctnessFunction = correctnessFunction;
        this.renderers = Map.of(MentionCorrectness.CORRECT, correctIdRenderer, MentionCorrectness.WRONG, wrongIdRenderer,
                MentionCorrectness.NO_CORRECT_CANDIDATE, noCorrectCandidateRenderer);
        this.documentGoldIdFunction = documentGoldIdFunction;
    }

    public void printInspectionFile(EntityEvaluationResult result, String idType, HpoRoute.Metric metric, HpoInstance instance,
                                    List<GeneDocument> documents, CandidateRetrieval retrieval, QueryGenerator queryGenerator) {
        try (PrintWriter w = new PrintWriter(new File("inspection-" + idType + "-" + instance + ".txt"), StandardCharsets.UTF_8)) {
            boolean mention = result.getEvaluationMode() == EvaluationMode.MENTION;
            w.println(metric + ": " + (mention ? result.getMicroFMeasureMentionWise() : result.getMicroFMeasureDocWise()) + " (" + result.getEvaluationMode() + ")");
            for (GeneDocument doc : documents) {
                w.println(doc.getId() + "\tgold: " + documentGoldIdFunction.apply(doc).collect(Collectors.joining(",")));
                doc.getGenes().forEach(gm -> w.println(renderers.get(correctnessFunction.apply(gm)).apply(gm)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
