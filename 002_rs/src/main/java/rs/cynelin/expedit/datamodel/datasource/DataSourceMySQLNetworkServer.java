/*
 * Supplies JDBC connections to the MySQL database named by DB_NAME on the local host, as a lazily
 * created singleton behind IDataSource. Only getConnection does real work: it loads the MySQL
 * driver class and opens a new connection through DriverManager on each call, and
 * getNonTransactionalConnection simply delegates to it. The lifecycle, initialization, update and
 * error-flag methods have empty bodies, and the status queries return fixed values. Callers
 * therefore always see this source as initialized and running, with no error, no pending update
 * and no postal-code or local-services data ready.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;

public class DataSourceMySQLNetworkServer implements IDataSource
{
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile DataSourceMySQLNetworkServer INSTANCE = null;

	private static final String DB_NAME = "shipping";
	private static final String DB_USER = "root";
	private static final String DB_PASSWORD = "<DB_PASSWORD>";
	/**
	 * Host part of the JDBC URL; the constructor fixes it to localhost.
	 */
	private final String m_masterHostAddress;
	
	protected DataSourceMySQLNetworkServer()
	{
		m_masterHostAddress = "localhost";
	}
	
	/**
	 * The unsynchronized null test skips the lock once the instance exists. The second test inside
	 * the lock stops two threads that both saw null from each building an instance.
	 */
	protected static IDataSource getInstance()
	{
		if (INSTANCE == null)
		{
			synchronized (DataSourceMySQLNetworkServer.class)
			{
				if (INSTANCE == null)
				{
					INSTANCE = new DataSourceMySQLNetworkServer();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public void startDataSource()
	{
	}
	
	@Override
	public void stopDataSource()
	{
	}
	
	@Override
	public String getDatabaseName()
	{
		return DB_NAME;
	}
	
	@Override
	public Connection getConnection() throws SQLException  
	{
		try
		{
			// Loading the class by name registers the driver with DriverManager. A failure is
			// logged and rethrown as an SQLException carrying only its message, so callers handle
			// a single exception type.
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (Exception e)
		{
			AppUtils.getLogger().logException(e);
			throw new SQLException(e.getMessage());
		}
		return DriverManager.getConnection(String.format("jdbc:mysql://%s/%s", m_masterHostAddress, DB_NAME), DB_USER, DB_PASSWORD);
	}

	@Override
	public Connection getNonTransactionalConnection() throws SQLException
	{
		// No separate mode here: this is an ordinary connection, and JDBC connections start in
		// auto-commit mode.
		return getConnection();
	}

	@Override
	public boolean isDataSourceInitialized()
	{
		return true;
	}
	
	@Override
	public boolean isDataSourceUpdateAvailable()
	{
		return false;
	}

	@Override
	public void initDataSource()
	{
	}
	
	@Override
	public void initDataSource(IProgressMonitor monitor, int ticks)
	{
	}
	
	@Override
	public void updateDataSource()
	{
	}
	
	@Override
	public void updateDataSource(IProgressMonitor monitor, int ticks)
	{
	}
	
	@Override
	public void setDataSourceErrorOccured(Throwable ex)
	{
	}
	
	@Override
	public void resetDataSourceErrorFlag()
	{
	}
	
	@Override
	public boolean isDataSourceErrorOccured()
	{
		return false;
	}
	
	@Override
	public boolean isDataSourceRunning()
	{
		return true;
	}

	@Override
	public boolean isPostalCodesTableInitialized()
	{
		return false;
	}

	@Override
	public boolean isLocalServicesInitialized()
	{
		return false;
	}

	@Override
	public void initPostalCodes(UNLPlzrReader reader, IProgressMonitor monitor, int ticks)
	{
	}

	@Override
	public void initPostalCodes(IProgressMonitor monitor, int ticks)
	{
	}

	@Override
	public void initLocalServices(UNLSvczReader reader, IProgressMonitor monitor, int ticks)
	{
	}

	@Override
	public void initLocalServices(IProgressMonitor monitor, int ticks)
	{
	}

	@Override
	public boolean isAnotherDataSourceInstanceIsRunning()
	{
		return false;
	}
}
