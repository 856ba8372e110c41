/*
 * Checks the embedded database as the client drives it through DataSourceManager's static methods
 * and the IDataSource it hands out. Before each test TestDatabase.embedded() supplies the running
 * data source and the configured customer is remembered. After each test the customer is put back
 * and rows tagged "cleanup " are deleted. The database is stopped once after the class. The
 * life-cycle test stops the shared instance and restarts it itself. The second-client test runs
 * SecondClientInstance in a separate process and reads its printed line. The maintenance tests
 * check their effect with plain JDBC through the three private helpers.
 */
package rs.cynelin.expedit.datamodel.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestPlatform;
import rs.cynelin.expedit.testsupport.ToolRunner;

/**
 * The client's embedded database through DataSourceManager: its life cycle, a second client on the
 * same workspace, and the maintenance jobs (backup, vacuum, clean-up).
 */
public class DataSourceManagerTest {

	/**
	 * Data source running for the current test; the second-client test uses it to confirm the
	 * first client is unaffected.
	 */
	private IDataSource m_dataSource;
	private ECustomer m_customer;

	@Before
	public void startDatabase() throws Exception {
		m_dataSource = TestDatabase.embedded();
		m_customer = AppConfiguration.getInstance().getCustomer();
	}

	@AfterClass
	public static void stopDatabase() {
		TestDatabase.stopEmbedded();
	}

	@After
	public void restoreCustomerAndDeleteTestRows() {
		AppConfiguration.getInstance().setCustomer(m_customer);
		// Removes what insertAged adds, tagged in uniqueServerUID for reports and in description
		// for the logs; the clean-up keeps the recent rows, so without this the "now" rows would
		// pile up across tests.
		DataSourceManager.executeUpdate("DELETE FROM EOBDReport WHERE uniqueServerUID LIKE 'cleanup %'");
		DataSourceManager.executeUpdate("DELETE FROM EventsLog WHERE description LIKE 'cleanup %'");
		DataSourceManager.executeUpdate("DELETE FROM AdminLog WHERE description LIKE 'cleanup %'");
	}

	/** The README's example of the data layer, then what it left behind. */
	@Test
	public void embeddedDatabaseStartsServesAndStops() throws Exception {
		// Writes "false" first so that reading "true" after the restart can only come from the
		// save made in this run.
		DBHandlerSysVars.saveVar(SYSVARS.WINDOW_STATE_MAXIMIZED, "false");
		// Stops the shared instance so that the data source below is started from scratch through
		// DataSourceManager.
		TestDatabase.stopEmbedded();

		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		IDataSource dataSource = DataSourceManager.getDataSource();
		dataSource.startDataSource();
		// Initialization runs only when the database is not initialized yet, so an existing
		// database keeps its data.
		if (!dataSource.isDataSourceInitialized())
			dataSource.initDataSource();
		PostalCode postalCode = PostalCode.getPostalCode("21000", "Novi Sad");
		DBHandlerSysVars.saveVar(SYSVARS.WINDOW_STATE_MAXIMIZED, "true");
		dataSource.stopDataSource();

		// The city comes back upper-cased, and the test expects service centre 21 for postal code
		// 21000.
		assertEquals("NOVI SAD", postalCode.getCity());
		assertEquals(21, postalCode.getServiceCenter().getCenterID());
		// These checks run after stopDataSource, so they see the stopped state on disk: the
		// database folder is still there, but without its lock file.
		assertFalse(dataSource.isDataSourceRunning());
		File database = new File(TestPlatform.workspace(), "data/main_derby");
		assertTrue(new File(database, "service.properties").isFile());
		assertFalse("Derby let go of the database", new File(database, "db.lck").exists());
		// the next use starts it again, with the data kept
		assertEquals("true", DBHandlerSysVars.getSysVar(SYSVARS.WINDOW_STATE_MAXIMIZED));
		// The getSysVar call above restarted the data source on its own, which recreates the lock
		// file.
		assertTrue(dataSource.isDataSourceRunning());
		assertTrue("Derby holds the database", new File(database, "db.lck").exists());
	}

