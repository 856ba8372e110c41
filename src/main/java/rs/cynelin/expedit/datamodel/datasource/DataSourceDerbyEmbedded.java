/*
 * Runs Derby embedded against a main_derby folder inside the workspace databases folder, and
 * creates the database on first boot. startDataSource briefly binds a local port, configures an
 * EmbeddedConnectionPoolDataSource and opens one pooled connection to boot the database. The
 * running and error flags it sets in the base class decide what later calls do. getRawConnection
 * starts the source lazily and wraps pooled connections through getLogicalConnection.
 * stopDataSource shuts the database down through the same data source object.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DataSourceDerbyEmbedded extends AbstractDataSourceDerby {

    private static volatile DataSourceDerbyEmbedded INSTANCE = null;
    private static final String DB_NAME = "main_derby";
    private static final String DB_USER = "appuser";
    private static final String DB_PASSWORD = "CHANGE_ME";
    private static final String DB_CREATE_PATH = "/resources/datasource/derby";
    private static final String DB_INITSQL_PATH = "/resources/datasource/derby/client";
    private EmbeddedConnectionPoolDataSource m_dataSource;

    private DataSourceDerbyEmbedded() {
        super();
    }

    protected static IDataSource getInstance() {

        if (INSTANCE == null) {
            synchronized (DataSourceDerbyEmbedded.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataSourceDerbyEmbedded();
                }
            }
        }
        return INSTANCE;
    }
    
    @Override
    public void startDataSource() {
        // Once an error has been recorded, every later call returns here, so a failed start is not
        // retried within this instance.
        if (isDataSourceErrorOccured() || isDataSourceRunning()) {
            return;
        }
        ServerSocket socket = null;
        try {
            // binding this port guards against a second running application instance
            socket = new ServerSocket();
            socket.bind(new InetSocketAddress(6969));
            m_dataSource = new EmbeddedConnectionPoolDataSource();
            String dataSourcePath = getDataSourcePath();
            m_dataSource.setDatabaseName(dataSourcePath);
            AppUtils.getLogger().logDebugInfo(getClass(), "DB PATH", dataSourcePath);
            m_dataSource.setUser(DB_USER);
            m_dataSource.setPassword(DB_PASSWORD);
            m_dataSource.setCreateDatabase("create");
            try {
                // Opening and closing one pooled connection makes Derby boot the database, or
                // build it since create is set; reaching the next line is what marks the source
                // running.
                m_dataSource.getPooledConnection().close();
                setDataSourceRunning(true);
            } catch (SQLException ex) {
                SQLException nex = ex.getNextException();
                // The cause is read from the chained next exception, not from ex itself; any other
                // state, or no chain, still records the error below.
                if (nex != null && nex.getSQLState().equals("XSDB6")) {
                    // another instance of derby is running
                    setAnotherDataSourceInstanceIsRunning();
                }
                setDataSourceErrorOccured(ex);
                setDataSourceRunning(false);
            }
        } catch (IOException ex) {
            // A bind failure on the guard port lands here before the database is touched, and the
            // recorded error blocks later starts.
            AppUtils.getLogger().logDebugInfo(getClass(), "SOCKET ERROR", ex.getMessage());
            setDataSourceErrorOccured(ex);
            setDataSourceRunning(false);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
                AppUtils.getLogger().logError(ex.getMessage(), true);
            }
        }
    }

    @Override
    public void stopDataSource() {

        if (!isDataSourceRunning()) {
            return;
        }

        // Derby shuts a database down when a connection is requested with this attribute, and
        // signals success by throwing SQLNonTransientConnectionException, which is why that
        // exception is swallowed.
        m_dataSource.setShutdownDatabase("shutdown");
        try {
            m_dataSource.getConnection();
        } catch (SQLNonTransientConnectionException ignored) {
        } catch (SQLException ex) {
            setDataSourceErrorOccured(ex);
        } finally {
            // The flag is cleared on every path; after any other SQLException, the error just
            // recorded also makes later startDataSource calls return early.
            setDataSourceRunning(false);
        }
    }

    @Override
    protected Connection getRawConnection() throws SQLException {

        // Starts the source on first use; the second check turns a start that failed into an
        // SQLException for the caller.
        if (!isDataSourceRunning()) {
            startDataSource();
        }
        if (!isDataSourceRunning()) {
            throw new SQLException("Data source is not running");
        }

        return getLogicalConnection(m_dataSource.getPooledConnection());
    }

    @Override
    public Connection getNonTransactionalConnection() throws SQLException {
        return getConnection();
    }


    /**
     * Gives Derby an absolute path, so the database location does not depend on derby.system.home.
     */
    private String getDataSourcePath() {

        File folder = new File(WorkspaceUtils.getDatabasesFolder(), DB_NAME);
        return folder.getAbsolutePath();
    }

    @Override
    protected String getFolderPathCreateDB() {
        return DB_CREATE_PATH;
    }


    @Override
    protected String getFolderPathInitDB() {
        return DB_INITSQL_PATH;
    }

    @Override
    public String getDatabaseName() {
        return DB_NAME;
    }

    
    
}
