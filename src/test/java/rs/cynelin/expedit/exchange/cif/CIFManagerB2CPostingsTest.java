/*
 * Checks that, in the service role, getting a CIF manager for the B2C partner is enough to post
 * the report's shipments and parcels to a local HTTP service on port 8084, which records each
 * request and the shipments it builds. The @Before method saves several global settings before
 * switching them to service-side values: data source type, customer, standalone flag and
 * application type. The @After method puts them back. The test numbers the parcels, gets the
 * manager, then waits for the recorded requests and inspects the stored shipments.
 */
package rs.cynelin.expedit.exchange.cif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import e10.EndOfTheDayReport;
import e10.Packet;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestRecords;
import stubs.b2c.B2CLocalServiceStub;
import stubs.b2c.B2CLocalServiceStub.Shipment;

/**
 * The B2C partner's CIF manager in the service posts each shipment of a report to the local web
 * service (its stand-in stubs/b2c-websvclocal on port 8084) through Eclipse Jobs, one after the
 * other: the shipment before the parcels added to it.
 */
public class CIFManagerB2CPostingsTest {

	/**
	 * These fields hold the global settings found before the test, so restore can put each one
	 * back; m_databaseStartedHere is true only when the embedded database was not yet running.
	 */
	private EApplicationType m_applicationType;
	private DataSourceType m_dataSourceType;
	private ECustomer m_customer;
	private boolean m_standalone;
	private boolean m_databaseStartedHere;
	private IDataSource m_database;
	private B2CLocalServiceStub m_service;

	@Before
	public void startServiceSide() throws Exception {
		m_applicationType = AppUtils.getApplicationType();
		m_dataSourceType = DataSourceManager.getDataSourceType();
		// The type is set before getDataSource is asked, so the running check below looks at the
		// embedded Derby source.
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		// This must be read before TestDatabase.embedded starts the database, or it would always
		// be false and restore would never stop it.
		m_databaseStartedHere = !DataSourceManager.getDataSource().isDataSourceRunning();
		m_database = TestDatabase.embedded();
		m_customer = AppConfiguration.getInstance().getCustomer();
		m_standalone = AppConfiguration.STANDALONE_TOOL_CALL;
		AppConfiguration.STANDALONE_TOOL_CALL = false;
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		AppConfiguration.getInstance().setCustomer(ECustomer.B2C_PARTNER_SERBIA);
		// The service is started last, so if an earlier step throws, m_service stays null.
		m_service = new B2CLocalServiceStub(8084);
	}

	@After
	public void restore() {
		// Guards the case where setup failed before the service was created.
		if (m_service != null)
			m_service.stop();
		AppConfiguration.getInstance().setCustomer(m_customer);
		AppConfiguration.STANDALONE_TOOL_CALL = m_standalone;
		AppUtils.setApplicationType(m_applicationType);
		// Stops only a database this test started, so a database already running for other tests
		// stays up.
		if (m_databaseStartedHere && m_database != null)
			m_database.stopDataSource();
		DataSourceManager.setDataSourceType(m_dataSourceType);
	}

	@Test
	public void eachShipmentPostedWithItsParcels() throws Exception {
		EndOfTheDayReport report = TestRecords.report();
		// Parcels are numbered across both shipments: the first shipment's parcel gets 1
		// (1100000001), the second shipment's parcels get 2 and 3.
		int number = 0;
		for (e10.Shipment shipment : report.getShipmentArray()) {
			for (Packet packet : shipment.getPacketsArray())
				packet.setGlobalOrdinalNr(CargoNetUtils.getPacketGlobalOrdinalNr(++number));
		}
		CIFManagerDescriptor descriptor = new CIFManagerDescriptor();
		descriptor.setCustomer(ECustomer.B2C_PARTNER_SERBIA);
		descriptor.setCountryCode(ECountryCode.SERBIA);

		// No further call follows: obtaining the manager alone leads to the requests awaited
		// below.
		assertTrue(AbstractCIFManager.getInstance(report, descriptor) instanceof CIFManager_B2C_V1);

		// Waits up to 20000 ms for three requests. The expected order shows two things: each
		// shipment is posted under its first parcel's number, and a further parcel is added with a
		// GET naming shipment and parcel.
		List<String> requests = m_service.awaitRequests(3, 20000);
		assertEquals(Arrays.asList("POST /b2c/websvclocal/setShipment/1100000001 200", "POST /b2c/websvclocal/setShipment/1100000002 200",
				"GET /b2c/websvclocal/addParcel/1100000002/1100000003 200"), requests);
		Map<String, Shipment> shipments = m_service.getShipments();
		assertEquals(Collections.emptyList(), shipments.get("1100000001").getParcels());
		assertEquals(Arrays.asList("1100000003"), shipments.get("1100000002").getParcels());
		Map<String, String> fields = shipments.get("1100000002").getFields();
		// expUUID carries the sender's unique server UID from the report's user profile.
		assertEquals(report.getUserProfile().getUniqueServerUID(), fields.get("expUUID"));
		assertEquals("Đorđe Šćekić", fields.get("rcptName"));
		assertEquals("18000", fields.get("rcptPostalCode"));
		assertEquals("Niš", fields.get("rcptCity"));
		assertEquals("Petar Petrović", shipments.get("1100000001").getFields().get("rcptName"));
	}
}