	@Test
	public void secondClientOnTheWorkspaceIsRefusedWhileTheFirstRuns() throws Exception {
		File folder = ToolRunner.newFolder("second-client");
		// Arguments follow SecondClientInstance.main: its own platform folder, the shared
		// workspace, and the project folder, which falls back to "." when basedir is unset.
		String output = ToolRunner.run(folder, SecondClientInstance.class, new File(folder, "platform").getPath(),
				TestPlatform.workspace().getPath(), new File(System.getProperty("basedir", ".")).getAbsolutePath());
		// The child's startDataSource on a workspace already in use must leave it not running,
		// with another instance detected and an error flagged; the whole output is the failure
		// message.
		assertTrue(output, output.contains("running=false anotherInstance=true error=true"));
		// the first one goes on
		assertTrue(m_dataSource.isDataSourceRunning());
		// A read on the first client's database still returns the stored default country.
		assertEquals("SERBIA", DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY));
	}

	@Test
	public void backupIsACopyOfTheDatabase() throws Exception {
		// nanoTime makes the value unique, so finding it in the copy proves the backup was taken
		// after this save.
		String value = "backup " + System.nanoTime();
		DBHandlerSysVars.saveVar(SYSVARS.WINDOW_STATE_MAXIMIZED, value);

		String path = DataSourceManager.backupDatabase();

		// The backup folder is named by today's date in WorkspaceUtils.DATE_FORMAT, inside the
		// backups folder.
		assertEquals(new File(WorkspaceUtils.getBackupsFolder(), WorkspaceUtils.DATE_FORMAT.format(new Date())).getAbsolutePath(), path);
		// The database sits in a main_derby subfolder of the backup and is opened directly by path
		// with the embedded Derby driver.
		String url = "jdbc:derby:" + new File(path, "main_derby").getAbsolutePath();
		Connection copy = DriverManager.getConnection(url);
		try {
			ResultSet resultSet = copy.createStatement().executeQuery("SELECT varval FROM EXPEDIT.SysVars WHERE varname = 'WINDOW_STATE_MAXIMIZED'");
			assertTrue(resultSet.next());
			assertEquals(value, resultSet.getString(1));
		} finally {
			copy.close();
			try {
				// Shutting the copy's database down releases its files; Derby answers a successful
				// shutdown with an SQLException, which is swallowed.
				DriverManager.getConnection(url + ";shutdown=true");
			} catch (SQLException shutDown) {
				// Derby reports a shutdown this way
			}
		}
	}

	@Test
	public void vacuumGivesBackTheSpaceOfDeletedRows() throws Exception {
		// 300 rows of about 3000 characters each fill enough pages for the freed space to be
		// measured.
		String text = "vacuum " + StringUtils.repeat("x", 3000);
		Connection connection = DataSourceManager.getConnection();
		PreparedStatement insert = connection.prepareStatement("INSERT INTO EventsLog (logLevel, logStamp, description) VALUES (1, CURRENT_TIMESTAMP, ?)");
		for (int i = 0; i < 300; i++) {
			insert.setString(1, text);
			insert.executeUpdate();
		}
		insert.close();
		PreparedStatement delete = connection.prepareStatement("DELETE FROM EventsLog WHERE description = ?");
		delete.setString(1, text);
		assertEquals(300, delete.executeUpdate());
		delete.close();
		connection.close();
		// Counted after the delete, so the total still includes the pages the deleted rows
		// occupied.
		long pagesBefore = eventsLogPages();

		assertTrue(DataSourceManager.vacuumDatabase());

		// The table must shrink to under a fifth: for example, 1000 pages before must become fewer
		// than 200.
		assertTrue(pagesBefore + " pages before, " + eventsLogPages() + " after", eventsLogPages() < pagesBefore / 5);
	}

	@Test
	public void cleanupDeletesOldReportsAndLogsAndKeepsRecentOnes() throws Exception {
		// Ages 0, 4, 18 and 30 months. With two-year report retention only the 30-month report
		// goes; with three-month log retention only the "now" log rows stay.
		insertAged("now", 0);
		insertAged("months-4", -4);
		insertAged("months-18", -18);
		insertAged("months-30", -30);

		assertTrue(DataSourceManager.performDatabaseCleanup());

		// reports are kept two years, logs three months
		assertEquals("[now, months-4, months-18]", aged("SELECT uniqueServerUID FROM EOBDReport WHERE uniqueServerUID LIKE 'cleanup %' ORDER BY deliveryTimestamp DESC"));
		assertEquals("[now]", aged("SELECT description FROM EventsLog WHERE description LIKE 'cleanup %'"));
		assertEquals("[now]", aged("SELECT description FROM AdminLog WHERE description LIKE 'cleanup %'"));
	}

	@Test
	public void cleanupKeepsReportsOneYearForSlovakia() throws Exception {
		// Global setting, undone in @After.
		AppConfiguration.getInstance().setCustomer(ECustomer.SPS_SLOVAKIA);
		insertAged("months-6", -6);
		insertAged("months-18", -18);

		assertTrue(DataSourceManager.performDatabaseCleanup());

		// With a one-year retention the 18-month report is removed and the 6-month one kept.
		assertEquals("[months-6]", aged("SELECT uniqueServerUID FROM EOBDReport WHERE uniqueServerUID LIKE 'cleanup %'"));
	}

	/** Total pages (used and free) of the EventsLog table. */
	private static long eventsLogPages() throws SQLException {
		Connection connection = DataSourceManager.getConnection();
		try {
			Statement statement = connection.createStatement();
			// SPACE_TABLE returns one row per conglomerate of the table (the table and each
			// index), so SUM adds them all; schema and table are given in upper case as Derby
			// stores unquoted names.
			ResultSet resultSet = statement.executeQuery(
					"SELECT SUM(NUMALLOCATEDPAGES + NUMFREEPAGES) FROM TABLE (SYSCS_DIAG.SPACE_TABLE('EXPEDIT', 'EVENTSLOG')) T");
			// An aggregate without GROUP BY always yields exactly one row.
			resultSet.next();
			long pages = resultSet.getLong(1);
			statement.close();
			return pages;
		} finally {
			connection.close();
		}
	}

	/** A report, an event and an admin log row named "cleanup " + name, dated this many months back. */
	private static void insertAged(String name, int months) throws SQLException {
		Calendar calendar = Calendar.getInstance();
		// A negative count moves back, e.g. -18 gives a date eighteen months before now.
		calendar.add(Calendar.MONTH, months);
		Timestamp stamp = new Timestamp(calendar.getTimeInMillis());
		Connection connection = DataSourceManager.getConnection();
		try {
			// The same name and timestamp go into all three tables; reports carry the tag in
			// uniqueServerUID, the logs in description.
			for (String sql : new String[] { "INSERT INTO EOBDReport (uniqueServerUID, deliveryTimestamp) VALUES (?, ?)",
					"INSERT INTO EventsLog (description, logStamp) VALUES (?, ?)", "INSERT INTO AdminLog (description, logStamp) VALUES (?, ?)" }) {
				PreparedStatement statement = connection.prepareStatement(sql);
				statement.setString(1, "cleanup " + name);
				statement.setTimestamp(2, stamp);
				statement.executeUpdate();
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	/** The names of the rows the query selects. */
	private static String aged(String query) throws SQLException {
		List<String> names = new ArrayList<String>();
		Connection connection = DataSourceManager.getConnection();
		try {
			ResultSet resultSet = connection.createStatement().executeQuery(query);
			while (resultSet.next())
				names.add(resultSet.getString(1).substring("cleanup ".length()));
		} finally {
			connection.close();
		}
		// List.toString gives the "[now, months-4]" form the assertions compare against.
		return names.toString();
	}
}
