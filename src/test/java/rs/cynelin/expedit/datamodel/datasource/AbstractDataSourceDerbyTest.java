/*
 * Gives each test a client database that does not exist yet. Before each test, the JVM's embedded
 * data source is stopped and its main_derby folder is moved to main_derby.aside. The
 * DataSourceDerbyEmbedded singleton is then cleared by reflection, so DataSourceManager builds a
 * new instance on the empty folder. One test checks what initDataSource loads; the other installs
 * a copy of the resources bundle with a higher version and an extra update block, and drives
 * updateDataSource. After each test the new folder is deleted and the saved folder and instance
 * are put back, so later tests find their own database.
 */
package rs.cynelin.expedit.datamodel.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.testsupport.TestPlatform;

/**
 * Install and update of a new client database (embedded Derby) from the scripts and reference
 * data of the resources bundle.
 */
public class AbstractDataSourceDerbyTest {

	/**
	 * The resources bundle's name, used to look up its version and to check that the later copy
	 * replaces it.
	 */
	private static final String RESOURCES = AppConfiguration.COMMON_RESOURCES_PLUGIN;

	/**
	 * The instance found before the test, restored after it.
	 */
	private IDataSource m_previous;
	private File m_database;
	/**
	 * The aside folder exists only if a database was there before the test, which is why the
	 * restore checks exists().
	 */
	private File m_saved;
	private IDataSource m_dataSource;

	/**
	 * A new database, as on a client's first start: the JVM's embedded database is stopped and put
	 * aside, and a new data source instance starts on an empty folder.
	 */
	@Before
	public void startOnANewDatabase() throws Exception {
		TestPlatform.start();
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		m_previous = DataSourceManager.getDataSource();
		m_previous.stopDataSource();
		m_database = new File(WorkspaceUtils.getDatabasesFolder(), "main_derby");
		m_saved = new File(WorkspaceUtils.getDatabasesFolder(), "main_derby.aside");
		// Removes an aside folder left by an interrupted run; moveDirectory fails when its
		// destination already exists.
		FileUtils.deleteDirectory(m_saved);
		if (m_database.exists())
			FileUtils.moveDirectory(m_database, m_saved);
		// Without this, getDataSource would hand back the stopped instance instead of building one
		// for the empty folder.
		setInstance(null);
		m_dataSource = DataSourceManager.getDataSource();
		m_dataSource.startDataSource();
		assertFalse(m_dataSource.isDataSourceInitialized());
	}

	@After
	public void putBackTheDatabase() throws Exception {
		m_dataSource.stopDataSource();
		// The test's database must be deleted first, since moveDirectory will not overwrite an
		// existing folder.
		FileUtils.deleteDirectory(m_database);
		if (m_saved.exists())
			FileUtils.moveDirectory(m_saved, m_database);
		setInstance(m_previous);
	}

