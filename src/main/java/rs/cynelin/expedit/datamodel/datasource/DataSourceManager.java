/*
 * Static entry point that picks one Derby data source by the configured DataSourceType and
 * forwards connection and maintenance requests to it. getDataSource dispatches on every call, so
 * the type set with setDataSourceType decides which singleton later calls reach. A source reached
 * earlier is not stopped when the type changes. The maintenance helpers hand a connection from the
 * current source to WorkspaceUtils and turn SQLExceptions into logged false or null results.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DataSourceManager {

    public enum DataSourceType {

        DERBY_EMBEDDED,
        DERBY_NETWORK_CLIENT,
        DERBY_NETWORK_SERVER,
        DERBY_NETWORK_SERVER_REPLICA, DERBY_NETWORK_DBANALYZER
    }

    /**
     * Stays embedded Derby until setDataSourceType is called; the field is a plain static with no
     * synchronization.
     */
    private static DataSourceType DATA_SOURCE_TYPE = DataSourceType.DERBY_EMBEDDED;

    private DataSourceManager() {
    }

    public static void setDataSourceType(DataSourceType dataSourceType) {
        DATA_SOURCE_TYPE = dataSourceType;
    }

    public static DataSourceType getDataSourceType() {
        return DATA_SOURCE_TYPE;
    }

    public static IDataSource getDataSource() {
        switch (DATA_SOURCE_TYPE) {
            case DERBY_NETWORK_CLIENT:
                return DataSourceDerbyNetworkClient.getInstance();
            case DERBY_NETWORK_SERVER:
                return DataSourceDerbyNetworkServer.getInstance();
            case DERBY_NETWORK_SERVER_REPLICA:
                return DataSourceDerbyNetworkServerReplica.getInstance();
            case DERBY_NETWORK_DBANALYZER:
                return DataSourceDerbyDBAnalyzer.getInstance();
            // DERBY_EMBEDDED and any unlisted value both fall through to the embedded source.
            default:
                return DataSourceDerbyEmbedded.getInstance();

        }
    }

    public static Connection getConnection() throws SQLException {
        return getDataSource().getConnection();
    }

    public static Connection getNonTransactionalConnection() throws SQLException {
        return getDataSource().getNonTransactionalConnection();
    }

    /**
     * Returns true when the statement ran, and false after logging any SQLException; the
     * connection is closed in every case and close errors are ignored.
     */
    public static boolean executeUpdate(String sql) {

        Connection connection = null;
        try {
            connection = getConnection();
            Statement stmt = connection.createStatement();
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (SQLException ex) {
            AppUtils.getLogger().logException(ex);
            return false;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException ignore) {
            }
        }
        return true;
    }

    public static boolean performDatabaseCleanup() {

        try {
            WorkspaceUtils.performDatabaseCleanup(getConnection());
            return true;
        } catch (SQLException ex) {
            AppUtils.getLogger().logException(ex);
        }
        return false;
    }

    public static boolean vacuumDatabase() {

        try {
            WorkspaceUtils.vacuumDatabase(getConnection());
            return true;
        } catch (SQLException ex) {
            AppUtils.getLogger().logException(ex);
        }
        return false;
    }

    /**
     * Returns whatever WorkspaceUtils reports for the backup, or null when getting the connection
     * or running the backup throws.
     */
    public static String backupDatabase() {
        try {
            return WorkspaceUtils.backUpDatabase(getConnection());
        } catch (SQLException ex) {
            AppUtils.getLogger().logException(ex);
        }
        return null;
    }
}
