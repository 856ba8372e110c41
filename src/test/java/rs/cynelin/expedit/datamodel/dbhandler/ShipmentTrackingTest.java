/*
 * Exercises the tracking-number life cycle on the embedded database through DBHandlerShipment and
 * DBDirect, reading results back with RecordsDatabase queries. Before each test a fresh user gets
 * a one-year range of five numbers from a random base, so tests never share numbers. The shipment
 * helper saves a shipment, which reserves one number per parcel while the range lasts.
 * createParcels then marks those numbers printed and builds the parcels. Free numbers are the five
 * minus those reserved or printed, and each test checks this after saving, deleting, merging or
 * printing.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;
import e10.TrackingSerie;
import e10.UserProfile;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.RecordsDatabase;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * Shipments and tracking numbers on the client's embedded database: a number range of the user,
 * numbers reserved by a saved shipment, parcels made from them, sealing, merging, searching and
 * deleting, each read back from the tables.
 */
public class ShipmentTrackingTest {

	/**
	 * Country and centre codes of the test range; both stand in front of the base in every
	 * complete tracking code checked below, the centre padded to three digits.
	 */
	private static final int LAND = 688;
	private static final int CENTER = 11;

	@ClassRule
	public static final RecordsDatabase DATABASE = new RecordsDatabase();

	/**
	 * Set again before each test by userWithRange, so every test starts with its own user, range
	 * and handler.
	 */
	private UserProfile m_user;
	/**
	 * First number of the range; numbers m_baseCode to m_baseCode + 4 belong to this test's user.
	 */
	private int m_baseCode;
	private DBHandlerShipment m_shipments;

	/** A user of its own with a range of 5 numbers that no other test uses. */
	@Before
	public void userWithRange() {
		m_user = RecordsDatabase.saveUser(RecordsDatabase.unique("Shipper"), 5201);
		DataProvider provider = DataProvider.getInstance();
		// Binds DataProvider's handlers to this user before the range handler and the shipment
		// handler are taken from it.
		provider.loadHandlersAll(m_user);
		// A multiple of 100 from 10000000 up to 89999900, so it always has eight digits and two
		// draws never give overlapping five-number ranges; e.g. nextInt giving 42 makes the base
		// 10004200 and the range 10004200 to 10004204.
		m_baseCode = 10000000 + new Random().nextInt(800000) * 100;
		Calendar now = Calendar.getInstance();
		Calendar validTo = Calendar.getInstance();
		validTo.add(Calendar.YEAR, 1);
		// Valid from now for one year, starting at m_baseCode with five numbers and tied to the
		// user's cargoNet and server IDs.
		TrackingSerie range = DataTypesFactory.createTrackingSerie(0, LAND, CENTER, 0, 0, "range " + m_baseCode, true, true, false, null,
				false, true, m_baseCode, 5, 0, 1, now, now, validTo, m_user.getCargoNetID(), m_user.getUniqueServerUID());
		assertTrue(provider.getRecordDBHandler(range).saveRecord(range).isOK());
		m_shipments = provider.getDBHandlerShipment();
	}

	@Test
	public void rangeReservationsAndParcels() throws Exception {
		// Saving the range wrote one TrackingSerieEntry per number.
		assertEquals(5, RecordsDatabase.count("SELECT COUNT(*) FROM TrackingSerieEntry E JOIN TrackingSerie S ON E.trackingSerie_UID=S.UID WHERE S.baseCode=?", m_baseCode));
		// A number inside the range, here base + 3, maps back to the range's centre, base and
		// size.
		assertArrayEquals(new int[] { CENTER, m_baseCode, 5 }, DBDirect.getInstance().getRangeInfo(m_baseCode + 3, m_user.getUniqueServerUID()));
		// Nothing is reserved yet, so all five numbers are free.
		assertEquals(5, DBDirect.getInstance().getAvailableNumbersForProfile(m_user));

		Shipment shipment = shipment("Petar Petrović", 2);
		assertEquals("two numbers reserved by the save", 2, reserved(shipment));

		// createParcels marks the shipment printed and ties each reserved number to a packet, so
		// the free count falls from 5 to 3.
		DBResponse response = m_shipments.createParcels(shipment);
		assertTrue(response.getMessage(), response.isOK());
		assertEquals(Boolean.TRUE, RecordsDatabase.value("SELECT printed FROM Shipment WHERE UID=?", shipment.getUID()));
		assertEquals(2, RecordsDatabase.count("SELECT COUNT(*) FROM TrackingSerieEntry WHERE shipment_UID=? AND printed=true AND packet_UID>0", shipment.getUID()));
		assertEquals(3, DBDirect.getInstance().getAvailableNumbersForProfile(m_user));
		// Parcels take the range's numbers in order: parcel 0 gets the base, parcel 1 the base +
		// 1, each padded to eight digits.
		for (int i = 0; i < 2; i++) {
			Packet parcel = shipment.getPacketsArray(i);
			String base = String.format("%08d", m_baseCode + i);
			assertEquals(base, parcel.getTrackingCodeBase());
			assertEquals(parcel.getTrackingCodeComplete(), RecordsDatabase.value("SELECT trackingCodeComplete FROM Packet WHERE UID=?", parcel.getUID()));
			// 688, centre 011, the base, service code 1 (no customer set) and the check digit
			String digits = "688011" + base + "1";
			// checkDigit recomputes the last digit, so any change to how the check digit is made
			// fails here.
			assertEquals(digits + checkDigit(digits), parcel.getTrackingCodeComplete());
		}
		// the parcels are read back with the shipment
		Shipment stored = m_shipments.getShipmentsForQuery("SELECT * FROM Shipment WHERE UID=" + shipment.getUID()).get(0);
		assertEquals(shipment.getPacketsArray(1).getTrackingCodeComplete(), stored.getPacketsArray(1).getTrackingCodeComplete());
	}

