/*
 * Tests the TIF file written for an end-of-day report under the customer set in startClient. Each
 * valid parcel of each sealed shipment becomes one SEAL event row, written as CSV into a folder
 * for the print day. startClient switches the data source to embedded Derby and sets the customer
 * for the whole class. restore puts back the customer, the data source type and the application
 * type, and stops the database only if this class started it.
 */
package rs.cynelin.expedit.exchange.tif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * The TIF of an end-of-day report, written by the program (a Serbian client): one SEAL event per
 * valid parcel of each sealed shipment.
 */
public class AbstractTIFManagerTest {

	private static EApplicationType s_applicationType;
	private static DataSourceType s_dataSourceType;
	/**
	 * True when the embedded database was not running beforehand, so restore undoes only a start
	 * made by this class.
	 */
	private static boolean s_startedHere;
	private static ECustomer s_customer;

	@BeforeClass
	public static void startClient() throws Exception {
		s_applicationType = AppUtils.getApplicationType();
		s_dataSourceType = DataSourceManager.getDataSourceType();
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		// Read before the database is set up, so the flag shows whether this class is the one
		// starting it.
		s_startedHere = !DataSourceManager.getDataSource().isDataSourceRunning();
		TestDatabase.embedded();
		s_customer = AppConfiguration.getInstance().getCustomer();
		AppConfiguration.getInstance().setCustomer(ECustomer.CITY_EXPRESS_SERBIA);
	}

	@AfterClass
	public static void restore() {
		AppConfiguration.getInstance().setCustomer(s_customer);
		if (s_startedHere)
			DataSourceManager.getDataSource().stopDataSource();
		DataSourceManager.setDataSourceType(s_dataSourceType);
		// The application type is saved and restored as well, so a change made during these tests
		// does not carry over to later classes.
		AppUtils.setApplicationType(s_applicationType);
	}

	/**
	 * seal is the external seal barcode that each row of this shipment must carry as event text.
	 */
	private static Shipment shipment(boolean sealed, String seal, Packet... packets) {
		Shipment shipment = TestRecords.shipment("Petar Petrović", "21000", "Novi Sad", packets);
		shipment.setSealed(sealed);
		shipment.setSealExternalBarcode(seal);
		return shipment;
	}

	private static Packet packet(String base) {
		Packet packet = TestRecords.packet(1, base, 1.0);
		// Tracking centre 21 makes the cargo ID carry 021 right after 688, as the expected rows
		// show.
		packet.setTrackingCodeCenter("21");
		return packet;
	}

	@Test
	public void sealedShipmentsGiveOneSealRowPerParcel() throws Exception {
		EndOfTheDayReport report = TestRecords.report();
		Packet invalidated = packet("12345674");
		invalidated.setInvalidated(true);
		// The second shipment is unsealed and gives no rows, the third has two parcels and gives
		// two, and the invalidated parcel of the fourth is dropped, so the rows number 1 + 0 + 2 +
		// 1 = 4.
		report.setShipmentArray(new Shipment[] { shipment(true, "S-0001", packet("12345671")), shipment(false, "", packet("12345672")),
				shipment(true, "S-0002", packet("12345673"), packet("12345675")), shipment(true, "S-0003", invalidated, packet("12345676")) });
		// Counted by this field rather than by its two packets, the fourth shipment makes the
		// colli total 1 + 1 + 2 + 1 = 5.
		report.getShipmentArray(3).setNumberOfCollis(1);
		Calendar delivery = new GregorianCalendar(2024, Calendar.MARCH, 5, 17, 45, 10);
		// The delivery time supplies each row's event date and its hour-and-minute event time; the
		// seconds are dropped.
		report.setDeliveryTimestamp(delivery);

		// For Serbia the factory returns the version 3 manager; for Bosnia it returns null.
		AbstractTIFManager manager = AbstractTIFManager.getInstance(report, ECountryCode.SERBIA, 11, 11, false);
		assertEquals(TIFManager_RS_V03.class, manager.getClass());
		assertNull(AbstractTIFManager.getInstance(report, ECountryCode.BOSNIA, 11, 11, false));
		assertEquals(4, manager.getTotalShipments());
		assertEquals(5, manager.getTotalNumberOfCollis());

		// The target is a subfolder, named after the report's print day, of a tif folder in the
		// workspace root.
		File folder = WorkspaceUtils.getCIFFolder(new File(WorkspaceUtils.getWorkspaceRootFolder(), "tif"), report.getPrintTimestamp().getTime());
		File file = manager.saveTIF(folder, ECIFFormat.CSV, true);
		// The name starts with a dot, encodes the print time to the second and ends with a
		// six-digit suffix and the csv extension.
		assertEquals(String.format(".tif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-004711.csv", report.getPrintTimestamp()), file.getName());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(report.getPrintTimestamp().getTime()), file.getParentFile().getName());

		// The file is read in the manager's own code page and split on CRLF, the line end it is
		// written with.
		String[] lines = FileUtils.readFileToString(file, AbstractTIFManager.CODEPAGE.getCharset()).split("\r\n");
		// A version line and a header line, followed by the four event rows.
		assertEquals(6, lines.length);
		assertEquals("VERSION=3", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("cargoID;refID;refType;refCustCenter;refCust;event_date;event_time;event_type;event_country;event_location;event_user;event_text;"));
		// Limit -1 keeps trailing empty fields, so the field count equals the number of
		// specification columns.
		String[] seal = lines[2].split(";", -1);
		assertEquals(ETIFSpecification_V03.values().length, seal.length);
		// The first twelve columns hold the cargo ID built from country, centre and parcel base,
		// four empty reference fields, the event date and time, fixed event type, country and
		// location codes, the user, and the seal barcode as event text.
		assertArrayEquals(new String[] { "68802112345671", "", "", "", "", "20240305", "1745", "167", "688", "021", "ADMIN", "S-0001" },
				Arrays.copyOf(seal, 12));
		seal = lines[3].split(";", -1);
		assertArrayEquals(new String[] { "68802112345673", "S-0002" }, new String[] { seal[0], seal[11] });
		seal = lines[4].split(";", -1);
		assertArrayEquals(new String[] { "68802112345675", "S-0002" }, new String[] { seal[0], seal[11] });
		seal = lines[5].split(";", -1);
		assertArrayEquals(new String[] { "68802112345676", "S-0003" }, new String[] { seal[0], seal[11] });

		// a second report printed in the same second gets the next second's name
		File second = AbstractTIFManager.getInstance(report, ECountryCode.SERBIA, 11, 11, false).saveTIF(folder, ECIFFormat.CSV, true);
		// The expected name is the print time plus one second, because a file named for the
		// original second already exists in the folder.
		Calendar next = (Calendar) report.getPrintTimestamp().clone();
		next.add(Calendar.SECOND, 1);
		assertEquals(String.format(".tif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-004711.csv", next), second.getName());
	}
}
