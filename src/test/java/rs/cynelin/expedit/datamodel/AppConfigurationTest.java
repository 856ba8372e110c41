/*
 * Writes a configuration file into the test platform's install area, loads it as the client
 * (config.properties) or as the service (config.xml), and checks what AppConfiguration returns.
 * Cases covered are the shipped files as they are, invalid or out-of-range values, base64
 * passwords, and an invalid file. Each test sets the application type before loading, because the
 * type selects which file is read. tearDown restores the configuration and the type that setUp
 * recorded.
 */
package rs.cynelin.expedit.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import e10.CNetMandat;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.testsupport.TestConfiguration;
import rs.cynelin.expedit.testsupport.TestPlatform;

/**
 * AppConfiguration as the program reads it on start from the install area: a client from
 * config.properties, the service from config.xml, the product's shipped files first.
 */
public class AppConfigurationTest {

	private EApplicationType m_applicationType;

	@Before
	public void setUp() throws Exception {
		TestPlatform.start();
		m_applicationType = AppUtils.getApplicationType();
	}

	@After
	public void tearDown() throws Exception {
		TestConfiguration.restore();
		AppUtils.setApplicationType(m_applicationType);
	}

	private static String shipped(String name) throws Exception {
		// Uses the basedir property if set, otherwise the working directory; the shipped files
		// live under src/main/product.
		return FileUtils.readFileToString(new File(System.getProperty("basedir", "."), "src/main/product/" + name), StandardCharsets.UTF_8);
	}

	@Test
	public void clientReadsTheShippedConfigProperties() throws Exception {
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		// The type must be set before load, because it decides which file AppConfiguration reads.
		AppConfiguration configuration = TestConfiguration.load("config.properties", shipped("config.properties"));
		assertTrue(configuration.isConfigurationValid());
		assertTrue(configuration.isConfigurationLoadedFromFile());
		// Both sides go through File.toURI, so the comparison does not depend on how the URL
		// spells the path.
		assertEquals(new File(TestPlatform.installArea(), "config.properties").toURI(), new File(configuration.getConfigFileURL().toURI()).toURI());
		assertEquals("127.0.0.1", configuration.getServerAddress());
		assertEquals(8080, configuration.getServerPort());
		assertEquals("127.0.0.1", configuration.getClientAppConfiguration().getServerAddress());
		// the keys left out take their defaults
		assertFalse(configuration.isNetworkMode());
		assertEquals("localhost", configuration.getDatabaseServerAddress());
		assertFalse(configuration.isDebugMode());
		assertFalse(configuration.isSetCIFExcludeInvalidatedShipments());
		// The defaults for keys the shipped file leaves out are 2 report copies and sticker
		// printing on.
		assertEquals(2, configuration.getPrintReportCopies());
		assertTrue(configuration.isStickersPrintingEnabled());
	}

	@Test
	public void clientValuesOutOfRangeOrLegacyTakeTheirDefaultsOrNewNames() throws Exception {
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		// Each line tests one rule: a non-numeric port, 11 report copies, a REF2 length of 36, a
		// debug-only option with debug mode off, and a database address padded with spaces.
		AppConfiguration configuration = TestConfiguration.load("config.properties", "SERVER_ADDRESS=203.0.113.71\nSERVER_PORT=eighty\n"
				+ "NETWORK_MODE=true\nNETWORK_DATABASE_ADDRESS= 127.0.0.1 \nCIF_EXCLUDE_INVALIDATED_SHIPMENTS=true\n"
				+ "PRINT_REPORT_COPIES=11\nPRINT_DELIVERY_LIST_COPIES=3\nPRINT_STICKERS=false\nDEBUG_MODE_SKIP_PROXY=true\n"
				+ "REF2_LENGTH=36\nAUTOIMPORT_FOLDER=" + TestPlatform.installArea().getAbsolutePath() + "\n");
		assertTrue(configuration.isConfigurationValid());
		// The returned server address is not the one the file gives.
		assertEquals("svc-rs.example", configuration.getServerAddress());
		// "eighty" is not a number, so the port falls back to 8080.
		assertEquals(8080, configuration.getServerPort());
		assertTrue(configuration.isNetworkMode());
		// The spaces around the database address are trimmed.
		assertEquals("127.0.0.1", configuration.getDatabaseServerAddress());
		assertTrue(configuration.isSetCIFExcludeInvalidatedShipments());
		// 11 report copies falls back to 2, while 3 delivery-list copies is kept.
		assertEquals(2, configuration.getPrintReportCopies());
		assertEquals(3, configuration.getPrintDeliveryListCopies());
		assertFalse(configuration.isStickersPrintingEnabled());
		// skipping the proxy is a debug-mode option only
		assertFalse(configuration.isDebugModeSkipProxy());
		// A REF2 length of 36 is refused and falls back to 20.
		assertEquals(20, configuration.getClientAppConfiguration().getRef2Length());
		// The install area's path is kept as the auto-import folder.
		assertEquals(TestPlatform.installArea().getAbsolutePath(), configuration.getClientAppConfiguration().getAutoImportFolder());
	}

