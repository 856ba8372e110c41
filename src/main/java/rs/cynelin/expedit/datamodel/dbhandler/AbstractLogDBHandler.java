/*
 * Stores event-log entries (level, time stamp, description) in a log table and keeps roughly the
 * newest MAX_LOG_ENTRIES of them in memory. Loading reads the newest rows in descending time
 * order, and in the server GUI it leaves the list empty. Saving goes through the inherited
 * saveRecord, and the overridden updateEntry puts each saved entry at the front. With no net
 * timestamp, remote-change checks never reload.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.EventsLogEntry;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

public abstract class AbstractLogDBHandler extends AbstractRecordDBHandler<EventsLogEntry> implements IDBHandlerLog
{
	private final int MAX_LOG_ENTRIES = 200;
	
	public AbstractLogDBHandler(UserProfile userProfile, String dbTableName)
	{
		// false: log rows get no userProfile_UID value.
		super(userProfile, dbTableName, false);
	}

	@Override
	protected LinkedHashMap<String, Object> getParamsMap(EventsLogEntry copy)
	{
		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
		paramsMap.put("logLevel", copy.getLogLevel());
		paramsMap.put("logStamp", copy.getLogStamp());
		paramsMap.put("description", copy.getDescription());
		return paramsMap;
	}
	
	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier()
	{
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}

	@Override
	protected void _internalLoadRecords()
	{
		// Clearing first stops reloads from duplicating entries; in the server GUI the list stays
		// empty.
		getRecords().clear();
		if (AppUtils.isServerGUIApllication() == true)
		{
			return;
		}
		Connection con = null;
		try
		{
			con = DataSourceManager.getConnection();
			// FETCH FIRST limits the read to the newest MAX_LOG_ENTRIES rows, matching the
			// in-memory cap.
			String query = String.format("SELECT * FROM %s ORDER BY logStamp DESC FETCH FIRST %d ROWS ONLY", getDbTableName(), MAX_LOG_ENTRIES);
			Statement statement = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet resultSet = statement.executeQuery(query);
			while (resultSet.next() == true)
			{
				int UID = resultSet.getInt("UID");
				int logLevel = resultSet.getInt("logLevel");
				Timestamp logStamp = resultSet.getTimestamp("logStamp");
				String desc = resultSet.getString("description");
				EventsLogEntry item = DataTypesFactory.createEventsLogEntry(UID, logLevel, SQLUtils.createCalendar(logStamp), desc);
				getRecords().add(item);
			}
			statement.close();
		}
		catch (SQLException e)
		{
			// Load failures set the data source's error flag instead of propagating; rows read
			// before the error stay in the list.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		}
		finally
		{
			SQLUtils.closeQuietly(con);
	    }
	}
	
	@Override
	public EventsLogEntry cloneRecord(AbstractRecordType source, boolean initialize) throws XmlException
	{
		// Copies the entry through an XML round trip; with initialize set, the UID is reset to 0
		// so the copy saves as a new row.
		EventsLogEntry clone = EventsLogEntry.Factory.parse(source.xmlText());
		if (initialize)
		{
			clone.setUID(0);
		}
		return clone;
	}

	/**
	 * Log entries are added first, newest first as loaded, not replaced by UID. Once the list
	 * holds more than MAX_LOG_ENTRIES, the last, oldest, entry is dropped first.
	 */
	@Override
	protected void updateEntry(EventsLogEntry item)
	{
		List<EventsLogEntry> records = getRecords();
		// The size is checked before adding, so the list can hold MAX_LOG_ENTRIES + 1 entries. At
		// 200 nothing is dropped and the add makes 201; at 201 one entry is dropped and one added.
		if (records.size() > MAX_LOG_ENTRIES)
		{
			synchronized (records)
			{
				records.remove(records.size() - 1);
			}
		}
		synchronized (records)
		{
			records.add(0, item);
		}
	}
	
	@Override
	public void logRecord(EventsLogEntry item)
	{
		// The save's response is discarded.
		saveRecord(item);
	}
}
