/*
 * Starts a loopback web server that serves files from a temporary www folder, plus a recording
 * forward proxy, and points the update-repository SysVar of an embedded Derby database at that
 * server. The tests read version text and download and unpack an update archive through URLUtils,
 * check the default used for a blank SysVar, pin how the two read methods answer a 404, and send a
 * request through the proxy with credentials. setUp records each piece of global state it changes
 * (application type, data-source type, customer, default Authenticator, SysVar value), and
 * tearDown puts each one back.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import e10.UpdateRepositoriesList;
import e10.UpdateRepository;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EUpdateRepositoryMode;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.ToolRunner;

/**
 * Reading and downloading from the update repository that the SysVar names, served by a plain web
 * server in the test, directly and through a small forward proxy in the test (ProxySettings).
 */
public class URLUtilsTest {

	/**
	 * The non-ASCII letters show whether the text is decoded with the charset that is passed in.
	 */
	private static final String VERSION_TEXT = "Expedit 2.4.1\nIzmene: čćžšđ\n";

	private EApplicationType m_applicationType;
	private DataSourceType m_dataSourceType;
	private ECustomer m_customer;
	/**
	 * Whether setUp found the data source stopped; tearDown stops it only in that case.
	 */
	private boolean m_databaseStartedHere;
	private IDataSource m_database;
	/**
	 * SysVar value from before the test, or null if there was none; tearDown restores it.
	 */
	private String m_repositoryVar;
	private Authenticator m_authenticator;
	private File m_folder;
	/**
	 * Archive bytes, compared byte for byte with the downloaded file.
	 */
	private byte[] m_zip;
	private HttpServer m_server;
	private RecordingProxy m_proxy;

	@Before
	public void setUp() throws Exception {
		m_applicationType = AppUtils.getApplicationType();
		m_dataSourceType = DataSourceManager.getDataSourceType();
		// The type is set before asking whether the data source runs, so the question concerns the
		// embedded database.
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		// Read before TestDatabase.embedded(), so it reflects the state the test found.
		m_databaseStartedHere = !DataSourceManager.getDataSource().isDataSourceRunning();
		m_database = TestDatabase.embedded();
		m_repositoryVar = DBHandlerSysVars.getSysVar(SYSVARS.SYS_UPDATE_DEFAULT_REPOSITORY);
		m_customer = AppConfiguration.getInstance().getCustomer();
		AppConfiguration.getInstance().setCustomer(ECustomer.B2C_PARTNER_SERBIA);
		m_authenticator = Authenticator.getDefault();

		m_folder = ToolRunner.newFolder("urlutils");
		// The folder matches the repository base /updates plus the client path /client/update.
		File update = new File(m_folder, "www/updates/client/update");
		FileUtils.writeStringToFile(new File(update, "version.txt"), VERSION_TEXT, StandardCharsets.UTF_8);
		m_zip = zip("plugins/client.jar", "JAR", "readme.txt", "Expedit update");
		FileUtils.writeByteArrayToFile(new File(update, "update.zip"), m_zip);
		File root = new File(m_folder, "www");
		// Port 0 lets the system pick a free port; origin() reads that port back.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Maps the request path onto the www folder. A missing file answers 404 with a short body,
		// so the tests can see how URLUtils treats a not-found response.
		m_server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		m_server.start();
		m_proxy = new RecordingProxy();
	}

