/*
 * Checked wrapper around a failure's cause during species assignment.
 */
package de.alsavan.speciesassignment;

public class SpeciesAssignmentException extends Exception {
	private static final long serialVersionUID = 1L;

	public SpeciesAssignmentException(Throwable cause) {
		super(cause);
	}
}
