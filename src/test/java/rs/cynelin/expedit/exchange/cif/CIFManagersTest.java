package rs.cynelin.expedit.exchange.cif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.exchange.i18n.Messages;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * The CIF of each country manager that AbstractCIFManager.getInstance hands out, written as the
 * Eobd2CIF tools write it (STANDALONE_TOOL_CALL, no database look-ups), for the report of
 * TestRecords: two shipments, the second to "Đorđe Šćekić", 18000 Niš, with parcels 1100000002
 * and 1100000003. The descriptor's centres (21, 7) differ from the user profile's (11).
 */
public class CIFManagersTest {

	private static final String V6_V10_V11_HEADER = "country code;center;Parcel no.;cust. center;customer no;number of colis;Dim_unit;Dim_cnt;parcel_kg;c_name;c_lpfx;c_plz;c_ort;";

	private EndOfTheDayReport m_report;
	private boolean m_standalone;
	private ECustomer m_customer;

	@Before
	public void setUp() {
		// made before STANDALONE_TOOL_CALL is set, so a first AppConfiguration loads as in the program
		m_report = TestRecords.report();
		int number = 0;
		for (Shipment shipment : m_report.getShipmentArray()) {
			for (Packet packet : shipment.getPacketsArray()) {
				packet.setGlobalOrdinalNr(CargoNetUtils.getPacketGlobalOrdinalNr(++number));
			}
		}
		m_standalone = AppConfiguration.STANDALONE_TOOL_CALL;
		m_customer = AppConfiguration.getInstance().getCustomer();
		AppConfiguration.STANDALONE_TOOL_CALL = true;
	}

	@After
	public void tearDown() {
		AppConfiguration.STANDALONE_TOOL_CALL = m_standalone;
		AppConfiguration.getInstance().setCustomer(m_customer);
	}

	@Test
	public void serbia() {
		// a parcel whose tracking code has no centre and is too short for one
		Packet first = m_report.getShipmentArray(0).getPacketsArray(0);
		first.setTrackingCodeCenter("");
		first.setTrackingCodeComplete("12");
		List<Map<String, String>> rows = cif(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA, CIFManager_RS_V11.class, "VERSION=11", V6_V10_V11_HEADER);
		assertEquals(4, rows.size());
		assertRow(row(rows, "Parcel no.", "1100000003"), "country code", "688", "center", "021", "cust. center", "007", "customer no", "004711",
				"number of colis", "1", "c_name", "Đorđe Šćekić", "c_lpfx", "RS", "c_plz", "18000", "c_ort", "Niš");
		assertRow(row(rows, "Parcel no.", ""), "center", "021");
	}

	@Test
	public void serbiaSingleShipment() {
		m_report.getUserProfile().setFeatureVehicleSelection(true);
		List<Map<String, String>> rows = cif(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA, CIFManager_RS_SingleShipment_V11.class, "VERSION=11", V6_V10_V11_HEADER);
		// one summary row for the whole report, then only parcel rows
		assertEquals(4, rows.size());
		assertRow(rows.get(0), "Parcel no.", "0", "number of colis", "3");
		assertRow(row(rows, "Parcel no.", "1100000003"), "center", "021", "cust. center", "007", "number of colis", "1", "c_name", "Đorđe Šćekić",
				"c_plz", "18000", "c_ort", "Niš");
	}

	@Test
	public void b2cPartner() {
		List<Map<String, String>> rows = cif(ECustomer.B2C_PARTNER_SERBIA, ECountryCode.SERBIA, CIFManager_B2C_V1.class, "VERSION=1", "Datum;Klijent ID;Naziv klijenta;");
		// parcel rows only
		assertEquals(3, rows.size());
		assertRow(row(rows, "Broj paketa", "1100000003"), "Klijent ID", "4711", "Ukupno paketa", "2", "Paket broj", "2", "Primalac – Ime", "Đorđe Šćekić",
				"Primalac – Poštanski broj", "18000", "Primalac – Mesto", "Niš");
	}

	@Test
	public void montenegro() {
		List<Map<String, String>> rows = cif(ECustomer.EXPRESS_ONE_MONTENEGRO, ECountryCode.MONTENEGRO, CIFManager_ME_V6.class, "VERSION=6", V6_V10_V11_HEADER);
		assertEquals(4, rows.size());
		assertRow(row(rows, "Parcel no.", "1100000003"), "country code", "499", "center", "021", "cust. center", "007", "customer no", "004711",
				"c_name", "Đorđe Šćekić", "c_lpfx", "ME", "c_plz", "18000", "c_ort", "Niš");
	}

