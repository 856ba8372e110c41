/*
 * Starts a Derby network server inside this JVM on the configured host and port 1527, and hands
 * out client JDBC connections to it through DriverManager. A non-empty configured replica address
 * switches on master-slave mode, in which the first connection boots the database as replication
 * master. startDataSource refuses to run when port 1527 is taken, waits briefly for the server,
 * then probes one connection. stopDataSource shuts the database down and then the server. Running
 * and error flags live in the base class and gate every start.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DataSourceDerbyNetworkServer extends AbstractDataSourceDerby {

    protected static volatile DataSourceDerbyNetworkServer INSTANCE = null;
    private static final String DB_NAME_DEFAULT_CLIENT = "main_derby";
    private static final String DB_NAME_DEFAULT_SERVER = "server_derby";
    private static final String DB_USER = "appuser";
    private static final String DB_PASSWORD = "CHANGE_ME";
    private String m_dbName = null;
    private final String m_hostAddress;
    private final String m_replicaAddress;
    private final boolean m_masterSlaveMode;
    private boolean m_masterConnected = false;
    private static final String DB_CREATE_PATH = "/resources/datasource/derby";
    private static final String DB_INITSQL_PATH_CLIENT_EMBEDDED = "/resources/datasource/derby/client";
    private static final String DB_INITSQL_PATH_SERVICE = "/resources/datasource/derby/server";

    protected DataSourceDerbyNetworkServer() {

        m_hostAddress = AppConfiguration.getInstance().getDatabaseServerAddress();
        m_replicaAddress = AppConfiguration.getInstance().getServerReplicaAddress();
        // A null or empty replica address leaves master-slave mode off, and connections then use
        // the create=true URL.
        m_masterSlaveMode = (m_replicaAddress != null) && (m_replicaAddress.length() > 0);
        // Clients use main_derby and the service uses server_derby; subclasses may overwrite this
        // after super() returns.
        if (AppUtils.isClient()) {
            setDatabaseName(DB_NAME_DEFAULT_CLIENT);
        } else {
            setDatabaseName(DB_NAME_DEFAULT_SERVER);
        }

    }

    protected static IDataSource getInstance() {

        if (INSTANCE == null) {
            synchronized (DataSourceDerbyNetworkServer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataSourceDerbyNetworkServer();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void startDataSource() {

        if (isDataSourceErrorOccured() || isDataSourceRunning()) {
            return;
        }


// moze da se desi da ako druga aplikacija hvata port, da ova nikad nece ni pokusati da startuje
        try {

            // A taken port counts as another running instance and records an error, so later calls
            // return at the first check without retrying.
            if (CommonUtils.portInUse(1527)) {
                setAnotherDataSourceInstanceIsRunning();
                setDataSourceErrorOccured(new Throwable("Port 1527 in use."));
                setDataSourceRunning(false);
                return;
            }

            Properties sprops = System.getProperties();
            sprops.setProperty("derby.system.home", WorkspaceUtils.getDatabasesFolder().getAbsolutePath());


            NetworkServerControl serverControl = new NetworkServerControl(InetAddress.getByName(getHostAddress()), 1527);

            /*
             * Starts the server inside the JVM.
             * The server starts on a separate thread and then returns control to
             * the calling program to continue executing
             */
            serverControl.start(null);
            // It might take the server a while to start. Here, we wait for the server to start.

            int cntr = 0;
            // Up to 10 pings 100 ms apart, about one second in all; if the server never answers,
            // the loop just ends and the failure shows up at the probe connection below.
            while (cntr < 10) {
                try {
                    AppUtils.getLogger().logInfo("Waiting for Derby Server to start...", true);
                    serverControl.ping();
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                    cntr++;
                }
            }

            // Caps the server at 256 connection threads and turns its tracing off.
            serverControl.setMaxThreads(256);
            serverControl.trace(false);

            // Set before the probe so that getRawConnection does not call startDataSource again;
            // the catch resets it if the probe fails.
            setDataSourceRunning(true);

            getRawConnection().close();

        } catch (Exception ex) {
            setDataSourceErrorOccured(ex);
            setDataSourceRunning(false);
        }
    }

    @Override
    public void stopDataSource() {

        if (!isDataSourceRunning()) {
            return;
        }

        Connection connection = null;
        try {
            // A failed connection here only records the error; shutdown of the database and the
            // server is still attempted below.
            connection = getRawConnection();
            Statement statement = connection.createStatement();
            statement.close();
            connection.close();
        } catch (SQLException ex) {
            setDataSourceErrorOccured(ex);
            setDataSourceRunning(true);
        }

        // Derby reports a successful database shutdown by throwing an SQLException, so the
        // exception from this call is ignored.
        String nsURL = String.format("jdbc:derby://%s:1527/%s;shutdown=true", getHostAddress(), getDatabaseName());
        Properties props = new Properties();
        props.put("user", DB_USER);
        props.put("password", DB_PASSWORD);
        try {
            DriverManager.getConnection(nsURL, props);
        } catch (SQLException ignored) {
        }

        try {

            NetworkServerControl server = new NetworkServerControl(InetAddress.getByName(getHostAddress()), 1527);
            server.shutdown();
            // Running is cleared only when the server shutdown succeeds; on failure the error is
            // recorded and the flag stays true.
            setDataSourceRunning(false);

        } catch (Exception ex) {
            setDataSourceErrorOccured(ex);
            setDataSourceRunning(true);
        }

    }

    @Override
    protected Connection getRawConnection() throws SQLException {

        // Running is not rechecked after this start, so a failed start surfaces as the
        // SQLException from DriverManager below.
        if (!isDataSourceRunning()) {
            startDataSource();
        }

        String nsURL;
        // Without replication the URL carries create=true, so the database is built when missing.
        // With replication, only the first call in this instance's life appends
        // startMaster=true;slaveHost=<replica>, and later calls use the plain URL.
        if (m_masterSlaveMode) {
            if (m_masterConnected) {
                nsURL = String.format("jdbc:derby://%s:1527/%s", getHostAddress(), getDatabaseName()); // normal connection
            } else {
                nsURL = String.format("jdbc:derby://%s:1527/%s;startMaster=true;slaveHost=%s",
                        getHostAddress(), getDatabaseName(), m_replicaAddress); // start master with slave
                m_masterConnected = true;
            }
        } else {
            nsURL = String.format("jdbc:derby://%s:1527/%s;create=true", getHostAddress(), getDatabaseName());
        }

        Properties props = new Properties();
        props.put("user", DB_USER);
        props.put("password", DB_PASSWORD);

        try {
            Class.forName("org.apache.derby.jdbc.ClientDriver");
        } catch (Exception ex) {
            AppUtils.getLogger().logException(ex);
            throw new SQLException(ex.getMessage());
        }

        Connection connection = DriverManager.getConnection(nsURL, props);
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        return connection;
    }

    @Override
    public Connection getNonTransactionalConnection() throws SQLException {
        return getConnection();
    }

    @Override
    protected String getFolderPathCreateDB() {
        return DB_CREATE_PATH;
    }

    @Override
    protected String getFolderPathInitDB() {
        // Clients run the client init scripts and the service runs the server ones, while the
        // creation scripts are shared.
        if (AppUtils.isClient()) {
            return DB_INITSQL_PATH_CLIENT_EMBEDDED;
        }
        return DB_INITSQL_PATH_SERVICE;
    }

    /**
     * Called from the constructor, and by subclasses such as DataSourceDerbyDBAnalyzer, to choose
     * the database that every URL names.
     */
    protected void setDatabaseName(String dbName) {
        m_dbName = dbName;

    }

    @Override
    public String getDatabaseName() {
        return m_dbName;
    }

    public String getHostAddress() {
        return m_hostAddress;
    }
}
