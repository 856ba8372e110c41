/*
 * Keeps an in-memory list of records of one type in step with a database table, and saves,
 * batch-saves and deletes those records. Subclasses supply the column values, the load logic,
 * cloning and a net timestamp identifier. In network mode a stored timestamp is compared with the
 * value DBDirect reports, and a higher remote value triggers a reload. Saves run in one
 * transaction through preSaveRecord, _internalSaveRecord and postSaveRecord. On failure the
 * transaction is rolled back and the list is restored from a snapshot taken before the save.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

public abstract class AbstractRecordDBHandler<T extends AbstractRecordType>
{
	private static final String DB_TABLES_UID_FIELD = "UID";
	
	/**
	 * Cached records. The list also serves as the lock for every change this class makes to it,
	 * and updateEntry and deleteEntry keep it in step after each database write.
	 */
	private final List<T> m_records = new ArrayList<T>();
	private final UserProfile m_userProfile;
	private final String m_dbTableName;
	/**
	 * When true, every insert or update also writes getTargetUserProfileUID into the
	 * userProfile_UID column.
	 */
	private final boolean m_isUserUIDRequired;
	/**
	 * Derived from the table name: without a table, saves and deletes return a warning instead of
	 * touching the database.
	 */
	private final boolean m_isModifiable;
	
	/**
	 * -1 means not yet read. The first network-mode load fills it, using 1 when the subclass has
	 * no timestamp.
	 */
	private long m_currentNetTimestampValue = -1;
	/**
	 * Set only after a successful commit.
	 */
	private T m_lastSavedRecord = null;
	
	public AbstractRecordDBHandler(UserProfile userProfile, String dbTableName, boolean isUserUIDRequired)
	{
		m_userProfile = userProfile;
		m_dbTableName = dbTableName;
		m_isUserUIDRequired = isUserUIDRequired;
		m_isModifiable = getDbTableName() != null;
	}

	protected abstract LinkedHashMap<String, Object> getParamsMap(final T copy);
	
	public List<T> getRecords()
	{
		return m_records;
	}
	
	protected final void loadRecords()
	{
		if (AppConfiguration.getInstance().isNetworkMode())
		{
			// Only the first load fetches the timestamp; later reloads keep the value set by
			// reloadIfChangedRemotely.
			if (getCurrentNetTimestampValue() < 0)
			{
				ENetTimestampIdentifier dbIdentifier = getNetTimestampIdentifier();
				if (dbIdentifier == ENetTimestampIdentifier._NO_TIMESTAMP)
				{
					// Nothing to track here: 1 only marks the value as fetched, so this branch is
					// skipped on later loads.
					setCurrentNetTimestampValue(1);
				}
				else
				{
					long tsValue = DBDirect.getInstance().getNetTimestampStatus(dbIdentifier.getID());
					setCurrentNetTimestampValue(tsValue);
				}
			}
		}

		// In the server GUI the optimizer hook can skip the load, and the load runs under the list
		// lock. Elsewhere _internalLoadRecords runs without that lock.
		if (AppUtils.isServerGUIApllication() == true)
		{
			if (_optimizer_shouldLoadRecords())
			{
				synchronized (m_records)
				{
					_internalLoadRecords();
				}
			}
		}
		else
		{
			_internalLoadRecords();
		}
	}

	protected abstract void _internalLoadRecords();

	protected boolean _optimizer_shouldLoadRecords()
	{
		return true;
	}

	public final void reload()
	{
		loadRecords();
	}

	/**
	 * Example: with a stored value of 5, a reported 7 sets the value to 7 and reloads, while a
	 * reported 5 or less changes nothing. Returns early outside network mode or without a
	 * timestamp identifier.
	 */
	public final void reloadIfChangedRemotely()
	{
		if (!AppConfiguration.getInstance().isNetworkMode())
		{
			return;
		}
		ENetTimestampIdentifier dbIdentifier = this.getNetTimestampIdentifier();
		if (dbIdentifier == ENetTimestampIdentifier._NO_TIMESTAMP)
		{
			return;
		}
		long tsValue = DBDirect.getInstance().getNetTimestampStatus(dbIdentifier.getID());
		if (tsValue > getCurrentNetTimestampValue())
		{
			setCurrentNetTimestampValue(tsValue);
			reload();
		}
	}

	/**
	 * Runs the same check through the given connection. When the connection is non-null, network
	 * mode is not tested.
	 */
	public final void reloadIfChangedRemotely(Connection connection)
	{
		if (connection == null)
		{
			reloadIfChangedRemotely();
		}
		else
		{
			ENetTimestampIdentifier dbIdentifier = this.getNetTimestampIdentifier();
			if (dbIdentifier == ENetTimestampIdentifier._NO_TIMESTAMP)
			{
				return;
			}
			long tsValue = DBDirect.getInstance().getNetTimestampStatus(dbIdentifier.getID(), connection);
			if (tsValue > getCurrentNetTimestampValue())
			{
				setCurrentNetTimestampValue(tsValue);
				reload();
			}
		}
	}
	
	protected abstract ENetTimestampIdentifier getNetTimestampIdentifier();
	
	public abstract T cloneRecord(AbstractRecordType source, boolean initialize) throws XmlException;

	/**
	 * The cast is unchecked, so no type test happens here and a mismatched source passes through
	 * as is.
	 */
	public T adapt(AbstractRecordType source)
	{
		return (T)source;
	}
	
	public DBResponse saveRecord(AbstractRecordType arecord)
	{
		Connection con = null;
		// Taken before any write because _internalSaveRecord changes the list before the commit,
		// so a rollback must restore the list as well.
		List<T> snapshot = copyRecords();
		try
		{
			T record = adapt(arecord);
			con = DataSourceManager.getConnection();
			// Auto-commit is turned off so the pre-save, save and post-save steps commit or roll
			// back together.
			con.setAutoCommit(false);

			DBResponse response = preSaveRecord(con, record);
			if (response.isOK())
			{
				response = _internalSaveRecord(con, record);
				// The UID is read before postSaveRecord replaces response, so the OK result
				// carries the saved record's UID.
				int recordUID = response.getRecordUID();
				if (response.isOK())
				{
					response = postSaveRecord(con, record);
					if (response.isOK())
					{
						con.commit();
						con.setAutoCommit(true);
						m_lastSavedRecord = record;
						return DBResponse.OK(recordUID);
					}
				}
			}
			// Reached when any step is not OK: the failing step's response is returned after the
			// rollback.
			con.rollback();
			con.setAutoCommit(true);
			restoreRecords(snapshot);
			return response;
		}
		catch (Exception ex)
		{
			// An exception rolls back, restores the list and falls through to the generic SQLAB01
			// error.
			SQLUtils.rollbackAndCloseQuietly(con);
			restoreRecords(snapshot);
			AppUtils.getLogger().logException(ex);
		}
		finally
		{
			SQLUtils.closeQuietly(con);
		}
		return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "SQLAB01"));
	}

	/**
	 * All records share one transaction and each gets a response in result. Example with
	 * stopOnError true: if the second of three records fails in _internalSaveRecord, result holds
	 * two responses and the first record's write is rolled back too. With stopOnError false,
	 * failures are listed, and every record whose write succeeded is committed, even one whose
	 * postSaveRecord failed.
	 */
	public List<DBResponse> saveRecords(List<? extends AbstractRecordType> records, boolean stopOnError)
	{
		Connection con = null;
		List<DBResponse> result = new ArrayList<DBResponse>();
		List<T> snapshot = copyRecords();
		try
		{
			con = DataSourceManager.getConnection();
			con.setAutoCommit(false);
			T lastSaved = null;

			for (AbstractRecordType obj : (AbstractRecordType[])records.toArray(new AbstractRecordType[0]))
			{
				T record = adapt(obj);
				DBResponse response = preSaveRecord(con, record);
				if (response.isOK())
				{
					response = _internalSaveRecord(con, record);
					if (response.isOK())
					{
						response = postSaveRecord(con, record);
						// Kept as the last saved record after the commit, even when postSaveRecord failed.
						lastSaved = record;
						result.add(response);
						if (!response.isOK() && stopOnError)
						{
							con.rollback();
							con.setAutoCommit(true);
							restoreRecords(snapshot);
							return result;
						}
					}
					else
					{
						result.add(response);
						if (stopOnError)
						{
							con.rollback();
							con.setAutoCommit(true);
							restoreRecords(snapshot);
							return result;
						}
					}
				}
				else
				{
					// A pre-save failure is recorded but never stops the batch, even with
					// stopOnError.
					result.add(response);
				}
			}
			
			con.commit();
			con.setAutoCommit(true);
			if (lastSaved != null)
			{
				m_lastSavedRecord = lastSaved;
			}
			return result;
		}
		catch (Exception ex)
		{
			SQLUtils.rollbackAndCloseQuietly(con);
			restoreRecords(snapshot);
			AppUtils.getLogger().logException(ex);
		}
		finally
		{
			SQLUtils.closeQuietly(con);
		}

		// On an exception, result keeps the responses gathered before the failure, with the
		// ARDBH002 error appended.
		result.add(new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "ARDBH002")));
		return result;
	}
	
	/**
	 * These hooks run inside the save transaction on the same connection; a non-OK response aborts
	 * the save.
	 */
	protected DBResponse preSaveRecord(Connection con, T record) throws SQLException
	{
		return DBResponse.OK(null);
	}

	protected DBResponse postSaveRecord(Connection con, T record) throws SQLException
	{
		return DBResponse.OK();
	}
	
	/**
	 * The value written to userProfile_UID; subclasses can override it to save for another
	 * profile.
	 */
	protected int getTargetUserProfileUID()
	{
		return getUserProfile().getUID();
	}

	/**
	 * Inserts when no row has the record's UID and stores the generated key in the record;
	 * otherwise updates the row by UID. A successful write is mirrored into the list through
	 * updateEntry.
	 */
	protected DBResponse _internalSaveRecord(Connection con, T record) throws SQLException
	{
		if (!m_isModifiable)
		{
			return new DBResponse(DBResponse.EDBResponseType.WARNING, String.format(Messages.AbstractRecordDBHandler_5, record.getClass().getSimpleName()));
		}

		DBResponse result = null;
		
		LinkedHashMap<String, Object> paramsMap = getParamsMap(record);
		if (m_isUserUIDRequired)
		{
			paramsMap.put("userProfile_UID", getTargetUserProfileUID());
		}

		if (isExistingEntry(record, con) == false)
		{
			PreparedStatement stmt = SQLUtils.prepareInsertStatement(con, getDbTableName(), paramsMap);
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			// Without a generated key the result is ARDBH003, and the list is left unchanged.
			if (rs.next() == true)
			{
				record.setUID(rs.getInt(1));
				result = DBResponse.OK(record.getUID());
			}
			else
			{
				result = new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "ARDBH003"));
			}
			stmt.close();
		}
		else
		{
			PreparedStatement stmt = SQLUtils.prepareUpdateStatement(con, getDbTableName(), DB_TABLES_UID_FIELD, record.getUID(), paramsMap);
			stmt.executeUpdate();
			stmt.close();
			
			result = DBResponse.OK(record.getUID());
		}

		if (result.isOK() == true)
		{
			updateEntry(record);
		}

		return result;
	}

	/**
	 * Runs the query without switching off auto-commit, then removes the UID from the list and
	 * calls postDeleteRecord. A UID of 0 or less returns a warning without touching the database.
	 */
	protected DBResponse customDeleteRecord(AbstractRecordType record, String query)
	{
		if (!m_isModifiable)
		{
			return new DBResponse(DBResponse.EDBResponseType.WARNING, String.format(Messages.AbstractRecordDBHandler_9, record.getClass().getSimpleName()));
		}
		if (record.getUID() > 0)
		{
			Connection con = null;
			try
			{
				con = DataSourceManager.getConnection();
				Statement statement = con.createStatement();
				statement.executeUpdate(query);
				statement.close();
				deleteEntry(record.getUID());
				// If this throws, the delete statement has already run and the list entry is gone,
				// yet ARDBH004 is returned.
				postDeleteRecord(record, con);
			}
			catch (SQLException ex)
			{
				AppUtils.getLogger().logException(ex);
				return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_10, "ARDBH004"));
			}
			finally
			{
				SQLUtils.closeQuietly(con);
			}
		}
		else
		{
			return new DBResponse(DBResponse.EDBResponseType.WARNING, Messages.AbstractRecordDBHandler_12);
		}
		return DBResponse.OK();
	}

	public DBResponse mergeRecords(List<? extends AbstractRecordType> records)
	{
		return new DBResponse(DBResponse.EDBResponseType.ERROR, "[ARDBH005] Function not implemented.");
	}
	
	protected void postDeleteRecord(AbstractRecordType record, Connection con) throws SQLException
	{
	}

	public DBResponse deleteRecord(AbstractRecordType record)
	{
		if (record == null)
		{
			return new DBResponse(DBResponse.EDBResponseType.WARNING, Messages.AbstractRecordDBHandler_12);
		}

		if (!m_isModifiable)
		{
			return new DBResponse(DBResponse.EDBResponseType.WARNING, String.format(Messages.AbstractRecordDBHandler_9, record.getClass().getSimpleName()));
		}
		
		// For example, table AdminLog with UID 42 gives DELETE FROM AdminLog WHERE UID=42.
		String query = String.format("DELETE FROM %s WHERE UID=%d", getDbTableName(), record.getUID());
		return customDeleteRecord(record, query);
	}
	
	private List<T> copyRecords()
	{
		synchronized (m_records)
		{
			return new ArrayList<T>(m_records);
		}
	}

	private void restoreRecords(List<T> snapshot)
	{
		synchronized (m_records)
		{
			m_records.clear();
			m_records.addAll(snapshot);
		}
	}

	/**
	 * Replaces the entry with the same UID at the same position, or appends the record when none
	 * matches.
	 */
	protected void updateEntry(T record)
	{
		synchronized (m_records)
		{
			int id = record.getUID();
			for (int i = 0; i < m_records.size(); i++)
			{
				if (id == m_records.get(i).getUID())
				{
					m_records.remove(i);
					m_records.add(i, record);
					return;
				}
			}
			m_records.add(record);
		}
	}
	
	/**
	 * Removes the first entry with this UID; if nothing matches, it does nothing.
	 */
	protected void deleteEntry(int entryUID)
	{
		synchronized (m_records)
		{
			for (int i = 0; i < m_records.size(); i++)
			{
				if (entryUID == m_records.get(i).getUID())
				{
					m_records.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Checks the database, not the list, for a row with the record's UID; returns false when there
	 * is no table.
	 */
	protected boolean isExistingEntry(T record, Connection con) throws SQLException
	{
		if (getDbTableName() == null)
		{
			return false;
		}

		Statement stmt = con.createStatement();

		StringBuffer query = new StringBuffer();
		query.append("SELECT ").append(DB_TABLES_UID_FIELD).append(" FROM ").append(getDbTableName())
				.append(" WHERE ").append(DB_TABLES_UID_FIELD).append("=").append(record.getUID());
		stmt.executeQuery(query.toString());
		ResultSet rs = stmt.getResultSet();
		boolean result = rs.next();
		rs.close();
		stmt.close();

		return result;
	}

	protected void setCurrentNetTimestampValue(long timestampValue)
	{
		m_currentNetTimestampValue = timestampValue;
	}

	public UserProfile getUserProfile()
	{
		return m_userProfile;
	}
	
	public String getDbTableName()
	{
		return m_dbTableName;
	}
	
	public T getLastSavedRecord()
	{
		return m_lastSavedRecord;
	}
	
	public long getCurrentNetTimestampValue()
	{
		return m_currentNetTimestampValue;
	}
}
