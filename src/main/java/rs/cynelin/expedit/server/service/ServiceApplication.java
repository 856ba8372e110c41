package rs.cynelin.expedit.server.service;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;

/**
 * The headless service: configures the program as SERVICE, runs the Derby network server with the
 * program's database (installed on the first start, updated on later ones), loads the reference
 * data and the record handlers, and serves until it is stopped or the process ends.
 */
public class ServiceApplication implements IApplication {

	/** The log file, in the workspace (-data). */
	public static final String LOG_FILE = "service.log";

	/** Exit code of a start that failed. */
	public static final Integer EXIT_ERROR = Integer.valueOf(1);

	private final CountDownLatch m_stopRequested = new CountDownLatch(1);
	private final CountDownLatch m_stopped = new CountDownLatch(1);

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// the end of the process (SIGTERM, Ctrl+C) stops the service as stop() does
		Thread shutdownHook = new Thread(this::stop, "service shutdown");
		Runtime.getRuntime().addShutdownHook(shutdownHook);
		IDataSource dataSource = null;
		ServiceLogger logger = null;
		try {
			AppUtils.setApplicationType(EApplicationType.SERVICE);
			logger = new ServiceLogger(LOG_FILE);
			AppUtils.setLogger(logger);

			AppConfiguration configuration = AppConfiguration.getInstance();
			if (!configuration.isConfigurationValid()) {
				AppUtils.getLogger().logError("Service not started: configuration " + configuration.getConfigFileURL() + " is missing or invalid.", true);
				return EXIT_ERROR;
			}

			DataSourceManager.setDataSourceType(DataSourceType.DERBY_NETWORK_SERVER);
			dataSource = DataSourceManager.getDataSource();
			dataSource.startDataSource();
			if (!dataSource.isDataSourceRunning()) {
				AppUtils.getLogger().logError("Service not started: the database server did not start"
						+ (dataSource.isAnotherDataSourceInstanceIsRunning() ? " (port 1527 in use)." : "."), true);
				return EXIT_ERROR;
			}

			if (!dataSource.isDataSourceInitialized()) {
				AppUtils.getLogger().logInfo("Installing database " + dataSource.getDatabaseName() + ".", true);
				dataSource.initDataSource();
			} else if (dataSource.isDataSourceUpdateAvailable()) {
				dataSource.updateDataSource();
			}

			if (!dataSource.isPostalCodesTableInitialized()) {
				dataSource.initPostalCodes(new NullProgressMonitor(), -1);
			}
			if (!dataSource.isLocalServicesInitialized()) {
				dataSource.initLocalServices(new NullProgressMonitor(), -1);
			}
			if (configuration.isReinitializePostalCodesSet()) {
				configuration.resetReinitializePostalCodes();
			}
			if (dataSource.isDataSourceErrorOccured()) {
				AppUtils.getLogger().logError("Service not started: database " + dataSource.getDatabaseName() + " could not be prepared.", true);
				return EXIT_ERROR;
			}

			DataProvider.getInstance().loadHandlersAll(null);
			logger.setEventsLog(DataProvider.getInstance().getDBHandlerEventsLog());

			AppUtils.getLogger().logInfo(String.format("%s %s started: database %s on %s:1527.", AppUtils.APPLICATION_TITLE,
					AppUtils.getVersionAsString(true, false), dataSource.getDatabaseName(), configuration.getDatabaseServerAddress()));

			m_stopRequested.await();
			return IApplication.EXIT_OK;
		} finally {
			if (dataSource != null && dataSource.isDataSourceRunning()) {
				logger.setEventsLog(null);
				DataProvider.setShutdownInProgress();
				dataSource.stopDataSource();
				AppUtils.getLogger().logInfo(AppUtils.APPLICATION_TITLE + " stopped.", true);
			}
			try {
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			} catch (IllegalStateException e) {
				// the process is ending: the hook is running
			}
			m_stopped.countDown();
		}
	}

	/**
	 * Asks the service to stop and waits until its data source is stopped.
	 */
	@Override
	public void stop() {
		m_stopRequested.countDown();
		try {
			m_stopped.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