	@Test
	public void bosnia() throws Exception {
		// a pickup days ahead, which the delivery date never comes before
		Calendar pickup = Calendar.getInstance();
		pickup.add(Calendar.DAY_OF_MONTH, 5);
		for (Shipment shipment : m_report.getShipmentArray()) {
			shipment.setPickupOrderTimestamp(pickup);
			shipment.setPickupOrderLatestTimestamp(pickup);
		}
		List<Map<String, String>> rows = cif(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA, CIFManager_BA_V11.class, "VERSION=11", V6_V10_V11_HEADER);
		assertEquals(4, rows.size());
		assertRow(row(rows, "Parcel no.", "1100000003"), "country code", "070", "center", "021", "cust. center", "007", "customer no", "004711",
				"c_name", "Đorđe Šćekić", "c_lpfx", "BA", "c_plz", "18000", "c_ort", "Niš");
		for (Map<String, String> row : rows) {
			assertFalse(row.toString(), DateTimeUtils.DATE_FORMAT_INTERNAL.parse(row.get("dely_date"))
					.before(DateTimeUtils.DATE_FORMAT_INTERNAL.parse(row.get("pick_date"))));
		}
	}

	@Test
	public void slovakia() {
		// the Slovak manager writes the V10 format under the V11 name
		List<Map<String, String>> rows = cif(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA, CIFManager_SK_V11.class, "VERSION=10", V6_V10_V11_HEADER);
		assertEquals(4, rows.size());
		assertRow(row(rows, "Parcel no.", "1100000003"), "country code", "703", "center", "021", "cust. center", "007", "customer no", "004711",
				"c_name", "Đorđe Šćekić", "c_lpfx", "SK", "c_plz", "18000", "c_ort", "Niš", "currency", "1");
	}

	/**
	 * Writes the report's CSV CIF with headers through the manager getInstance gives for the
	 * customer (the program configured for that customer), checks the manager's class, the version
	 * line, the header's start and each row's column count, and that the same settings with the
	 * demo flag give only the demo text.
	 *
	 * @return the data rows, each as header -> value (the first column of a repeated header)
	 */
	private List<Map<String, String>> cif(ECustomer customer, ECountryCode country, Class<?> managerClass, String versionLine, String headerStart) {
		AppConfiguration.getInstance().setCustomer(customer);
		AbstractCIFManager manager = AbstractCIFManager.getInstance(m_report, descriptor(customer, country, false));
		assertEquals(managerClass, manager.getClass());
		String[] lines = manager.getCIF(ECIFFormat.CSV, true).split("\r\n");
		assertEquals(versionLine, lines[0]);
		assertTrue(lines[1], lines[1].startsWith(headerStart));
		String[] header = lines[1].split(";", -1);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 2; i < lines.length; i++) {
			String[] values = lines[i].split(";", -1);
			assertEquals(lines[i], header.length, values.length);
			Map<String, String> row = new HashMap<String, String>();
			for (int c = values.length - 1; c >= 0; c--) {
				row.put(header[c], values[c]);
			}
			rows.add(row);
		}

		String demo = AbstractCIFManager.getInstance(m_report, descriptor(customer, country, true)).getCIF(ECIFFormat.CSV, true);
		assertEquals(Messages.CIFManager_62, demo);
		assertFalse(demo, demo.contains("NLS missing message"));
		return rows;
	}

	private static CIFManagerDescriptor descriptor(ECustomer customer, ECountryCode country, boolean demo) {
		CIFManagerDescriptor descriptor = new CIFManagerDescriptor();
		descriptor.setCustomer(customer);
		descriptor.setCountryCode(country);
		descriptor.setServiceCenter(21);
		descriptor.setBillingCenter(7);
		descriptor.setDemoVersion(demo);
		return descriptor;
	}

	private static Map<String, String> row(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> row : rows) {
			if (value.equals(row.get(column))) {
				return row;
			}
		}
		return null;
	}

	/** Checks the row's values, given as column, value, column, value ... */
	private static void assertRow(Map<String, String> row, String... expected) {
		assertNotNull("no such row", row);
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], row.get(expected[i]));
		}
	}
}
