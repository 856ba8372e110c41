/*
 * Runs request and reply round trips from the client to ExpeditServerStub. Class setup starts the
 * embedded database, loads DataProvider and starts the server on port 0; the port actually bound
 * is read back and written into the program's configuration. The two send helpers build and
 * encrypt a request, post it and wrap the reply in a CommunicationDataManager, and
 * assertServerMessage checks a ServerMessage reply. The server keeps its state between tests, so
 * the report test counts from what it already holds.
 */
package rs.cynelin.expedit.exchange.communicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.testsupport.TestConfiguration;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestRecords;
import stubs.expeditserver.ExpeditServerStub;

/**
 * Messages to the program's server as the program sends them (prepareRequest, CipherUtils.encrypt,
 * HttpCommunication.sendAndReceive to SERVER_ADDRESS:SERVER_PORT of AppConfiguration, the reply read
 * by CommunicationDataManager), answered by the server replacement of stubs/expedit-server on a free
 * port that the program's config.properties names. The replacement knows account 4711, has 4712
 * blocked, and holds reseller "partner".
 */
public class HttpCommunicationTest {

	/**
	 * Server and saved global settings shared by every test and restored once after all of them.
	 */
	private static ExpeditServerStub s_server;
	private static EApplicationType s_applicationType;
	private static DataSourceType s_dataSourceType;

	@BeforeClass
	public static void startServer() throws Exception {
		// the client as the program runs it: its database started and DataProvider loaded (the
		// messages it makes name its reseller profile)
		s_applicationType = AppUtils.getApplicationType();
		s_dataSourceType = DataSourceManager.getDataSourceType();
		TestDatabase.embedded();
		DataProvider.getInstance().loadHandlersAll(TestRecords.userProfile());
		// accounts is a comma list with a space after the comma. Of the two accounts listed, 4712
		// is marked blocked, and "partner" is a reseller with the password "Lozinka-1".
		Properties accounts = new Properties();
		accounts.setProperty("accounts", "4711, 4712");
		accounts.setProperty("blocked", "4712");
		accounts.setProperty("reseller.partner", "Lozinka-1");
		s_server = new ExpeditServerStub(0, accounts);
		// the program pointed at it by its own settings
		TestConfiguration.load("config.properties", "SERVER_ADDRESS=localhost\nSERVER_PORT=" + s_server.getPort() + "\n");
		// Confirms the configuration took the port before any test sends.
		assertEquals(s_server.getPort(), AppConfiguration.getInstance().getServerPort());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The configuration is restored before the server and database are stopped.
		TestConfiguration.restore();
		if (s_server != null)
			s_server.stop();
		TestDatabase.stopEmbedded();
		AppUtils.setApplicationType(s_applicationType);
		DataSourceManager.setDataSourceType(s_dataSourceType);
	}

	private static CommunicationDataManager send(ECommunicationActionCode code, AbstractRecordType record) throws Exception {
		// prepareRequest turns the action code and record into request text.
		return send(CommunicationDataManager.prepareRequest(code, record));
	}

	private static CommunicationDataManager send(String request) throws Exception {
		// Taking raw text lets a test also send hand-made text that the server cannot parse.
		return new CommunicationDataManager(HttpCommunication.sendAndReceive(CipherUtils.encrypt(request), null, null));
	}

	private static void assertServerMessage(CommunicationDataManager reply, ECommunicationActionCode code, String... messages) {
		assertEquals(code, reply.getActionCode());
		ServerMessage message = (ServerMessage) reply.getRecord();
		assertEquals(code.name(), message.getCode());
		// Server messages built for replies carry UID 0 and the action code's name as their code.
		assertEquals(0, message.getUID());
		assertArrayEquals(messages, message.getMessageArray());
	}

	@Test
	public void serverCheck() throws Exception {
		CommunicationDataManager reply = send(ECommunicationActionCode.SERVER_CHECK, DataTypesFactory.createServerMessage(ECommunicationActionCode.SERVER_CHECK));
		// an OK_RESPONSE carries no message: the client reads it as the code's NO_MESSAGE record
		assertServerMessage(reply, ECommunicationActionCode.OK_RESPONSE, CommunicationDataManager.NO_MESSAGE);
	}

