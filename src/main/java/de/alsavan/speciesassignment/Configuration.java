package de.alsavan.speciesassignment;

import java.io.File;
import java.io.IOException;

/**
 * Species assignment configuration values
 * 
 *
 */
public class Configuration extends de.alsavan.geneexpbase.configuration.Configuration {
	/**
	 * Most keys below are built with dot(...) from these prefixes. Renaming a prefix changes every
	 * key built from it.
	 */
	public static final String PREFIX_ID_HOMOGENIZATION = "id_homogenization";
	public static final String PREFIX_SPECIES_ASSIGNMENT = "species_assignment";

	/**
	 * This key is a bare literal with no prefix.
	 */
	public static final String SIMPLE_GENE_NAME_INDEX = "simple_gene_name_index";
		
	// species assignment

	public static final String PARAM_SPECIES_REMOVE_TAX_WITHOUT_GENE_CANDIDATES = dot(
			PREFIX_SPECIES_ASSIGNMENT,
			"remove_tax_without_gene_candidates");
	/**
	 * The ml keys add an "ml" segment between the prefix and the key name.
	 */
	public static final String PARAM_ML_DOC_LEVEL_APRIORI_FACTOR = dot(
			PREFIX_SPECIES_ASSIGNMENT, "ml", "doc_level_apriori_factor");
	/**
	 * Enable how species scores are combined per taxonomy ID for synonym
	 * organism instances. Using this parameter, scores for multiple execution of
	 * an organism name (e.g. scores for multiple occurrences of name "p53" and
	 * taxid "9606" in a document) will be summed up instead of taking the
	 * maximum value (and probably more).
	 */
	public static final String PARAM_ML_TAX_SCORE_INFERENCE_ENABLE = dot(
			PREFIX_SPECIES_ASSIGNMENT, "ml", "inference.tax_score_sum.enable");

	public static final String PARAM_SPECIES_ML_TIE_BREAKER_ALGORITHM = dot(
			PREFIX_SPECIES_ASSIGNMENT, "ml", "tiebreaker_algorithm");
	public static final String PARAM_SPECIES_ML_FALLBACK_ALGORITHM = dot(
			PREFIX_SPECIES_ASSIGNMENT, "ml", "fallback_algorithm");
	/**
	 * The key text reads taxid_acceptance_threshold, which differs from the constant name.
	 */
	public static final String PARAM_SPECIES_ML_ACCEPTANCE_THRESHOLD = dot(
			PREFIX_SPECIES_ASSIGNMENT, "ml", "taxid_acceptance_threshold");
	public static final String PARAM_SPECIES_ASSIGNMENT_SMOOTHING = dot(
			PREFIX_SPECIES_ASSIGNMENT, "smoothing");
	public static final String PARAM_HINT_SUCCEEDING_SPECIES = dot(
			PREFIX_SPECIES_ASSIGNMENT, "hint_succeeding_species");
	public static final String PARAM_SPECIES_USE_SYNONYM_STATISTICS_WHEN_NO_SPECIES_MENTIONS = dot(
			PREFIX_SPECIES_ASSIGNMENT,
			"use_synonym_statistics_when_no_species_mentions");
	/**
	 * This is built like a PARAM_ key even though its name lacks that marker.
	 */
	public static final String SPECIES_ASSIGNMENT_FALLBACK_WHEN_NO_SINGULAR = dot(
			PREFIX_SPECIES_ASSIGNMENT, "fallback_when_no_singular_assignment");

	/**
	 * VALUE_ strings are plain literals not built with dot(...), so prefix changes leave them
	 * unchanged.
	 */
	public static final String VALUE_APRIORI_ALL_SYN_MAX = "apriori_all_syn_max";
	
	// ////////////////////////////////////////
	// ////////////////////////////////////////
	//
	// Apriori species assignment
	//
	// ////////////////////////////////////////
	// ////////////////////////////////////////

