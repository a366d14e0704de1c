/*
 * Checks that the OrganismEnumeration and SpeciesCleaning type system descriptors merge into one
 * type system whose JCas classes work. An array feature is set and read back with its bounds
 * checked, and CC and OrganismForDeletion annotations are indexed and found again with their
 * offsets and covered text.
 */
package de.alsavan.jcore.ae.speciesassignment.desc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.impl.LowLevelException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

import de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.CC;
import de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration;
import de.alsavan.jcore.ae.speciesassignment.desc.SpeciesCleaning.OrganismForDeletion;

class TypeSystemTest {

	private static TypeSystemDescription load(String name) throws Exception {
		// getResource resolves the name relative to this class's package, so the XML files must
		// sit in the same package directory.
		return UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(TypeSystemTest.class.getResource(name + ".xml")));
	}

	@Test
	void typesWorkInJCas() throws Exception {
		TypeSystemDescription tsd = CasCreationUtils.mergeTypeSystems(
				List.of(load("OrganismEnumeration"), load("SpeciesCleaning")));
		// Merging puts the types of both descriptors in one CAS; the nulls pass no type priorities
		// and no index definitions.
		JCas jcas = CasCreationUtils.createCas(tsd, null, null).getJCas();
		jcas.setDocumentText("Human and mouse cells.");

		StringArray ids = new StringArray(jcas, 2);
		ids.set(0, "9606");
		ids.set(1, "10090");
		// Offsets 0 to 15 cover "Human and mouse".
		OrganismEnumeration oe = new OrganismEnumeration(jcas, 0, 15);
		oe.setTaxIds(ids);
		oe.addToIndexes();
		assertEquals("9606", oe.getTaxIds(0));
		assertEquals("10090", oe.getTaxIds(1));
		// JCasImpl.checkArrayBounds throws UIMA's LowLevelException, not ArrayIndexOutOfBoundsException.
		assertThrows(LowLevelException.class, () -> oe.getTaxIds(2));

		// Offsets 6 to 9 cover "and", and offsets 10 to 15 cover "mouse", which the covered-text
		// assertion below relies on.
		new CC(jcas, 6, 9).addToIndexes();
		new OrganismForDeletion(jcas, 10, 15).addToIndexes();

		FSIterator<Annotation> ccIt = jcas.getAnnotationIndex(CC.type).iterator();
		assertTrue(ccIt.hasNext());
		CC cc = (CC) ccIt.next();
		assertEquals(6, cc.getBegin());
		assertEquals(9, cc.getEnd());
		// Each type's index must hold exactly one annotation.
		assertFalse(ccIt.hasNext());

		FSIterator<Annotation> delIt = jcas.getAnnotationIndex(OrganismForDeletion.type).iterator();
		assertTrue(delIt.hasNext());
		OrganismForDeletion del = (OrganismForDeletion) delIt.next();
		assertEquals(10, del.getBegin());
		assertEquals(15, del.getEnd());
		assertEquals("mouse", del.getCoveredText());
		assertFalse(delIt.hasNext());
	}
}
