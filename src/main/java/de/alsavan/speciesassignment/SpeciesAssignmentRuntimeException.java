/*
 * Unchecked counterpart of SpeciesAssignmentException; it only carries the cause.
 */
package de.alsavan.speciesassignment;

public class SpeciesAssignmentRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SpeciesAssignmentRuntimeException(Throwable cause) {
		super(cause);
	}
}