	@Test
	public void serviceReadsTheShippedConfigXml() throws Exception {
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		// As the service, the configuration is read from config.xml.
		AppConfiguration configuration = TestConfiguration.load("config.xml", shipped("config.xml"));
		assertTrue(configuration.isConfigurationValid());
		assertTrue(configuration.isConfigurationLoadedFromFile());
		assertEquals("127.0.0.1", configuration.getServerAddress());
		// the service's database is its server's
		assertEquals("127.0.0.1", configuration.getDatabaseServerAddress());
		// With the shipped file, the service counts as running in network mode.
		assertTrue(configuration.isNetworkMode());
		CNetMandat mandat = configuration.getServerAppConfiguration().getCNetMandatArray(0);
		assertTrue(mandat.getCNetCheckConnectionOnStartup());
		// The shipped mandat has neither remote webship pickup nor 2D-reader pickup configured,
		// and a mandat code the configuration does not hold also answers false.
		assertFalse(configuration.isRemoteWebshipPickupConfigured(mandat.getMandatCode()));
		assertFalse(configuration.is2DReaderPickupConfigured(mandat.getMandatCode()));
		// a mandat code the configuration doesn't hold
		assertFalse(configuration.isRemoteWebshipPickupConfigured(mandat.getMandatCode() + 1));
		assertFalse(configuration.is2DReaderPickupConfigured(mandat.getMandatCode() + 1));
		// The shipped file sets up no remote backup, and the SOAP range size keeps the class
		// default.
		assertFalse(configuration.isRemoteBackupConfigured());
		assertEquals(AppConfiguration.WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE, configuration.getSOAPRangeDefaultSize());
	}

	@Test
	public void serviceDecodesPasswordsAndRefusesAnInvalidConfigXml() throws Exception {
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		// A mandat with code 2, both webship CIF paths, and an FTP password stored base64-encoded.
		String mandat = "<CNetMandat><mandatCode>2</mandatCode><webshipLocalPathServerCIF1>/srv/a</webshipLocalPathServerCIF1>"
				+ "<webshipLocalPathServerCIF2>/srv/b</webshipLocalPathServerCIF2><cifStorageFTPPassword>" + CipherUtils.encodeBase64("geheim")
				+ "</cifStorageFTPPassword></CNetMandat>";
		// With passwordEncryption set to base64, stored passwords come back decoded; the backup
		// path and the other elements complete a valid file.
		String rest = "<rangesCheckDay>MONDAY</rangesCheckDay><rangesCheckPolicy>ALLWAYS</rangesCheckPolicy><serverAddress>127.0.0.1</serverAddress>"
				+ "<serverPort>8080</serverPort><cifExcludeInvalidatedShipments>true</cifExcludeInvalidatedShipments>"
				+ "<backupServerLocalPathEOBD>/srv/backup</backupServerLocalPathEOBD><passwordEncryption>base64</passwordEncryption>";
		// The elements sit in the e10 namespace used by the generated types.
		AppConfiguration configuration = TestConfiguration.load("config.xml", "<serverConfiguration xmlns=\"e10\">" + mandat + rest + "</serverConfiguration>");
		assertTrue(configuration.isConfigurationValid());
		// The password is returned decoded, as plain text.
		assertEquals("geheim", configuration.getServerAppConfiguration().getCNetMandatArray(0).getCifStorageFTPPassword());
		// With both webship CIF paths set, mandat 2 reports remote webship pickup as configured.
		assertTrue(configuration.isRemoteWebshipPickupConfigured(2));
		// With the EOBD backup path set, remote backup reports as configured.
		assertTrue(configuration.isRemoteBackupConfigured());
		assertTrue(configuration.isSetCIFExcludeInvalidatedShipments());

		// the same mandat twice
		configuration = TestConfiguration.load("config.xml", "<serverConfiguration xmlns=\"e10\">" + mandat + mandat + rest + "</serverConfiguration>");
		// The same mandat twice makes the file invalid, and the configuration is then not marked
		// as loaded from a file.
		assertFalse(configuration.isConfigurationValid());
		assertFalse(configuration.isConfigurationLoadedFromFile());
	}
}
