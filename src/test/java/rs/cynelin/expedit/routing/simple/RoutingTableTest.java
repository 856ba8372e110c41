/*
 * Checks the simple routing table's look-ups of service centres: by six-digit ID, by country and
 * centre number, and by country and abbreviation, each returning null when nothing matches. Also
 * checks the LOCAL or DIRECT source label, computed either from two centres or from two
 * abbreviations.
 */
package rs.cynelin.expedit.routing.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.cynelin.expedit.common.routing.IServiceCenter;

/**
 * Service centre look-ups of the simple routing table.
 */
public class RoutingTableTest {

	@Test
	public void centresAreFoundByFullIdByCountryAndNumberAndByAbbreviation() {
		IServiceCenter beograd = RoutingTable.getServiceCenter("688011");
		assertEquals(11, beograd.getCenterID());
		assertEquals("BG", beograd.getCenterAbbr());
		assertTrue(beograd.isIPoint());
		assertEquals("CE Novi Sad", ((ServiceCenter) RoutingTable.getServiceCenter("688021")).getCenterName());

		// the country code is padded to the key's three digits
		assertSame(RoutingTable.getServiceCenter("070010"), RoutingTable.getServiceCenter(70, 10));
		// assertSame shows that both kinds of look-up return one shared instance, not equal
		// copies.
		assertSame(RoutingTable.getServiceCenter("499081"), RoutingTable.getServiceCenter(499, 81));
		assertSame(RoutingTable.getServiceCenter("703041"), RoutingTable.getServiceCenter(703, 41));
		// "SA" names a centre in Serbia and another in Bosnia; the country decides, case is ignored
		assertEquals(15, RoutingTable.getServiceCenter(688, "sa").getCenterID());
		assertEquals(10, RoutingTable.getServiceCenter(70, "SA").getCenterID());

		// A five-digit ID is not padded, so it finds nothing.
		assertNull(RoutingTable.getServiceCenter("68811"));
		assertNull(RoutingTable.getServiceCenter("688099"));
		assertNull(RoutingTable.getServiceCenter(688, 99));
		// A centre number that exists for Serbia is not found under a country missing from the
		// table.
		assertNull(RoutingTable.getServiceCenter(276, 11));
		assertNull(RoutingTable.getServiceCenter(688, "XX"));
		// A null abbreviation gives null rather than an exception.
		assertNull(RoutingTable.getServiceCenter(688, (String) null));
	}

	@Test
	public void sourceIsLocalForTheSameCentreAndDirectOtherwise() {
		IServiceCenter beograd = RoutingTable.getServiceCenter(688, "BG");
		// LOCAL requires the same centre on both sides; a different or missing one gives DIRECT,
		// and the string form compares abbreviations ignoring case.
		assertEquals("LOCAL", RoutingTable.getSourceCenterAbbr(beograd, RoutingTable.getServiceCenter("688011")));
		assertEquals("DIRECT", RoutingTable.getSourceCenterAbbr(beograd, RoutingTable.getServiceCenter("688021")));
		assertEquals("DIRECT", RoutingTable.getSourceCenterAbbr(beograd, null));
		assertEquals("LOCAL", RoutingTable.getSourceCenterAbbr("bg", "BG"));
		assertEquals("DIRECT", RoutingTable.getSourceCenterAbbr("BG", "NS"));
		assertEquals("DIRECT", RoutingTable.getSourceCenterAbbr("BG", null));
	}
}
