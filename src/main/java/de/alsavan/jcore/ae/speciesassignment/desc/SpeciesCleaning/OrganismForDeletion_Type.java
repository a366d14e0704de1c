/*
 * Supplies the per-CAS type information for OrganismForDeletion. Its constructor registers a
 * generator with the CAS so that stored feature structures of this type are returned as
 * OrganismForDeletion objects, and featOkTst records whether feature checks are on.
 */
package de.alsavan.jcore.ae.speciesassignment.desc.SpeciesCleaning;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class OrganismForDeletion_Type extends Annotation_Type {

	public final static int typeIndexID = OrganismForDeletion.typeIndexID;

  public final static boolean featOkTst = JCasRegistry
    .getFeatOkTst("de.alsavan.jcore.ae.speciesassignment.desc.SpeciesCleaning.OrganismForDeletion");

	public OrganismForDeletion_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType(
				(TypeImpl) this.casType, getFSGenerator());

	}
}
