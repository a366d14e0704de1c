package de.alsavan.speciesassignment.spi;

/**
 * Filter of species assignments. Obtained from the injector by the evaluation; it has no members yet.
 */
public class SpeciesAssignmentFilter {
}
