/*
 * Builds a report from the test records, turns it into XML text with xmlText and parses that back
 * with the generated Factory. It then checks the parsed copy field by field: Serbian letters in
 * names, a postal code, the second shipment's second packet and the print time.
 */
package e10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.cynelin.expedit.testsupport.TestRecords;

/** The schema's generated types: a report filled through DataTypesFactory survives xmlText and parse. */
public class EndOfTheDayReportXmlTest {

	@Test
	public void reportGoesThroughXmlTextAndParse() throws Exception {
		EndOfTheDayReport report = TestRecords.report();
		EndOfTheDayReport parsed = EndOfTheDayReport.Factory.parse(report.xmlText());

		assertEquals("Test Sender d.o.o.", parsed.getUserProfile().getName());
		assertEquals(11, parsed.getUserProfile().getServiceCenter());
		assertEquals(2, parsed.getShipmentArray().length);
		Shipment second = parsed.getShipmentArray(1);
		assertEquals("Đorđe Šćekić", second.getReceiver().getName());
		assertEquals("18000", second.getReceiver().getPostalCode());
		assertEquals(2, second.getPacketsArray().length);
		Packet packet = second.getPacketsArray(1);
		// The parsed packet comes back as the generated implementation class of the schema type.
		assertTrue(packet instanceof e10.impl.PacketImpl);
		assertEquals("1100000003", packet.getTrackingCodeBase());
		assertEquals(3.25, packet.getWeight(), 0.0);
		assertEquals(2, packet.getOrdinalNr());
		// Compares the instants only, because Calendar.equals also weighs calendar settings such
		// as the time zone, which parsing may set differently.
		assertEquals(report.getPrintTimestamp().getTimeInMillis(), parsed.getPrintTimestamp().getTimeInMillis());
	}
}
