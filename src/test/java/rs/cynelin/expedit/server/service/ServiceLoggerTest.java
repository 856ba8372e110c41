/*
 * Tests ServiceLogger on the embedded database that TestDatabase starts for this JVM.
 * startDatabase saves the application and data source types, switches to the embedded source and
 * notes whether that source was already running. restore stops the database only when this class
 * started it, then puts back both saved types. One test writes entries before, while and after an
 * events log is attached and checks the file lines and the events-log rows. The other checks that
 * an oversized log is zipped and begun anew, both when the logger is built and through
 * rotateLogFile.
 */
package rs.cynelin.expedit.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import e10.EventsLogEntry;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.logger.ISysLogger;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEventsLog;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestPlatform;

/**
 * The program's logger: lines in the format of ISysLogger_MESSAGE_FORMAT in a log file of the
 * workspace, rotated over 1 MB, and each entry not marked file-only also in the events log.
 */
public class ServiceLoggerTest {

	/**
	 * The message is inserted into a regex, so callers escape its special characters, as "Log
	 * session started\\." does.
	 */
	private static final String LINE = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[%s\\] %s";

	private static EApplicationType s_applicationType;
	private static DataSourceType s_dataSourceType;
	private static boolean s_startedHere;

	@BeforeClass
	public static void startDatabase() throws Exception {
		s_applicationType = AppUtils.getApplicationType();
		s_dataSourceType = DataSourceManager.getDataSourceType();
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		// Checked before TestDatabase.embedded starts the source, so restore stops only a database
		// this class started.
		s_startedHere = !DataSourceManager.getDataSource().isDataSourceRunning();
		TestDatabase.embedded();
	}

	@AfterClass
	public static void restore() {
		if (s_startedHere)
			DataSourceManager.getDataSource().stopDataSource();
		DataSourceManager.setDataSourceType(s_dataSourceType);
		AppUtils.setApplicationType(s_applicationType);
	}

	private static int count(List<String> lines, String type, String message) {
		int n = 0;
		for (String line : lines) {
			// String.matches needs the whole line to match, so timestamp, type and message must
			// all agree.
			if (line.matches(String.format(LINE, type, message)))
				n++;
		}
		return n;
	}

	@Test
	public void entriesGoToTheWorkspaceLogAndToTheEventsLog() throws Exception {
		File file = new File(TestPlatform.workspace(), "logger-test.log");
		FileUtils.deleteQuietly(file);
		// The nanoTime marker separates this run's entries from older rows in today's events log.
		String marker = "logger test " + System.nanoTime();
		ServiceLogger logger = new ServiceLogger(file.getName());
		// No events log is attached yet, so this warning goes to the file only.
		logger.logWarning(marker + " before the database");
		logger.setEventsLog(new DBHandlerEventsLog(null));
		logger.logError(marker + " error");
		// The true argument marks the entry file-only, so it stays out of the events log while one
		// is attached.
		logger.logInfo(marker + " file only", true);
		logger.setEventsLog(null);
		logger.logInfo(marker + " after the database");

		List<String> lines = FileUtils.readLines(file, Charset.defaultCharset());
		// The file was deleted first, so the new logger wrote exactly one session line.
		assertEquals(1, count(lines, "INFO", "Log session started\\."));
		assertEquals(1, count(lines, "WARNING", marker + " before the database"));
		assertEquals(1, count(lines, "ERROR", marker + " error"));
		assertEquals(1, count(lines, "INFO", marker + " file only"));
		assertEquals(1, count(lines, "INFO", marker + " after the database"));

		int inEventsLog = 0;
		for (EventsLogEntry entry : DBHandlerEventsLog.GET_ALL_RECORDS_TODAY()) {
			if (entry.getDescription().startsWith(marker)) {
				assertEquals(marker + " error", entry.getDescription());
				assertEquals(ELogEntryType.ERROR.getLogLevel(), entry.getLogLevel());
				inEventsLog++;
			}
		}
		// Of the four marked entries, only the error was logged while an events log was attached
		// without the file-only flag.
		assertEquals(1, inEventsLog);
	}

	@Test
	public void aLogFileOverOneMegabyteIsZippedAndBegunAnew() throws Exception {
		File folder = new File(TestPlatform.workspace(), "logger-rotation");
		FileUtils.deleteQuietly(folder);
		File file = new File(folder, "big.log");
		// 0x100001 is 1,048,577 characters, one byte over 1 MiB (1,048,576), so the file counts as
		// over the limit.
		String megabyte = StringUtils.repeat("x", 0x100001);
		FileUtils.writeStringToFile(file, megabyte, Charset.defaultCharset());

		ServiceLogger logger = new ServiceLogger("logger-rotation/big.log");
		// The constructor found the file too big, zipped it and began a new file holding only a
		// few lines.
		assertTrue(file.length() < 1000);
		assertEquals(1, folder.listFiles((dir, name) -> name.startsWith("big.log.") && name.endsWith(".zip")).length);

		// rotation while running
		FileUtils.writeStringToFile(file, megabyte, Charset.defaultCharset(), true);
		Thread.sleep(2);
		// The appended megabyte puts the file over the limit again, so this call makes a second
		// zip.
		logger.rotateLogFile();
		logger.logInfo("after rotation", true);
		assertEquals(2, folder.listFiles((dir, name) -> name.startsWith("big.log.") && name.endsWith(".zip")).length);
		String text = FileUtils.readFileToString(file, Charset.defaultCharset());
		// A fresh file holds none of the filler, only lines written after the rotation.
		assertFalse(text.contains("xxxx"));
		assertEquals(1, count(Arrays.asList(text.split(ISysLogger.END_OF_LINE)), "INFO", "after rotation"));
	}
}
