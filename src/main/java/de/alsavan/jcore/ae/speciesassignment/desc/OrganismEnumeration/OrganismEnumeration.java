/*
 * Defines a CAS annotation that spans text offsets and holds one feature, taxIds, which is a
 * reference to a string array stored in the CAS. The accessors read and write through the
 * low-level CAS using the feature code cached in OrganismEnumeration_Type, so an instance must
 * belong to a CAS whose type system declares that feature. The whole-array setter must run before
 * the per-element accessors, because those only index into an array that is already attached.
 */
package de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class OrganismEnumeration extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(OrganismEnumeration.class);
	public final static int type = typeIndexID;

	public int getTypeIndexID() {
		return typeIndexID;
	}

	protected OrganismEnumeration() {
	}

	/**
	 * Wraps an existing feature structure at the given CAS address; this is the path taken when
	 * the CAS hands back a stored instance.
	 */
	public OrganismEnumeration(int addr, TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public OrganismEnumeration(JCas jcas) {
		super(jcas);
		readObject();
	}

	/**
	 * Creates the annotation and sets its offsets, for example 10 and 25 for a span of 15
	 * characters; the code shown does not add it to any index.
	 */
	public OrganismEnumeration(JCas jcas, int begin, int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	@SuppressWarnings("deprecation")
	private void readObject() {
	}

	public StringArray getTaxIds() {
		if (OrganismEnumeration_Type.featOkTst
				&& ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
			jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		// Reads the stored reference of taxIds and turns it into the StringArray object it points
		// to.
		return (StringArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds)));}

	public void setTaxIds(StringArray v) {
		if (OrganismEnumeration_Type.featOkTst
				&& ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
			jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		jcasType.ll_cas.ll_setRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds, jcasType.ll_cas.ll_getFSRef(v));}

	public String getTaxIds(int i) {
		if (OrganismEnumeration_Type.featOkTst
				&& ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
			jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		// Rejects an index outside the array, so with three entries only 0 to 2 are accepted.
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i);
		return jcasType.ll_cas.ll_getStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i);}

	public void setTaxIds(int i, String v) { 
		if (OrganismEnumeration_Type.featOkTst
				&& ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
			jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i);
		// Writes into the array that is already attached; the array length never changes here.
		jcasType.ll_cas.ll_setStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i, v);}
}

//     <typeDescription>
//      <name>de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration</name>
//      <supertypeName>uima.tcas.Annotation</supertypeName>
//      <description></description>
//      <features>
//       <featureDescription>
//        <name>taxIds</name>
//        <description></description>
//        <rangeTypeName>uima.cas.StringArray</rangeTypeName>
//       </featureDescription>
//      </features>
//    </typeDescription>
