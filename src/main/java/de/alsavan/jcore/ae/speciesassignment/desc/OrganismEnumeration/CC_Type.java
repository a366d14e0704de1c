/*
 * Holds the per-CAS type information for CC, and its constructor registers a generator with the
 * CAS so that stored feature structures of this type come back as CC objects.
 */
package de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class CC_Type extends Annotation_Type {
	public final static int typeIndexID = CC.typeIndexID;

  public final static boolean featOkTst = JCasRegistry
    .getFeatOkTst("de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.CC");

	public CC_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType(
				(TypeImpl) this.casType, getFSGenerator());

	}
}