	@Test
	public void deleteReleasesReservedNumbers() throws Exception {
		Shipment shipment = shipment("Đorđe Šćekić", 3);
		assertEquals(3, reserved(shipment));
		// Deleting an unprinted shipment removes its row and clears its reservations.
		assertTrue(m_shipments.deleteRecord(shipment).isOK());
		assertEquals(0, RecordsDatabase.count("SELECT COUNT(*) FROM Shipment WHERE UID=?", shipment.getUID()));
		assertEquals(0, reserved(shipment));
		assertEquals(5, DBDirect.getInstance().getAvailableNumbersForProfile(m_user));
		// the released numbers serve the next shipment
		Shipment next = shipment("Ana Anić", 5);
		// Five parcels reserve the whole range, which works only if the three released numbers are
		// handed out again.
		assertEquals(5, reserved(next));
	}

	@Test
	public void sealAndUnsealGroup() throws Exception {
		// A receiver name of its own, so only first and second share it; other differs and must
		// stay unsealed.
		String receiver = RecordsDatabase.unique("Seal receiver");
		Shipment first = shipment(receiver, 1);
		Shipment second = shipment(receiver, 1);
		Shipment other = shipment("Other receiver", 1);
		// Sealing one shipment also seals the other shipment to the same receiver and stores the
		// seal barcode on both.
		m_shipments.sealShipmentsGroup(first, "SEAL-" + m_baseCode);
		assertEquals(2, RecordsDatabase.count("SELECT COUNT(*) FROM Shipment WHERE UID IN (?, ?) AND sealed=true AND sealExternalBarcode=?",
				first.getUID(), second.getUID(), "SEAL-" + m_baseCode));
		assertEquals(Boolean.FALSE, RecordsDatabase.value("SELECT sealed FROM Shipment WHERE UID=?", other.getUID()));
		// Either member of the group finds both.
		assertEquals(2, m_shipments.getSealShipmentsGroup(second).length);

		// Unsealing through the other member clears the flag on the whole group.
		m_shipments.unsealShipmentsGroup(second);
		assertEquals(0, RecordsDatabase.count("SELECT COUNT(*) FROM Shipment WHERE UID IN (?, ?) AND sealed=true", first.getUID(), second.getUID()));
	}

	@Test
	public void mergeMovesReservationsToTheMaster() throws Exception {
		Shipment master = shipment("Merge receiver", 2);
		Shipment slave = shipment("Merge receiver", 1);
		master.setReference1("A-1");
		slave.setReference1("B-2");
		// master is passed first and is the one kept as the merged master.
		assertTrue(m_shipments.mergeRecords(Arrays.asList(master, slave)).isOK());
		// The unprinted slave's row is removed and its parcel count added to the master: 2 + 1 =
		// 3.
		assertEquals(0, RecordsDatabase.count("SELECT COUNT(*) FROM Shipment WHERE UID=?", slave.getUID()));
		assertEquals(3, RecordsDatabase.value("SELECT numberOfCollis FROM Shipment WHERE UID=? AND mergedMaster=true", master.getUID()));
		// The slave's reservation now belongs to the master, so three numbers stay held and two
		// are free.
		assertEquals(3, reserved(master));
		assertEquals(2, DBDirect.getInstance().getAvailableNumbersForProfile(m_user));
	}

