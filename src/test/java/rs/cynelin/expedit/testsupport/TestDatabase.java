package rs.cynelin.expedit.testsupport;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;

/**
 * The client's embedded database in the test platform's workspace, started and (on first use)
 * installed through the program's own data source, as the client does on start.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	/**
	 * Starts the platform, makes this JVM a client on the embedded data source, starts it and
	 * installs the database if it isn't yet; fails if the data source reports an error.
	 */
	public static IDataSource embedded() throws Exception {
		TestPlatform.start();
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		IDataSource dataSource = DataSourceManager.getDataSource();
		dataSource.startDataSource();
		if (!dataSource.isDataSourceInitialized())
			dataSource.initDataSource();
		if (dataSource.isDataSourceErrorOccured() || !dataSource.isDataSourceRunning())
			throw new IllegalStateException("The embedded database did not start or install (see the log)");
		return dataSource;
	}

	/** Stops the embedded data source (the next use of the database starts it again). */
	public static void stopEmbedded() {
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		DataSourceManager.getDataSource().stopDataSource();
	}
}
