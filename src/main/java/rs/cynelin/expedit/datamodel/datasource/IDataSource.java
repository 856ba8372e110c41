/*
 * Contract for a database backend. It covers the lifecycle (start, stop, init, update, running
 * state), an error flag, connection supply, and the loading of four reference tables: postal
 * codes, local services, delivery days and international routing. Each table load has two
 * overloads, one reading from a supplied reader and one without, and both report progress to an
 * Eclipse IProgressMonitor within totalTicks units.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.datamodel.utils.UNLDeliveryDaysReader;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;

public interface IDataSource {

    void startDataSource();

    void stopDataSource();

    Connection getConnection() throws SQLException;

    /**
     * Kept apart from getConnection so an implementation may hand out a connection outside
     * transactional use; the MySQL network server returns the same kind of connection for both.
     */
    Connection getNonTransactionalConnection() throws SQLException;

    boolean isDataSourceInitialized();

    boolean isDataSourceUpdateAvailable();

    void initDataSource();

    void initDataSource(IProgressMonitor monitor, int totalTicks);
    
    void updateDataSource();

    void updateDataSource(IProgressMonitor monitor, int totalTicks);
    
    /**
     * The error state is a flag: set records a failure, reset clears it, and
     * isDataSourceErrorOccured reads it.
     */
    void setDataSourceErrorOccured(Throwable ex);

    void resetDataSourceErrorFlag();

    boolean isDataSourceErrorOccured();

    boolean isDataSourceRunning();

    String getDatabaseName();

    boolean isPostalCodesTableInitialized();

    boolean isLocalServicesInitialized();

    boolean isDeliveryDaysTableInitialized();

    boolean isInternationalRoutingInitialized();

    void initPostalCodes(UNLPlzrReader plzrReader, IProgressMonitor monitor, int totalTicks);

    void initPostalCodes(IProgressMonitor monitor, int totalTicks);

    void initLocalServices(UNLSvczReader svczReader, IProgressMonitor monitor, int totalTicks);

    void initLocalServices(IProgressMonitor monitor, int totalTicks);

    void initDeliveryDays(IProgressMonitor monitor, int totalTicks);

    void initDeliveryDays(UNLDeliveryDaysReader delyDaysReader, IProgressMonitor monitor, int totalTicks);

    void initInternationalRouting(IProgressMonitor monitor, int totalTicks);
    
    void initInternationalRouting(UNLInternationalRoutingReader internationalRoutingReader, IProgressMonitor monitor, int totalTicks);

    boolean isAnotherDataSourceInstanceIsRunning();

}