	@Test
	public void installRunsEveryScriptAndLoadsTheReferenceData() throws Exception {
		m_dataSource.initDataSource();

		// Script and load failures are flagged on the data source, not thrown, so the flag is
		// checked explicitly.
		assertFalse("a script or load failed (see the log)", m_dataSource.isDataSourceErrorOccured());
		assertTrue(m_dataSource.isDataSourceInitialized());
		// RS|32000|0|1|20150101|20991231||688032|1|||64|ČAČAK (windows-1250)
		assertEquals("ČAČAK", value("SELECT city FROM PostalCode WHERE zip_code = '32000'"));
		// The table is expected to hold one row per line of the file. The file is read as
		// ISO-8859-1, which decodes every byte, so its encoding cannot change the line count.
		assertEquals(Integer.toString(lines("/resources/plz/plzr_1.unl")), value("SELECT COUNT(*) FROM PostalCode"));
		assertEquals(Integer.toString(lines("/resources/plz/svcz_1.unl")), value("SELECT COUNT(*) FROM LocalServices"));
		assertEquals("2", value("SELECT COUNT(*) FROM ServiceGroup"));
		assertEquals("SERBIA", DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY));
		// The install stores the running version here; update blocks are later compared against
		// it.
		assertEquals(AppUtils.getVersionAsString(true, false), DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATE_VERSION));
		assertFalse("the shipped update scripts hold nothing for a new database", m_dataSource.isDataSourceUpdateAvailable());
	}

	@Test
	public void updateRunsTheScriptsOfALaterBuildAndStoresItsVersion() throws Exception {
		m_dataSource.initDataSource();
		// a database of an older build
		DBHandlerSysVars.saveVar(SYSVARS.SYSSQLUPDATE_VERSION, "0.9.0");
		// The block is tagged with the program's version and changes DEFAULT_COUNTRY, so its run
		// can be seen.
		Bundle laterBuild = laterResources("--@EXPEDIT_VERSION " + AppUtils.getVersionAsString(false, false) + "\n"
				+ "UPDATE SysVars SET varval = 'MONTENEGRO' WHERE varname = 'DEFAULT_COUNTRY';\n");
		try {
			// the next start
			assertTrue(m_dataSource.isDataSourceInitialized());
			assertTrue(m_dataSource.isDataSourceUpdateAvailable());
			m_dataSource.updateDataSource();

			assertEquals("MONTENEGRO", DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY));
			// After the update, the stored version is getVersion().toString(), not the string the
			// install stored.
			assertEquals(AppUtils.getVersion().toString(), DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATE_VERSION));

			// the start after it: the block of the stored version is not run again
			m_dataSource.stopDataSource();
			// A new instance is built, as on a real restart, so nothing cached by the first
			// instance carries over.
			setInstance(null);
			m_dataSource = DataSourceManager.getDataSource();
			m_dataSource.startDataSource();
			assertTrue(m_dataSource.isDataSourceInitialized());
			assertFalse(m_dataSource.isDataSourceUpdateAvailable());
		} finally {
			// Uninstalling the copy makes Platform.getBundle return the shipped bundle again for
			// later tests.
			laterBuild.uninstall();
		}
	}

	/**
	 * The resources bundle of a later build: a copy of the shipped one, with a higher version and
	 * this block added to client/update.sql; the platform gives it for the bundle's name until it
	 * is uninstalled.
	 */
	private static Bundle laterResources(String updateBlock) throws Exception {
		Version shipped = Platform.getBundle(RESOURCES).getVersion();
		File folder = new File(TestPlatform.installArea(), "later-resources-" + System.nanoTime());
		FileUtils.copyDirectory(new File(System.getProperty("basedir", "."), "bundles/" + RESOURCES), folder);
		FileUtils.writeStringToFile(new File(folder, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + RESOURCES + "\nBundle-Version: " + (shipped.getMajor() + 1) + ".0.0\n", StandardCharsets.UTF_8);
		// The block is appended after a newline, so the shipped update.sql stays intact and the
		// new block comes last.
		FileUtils.writeStringToFile(new File(folder, "resources/datasource/derby/client/update.sql"), "\n" + updateBlock, StandardCharsets.UTF_8, true);
		Bundle bundle = TestPlatform.start().installBundle("reference:" + folder.toURI());
		bundle.start();
		assertSame(bundle, Platform.getBundle(RESOURCES));
		return bundle;
	}

	/** The instance DataSourceManager gives for the embedded type. */
	private static void setInstance(IDataSource instance) throws Exception {
		// INSTANCE is a static field, so set(null, …) is used, and setAccessible lets it be
		// written without regard to its access modifier.
		Field field = DataSourceDerbyEmbedded.class.getDeclaredField("INSTANCE");
		field.setAccessible(true);
		field.set(null, instance);
	}

	private static String value(String query) throws Exception {
		Connection connection = DataSourceManager.getConnection();
		try {
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(query);
			// Reads the first column of the first row as a String, so counts are compared as text
			// such as "2".
			resultSet.next();
			String value = resultSet.getString(1);
			statement.close();
			return value;
		} finally {
			connection.close();
		}
	}

	private static int lines(String resource) throws Exception {
		InputStream in = WorkspaceUtils.getCommonResourceStream(resource);
		try {
			// Counts lines only; ISO-8859-1 maps every byte to a character, so no decoding error
			// can arise.
			return IOUtils.readLines(in, StandardCharsets.ISO_8859_1).size();
		} finally {
			in.close();
		}
	}
}