	@Test
	public void endOfDayReportIsKeptOncePerUserAndDeliveryTime() throws Exception {
		// The count is taken first, because other tests may already have sent reports.
		int held = s_server.getReports().size();
		EndOfTheDayReport report = TestRecords.report();

		assertServerMessage(send(ECommunicationActionCode.EOBD, report), ECommunicationActionCode.OK_RESPONSE, CommunicationDataManager.NO_MESSAGE);
		// Sending the same report again as EOBD_REPEAT is answered OK but not stored twice, hence
		// held + 1.
		assertServerMessage(send(ECommunicationActionCode.EOBD_REPEAT, report), ECommunicationActionCode.OK_RESPONSE, CommunicationDataManager.NO_MESSAGE);
		List<EndOfTheDayReport> reports = s_server.getReports();
		assertEquals(held + 1, reports.size());
		assertEquals(report.xmlText(), reports.get(held).xmlText());

		// the next day's report of the same user is another report
		Calendar nextDay = (Calendar) report.getDeliveryTimestamp().clone();
		nextDay.add(Calendar.DAY_OF_MONTH, 1);
		// Only the delivery time differs here, and that alone makes the server keep a second
		// report.
		report.setDeliveryTimestamp(nextDay);
		assertServerMessage(send(ECommunicationActionCode.EOBD, report), ECommunicationActionCode.OK_RESPONSE, CommunicationDataManager.NO_MESSAGE);
		assertEquals(held + 2, s_server.getReports().size());
	}

	@Test
	public void profileRegistration() throws Exception {
		UserProfile profile = TestRecords.userProfile();
		// An empty UID asks the server to assign one, which comes back as 30 digits.
		profile.setUniqueServerUID("");

		CommunicationDataManager reply = send(ECommunicationActionCode.PROFILE, profile);
		assertEquals(ECommunicationActionCode.PROFILE, reply.getActionCode());
		UserProfile registered = (UserProfile) reply.getRecord();
		assertTrue(registered.getUniqueServerUID(), registered.getUniqueServerUID().matches("\\d{30}"));
		assertEquals("Test Sender d.o.o.", registered.getName());
		assertEquals(4711, registered.getCargoNetID());

		// account 4712 is blocked, 4713 unknown
		for (int account : new int[] { 4712, 4713 }) {
			// The same profile is sent with a changed account. Both blocked and unknown accounts
			// get ACCOUNT_UNKNOWN_BLOCK with the blocked flag set.
			profile.setCargoNetID(account);
			reply = send(ECommunicationActionCode.PROFILE, profile);
			assertEquals(ECommunicationActionCode.ACCOUNT_UNKNOWN_BLOCK, reply.getActionCode());
			assertTrue(((UserProfile) reply.getRecord()).getBlocked());
		}
	}

	@Test
	public void resellerLogin() throws Exception {
		ResellerProfile login = DataTypesFactory.createResellerProfile();
		// "Partner" still logs in as "partner", so the user name match ignores case.
		login.setUsername("Partner");
		login.setPassword("Lozinka-1");

		CommunicationDataManager reply = send(ECommunicationActionCode.RESELLER_LOGIN, login);
		assertEquals(ECommunicationActionCode.RESELLER_PROFILE, reply.getActionCode());
		ResellerProfile reseller = (ResellerProfile) reply.getRecord();
		assertEquals("partner", reseller.getUsername());
		assertTrue(reseller.getUniqueServerUID().matches("\\d{30}"));

		// The password differs from the one held only in case, and the login is refused.
		login.setPassword("lozinka-1");
		assertServerMessage(send(ECommunicationActionCode.RESELLER_LOGIN, login), ECommunicationActionCode.ERROR, "Unknown reseller user name or wrong password");
	}

	@Test
	public void unreadableOrUnsupportedRequestsGetError() throws Exception {
		// the server cannot parse the report: the reply carries the ERROR record the code makes
		assertServerMessage(send("EOBD;<xml-fragment><shipment>"), ECommunicationActionCode.ERROR, CommunicationDataManager.PARSE_EXCEPTION);
		// INFO is a known code that the server does not handle, so it replies with an error naming
		// the code.
		assertServerMessage(send(ECommunicationActionCode.INFO, DataTypesFactory.createServerMessageINFO()), ECommunicationActionCode.ERROR,
				"Unsupported action code INFO");
	}
}
