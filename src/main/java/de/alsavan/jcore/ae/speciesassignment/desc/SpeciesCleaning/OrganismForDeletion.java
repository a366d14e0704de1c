/*
 * Defines a CAS annotation type that has only the begin and end offsets inherited from Annotation.
 * The constructors either wrap an existing feature structure by its address or create a new one in
 * a given JCas, optionally with its span.
 */
package de.alsavan.jcore.ae.speciesassignment.desc.SpeciesCleaning;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class OrganismForDeletion extends Annotation {

	/**
	 * Assigned by the registry when the class loads and returned by getTypeIndexID, so the JCas
	 * can find OrganismForDeletion_Type.
	 */
	public final static int typeIndexID = JCasRegistry.register(OrganismForDeletion.class);
	public final static int type = typeIndexID;

	public int getTypeIndexID() {
		return typeIndexID;
	}

	protected OrganismForDeletion() {
	}

	public OrganismForDeletion(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public OrganismForDeletion(JCas jcas) {
		super(jcas);
		readObject();
	}

	public OrganismForDeletion(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	@SuppressWarnings("deprecation")
	private void readObject() {
	}

}

//     <typeDescription>
//      <name>de.alsavan.jcore.ae.speciesassignment.desc.SpeciesCleaning.OrganismForDeletion</name>
//      <supertypeName>uima.tcas.Annotation</supertypeName>
//      <description></description>
//      <features>
//      </features>
//    </typeDescription>
