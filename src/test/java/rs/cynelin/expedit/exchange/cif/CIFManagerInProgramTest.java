/*
 * Tests CIF export as the program itself runs it, with an embedded Derby database and standalone
 * mode off, set up once for the class. Each test builds a fresh report with chosen receivers
 * through report() and gets the customer's manager through manager(). It then writes the files
 * with save(), which parses the CSV into header-keyed rows that row() and assertRow() query. The
 * static clock s_printed moves one minute per report, so the file names of different reports never
 * meet. Tests that need the server role switch the application type and set CLIENT again in a
 * finally block.
 */
package rs.cynelin.expedit.exchange.cif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.testsupport.TestConfiguration;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * CIF files written inside the program (not as a standalone tool): the manager
 * AbstractCIFManager.getInstance gives for the configured customer, its postal codes, cities and
 * local services from the installed PostalCode tables, its files in the CIF day folder, and on the
 * server the check for a report already stored.
 */
public class CIFManagerInProgramTest {

	/**
	 * These fields hold the global settings found before the class ran, for restore; s_startedHere
	 * is true only when this class started the embedded database.
	 */
	private static EApplicationType s_applicationType;
	private static DataSourceType s_dataSourceType;
	private static boolean s_standalone;
	private static boolean s_startedHere;
	private static ECustomer s_customer;
	/** Each report is printed a minute after the last, so no two reports' CIF names meet. */
	private static Calendar s_printed = Calendar.getInstance();

	@BeforeClass
	public static void startClient() throws Exception {
		s_applicationType = AppUtils.getApplicationType();
		s_dataSourceType = DataSourceManager.getDataSourceType();
		s_standalone = AppConfiguration.STANDALONE_TOOL_CALL;
		AppConfiguration.STANDALONE_TOOL_CALL = false;
		// The type is set first so that getDataSource names Derby; the running check must come
		// before TestDatabase.embedded starts it.
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		s_startedHere = !DataSourceManager.getDataSource().isDataSourceRunning();
		TestDatabase.embedded();
		// Saved because manager() changes the configured customer for every report.
		s_customer = AppConfiguration.getInstance().getCustomer();
	}

	@AfterClass
	public static void restore() throws Exception {
		TestConfiguration.restore();
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		AppConfiguration.getInstance().setCustomer(s_customer);
		// Postal data is reset after the customer is restored, as manager() does, so later readers
		// load it for the restored customer.
		PostalCode.reset();
		// Only a database this class started is stopped.
		if (s_startedHere)
			DataSourceManager.getDataSource().stopDataSource();
		DataSourceManager.setDataSourceType(s_dataSourceType);
		AppConfiguration.STANDALONE_TOOL_CALL = s_standalone;
		AppUtils.setApplicationType(s_applicationType);
	}

	/**
	 * The report of TestRecords (parcel 1100000001 to the first receiver, 1100000002 and
	 * 1100000003 to the second) with the given receivers and one service on both shipments.
	 */
	private static EndOfTheDayReport report(String postalCode1, String city1, String postalCode2, String city2, EServiceCode service) {
		EndOfTheDayReport report = TestRecords.report();
		// Every call advances the print time, so two reports built here never share a CIF name.
		report.setPrintTimestamp(nextPrintTime());
		// Row 0 holds the first shipment's receiver, row 1 the second's.
		String[][] receivers = { { postalCode1, city1 }, { postalCode2, city2 } };
		int number = 0;
		for (int i = 0; i < 2; i++) {
			Shipment shipment = report.getShipmentArray(i);
			shipment.getReceiver().setPostalCode(receivers[i][0]);
			shipment.getReceiver().setCity(receivers[i][1]);
			// Both shipments get the same service code. The express_typ a row shows then depends
			// on the receiver's postal code, as the tests below check.
			shipment.addNewShipmentServices().setServiceCode(service.name());
			shipment.setBillBaseType(EBillingOption.WEIGHT.name());
			// number runs on across shipments: 1 for the first shipment's parcel, 2 and 3 for the
			// second's, giving 1100000001 to 1100000003.
			for (Packet packet : shipment.getPacketsArray())
				packet.setGlobalOrdinalNr(CargoNetUtils.getPacketGlobalOrdinalNr(++number));
		}
		return report;
	}

	private static Calendar nextPrintTime() {
		// The clone is returned so that later calls, which add to s_printed, do not move a
		// timestamp already set on a report.
		s_printed.add(Calendar.MINUTE, 1);
		return (Calendar) s_printed.clone();
	}