	@After
	public void tearDown() throws Exception {
		// The null checks cover a setUp that failed partway.
		if (m_proxy != null)
			m_proxy.close();
		if (m_server != null)
			m_server.stop(0);
		// The proxy settings and the default Authenticator are JVM-wide, so both are reset even
		// when a test failed.
		ProxySettings.getInstance().unsetProxy();
		Authenticator.setDefault(m_authenticator);
		if (m_database != null) {
			// Deleting the row first removes a SysVar that did not exist before the test; saveVar
			// then brings back any earlier value.
			try (Connection connection = DataSourceManager.getConnection();
					PreparedStatement delete = connection.prepareStatement("DELETE FROM SysVars WHERE varname=?")) {
				delete.setString(1, SYSVARS.SYS_UPDATE_DEFAULT_REPOSITORY.name());
				delete.executeUpdate();
			}
			if (m_repositoryVar != null)
				DBHandlerSysVars.saveVar(SYSVARS.SYS_UPDATE_DEFAULT_REPOSITORY, m_repositoryVar);
			if (m_databaseStartedHere)
				m_database.stopDataSource();
		}
		AppConfiguration.getInstance().setCustomer(m_customer);
		AppUtils.setApplicationType(m_applicationType);
		DataSourceManager.setDataSourceType(m_dataSourceType);
	}