	@Test
	public void searchAndShipmentsOfTheDay() throws Exception {
		String receiver = RecordsDatabase.unique("Search receiver");
		Shipment shipment = shipment(receiver, 1);
		assertTrue(m_shipments.createParcels(shipment).isOK());
		// Same receiver as the printed shipment, but left unprinted, so it has no parcels.
		Shipment unprinted = shipment(receiver, 1);
		Calendar today = Calendar.getInstance();

		// The query joins a field name and a value with __###__; the value leaves out the first
		// seven characters of the name, so the search has to match on part of it.
		assertTrue(m_shipments.executeSearch(m_user.getUID(), today, today, "consigneeName__###__" + receiver.substring(7)).isOK());
		// Results come newest first, and only the printed shipment adds a parcel result.
		assertEquals(Arrays.asList(unprinted.getUID(), shipment.getUID()), uids(m_shipments.getSearchResults()));
		assertEquals(1, m_shipments.getSearchParcelResults().size());

		String code = shipment.getPacketsArray(0).getTrackingCodeComplete();
		// Searching by a complete parcel number with no dates finds only its shipment, and the
		// parcel result leads back to it.
		assertTrue(m_shipments.executeSearch(m_user.getUID(), null, null, "PACKET_NR__###__" + code).isOK());
		assertEquals(Arrays.asList(shipment.getUID()), uids(m_shipments.getSearchResults()));
		assertEquals(shipment.getUID(), m_shipments.getSearchParcelParentShipment(m_shipments.getSearchParcelResults().get(0)).getUID());

		// Both shipments saved today come back in the same newest-first order; the day before
		// gives none.
		assertEquals(Arrays.asList(unprinted.getUID(), shipment.getUID()), uids(m_shipments.getShipmentsForDate(new Date())));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		assertTrue(m_shipments.getShipmentsForDate(yesterday.getTime()).isEmpty());
	}

	@Test
	public void pickupOrderTakesNoNumbersUnderTheDemoLicence() throws Exception {
		// the demo licence does not mail remote pickup labels: such a shipment gets no numbers
		assertTrue(!DataProvider.getInstance().getUserLicence().getUseRemotePickupLabelsMailing());
		// Built without the helper so it can carry the pickup service; the receiver has only a
		// name.
		Shipment shipment = DataTypesFactory.createShipment();
		shipment.getReceiver().setName("Pickup receiver");
		shipment.setNumberOfCollis(2);
		ShipmentService pickup = DataTypesFactory.createShipmentService(0, EServiceCode.PICKUP_ORDER.getName());
		shipment.setShipmentServicesArray(new ShipmentService[] { pickup });
		// The save succeeds and stores the service, yet reserves no number for the two parcels.
		assertTrue(m_shipments.saveRecord(shipment).isOK());
		assertEquals(EServiceCode.PICKUP_ORDER.getName(), RecordsDatabase.value("SELECT serviceCode FROM ShipmentService WHERE shipment_UID=?", shipment.getUID()));
		assertEquals(0, reserved(shipment));
	}

	@Test
	public void exhaustedRangeIsClosed() throws Exception {
		// Five parcels use up the whole range of five.
		Shipment shipment = shipment("Five parcels", 5);
		assertTrue(m_shipments.createParcels(shipment).isOK());
		// Once its last number is printed, the range is marked invalidated and drops out of the
		// tracking-series handler's records.
		assertEquals(Boolean.TRUE, RecordsDatabase.value("SELECT invalidated FROM TrackingSerie WHERE baseCode=?", m_baseCode));
		assertTrue(DataProvider.getInstance().getDBHandlerTrackingSeries().getRecords().isEmpty());
		// no number is left for the next one
		Shipment next = shipment("No numbers left", 1);
		// With no range left, the save still succeeds but reserves nothing, and createParcels
		// fails without marking the shipment printed.
		assertEquals(0, reserved(next));
		assertTrue(!m_shipments.createParcels(next).isOK());
		assertEquals(Boolean.FALSE, RecordsDatabase.value("SELECT printed FROM Shipment WHERE UID=?", next.getUID()));
	}

