/*
 * Connects as a Derby network client to a server that must already be listening on the configured
 * host and port 1527; it does not start one. It inherits the host address from
 * DataSourceDerbyNetworkServer but builds its own ClientConnectionPoolDataSource from
 * m_databaseRootFolder and m_databaseName, which setDatabaseLocation can replace. The update and
 * initialization checks defer to the base class only when the application is a client in network
 * mode.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.jdbc.ClientConnectionPoolDataSource;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DataSourceDerbyNetworkClient extends DataSourceDerbyNetworkServer {

    private static volatile DataSourceDerbyNetworkClient INSTANCE = null;
    private static final String DB_USER = "appuser";
    private static final String DB_PASSWORD = "CHANGE_ME";
    public static final int DB_PORT = 1527;
    private String m_databaseRootFolder = WorkspaceUtils.getDatabasesFolder().getAbsolutePath();
    private String m_databaseName = "main_derby";
    private static final String DB_INITSQL_PATH = "/resources/datasource/derby/client";
    private ClientConnectionPoolDataSource m_dataSource;

    protected static IDataSource getInstance() {

        if (INSTANCE == null) {
            synchronized (DataSourceDerbyNetworkClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataSourceDerbyNetworkClient();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    protected String getFolderPathInitDB() {
        return DB_INITSQL_PATH;
    }

    @Override
    public void startDataSource() {

        if (isDataSourceErrorOccured() || isDataSourceRunning()) {
            return;
        }

        try {

            Properties sprops = System.getProperties();
            // derby.system.home is a JVM-wide system property, so this changes where every Derby
            // component in the process resolves relative database names.
            sprops.setProperty("derby.system.home", m_databaseRootFolder);

            NetworkServerControl networkServerControl = new NetworkServerControl(InetAddress.getByName(getHostAddress()), DB_PORT);
            // ping throws when no server answers; the catch below records the error, so this
            // source never starts a server itself.
            networkServerControl.ping();

            m_dataSource = new ClientConnectionPoolDataSource();
            m_dataSource.setUser(DB_USER);
            m_dataSource.setPassword(DB_PASSWORD);
            m_dataSource.setDatabaseName(m_databaseName);
            m_dataSource.setCreateDatabase("create");
            m_dataSource.setServerName(getHostAddress());
            m_dataSource.setPortNumber(DB_PORT);
            // A value of 0 turns off the data source's statement cache.
            m_dataSource.setMaxStatements(0);

            // Marked running before the probe connection because getRawConnection would otherwise
            // call startDataSource again and recurse; the catch undoes this when the probe fails.
            setDataSourceRunning(true);

            getRawConnection().close();

        } catch (Exception ex) {
            setDataSourceErrorOccured(ex);
            setDataSourceRunning(false);
        }
    }

    @Override
    public boolean isDataSourceUpdateAvailable() {

        return AppUtils.isClient()
                && AppConfiguration.getInstance().isNetworkMode() && super.isDataSourceUpdateAvailable();
    }

    @Override
    public boolean isLocalServicesInitialized() {

        // Outside client network mode this is always true; a client in network mode returns
        // whatever the base class reports.
        return !(AppUtils.isClient() && AppConfiguration.getInstance().isNetworkMode()) || super.isLocalServicesInitialized();
    }

    @Override
    public boolean isPostalCodesTableInitialized() {
        return !(AppUtils.isClient() && AppConfiguration.getInstance().isNetworkMode()) || super.isPostalCodesTableInitialized();
    }

    

    @Override
    public void stopDataSource() {

        if (!isDataSourceRunning()) {
            return;
        }

        // Only the flag changes: no shutdown is sent to the server, and m_dataSource is kept.
        setDataSourceRunning(false);

    }

    @Override
    protected Connection getRawConnection() throws SQLException {

        if (!isDataSourceRunning()) {
            startDataSource();
        }
        if (!isDataSourceRunning()) {
            throw new SQLException();
        }

        return getLogicalConnection(m_dataSource.getPooledConnection());
    }

    @Override
    public Connection getNonTransactionalConnection() throws SQLException {

        Connection connection = getConnection();
        // READ_UNCOMMITTED lets these reads see rows that other connections have not yet
        // committed, without waiting on their locks.
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        return connection;
    }

    /**
     * Takes effect only if called before startDataSource, since both values are read there and a
     * running source returns early.
     */
    public void setDatabaseLocation(String dbPath, String dbName) {
        m_databaseRootFolder = dbPath;
        m_databaseName = dbName;
    }
    
    
}
