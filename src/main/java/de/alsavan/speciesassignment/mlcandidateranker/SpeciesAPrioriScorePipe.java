/*
 * Second stage of the feature pipe. It takes the Token left by SpeciesCandidates2TokenPipe, adds
 * up to two taxon score features and passes the same instance on. The services are transient, so
 * after a model is deserialized they are null until the setters supply them again, which
 * MLSpeciesAssigner.loadModel does through setPipeServices.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

/**
 * Adds a priori taxon scores to the Token of a candidate instance: the document-level score of
 * the taxon and the dictionary share of the gene's name for the taxon, each when its flag is set.
 * The Parameters come from the instance's "parameters" property.
 */
public class SpeciesAPrioriScorePipe extends Pipe {
    private static final long serialVersionUID = 1L;
    /**
     * Only the flag keys are fixed here; each call reads the flag values from the instance's own
     * Parameters.
     */
    private static final String USE_DOCLEVELTAX_SCORE = Configuration.dot(Configuration.PREFIX_SPECIES_ASSIGNMENT, "ml", Configuration.PARAM_USE_DOCLEVELTAX_SCORE_FEATURE);
    private static final String USE_SYN_TAX_SCORE = Configuration.dot(Configuration.PREFIX_SPECIES_ASSIGNMENT, "ml", Configuration.PARAM_USE_SYN_TAX_SCORE_FEATURE);
    private transient SpeciesDocumentScoringService documentScoringService;
    private transient SynonymSpeciesCooccurrenceService speciesCooccurrenceService;

    public SpeciesAPrioriScorePipe(SpeciesDocumentScoringService documentScoringService, SynonymSpeciesCooccurrenceService speciesCooccurrenceService) {
        this.documentScoringService = documentScoringService;
        this.speciesCooccurrenceService = speciesCooccurrenceService;
    }

    public void setDocumentScoringService(SpeciesDocumentScoringService documentScoringService) {
        this.documentScoringService = documentScoringService;
    }

    public void setSpeciesCooccurrenceService(SynonymSpeciesCooccurrenceService speciesCooccurrenceService) {
        this.speciesCooccurrenceService = speciesCooccurrenceService;
    }

    @Override
    public Instance pipe(Instance carrier) {
        // MLSpeciesAssigner sets this property before addThruPipe. It uses the gene mention as the
        // instance name and the document as its source.
        Parameters parameters = (Parameters) carrier.getProperty(MLSpeciesAssigner.PARAMETERS_PROPERTY);
        GeneMention gm = (GeneMention) carrier.getName();
        // The data must already be a Token, so this pipe has to run after
        // SpeciesCandidates2TokenPipe.
        Token token = (Token) carrier.getData();
        String taxId = token.getText();
        // With tax_frequency_norm set, this score is divided by the sum over the mention's species
        // hints, which assign sets before it builds the instances.
        if (parameters.getBoolean(USE_DOCLEVELTAX_SCORE))
            token.setFeatureValue("docLevelTaxScore", documentScoringService.score((GeneDocument) carrier.getSource(), gm, taxId, parameters));
        // For example, if the dictionary lists two distinct genes under the name for human and one
        // for mouse, the human share is 2/3.
        if (parameters.getBoolean(USE_SYN_TAX_SCORE))
            token.setFeatureValue("synTaxScore", speciesCooccurrenceService.getTaxonShare(gm, taxId));
        return carrier;
    }
}