	@Test
	public void updateReadAndDownloadedFromTheRepositoryOfTheSysVar() throws Exception {
		// The spaces around the value test trimming, which the base URL assertion checks.
		DBHandlerSysVars.saveVar(SYSVARS.SYS_UPDATE_DEFAULT_REPOSITORY, " " + origin() + "/updates ");

		UpdateRepositoriesList list = DataTypesFactory.createUpdateRepositoriesList(EUpdateRepositoryMode.ORDINAL, true);
		UpdateRepository repository = list.getRepositoryArray(0);
		assertEquals(origin() + "/updates", repository.getBaseURL());
		// Appending the client path gives /updates/client/update, the folder setUp filled.
		String location = repository.getBaseURL() + repository.getClientPath();

		assertEquals(VERSION_TEXT, URLUtils.readURLtoString(location + "/version.txt", StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("Expedit 2.4.1", "Izmene: čćžšđ"), URLUtils.readURLtoStrings(location + "/version.txt", StandardCharsets.UTF_8));
		File download = new File(m_folder, "update.zip");
		// The target file exists before downloadFile writes into it.
		download.createNewFile();
		URLUtils.downloadFile(location + "/update.zip", download, new NullProgressMonitor(), 10, "update");
		assertArrayEquals(m_zip, FileUtils.readFileToByteArray(download));
		File unpacked = new File(m_folder, "unpacked");
		// Unpacking keeps each entry's folder, which the plugins/client.jar entry shows.
		URLUtils.unpackArchive(download, unpacked);
		assertEquals("JAR", FileUtils.readFileToString(new File(unpacked, "plugins/client.jar"), StandardCharsets.UTF_8));
		assertEquals("Expedit update", FileUtils.readFileToString(new File(unpacked, "readme.txt"), StandardCharsets.UTF_8));
	}

	@Test
	public void defaultRepositoryWhenTheSysVarIsBlank() {
		// A value of only spaces counts as unset, so the default repository is used.
		DBHandlerSysVars.saveVar(SYSVARS.SYS_UPDATE_DEFAULT_REPOSITORY, "  ");

		UpdateRepository repository = DataTypesFactory.createDefaultUpdateRepository();

		assertEquals("https://updates.example/repository/client.b2cs", repository.getBaseURL());
		assertEquals("/client/update", repository.getClientPath());
	}

	@Test
	public void missingFileAnsweredAsTheCodeAnswersIt() throws Exception {
		// On a 404, readURLtoString returns the empty string, while readURLtoStrings lets
		// FileNotFoundException through.
		assertEquals("", URLUtils.readURLtoString(origin() + "/updates/none.txt"));
		try {
			URLUtils.readURLtoStrings(origin() + "/updates/none.txt");
			fail("404 read as lines");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void requestsGoThroughTheProxyWithItsCredentials() throws Exception {
		// The password contains a colon. Basic credentials join user and password with a colon, so
		// the header must hold the base64 of the whole user:password text.
		ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(m_proxy.getPort()), "expedit", "pa:ss");
		// a name, not a loopback address, which the JVM would reach without a proxy
		String url = "http://updates.example:" + m_server.getAddress().getPort() + "/updates/client/update/version.txt";

		// The host name does not resolve; the proxy forwards the request to the loopback server,
		// so this read only succeeds through the proxy.
		assertEquals(VERSION_TEXT, URLUtils.readURLtoString(url, StandardCharsets.UTF_8));

		List<String> head = Arrays.asList(m_proxy.getHeads().get(0).split("\r\n"));
		// Through a proxy, the request line carries the absolute URL rather than only the path.
		assertEquals("GET " + url + " HTTP/1.1", head.get(0));
		assertTrue(head.toString(), head.contains("Proxy-Authorization: Basic "
				+ Base64.getEncoder().encodeToString("expedit:pa:ss".getBytes(StandardCharsets.UTF_8))));
		// Setting the proxy does not leave the global http.proxyHost property set.
		assertNull(System.getProperty("http.proxyHost"));

		ProxySettings.getInstance().unsetProxy();
		// After unsetProxy the request goes directly to the server, so the proxy still holds
		// exactly one recorded head.
		assertEquals(VERSION_TEXT, URLUtils.readURLtoString(origin() + "/updates/client/update/version.txt", StandardCharsets.UTF_8));
		assertEquals(1, m_proxy.getHeads().size());
	}

	private String origin() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	/**
	 * Arguments alternate entry name and entry text, each text written as UTF-8; an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * A forward proxy on 127.0.0.1: keeps the head of each request and passes the request on to
	 * the port of this machine that its URL names, whatever the host name.
	 */
	private static class RecordingProxy extends Thread {

		private final ServerSocket m_socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		/**
		 * Synchronized because the proxy thread adds heads while the test thread reads them.
		 */
		private final List<String> m_heads = Collections.synchronizedList(new ArrayList<String>());

		RecordingProxy() throws IOException {
			// As a daemon thread, a thread still blocked in accept does not keep the JVM running;
			// starting in the constructor means requests are served as soon as it returns.
			setDaemon(true);
			start();
		}

		int getPort() {
			return m_socket.getLocalPort();
		}

		List<String> getHeads() {
			return m_heads;
		}

		void close() throws IOException {
			// Closing the socket makes a blocked accept throw; isClosed is then true, which ends
			// the run loop.
			m_socket.close();
		}

		@Override
		public void run() {
			while (!m_socket.isClosed()) {
				// Serves one connection at a time, each to its end before the next accept.
				try (Socket client = m_socket.accept()) {
					String head = readHead(client.getInputStream());
					m_heads.add(head);
					String[] lines = head.split("\r\n");
					String[] request = lines[0].split(" ");
					URI uri = URI.create(request[1]);
					// Rewrites the absolute-form request line into origin form, with the path
					// only, for the server.
					StringBuilder forward = new StringBuilder(request[0] + " " + uri.getRawPath() + " HTTP/1.1\r\n");
					for (String line : Arrays.asList(lines).subList(1, lines.length)) {
						// Drops Proxy-* headers so the credentials do not reach the server. Also
						// drops any Connection header, which is replaced below by Connection:
						// close so that the server closes after its response and transferTo
						// returns.
						if (!line.toLowerCase().startsWith("proxy-") && !line.toLowerCase().startsWith("connection:"))
							forward.append(line).append("\r\n");
					}
					forward.append("Connection: close\r\n\r\n");
					// Always connects to loopback, whatever host the URL names; a URL without a
					// port means port 80.
					try (Socket origin = new Socket(InetAddress.getLoopbackAddress(), uri.getPort() < 0 ? 80 : uri.getPort())) {
						origin.getOutputStream().write(forward.toString().getBytes(StandardCharsets.ISO_8859_1));
						origin.getInputStream().transferTo(client.getOutputStream());
					}
				} catch (IOException e) {
					// closed, or a broken request: the client sees the connection end
				}
			}
		}

		/**
		 * Reads one byte at a time so nothing past the blank line is consumed. ISO-8859-1 maps
		 * each byte to one char, and trim removes the closing blank line.
		 */
		private static String readHead(InputStream in) throws IOException {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0) {
				head.write(c);
				if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"))
					break;
			}
			return head.toString(StandardCharsets.ISO_8859_1).trim();
		}
	}
}
