/*
 * Starts this machine's Derby network server on the configured replica address and boots the
 * server_replica database as a replication slave. startDataSource sets derby.system.home, starts
 * the server, waits for it to answer and opens the startSlave connection. Its failures are only
 * logged and never set the error flag. The stop method does nothing, and the connection and
 * script-path getters return null, so this source hands out no connections.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DataSourceDerbyNetworkServerReplica extends AbstractDataSourceDerby {

    private static volatile DataSourceDerbyNetworkServerReplica INSTANCE = null;
    private static final String DB_NAME = "server_replica";
    private static final String DB_USER = "appuser";
    private static final String DB_PASSWORD = "CHANGE_ME";
    private final String m_masterHostAddress = AppConfiguration.getInstance().getServerAddress();
    private final String m_replicaAddress;

    protected DataSourceDerbyNetworkServerReplica() {
        m_replicaAddress = AppConfiguration.getInstance().getServerReplicaAddress();
    }

    protected static IDataSource getInstance() {

        if (INSTANCE == null) {
            synchronized (DataSourceDerbyNetworkServerReplica.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataSourceDerbyNetworkServerReplica();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void startDataSource() {

        try {

            Properties sprops = System.getProperties();
            sprops.setProperty("derby.system.home", WorkspaceUtils.getDatabasesFolder().getAbsolutePath());


            NetworkServerControl networkServerControl = new NetworkServerControl(InetAddress.getByName(m_replicaAddress), 1527);
            networkServerControl.start(null);
            // The server starts on its own thread: wait until it answers before the slave connect.
            for (int cntr = 0; cntr < 50; cntr++) {
                // Up to 50 pings 100 ms apart, about five seconds; if none succeeds, the code
                // still goes on to the slave connection.
                try {
                    networkServerControl.ping();
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            // Marked running as soon as the wait ends, whether or not the slave connection below
            // succeeds.
            setDataSourceRunning(true);



            // startSlave=true boots server_replica as a slave; slaveHost is given the replica's
            // own address.
            String nsURL = String.format("jdbc:derby://%s:1527/%s;slaveHost=%s;startSlave=true", m_replicaAddress, DB_NAME, m_replicaAddress);
            Properties props = new Properties();
            props.put("user", DB_USER);
            props.put("password", DB_PASSWORD);
            Connection connection = DriverManager.getConnection(nsURL, props);
            connection.close();

        } catch (Exception ex) {
            // Any failure here, including one on the slave connection, is only logged; the running
            // flag stays as it was set.
            AppUtils.getLogger().logException(ex);
        }

    }

    @Override
    public void stopDataSource() {
    }

    @Override
    protected Connection getRawConnection() throws SQLException {

        return null;
    }

    @Override
    public Connection getNonTransactionalConnection() throws SQLException {
        return null;
    }

    @Override
    protected String getFolderPathCreateDB() {
        return null;
    }

    @Override
    protected String getFolderPathInitDB() {
        return null;
    }

    @Override
    public String getDatabaseName() {
        return DB_NAME;
    }
}