	@Test
	public void printedShipmentIsInvalidatedNotDeleted() throws Exception {
		Shipment shipment = shipment("Printed receiver", 1);
		assertTrue(m_shipments.createParcels(shipment).isOK());
		// Changing a printed shipment and saving it again is refused.
		shipment.setRemark("changed after printing");
		assertTrue("a printed shipment is not saved again", !m_shipments.saveRecord(shipment).isOK());
		// Deleting a printed shipment keeps the row, sets invalidated and empties the remark.
		assertTrue(m_shipments.deleteRecord(shipment).isOK());
		assertEquals(Arrays.asList(Boolean.TRUE, ""), RecordsDatabase.row("SELECT invalidated, remark FROM Shipment WHERE UID=?", shipment.getUID()));
		// its number stays used
		assertEquals(4, DBDirect.getInstance().getAvailableNumbersForProfile(m_user));
	}

	@Test
	public void mergePrintedShipmentsKeepsAllParcels() throws Exception {
		// Both shipments are printed before merging, unlike in mergeMovesReservationsToTheMaster.
		Shipment master = shipment("Printed merge", 2);
		Shipment slave = shipment("Printed merge", 1);
		assertTrue(m_shipments.createParcels(master).isOK());
		assertTrue(m_shipments.createParcels(slave).isOK());
		assertTrue(m_shipments.mergeRecords(Arrays.asList(master, slave)).isOK());
		// A printed slave is not removed but kept as an invalidated merged slave.
		assertEquals(Arrays.asList(Boolean.TRUE, Boolean.TRUE), RecordsDatabase.row("SELECT invalidated, mergedSlave FROM Shipment WHERE UID=?", slave.getUID()));
		Shipment stored = m_shipments.getShipmentsForQuery("SELECT * FROM Shipment WHERE UID=" + master.getUID()).get(0);
		assertTrue(stored.getMergedMaster());
		List<String> codes = new ArrayList<String>();
		// Invalidated packets are skipped, leaving the master's two parcels and the moved one;
		// their bases run base, base + 1, base + 2 in the order the shipments were printed.
		for (Packet parcel : stored.getPacketsArray()) {
			if (!parcel.getInvalidated())
				codes.add(parcel.getTrackingCodeBase());
		}
		assertEquals(Arrays.asList(String.format("%08d", m_baseCode), String.format("%08d", m_baseCode + 1), String.format("%08d", m_baseCode + 2)), codes);
		// the moved parcel keeps its print time of day
		assertEquals(slave.getPacketsArray(0).getPrintTimestamp().getTimeInMillis(), ((Timestamp) RecordsDatabase.value(
				"SELECT printTimestamp FROM Packet WHERE shipment_UID=? AND trackingCodeBase=? AND invalidated=false", master.getUID(), codes.get(2))).getTime());
		// Three numbers stay used after the merge, so two are free.
		assertEquals(2, DBDirect.getInstance().getAvailableNumbersForProfile(m_user));
	}

	/** A new shipment of the user to the receiver, saved through the shipment handler. */
	private Shipment shipment(String receiver, int parcels) {
		// The receiver gets postal code 21000 and a city, and the save's message is shown if it
		// fails.
		Shipment shipment = DataTypesFactory.createShipment();
		shipment.getReceiver().setName(receiver);
		shipment.getReceiver().setPostalCode("21000");
		shipment.getReceiver().setPostalCodeWithSuffix("21000");
		shipment.getReceiver().setCity("Novi Sad");
		shipment.setNumberOfCollis(parcels);
		DBResponse response = m_shipments.saveRecord(shipment);
		assertTrue(response.getMessage(), response.isOK());
		return shipment;
	}

	private static int reserved(Shipment shipment) throws Exception {
		// Counts numbers held for the shipment but not yet printed; printing takes a number out of
		// this count.
		return RecordsDatabase.count("SELECT COUNT(*) FROM TrackingSerieEntry WHERE shipment_UID=? AND reserved=true AND printed=false", shipment.getUID());
	}

	/** 3 x the digits at even places plus those at odd places, made up to the next ten. */
	private static int checkDigit(String digits) {
		// E.g. for 123: 1*3 + 2 + 3*3 = 14 and (10 - 4) % 10 = 6; a sum ending in 0 gives 0
		// through the outer % 10 instead of 10.
		int sum = 0;
		for (int i = 0; i < digits.length(); i++)
			sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
		return (10 - sum % 10) % 10;
	}

	private static List<Integer> uids(List<Shipment> shipments) {
		// Keeps the order of the list, so the asserts also check the order of the results.
		List<Integer> uids = new ArrayList<Integer>();
		for (Shipment shipment : shipments)
			uids.add(shipment.getUID());
		return uids;
	}
}
