package de.alsavan.speciesassignment.ioc;

import com.google.inject.AbstractModule;

import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.candidateretrieval.SimpleGeneNameQueryGenerator;
import de.alsavan.speciesassignment.mlcandidateranker.MLSpeciesAssigner;

/**
 * Species assignment bindings. The candidate retrieval they depend on is bound by the IndexModule
 * of the same injector.
 */
public class SpeciesAssignmentModule extends AbstractModule {

    /**
     * None of the bindings depends on the configuration yet; the parameter keeps the module's
     * construction in line with IndexModule.
     */
    public SpeciesAssignmentModule(Configuration configuration) {
    }

    @Override
    protected void configure() {
        bind(GeneSpeciesAssigner.class).to(MLSpeciesAssigner.class);
        bind(QueryGenerator.class).to(SimpleGeneNameQueryGenerator.class);
    }
}
