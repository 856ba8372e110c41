/*
 * Supplies JDBC connections to a MySQL server on the local host, using a fixed database name and
 * fixed credentials. For all other IDataSource calls it returns constant answers. getInstance
 * lazily creates one shared instance. Each getConnection call loads the driver class and opens a
 * new connection, so the caller owns and must close every connection it receives. The start, stop,
 * init, update and error-flag methods do nothing. The initialised and running checks report true,
 * while the update, error, other-instance and table checks report false.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.utils.UNLDeliveryDaysReader;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;

public class DataSourceMySQLNetworkServer implements IDataSource {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile DataSourceMySQLNetworkServer INSTANCE = null;

    private static final String DB_NAME = "wurth";
    private static final String DB_USER = "root";
    private static final String DB_PASSWORD = "<DB_PASSWORD>";

    /**
     * Host part of the JDBC URL; the constructor sets it to localhost and nothing changes it
     * afterwards.
     */
    private final String m_masterHostAddress;

    /**
     * Protected, so code outside this package can construct it only through a subclass; other
     * callers go through getInstance.
     */
    protected DataSourceMySQLNetworkServer() {
        m_masterHostAddress = "localhost";
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    protected static IDataSource getInstance() {
        if (INSTANCE == null) {
            synchronized (DataSourceMySQLNetworkServer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataSourceMySQLNetworkServer();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void startDataSource() {
    }

    @Override
    public void stopDataSource() {
    }

    @Override
    public String getDatabaseName() {
        return DB_NAME;
    }

    @Override
    public Connection getConnection() throws SQLException {
        try {
            // Loading the class by name registers the driver with DriverManager. A missing driver
            // fails here, is logged, and is rethrown as a SQLException carrying only the message,
            // so callers handle a single exception type.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (Exception ex) {
            AppUtils.getLogger().logException(ex);
            throw new SQLException(ex.getMessage());
        }
        return DriverManager.getConnection(String.format("jdbc:mysql://%s/%s",
            m_masterHostAddress, DB_NAME), DB_USER, DB_PASSWORD);
    }

    @Override
    public Connection getNonTransactionalConnection() throws SQLException {
        // No separate path exists: both methods return an ordinary new connection in JDBC's
        // default auto-commit mode.
        return getConnection();
    }

    @Override
    public boolean isDataSourceInitialized() {
        // not in use
        return true;
    }

    @Override
    public boolean isDataSourceUpdateAvailable() {
        // not in use
        return false;
    }

    @Override
    public void initDataSource() {
        // not in use
    }

    @Override
    public void initDataSource(IProgressMonitor monitor, int totalTicks) {
        // not in use
    }
    
    @Override
    public void updateDataSource() {
        // not in use
    }

    @Override
    public void updateDataSource(IProgressMonitor monitor, int totalTicks) {
        // not in use
    }
    
    @Override
    public void setDataSourceErrorOccured(Throwable ex) {
        // not in use
    }

    @Override
    public void resetDataSourceErrorFlag() {
        // not in use
    }

    @Override
    public boolean isDataSourceErrorOccured() {
        // not in use
        return false;
    }

    @Override
    public boolean isDataSourceRunning() {
        // Reports running unconditionally, because start and stop keep no state that could be
        // checked.
        return true;
    }

    /**
     * The four table checks answer false, and their matching init methods do nothing, so these
     * answers never change.
     */
    @Override
    public boolean isPostalCodesTableInitialized() {
        // not in use
        return false;
    }

    @Override
    public boolean isLocalServicesInitialized() {
        // not in use
        return false;
    }

    @Override
    public void initPostalCodes(UNLPlzrReader plzrReader, IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

    @Override
    public void initPostalCodes(IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

    @Override
    public void initLocalServices(UNLSvczReader svczReader, IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

    @Override
    public void initLocalServices(IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

    @Override
    public void initDeliveryDays(IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

    @Override
    public void initDeliveryDays(UNLDeliveryDaysReader delyDaysReader, IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

    @Override
    public boolean isAnotherDataSourceInstanceIsRunning() {
        // not in use
        return false;
    }

    @Override
    public boolean isDeliveryDaysTableInitialized() {
        // not in use
        return false;
    }

    @Override
    public boolean isInternationalRoutingInitialized() {
        // not in use
        return false;
    }

    @Override
    public void initInternationalRouting(IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

    @Override
    public void initInternationalRouting(UNLInternationalRoutingReader internationalRoutingReader, IProgressMonitor monitor, int totalTicks) {
        // not in use
    }

}
