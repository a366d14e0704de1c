/*
 * Defines a CAS annotation type that carries only the begin and end offsets inherited from
 * Annotation and has no features of its own. Its constructors either wrap an existing feature
 * structure or create a new one, and CC_Type supplies the per-CAS type information.
 */
package de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class CC extends Annotation {
	/**
	 * Registered once when the class loads; getTypeIndexID returns this index so the JCas can find
	 * the matching CC_Type.
	 */
	public final static int typeIndexID = JCasRegistry.register(CC.class);
	public final static int type = typeIndexID;

	public int getTypeIndexID() {
		return typeIndexID;
	}

	protected CC() {
	}

	public CC(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public CC(JCas jcas) {
		super(jcas);
		readObject();
	}

	public CC(JCas jcas, int begin, int end) {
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
//      <name>de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.CC</name>
//      <supertypeName>uima.tcas.Annotation</supertypeName>
//      <description></description>
//      <features>
//      </features>
//    </typeDescription>
