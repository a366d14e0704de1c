/*
 * First stage of the feature pipe. It replaces the taxon string in the instance data with a Token
 * named by the taxon and sets the context features from SpeciesInstanceTools on it. Later pipes
 * add features to that same Token before Token2FeatureVector turns it into a vector.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;

/**
 * Turns a candidate instance (data: taxon, name: gene mention, source: document) into a Token
 * carrying the taxon's context features.
 */
public class SpeciesCandidates2TokenPipe extends Pipe {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is null after deserialization until setSpeciesInstanceTools is called, as
     * loadModel does.
     */
    private transient SpeciesInstanceTools speciesInstanceTools;

    public SpeciesCandidates2TokenPipe(SpeciesInstanceTools speciesInstanceTools) {
        this.speciesInstanceTools = speciesInstanceTools;
    }

    public void setSpeciesInstanceTools(SpeciesInstanceTools speciesInstanceTools) {
        this.speciesInstanceTools = speciesInstanceTools;
    }

    @Override
    public Instance pipe(Instance carrier) {
        String taxId = (String) carrier.getData();
        Token token = new Token(taxId);
        speciesInstanceTools.getContextFeatures((GeneDocument) carrier.getSource(), (GeneMention) carrier.getName(), taxId)
                .forEach(token::setFeatureValue);
        carrier.setData(token);
        return carrier;
    }
}