	public static final String PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES = dot(
			PREFIX_SPECIES_ASSIGNMENT, "synonym_apriori_scores");
	/**
	 * The four tie-breaker rank keys share the inference.tie_breaker segment and differ only by
	 * their last name.
	 */
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_ACRONYM_LONGFORM_RANK = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.tie_breaker.acronym_longform.rank");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_HIGHEST_GENESET_SCORE_RANK = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.tie_breaker.highest_geneset_score.rank");
	/**
	 * The key text reads max_apriori_syntax_pair, not syn_tax_pair. Configuration files must use
	 * that exact spelling.
	 */
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAX_APRIORI_SYN_TAX_PAIR_RANK = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.tie_breaker.max_apriori_syntax_pair.rank");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAJORITYSYNONYM_RANK = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.tie_breaker.majority_synonym.rank");

	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TO_HIGHEST_GENESET_SCORE = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.maximize_geneset_score");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_CANDIDATE_FREQUENCY = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.from_candidate_frequency");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_LONGFORM = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.from_longform");
	/**
	 * The key is spelled from_sentence_succed, and configuration files must match that spelling
	 * exactly.
	 */
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_SENTENCE_SUCCEED = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.from_sentence_succed");
	/**
	 * The constant says PROCEED but the key is from_sentence_preced. Configuration files must use
	 * the key text.
	 */
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_SENTENCE_PROCEED = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.from_sentence_preced");
	/**
	 * The constant says COMPOUND but the key is inference.from_phrase.
	 */
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_COMPOUND = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.from_phrase");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_ENABLE = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"inference.enable");

	/**
	 * Number of species between which a singular assignment is done if possible
	 */
	public static final String PARAM_SYNONYM_APRIORI_SINGULAR_USE_MATCHING_SCOPE_COUNT = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"singular.focus_scope");
	/**
	 * The three scope weight keys share service.scope_weights and end in mesh, sentence and
	 * document.
	 */
	public static final String PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_MESH = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"service.scope_weights.mesh");
	public static final String PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_SENTENCE = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"service.scope_weights.sentence");
	public static final String PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_DOCUMENT = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"service.scope_weights.document");

	/**
	 * Use preference statistics of all document gene names to be able to infer
	 * singular assignments.
	 */
	public static final String PARAM_SYNONYM_APRIORI_SINGULAR_USE_GLOBAL_DOCUMENT = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"singular.use_global_document");
	/**
	 * Allow no assignments in sentence when used in per-phrase compound
	 * statistics.
	 */
	public static final String PARAM_SYNONYM_APRIORI_SINGULAR_OMIT_IN_COMPOUND_FOR_SENTENCES = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"singular.omit_in_compound_for_sentences");

	/**
	 * Assigns the species found for MeSH terms of the current document to all
	 * !mentions of the gene name.
	 */
	public static final String PARAM_SYNONYM_APRIORI_SINGULAR_FROM_MESH = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"singular.from_mesh");

	/**
	 * Assigns the species found in the title (target organism) to all !mentions
	 * of the gene name.
	 */
	public static final String PARAM_SYNONYM_APRIORI_SINGULAR_FROM_TITLE = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"singular.from_title");

	/**
	 * Unlike its neighbours this key has no Javadoc. Its text is singular.from_document.
	 */
	public static final String PARAM_SYNONYM_APRIORI_ASSIGN_SINGULAR_FROM_DOCUMENT = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
					"singular.from_document");

	/**
	 * Gene name mentions without compound annotation but with succeeding species
	 * mentions in the sentence are assigned to that succeeding species which
	 * must be unique for all !succeeding gene name mentions of that gene name
	 * (in the sentence)!
	 */
	public static final String PARAM_SYNONYM_APRIORI_SINGULAR_FROM_SUCCEEDING_SAME_SENTENCE = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"singular.from_sentence_succeeding");

	/**
	 * Preceding gene name mentions without compound annotation but with
	 * succeeding species mentions in the sentence are assigned to that
	 * succeeding species which must be unique for all !succeeding gene name
	 * mentions of that gene name (in the sentence)!
	 */
	public static final String PARAM_SYNONYM_APRIORI_SINGULAR_FROM_PRECEDING_SAME_SENTENCE = dot(
			PREFIX_SPECIES_ASSIGNMENT_SYNONYM_APRIORI_SCORES,
			"singular.from_sentence_preceding");


	
	// default species
	public static final String DEFAULT_SPECIES = "default_species";

	// tax frequencies
	public static final String PARAM_TAX_FREQUENCY_FILE = "tax_frequency_location";
	/**
	 * Like tax_frequency_location above, this key is not under the species_assignment prefix.
	 */
	public static final String PARAM_TAX_FREQUENCY_NORM = "tax_frequency_norm";

	// assignment weights
	public static final String PARAM_TITLE_SPECIES_WEIGHT = "weights.title";
	/**
	 * Both weights keys are literals outside the species_assignment prefix.
	 */
	public static final String PARAM_TEXT_SPECIES_WEIGHT = "weights.text";

	public static final String VALUE_APRIORI_DOCLEVEL = "apriori_doclevel";
	public static final String VALUE_APRIORI_SYNLEVEL = "apriori_synlevel";
	
	// species assigner
	
	public static final String PARAM_SPECIES_ASSIGNER = "species_assigner";
	
	// equality/similarity threshold for synonyms
	public static final String PARAM_SPECIES_ASSIGNMENT_SINGULAR_SYN_SIM_THRESHOLD = "species_assignment.singular.synonym_similarity_threshold";

	/**
	 * This is a plain literal like the other VALUE_ strings.
	 */
	public static final String VALUE_SENTENCEWISE = "sentencewise";
		
	// ML species assignment
	public static final String PARAM_ML_ADD_DOC_LEVEL_APRIORI_SCORES = "add_doc_level_apriori_scores";
	/**
	 * These ML keys are unprefixed literals, unlike the ml keys built with
	 * PREFIX_SPECIES_ASSIGNMENT.
	 */
	public static final String PARAM_USE_SYN_TAX_SCORE_FEATURE = "use_syn_tax_score_feature";
	public static final String PARAM_USE_DOCLEVELTAX_SCORE_FEATURE = "use_docleveltax_score_feature";
	
	/**
	 * Creates a configuration with no parameters set here.
	 */
	public Configuration() {
	}
	
	/**
	 * Parameters pass straight to the base class, which does all interpretation.
	 */
	public Configuration(String... parameters) {
		super(parameters);
	}
	
	/**
	 * The IOException comes from the base constructor reading the file.
	 */
	public Configuration(File configurationFile) throws IOException {
		super(configurationFile);
	}
	
	/**
	 * Builds on an existing base configuration. Handling of its values is left to the base class.
	 */
	public Configuration(de.alsavan.geneexpbase.configuration.Configuration baseConfiguration) {
		super(baseConfiguration);
	}
}
