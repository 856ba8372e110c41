/*
 * Contract for a sink that accepts event log entries, one per call.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.EventsLogEntry;

public interface IDBHandlerLog {

	public void logRecord(EventsLogEntry item);
	
}
