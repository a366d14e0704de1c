/*
 * Holds the per-CAS type information for OrganismEnumeration. It resolves the taxIds feature once
 * at construction and caches its numeric code, which the address-based accessors use to read and
 * write the feature directly on the low-level CAS. When checks are on and the feature was not
 * resolved, every accessor first throws a feature-missing error.
 */
package de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class OrganismEnumeration_Type extends Annotation_Type {
	public final static int typeIndexID = OrganismEnumeration.typeIndexID;

  /**
   * True when feature-existence checks are enabled for this type name; it guards every accessor
   * against a type system that lacks taxIds.
   */
  public final static boolean featOkTst = JCasRegistry
    .getFeatOkTst("de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");

	final Feature casFeat_taxIds;
	final int casFeatCode_taxIds;

	public int getTaxIds(int addr) {
		if (featOkTst && casFeat_taxIds == null)
			jcas
					.throwFeatMissing(
							"taxIds",
							"de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		return ll_cas.ll_getRefValue(addr, casFeatCode_taxIds);
	}

	public void setTaxIds(int addr, int v) {
		if (featOkTst && casFeat_taxIds == null)
			jcas
					.throwFeatMissing(
							"taxIds",
							"de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		ll_cas.ll_setRefValue(addr, casFeatCode_taxIds, v);
	}

	public String getTaxIds(int addr, int i) {
		if (featOkTst && casFeat_taxIds == null)
			jcas
					.throwFeatMissing(
							"taxIds",
							"de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		// With low-level type checks on, the read passes true so the CAS does its own checking,
		// and the explicit bounds check below is skipped.
		if (lowLevelTypeChecks) {
			return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr,
					casFeatCode_taxIds), i, true);
		}

		jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i);
		return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr,
				casFeatCode_taxIds), i);
	}

	public void setTaxIds(int addr, int i, String v) {
		if (featOkTst && casFeat_taxIds == null)
			jcas
					.throwFeatMissing(
							"taxIds",
							"de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
		if (lowLevelTypeChecks)
			ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr,
					casFeatCode_taxIds), i, v, true);
		jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i);
		ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr,
				casFeatCode_taxIds), i, v);
	}

	public OrganismEnumeration_Type(JCas jcas, Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType(
				(TypeImpl) this.casType, getFSGenerator());

		casFeat_taxIds = jcas.getRequiredFeatureDE(casType, "taxIds",
				"uima.cas.StringArray", featOkTst);
		// Falls back to the invalid feature code when the feature could not be resolved, so the
		// missing-feature checks must fire before any access uses this code.
		casFeatCode_taxIds = (null == casFeat_taxIds) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_taxIds).getCode();

	}
}
