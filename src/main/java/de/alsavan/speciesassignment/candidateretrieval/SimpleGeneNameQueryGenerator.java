package de.alsavan.speciesassignment.candidateretrieval;

import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.regex.Pattern;

/**
 * Queries the dictionary with the mention's text in lower case, keeping only letters and digits.
 */
public class SimpleGeneNameQueryGenerator implements QueryGenerator {
    private static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^\\p{L}\\p{N}]");

    @Override
    public String generateQuery(GeneMention geneMention) {
        return NON_ALPHANUMERIC.matcher(geneMention.getText().toLowerCase()).replaceAll("");
    }
}