	/** The manager for the report, with the program configured for the customer (postal codes read anew for it). */
	private static AbstractCIFManager manager(EndOfTheDayReport report, ECustomer customer, ECountryCode country) {
		// The customer is set before PostalCode.reset, so the postal tables are read again for
		// this customer.
		AppConfiguration.getInstance().setCustomer(customer);
		PostalCode.reset();
		CIFManagerDescriptor descriptor = new CIFManagerDescriptor();
		descriptor.setCustomer(customer);
		descriptor.setCountryCode(country);
		descriptor.setServiceCenter(11);
		descriptor.setBillingCenter(11);
		return AbstractCIFManager.getInstance(report, descriptor);
	}

	/**
	 * Saves the CIF as CSV with header, UNL without and TXT with header into the CIF day folder of
	 * the report's print day, checks the names (the user's hex id 1267 where the customer's names
	 * carry it) and that the three files hold the same rows; returns the CSV's rows, each as header
	 * -> value.
	 */
	private static List<Map<String, String>> save(AbstractCIFManager manager, boolean hexID, Charset charset) throws Exception {
		Calendar printed = manager.getReport().getPrintTimestamp();
		File folder = WorkspaceUtils.getCIFFolder(new File(WorkspaceUtils.getWorkspaceRootFolder(), "cif"), printed.getTime());
		assertEquals(WorkspaceUtils.DATE_FORMAT.format(printed.getTime()), folder.getName());
		// The expected name is built from two-digit year, month and day, then hour, minute and
		// second of the print time, then 004711. The suffix -1267 is added only when hexID is
		// true.
		String name = String.format(".cif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-004711" + (hexID ? "-1267" : ""), printed);
		// Only the UNL file is written without a header line.
		File csv = manager.saveCIF(folder, ECIFFormat.CSV, true);
		File unl = manager.saveCIF(folder, ECIFFormat.UNL, false);
		File txt = manager.saveCIF(folder, ECIFFormat.TXT, true);
		assertEquals(name + ".csv", csv.getName());
		assertEquals(name + ".unl", unl.getName());
		assertEquals(name + ".txt", txt.getName());
		assertEquals(folder, csv.getParentFile());

		// The CSV is split on CRLF: lines[0] is the version line, lines[1] the header, and the
		// rest are data rows.
		String[] lines = FileUtils.readFileToString(csv, charset).split("\r\n");
		assertEquals(manager.getCIFVersionFormatted(), lines[0]);
		// The limit -1 keeps trailing empty fields, so a header ending in ';' and a row with empty
		// last values still have the same count.
		String[] header = lines[1].split(";", -1);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 2; i < lines.length; i++) {
			String[] values = lines[i].split(";", -1);
			assertEquals(lines[i], header.length, values.length);
			Map<String, String> row = new HashMap<String, String>();
			// The loop walks from the last column to the first. For a repeated header, the first
			// column's value is put last and wins.
			for (int c = values.length - 1; c >= 0; c--)
				row.put(header[c], values[c]);
			rows.add(row);
		}
		String[] unlLines = FileUtils.readFileToString(unl, charset).split("\r\n");
		assertEquals(lines.length - 1, unlLines.length);
		assertEquals(lines[2].replace(';', '|'), unlLines[1]);
		// TXT has as many lines as the CSV, and its header is the CSV header with tabs in place of
		// ';'.
		String[] txtLines = FileUtils.readFileToString(txt, charset).split("\r\n");
		assertEquals(lines.length, txtLines.length);
		assertEquals(lines[1].replace(';', '\t'), txtLines[1]);
		return rows;
	}

	private static Map<String, String> row(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> row : rows) {
			if (value.equals(row.get(column)))
				return row;
		}
		// Unlike a lookup that returns null, this fails at once and lists every row searched.
		throw new AssertionError("no row with " + column + " " + value + " in " + rows);
	}

	/**
	 * Arguments come in column, value pairs; an odd count makes columnsAndValues[i + 1] go out of
	 * range.
	 */
	private static void assertRow(Map<String, String> row, String... columnsAndValues) {
		for (int i = 0; i < columnsAndValues.length; i += 2)
			assertEquals(columnsAndValues[i] + " in " + row, columnsAndValues[i + 1], row.get(columnsAndValues[i]));
	}

	@Test
	public void eachCustomerSavesItsCifFilesWithPostalDataFromTheDatabase() throws Exception {
		Charset cp1250 = ECodePage.CP1250.getCharset();
		// express_typ is compared with the services' integer values written as text.
		String standard = Integer.toString(EServiceCode.STANDARD.getIntegerValue());
		String until1300 = Integer.toString(EServiceCode.UNTIL_1300.getIntegerValue());

		// 21000 has the 13:00 service, 18000 not; cities are written as the table holds them
		AbstractCIFManager manager = manager(report("21000", "Novi Sad", "18000", "Nis", EServiceCode.UNTIL_1300), ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
		assertEquals(CIFManager_RS_V11.class, manager.getClass());
		List<Map<String, String>> rows = save(manager, true, cp1250);
		// Four rows for three parcels here, where the B2C file below has three.
		assertEquals(4, rows.size());
		assertRow(row(rows, "Parcel no.", "1100000001"), "c_plz", "21000", "c_ort", "NOVI SAD", "express_typ", until1300);
		// The input "Nis" comes out as "NIŠ": the city is written as the postal table holds it.
		assertRow(row(rows, "Parcel no.", "1100000003"), "c_plz", "18000", "c_ort", "NIŠ", "express_typ", standard);
		// an unknown city keeps the postal code's first city
		manager = manager(report("11000", "Belgrade", "99999", "Nowhere", EServiceCode.STANDARD), ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
		rows = save(manager, true, cp1250);
		// 11000 is a known code, so the unknown name "Belgrade" becomes its first city "BEOGRAD";
		// 99999 is not in the table, so "Nowhere" is kept as given.
		assertRow(row(rows, "Parcel no.", "1100000001"), "c_plz", "11000", "c_ort", "BEOGRAD");
		assertRow(row(rows, "Parcel no.", "1100000003"), "c_plz", "99999", "c_ort", "Nowhere");

		manager = manager(report("21000", "Novi Sad", "18000", "Niš", EServiceCode.UNTIL_1300), ECustomer.B2C_PARTNER_SERBIA, ECountryCode.SERBIA);
		assertEquals(CIFManager_B2C_V1.class, manager.getClass());
		// The B2C file is read as UTF-8 and its names carry no -1267.
		rows = save(manager, false, ECodePage.UTF8.getCharset());
		assertEquals(3, rows.size());
		assertRow(row(rows, "Broj paketa", "1100000003"), "Primalac – Poštanski broj", "18000", "Primalac – Mesto", "Niš");

		manager = manager(report("81000", "Podgorica", "81400", "Niksic", EServiceCode.UNTIL_1300), ECustomer.EXPRESS_ONE_MONTENEGRO, ECountryCode.MONTENEGRO);
		assertEquals(CIFManager_ME_V6.class, manager.getClass());
		rows = save(manager, false, cp1250);
		assertRow(row(rows, "Parcel no.", "1100000001"), "c_lpfx", "ME", "c_ort", "PODGORICA", "express_typ", until1300);
		assertRow(row(rows, "Parcel no.", "1100000003"), "c_ort", "NIKŠIĆ", "express_typ", standard);

		// a Bosnian client reads the 13:00 service first and the 21:00 service second: 77000 has
		// only the 13:00 one
		manager = manager(report("72000", "Zenica", "77000", "Bihać", EServiceCode.UNTIL_2100), ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
		assertEquals(CIFManager_BA_V11.class, manager.getClass());
		rows = save(manager, false, cp1250);
		// 72000 keeps the requested 21:00 service, while 77000 falls back to standard.
		assertRow(row(rows, "Parcel no.", "1100000001"), "c_lpfx", "BA", "express_typ", Integer.toString(EServiceCode.UNTIL_2100.getIntegerValue()));
		assertRow(row(rows, "Parcel no.", "1100000003"), "express_typ", standard);

		// Slovak postal codes are also found without their leading zero
		manager = manager(report("94901", "Nitra", "4001", "Kosice", EServiceCode.UNTIL_1300), ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
		assertEquals(CIFManager_SK_V11.class, manager.getClass());
		rows = save(manager, true, cp1250);
		// 94901 gets standard despite the 13:00 request; 4001 keeps the 13:00 service.
		assertRow(row(rows, "Parcel no.", "1100000001"), "c_lpfx", "SK", "express_typ", standard);
		assertRow(row(rows, "Parcel no.", "1100000003"), "express_typ", until1300);
	}

	@Test
	public void onTheServerAReportAlreadyStoredGivesNoRows() throws Exception {
		EndOfTheDayReport report = report("21000", "Novi Sad", "18000", "Niš", EServiceCode.STANDARD);
		// Storing the report and the already-received check both run in the server role.
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		try {
			assertTrue(new DBHandlerEOBD(report.getUserProfile()).saveRecord(report).isOK());
			// The stored report is found again by the sender's server UID and the delivery time.
			assertEquals(report.getUID(), DBHandlerEOBD.getReportUID(report.getUserProfile().getUniqueServerUID(), report.getDeliveryTimestamp()));

			AbstractCIFManager manager = manager(report, ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
			// A report already stored yields no shipments, and its CSV holds just the version line
			// and the header.
			assertTrue(manager.isReportAlreadyReceived());
			assertEquals(0, manager.getTotalShipments());
			assertEquals(2, manager.getCIF(ECIFFormat.CSV, true).split("\r\n").length);

			// With the delivery time one second later, the lookup no longer matches, so all four
			// entries come back.
			Calendar later = report.getDeliveryTimestamp();
			later.add(Calendar.SECOND, 1);
			report.setDeliveryTimestamp(later);
			manager = manager(report, ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
			assertFalse(manager.isReportAlreadyReceived());
			assertEquals(4, manager.getEntriesList().size());
		} finally {
			// CLIENT is set again even on failure, so later tests run in the client role.
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}

	@Test
	public void invalidatedShipmentsFollowTheClientsConfiguration() throws Exception {
		EndOfTheDayReport report = report("21000", "Novi Sad", "18000", "Niš", EServiceCode.STANDARD);
		// The first shipment, holding parcel 1100000001, is marked invalidated.
		report.getShipmentArray(0).setInvalidated(true);
		try {
			for (boolean exclude : new boolean[] { false, true }) {
				// Each pass loads the flag before building the manager, first not excluding, then
				// excluding.
				TestConfiguration.load("config.properties", "CIF_EXCLUDE_INVALIDATED_SHIPMENTS=" + exclude + "\n");
				AbstractCIFManager manager = manager(report, ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
				List<Map<String, String>> rows = save(manager, true, ECodePage.CP1250.getCharset());
				// Excluding drops the invalidated parcel's row and colli (4 to 3 rows, 3 to 2
				// collis), while the shipment count stays 2.
				assertEquals(exclude ? 3 : 4, rows.size());
				assertEquals(2, manager.getTotalShipments());
				assertEquals(exclude ? 2 : 3, manager.getTotalNumberOfCollis());
				// The second pass needs a new print time, or its files would take the same names.
				report.setPrintTimestamp(nextPrintTime());
			}
		} finally {
			TestConfiguration.restore();
		}
	}

	@Test
	public void bosniaAsTheServiceWritesThePalletsOnTheMasterLine() throws Exception {
		EndOfTheDayReport report = report("71000", "Sarajevo", "78000", "Banja Luka", EServiceCode.CARGO);
		Shipment pallets = report.getShipmentArray(1);
		// The second shipment gets 2 euro and 1 common pallet and its own ref3 "R3".
		pallets.setPalletsEuro(2);
		pallets.setPalletsCommon(1);
		pallets.setReference3("R3");
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		try {
			AbstractCIFManager manager = manager(report, ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
			List<Map<String, String>> rows = save(manager, false, ECodePage.CP1250.getCharset());
			String cargo = Integer.toString(EServiceCode.CARGO.getIntegerValue());
			// The master line has parcel number 0 and the shipment's 2 collis, and its ref3
			// carries the pallet counts. Parcel lines keep their own ref3, which is empty for the
			// first shipment.
			assertRow(row(rows, "Parcel no.", "0"), "number of colis", "2", "ref3", "E=2,O=1,T=0", "Cargo", cargo);
			assertRow(row(rows, "Parcel no.", "1100000003"), "ref3", "R3", "Cargo", cargo);
			assertRow(row(rows, "Parcel no.", "1100000001"), "ref3", "", "Cargo", cargo);
			// a second report of the same second gets the next second's name
			Calendar next = (Calendar) report.getPrintTimestamp().clone();
			next.add(Calendar.SECOND, 1);
			// This save goes to the cif root folder given here, with the report's unchanged print
			// time.
			File again = manager(report, ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA).saveCIF(new File(WorkspaceUtils.getWorkspaceRootFolder(), "cif"), ECIFFormat.CSV, true);
			assertEquals(String.format(".cif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-004711.csv", next), again.getName());
		} finally {
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}
}
