package rs.cynelin.expedit.datamodel.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.derby.drda.NetworkServerControl;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestPlatform;

/**
 * The Derby network server on 127.0.0.1:1527 and what runs on it: a client's database with a
 * networked client, the database analyser's database, and the service's database with its replica
 * on 127.0.0.2. The addresses are the configuration's (set here as its files would set them). Runs
 * hold /tmp/port1527.lock.
 */
public class DataSourceDerbyNetworkServerTest {

	private static final String SERVER_ADDRESS = "127.0.0.1";
	private static final String REPLICA_ADDRESS = "127.0.0.2";

	private final Map<String, Object> m_configuration = new LinkedHashMap<String, Object>();

	@BeforeClass
	public static void newDerbyEngine() throws Exception {
		TestPlatform.start();
		// The version the install stores: the service's comes from its bundle (the program's own,
		// which the test platform has on the class path only), so it is taken as a client's first.
		AppUtils.getVersion();
		TestDatabase.stopEmbedded();
		// A program process sets derby.system.home (its data source does) before Derby boots; the
		// engine earlier tests of this JVM booted is shut down so that the next boot reads it.
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException shutDown) {
			// Derby reports a shutdown this way
		}
	}

	@After
	public void restore() throws Exception {
		for (Map.Entry<String, Object> entry : m_configuration.entrySet())
			field(AppConfiguration.class, entry.getKey()).set(AppConfiguration.getInstance(), entry.getValue());
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		DataSourceDerbyNetworkServer.INSTANCE = null;
		// a start that failed after the server came up leaves it running, marked as not running
		if (listening(SERVER_ADDRESS))
			new NetworkServerControl(InetAddress.getByName(SERVER_ADDRESS), 1527).shutdown();
	}

	@Test
	public void networkedClientUsesTheDatabaseOfTheClientServingIt() throws Exception {
		configure("m_databaseAddress", SERVER_ADDRESS);
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_NETWORK_SERVER);
		IDataSource server = DataSourceManager.getDataSource();
		server.startDataSource();
		try {
			assertTrue(server.isDataSourceRunning());
			assertTrue(listening(SERVER_ADDRESS));
			assertEquals("main_derby", server.getDatabaseName());
			if (!server.isDataSourceInitialized())
				server.initDataSource();
			assertFalse(server.isDataSourceErrorOccured());

			// the other client: network mode, the database at the server's address
			configure("m_networkMode", true);
			setStatic(DataSourceDerbyNetworkClient.class, "INSTANCE", null);
			DataSourceManager.setDataSourceType(DataSourceType.DERBY_NETWORK_CLIENT);
			IDataSource client = DataSourceManager.getDataSource();
			client.startDataSource();
			assertTrue(client.isDataSourceRunning());
			assertTrue(client.isPostalCodesTableInitialized());
			Connection connection = DataSourceManager.getConnection();
			assertTrue(connection.getMetaData().getURL(), connection.getMetaData().getURL().startsWith("jdbc:derby://" + SERVER_ADDRESS + ":1527/main_derby"));
			connection.close();
			String value = "networked " + System.nanoTime();
			DBHandlerSysVars.saveVar(SYSVARS.WINDOW_STATE_MAXIMIZED, value);

			assertEquals(value, sysVar(server.getConnection(), "WINDOW_STATE_MAXIMIZED"));
			client.stopDataSource();
			assertFalse(client.isDataSourceRunning());
		} finally {
			server.stopDataSource();
		}
		assertFalse(server.isDataSourceRunning());
		assertFalse(listening(SERVER_ADDRESS));
	}

	@Test
	public void analyzerInstallsAndServesItsOwnDatabase() throws Exception {
		configure("m_databaseAddress", SERVER_ADDRESS);
		AppUtils.setApplicationType(EApplicationType.DB_ANALYZER);
		assertNotNull(Platform.getBundle("rs.cynelin.expedit.tools.dbanalyzer"));
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_NETWORK_DBANALYZER);
		IDataSource analyzer = DataSourceManager.getDataSource();
		assertTrue(analyzer instanceof DataSourceDerbyDBAnalyzer);
		File database = new File(WorkspaceUtils.getDatabasesFolder(), analyzer.getDatabaseName());
		assertEquals("test_db", database.getName());
		FileUtils.deleteDirectory(database);
		analyzer.startDataSource();
		try {
			assertTrue(listening(SERVER_ADDRESS));
			assertFalse(analyzer.isDataSourceInitialized());
			analyzer.initDataSource();
			assertFalse("a server script failed (see the log)", analyzer.isDataSourceErrorOccured());
			assertTrue(database.isDirectory());
			assertEquals("SERBIA", DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY));
			Connection connection = DataSourceManager.getConnection();
			ResultSet resultSet = connection.createStatement().executeQuery("SELECT COUNT(*) FROM Service WHERE userGroup_name = 'FULL_CLIENT'");
			resultSet.next();
			assertTrue("the server's service catalogue", resultSet.getInt(1) > 0);
			connection.close();
		} finally {
			analyzer.stopDataSource();
		}
		assertFalse(listening(SERVER_ADDRESS));
	}

	@Test
	public void replicaTakesOverTheServiceDatabase() throws Exception {
		File data = WorkspaceUtils.getDatabasesFolder();
		configure("m_databaseAddress", SERVER_ADDRESS);
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_NETWORK_SERVER);
		IDataSource service = DataSourceManager.getDataSource();
		assertEquals("server_derby", service.getDatabaseName());
		service.startDataSource();
		if (!service.isDataSourceInitialized())
			service.initDataSource();
		assertFalse(service.isDataSourceErrorOccured());
		service.stopDataSource();
		// replication starts from a copy of the database
		File replicaDatabase = new File(data, "server_replica");
		FileUtils.deleteDirectory(replicaDatabase);
		FileUtils.copyDirectory(new File(data, "server_derby"), replicaDatabase);

		configure("m_serverReplicaAddress", REPLICA_ADDRESS);
		AppUtils.setApplicationType(EApplicationType.SERVICE_REPLICA);
		assertNotNull(Platform.getBundle("rs.cynelin.expedit.server.service.replica"));
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_NETWORK_SERVER_REPLICA);
		setStatic(DataSourceDerbyNetworkServerReplica.class, "INSTANCE", null);
		final IDataSource replica = DataSourceManager.getDataSource();
		// its start waits until the service connects
		Thread replicaStart = new Thread(replica::startDataSource, "replica start");
		replicaStart.setDaemon(true);
		replicaStart.start();
		IDataSource master = null;
		boolean failedOver = false;
		try {
			for (int i = 0; i < 200 && !slaveWaitsForMaster(); i++)
				Thread.sleep(100);
			assertTrue("the replica's database waits for the service", slaveWaitsForMaster());
			assertTrue(listening(REPLICA_ADDRESS));

			AppUtils.setApplicationType(EApplicationType.SERVICE);
			DataSourceManager.setDataSourceType(DataSourceType.DERBY_NETWORK_SERVER);
			DataSourceDerbyNetworkServer.INSTANCE = null;
			master = DataSourceManager.getDataSource();
			master.startDataSource();
			replicaStart.join(30000);
			assertFalse("the replica's start ended when the service connected", replicaStart.isAlive());
			assertFalse(master.isDataSourceErrorOccured());
			String value = "replicated " + System.nanoTime();
			DBHandlerSysVars.saveVar(SYSVARS.WINDOW_STATE_MAXIMIZED, value);

			try {
				DriverManager.getConnection("jdbc:derby://" + SERVER_ADDRESS + ":1527/server_derby;failover=true", user());
			} catch (SQLException failover) {
				assertEquals(failover.getMessage(), "XRE20", failover.getSQLState());
			}
			failedOver = true;
			assertEquals(value, sysVar(replicaAfterFailover(), "WINDOW_STATE_MAXIMIZED"));
		} finally {
			if (master != null)
				master.stopDataSource();
			if (failedOver) {
				try {
					DriverManager.getConnection("jdbc:derby://" + REPLICA_ADDRESS + ":1527/server_replica;shutdown=true", user());
				} catch (SQLException shutDown) {
					// Derby reports a shutdown this way
				}
			} else if (slaveWaitsForMaster()) {
				// no service came: a connection that is no master ends the replica's wait
				new Socket(REPLICA_ADDRESS, 4851).close();
			}
			// the replica's data source leaves its server running (its stop does nothing)
			new NetworkServerControl(InetAddress.getByName(REPLICA_ADDRESS), 1527).shutdown();
		}
	}

	/** A connection to the replica's database, once it has left slave mode after the failover. */
	private static Connection replicaAfterFailover() throws Exception {
		for (int i = 0;; i++) {
			try {
				return DriverManager.getConnection("jdbc:derby://" + REPLICA_ADDRESS + ":1527/server_replica", user());
			} catch (SQLException stillSlave) {
				if (i == 100 || !"08004".equals(stillSlave.getSQLState()))
					throw stillSlave;
				Thread.sleep(100);
			}
		}
	}

	/** Whether Derby's replication slave of this JVM waits for its master (in accept on its port). */
	private static boolean slaveWaitsForMaster() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean accepting = false;
			for (StackTraceElement frame : stack) {
				accepting |= frame.getClassName().equals("java.net.ServerSocket") && frame.getMethodName().equals("accept");
				if (accepting && frame.getClassName().endsWith("replication.net.ReplicationMessageReceive"))
					return true;
			}
		}
		return false;
	}

	/** Sets a field of the configuration, as its file would; put back after the test. */
	private void configure(String name, Object value) throws Exception {
		Field field = field(AppConfiguration.class, name);
		if (!m_configuration.containsKey(name))
			m_configuration.put(name, field.get(AppConfiguration.getInstance()));
		field.set(AppConfiguration.getInstance(), value);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static boolean listening(String address) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, 1527), 1000);
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static Properties user() {
		Properties properties = new Properties();
		properties.put("user", "appuser");
		properties.put("password", "CHANGE_ME");
		return properties;
	}

	/** The variable's value read on this connection, which is closed. */
	private static String sysVar(Connection connection, String name) throws SQLException {
		try {
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery("SELECT varval FROM EXPEDIT.SysVars WHERE varname = '" + name + "'");
			String value = resultSet.next() ? resultSet.getString(1) : null;
			statement.close();
			return value;
		} finally {
			connection.close();
		}
	}
}
