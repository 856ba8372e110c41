/*
 * Runs the packaged product as a separate process on an emptied workspace twice and checks it
 * through its log file and through network JDBC to the database it serves. start launches the
 * Equinox launcher and polls the workspace log until the n-th start line appears. stop ends the
 * process normally and checks the n-th stop line and that port 1527 no longer accepts connections.
 * The log file is kept between the runs, so every log check counts lines from both runs. Values
 * read after the first start are compared after the second. m_process is shared by start, stop and
 * tearDown.
 */
package rs.cynelin.expedit.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

/**
 * The service product (target/product, made by mvn package) started as the README says, on a new
 * workspace: it installs the database, serves it on 127.0.0.1:1527, stops cleanly on SIGTERM, and a
 * second start on the same workspace keeps the data and installs nothing again.
 */
public class ServiceApplicationIT {

	private static final String LAUNCHER = "target/product/plugins/org.eclipse.equinox.launcher-1.7.0.jar";
	/**
	 * Searched for in the log file, and matched with a leading "%" by LIKE in EventsLog, so each
	 * start adds exactly one match to each.
	 */
	private static final String STARTED = " started: database server_derby on 127.0.0.1:1527.";

	/**
	 * The basedir property is set by Maven; without it the current directory is used, and LAUNCHER
	 * resolves against this folder because the process runs there.
	 */
	private final File m_basedir = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
	private final File m_work = new File(m_basedir, "target/it-service");
	private final File m_workspace = new File(m_work, "workspace");
	private final File m_log = new File(m_workspace, ServiceApplication.LOG_FILE);
	private Process m_process;

	@After
	public void tearDown() throws InterruptedException {
		// Only a test that failed before stop leaves the process alive; it is then killed so port
		// 1527 is free for the next run.
		if (m_process != null && m_process.isAlive()) {
			m_process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		}
	}

	@Test
	public void installsOnFirstStartAndKeepsTheDatabaseOnTheNext() throws Exception {
		// Emptying the whole work folder makes the first start install into an empty workspace and
		// clears console.txt from earlier runs.
		FileUtils.deleteDirectory(m_work);

		start(1);
		assertEquals(1, occurrences(log(), "[INFO] Installing database server_derby."));
		Matcher version = Pattern.compile("\\[INFO\\] Version: (\\S+)").matcher(log());
		assertTrue(version.find());
		assertEquals(version.group(1), sysVar("SYSSQLUPDATE_VERSION"));
		String installTime = sysVar("SYSTIME");
		assertNotNull(installTime);
		assertEquals(1, count("SELECT COUNT(*) FROM EXPEDIT.EventsLog WHERE description LIKE ?", "%" + STARTED));
		// Kept to prove the second start neither reloads nor drops these tables.
		int postalCodes = count("SELECT COUNT(*) FROM EXPEDIT.PostalCode", null);
		int services = count("SELECT COUNT(*) FROM EXPEDIT.Service", null);
		assertTrue(postalCodes > 0 && count("SELECT COUNT(*) FROM EXPEDIT.LocalServices", null) > 0);
		stop(1);

		start(2);
		// The log holds both runs, so a count that is still 1 shows that the second start
		// installed nothing.
		assertEquals(1, occurrences(log(), "[INFO] Installing database server_derby."));
		assertEquals(version.group(1), sysVar("SYSSQLUPDATE_VERSION"));
		// An unchanged SYSTIME is a second sign that no new install ran.
		assertEquals(installTime, sysVar("SYSTIME"));
		assertEquals(2, count("SELECT COUNT(*) FROM EXPEDIT.EventsLog WHERE description LIKE ?", "%" + STARTED));
		assertEquals(postalCodes, count("SELECT COUNT(*) FROM EXPEDIT.PostalCode", null));
		assertEquals(services, count("SELECT COUNT(*) FROM EXPEDIT.Service", null));
		stop(2);
	}

	/** Starts the product and waits for its start number n to be logged. */
	private void start(int n) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", LAUNCHER,
				"-data", m_workspace.getPath(), "-consoleLog");
		builder.directory(m_basedir).redirectErrorStream(true);
		m_work.mkdirs();
		// Appending keeps both starts' console output in one file for the failure message.
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(m_work, "console.txt")));
		m_process = builder.start();
		long end = System.currentTimeMillis() + 120000;
		// The log grows across runs, so start n waits for the n-th start line: the second start
		// waits until the count reaches 2.
		while (occurrences(log(), STARTED) < n) {
			// An exited process or the 120-second deadline ends the wait with the log and the
			// console output in the message.
			if (!m_process.isAlive() || System.currentTimeMillis() > end) {
				fail("service start " + n + " failed:\n" + log() + FileUtils.readFileToString(new File(m_work, "console.txt"), StandardCharsets.UTF_8));
			}
			Thread.sleep(250);
		}
	}

	/** Ends the process as a kill (SIGTERM) does: the service stops its database server first. */
	private void stop(int n) throws Exception {
		// destroy asks for a normal termination (SIGTERM on Unix), unlike the destroyForcibly in
		// tearDown, so the service can run its shutdown.
		m_process.destroy();
		assertTrue(m_process.waitFor(60, TimeUnit.SECONDS));
		// The n-th stop line matches the n-th start, because the log is cumulative.
		assertEquals(n, occurrences(log(), "[INFO] Service stopped."));
		// A successful connection means the server still listens; the expected IOException is a
		// refused connection.
		try (Socket socket = new Socket("127.0.0.1", 1527)) {
			fail("the database server still listens on 1527");
		} catch (IOException expected) {
		}
	}

	private String log() throws IOException {
		// An empty string before the log exists lets start keep polling instead of failing.
		return m_log.exists() ? FileUtils.readFileToString(m_log, StandardCharsets.UTF_8) : "";
	}

	private static int occurrences(String text, String part) {
		int count = 0;
		// Searching again from i + 1 also counts overlapping matches: "aaa" holds "aa" twice.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			count++;
		}
		return count;
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:derby://127.0.0.1:1527/server_derby", "appuser", "CHANGE_ME");
	}

	private static String sysVar(String name) throws SQLException {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement("SELECT varval FROM EXPEDIT.SysVars WHERE varname = ?")) {
			statement.setString(1, name);
			ResultSet resultSet = statement.executeQuery();
			// null when the variable has no row; the caller's assertNotNull relies on this.
			return resultSet.next() ? resultSet.getString(1) : null;
		}
	}

	/** The first column of the query's first row; parameter, when not null, is its one parameter. */
	private static int count(String sql, String parameter) throws SQLException {
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
			if (parameter != null) {
				statement.setString(1, parameter);
			}
			ResultSet resultSet = statement.executeQuery();
			// A COUNT query returns one row; the assert fails the test clearly if it does not.
			assertTrue(resultSet.next());
			return resultSet.getInt(1);
		}
	}
}
