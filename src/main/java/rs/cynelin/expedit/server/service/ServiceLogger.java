package rs.cynelin.expedit.server.service;

import java.util.Calendar;

import rs.cynelin.expedit.common.logger.AbstractSysLogger;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEventsLog;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

/**
 * The service's logger: a log file in the workspace, and each entry not marked fileOnly also in the
 * events log of the database while one is set.
 */
public class ServiceLogger extends AbstractSysLogger {

	private volatile DBHandlerEventsLog m_eventsLog = null;

	public ServiceLogger(String logFileName) {
		super(logFileName);
	}

	/**
	 * Sets the events log the entries go to; null (before the data source runs, or once it stops)
	 * keeps them in the file only.
	 */
	public void setEventsLog(DBHandlerEventsLog eventsLog) {
		m_eventsLog = eventsLog;
	}

	@Override
	protected void createDbLogEntry(ELogEntryType logType, Calendar logStamp, String message) {
		DBHandlerEventsLog eventsLog = m_eventsLog;
		if (eventsLog != null) {
			eventsLog.logRecord(DataTypesFactory.createEventsLogEntry(0, logType.getLogLevel(), logStamp, message));
		}
	}
}
