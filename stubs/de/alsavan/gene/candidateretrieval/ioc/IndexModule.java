// Stand-in for the base library's index module, which cannot be had: binds the candidate
// retrieval over the dictionary named by the key simple_gene_name_index.
package de.alsavan.gene.candidateretrieval.ioc;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.configuration.Configuration;

import java.io.File;
import java.io.IOException;

public class IndexModule extends AbstractModule {
    private final Configuration configuration;

    public IndexModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Provides
    @Singleton
    CandidateRetrieval provideCandidateRetrieval() throws IOException {
        return new CandidateRetrieval(new File(configuration.getProperty("simple_gene_name_index")));
    }
}
