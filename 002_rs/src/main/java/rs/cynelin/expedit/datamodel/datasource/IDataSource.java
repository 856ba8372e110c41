/*
 * Contract for a data source that hands out JDBC connections and drives its own lifecycle. It
 * covers start and stop, one-time initialization and later updates (each with an optional progress
 * monitor), and an error flag that is set with a Throwable and cleared by reset. It also covers
 * loading postal-code and local-service data, either from a given reader or without one.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;

public interface IDataSource
{
	public void startDataSource();
	
	public void stopDataSource();
	
	public Connection getConnection() throws SQLException;
	
	public Connection getNonTransactionalConnection() throws SQLException;
	
	public boolean isDataSourceInitialized();
	
	public boolean isDataSourceUpdateAvailable();
	
	public void initDataSource();
	
	public void initDataSource(IProgressMonitor monitor, int ticks);
	
	public void updateDataSource();
	
	public void updateDataSource(IProgressMonitor monitor, int ticks);
	
	/**
	 * AbstractLogDBHandler reports SQL failures during loading through this method instead of
	 * throwing them.
	 */
	public void setDataSourceErrorOccured(Throwable ex);

	public void resetDataSourceErrorFlag();
	
	public boolean isDataSourceErrorOccured();
	
	public boolean isDataSourceRunning();

	public String getDatabaseName();

	public boolean isPostalCodesTableInitialized();
	
	public boolean isLocalServicesInitialized();
	
	public void initPostalCodes(UNLPlzrReader source, IProgressMonitor monitor, int ticks);
	
	public void initPostalCodes(IProgressMonitor monitor, int ticks);
	
	public void initLocalServices(UNLSvczReader source, IProgressMonitor monitor, int ticks);
	
	public void initLocalServices(IProgressMonitor monitor, int ticks);
	
	public boolean isAnotherDataSourceInstanceIsRunning();
}
