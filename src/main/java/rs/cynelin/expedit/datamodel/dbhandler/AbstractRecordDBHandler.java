/*
 * Keeps an in-memory list of one record type that mirrors a database table, and writes records
 * back to that table through JDBC. Subclasses fill the list in _internalLoadRecords and supply
 * column values through getParamsMap. A save inserts or updates by UID inside one transaction,
 * wrapped by overridable pre-save and post-save hooks, and then patches the list. The list is
 * snapshotted before every save and restored on failure, so memory matches the rolled-back
 * database. In network mode a per-table timestamp is compared with the last value seen, so the
 * list reloads only after the table has changed remotely. A null table name makes the handler
 * refuse saves and deletes.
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
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse.EDBResponseType;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

public abstract class AbstractRecordDBHandler<T extends AbstractRecordType> {

    /**
     * Primary-key column used for existence checks, updates and deletes.
     */
    private static final String DB_TABLES_UID_FIELD = "UID"; //$NON-NLS-1$

    /**
     * The shared cache and also the lock for every read-modify-write of it. getRecords returns
     * this list itself, not a copy.
     */
    private final List<T> m_records = new ArrayList<T>();

    private final UserProfile m_userProfile;
    private final String m_dbTableName;
    /**
     * When true, every save adds a userProfile_UID column whose value comes from
     * getTargetUserProfileUID.
     */
    private final boolean m_isUserUIDRequired;

    /**
     * Computed once in the constructor; a handler with no table name answers saves and deletes
     * with a warning.
     */
    private final boolean m_isModifiable;

    /**
     * -1 means no timestamp has been read yet. The first load in network mode seeds it, and remote
     * checks reload only when the database value is strictly greater.
     */
    private long m_currentNetTimestampValue = -1;
    /**
     * Assigned only after a successful commit.
     */
    private T m_lastSavedRecord = null;

    public AbstractRecordDBHandler(UserProfile userProfile, String dbTableName, boolean isUserUIDRequired) {
        m_userProfile = userProfile;
        m_dbTableName = dbTableName;
        m_isUserUIDRequired = isUserUIDRequired;
        m_isModifiable = getDbTableName() != null;
    }

    protected abstract LinkedHashMap<String, Object> getParamsMap(T record);

    public List<T> getRecords() {
        return m_records;
    }

    protected final void loadRecords() {
        // Only the first network-mode load seeds the timestamp: tables without one get 1, others
        // get the current database value. Example: seeded with 5, a later database value of 6
        // triggers a reload, while 5 does not.
        if (AppConfiguration.getInstance().isNetworkMode() && getCurrentNetTimestampValue() < 0) {
            final ENetTimestampIdentifier dbIdentifier = getNetTimestampIdentifier();
            if (dbIdentifier == ENetTimestampIdentifier._NO_TIMESTAMP) {
                setCurrentNetTimestampValue(1);
            } else {
                setCurrentNetTimestampValue(DBDirect.getInstance().getNetTimestampStatus(dbIdentifier.getID()));
            }
        }
        // In the server GUI application the optimizer hook may skip the load. When the load runs,
        // it holds the list lock, so it cannot interleave with saves, which lock the same list.
        // Other applications load without the lock.
        if (AppUtils.isServerGUIApllication()) {
            if (_optimizer_shouldLoadRecords()) {
                synchronized (m_records) {
                    _internalLoadRecords();
                }
            }
        } else {
            _internalLoadRecords();
        }
    }

    protected abstract void _internalLoadRecords();

    /**
     * The default always loads; a subclass can override it to skip redundant loads in the server
     * GUI application.
     */
    protected boolean _optimizer_shouldLoadRecords() {
        return true;
    }

    public final void reload() {
        loadRecords();
    }

    public final void reloadIfChangedRemotely() {
        if (!AppConfiguration.getInstance().isNetworkMode()) {
            return;
        }
        final ENetTimestampIdentifier dbIdentifier = getNetTimestampIdentifier();
        if (dbIdentifier == ENetTimestampIdentifier._NO_TIMESTAMP) {
            return;
        }
        // Example: stored value 3 and database value 4 store 4 and reload, while a database value
        // of 3 does nothing. The new value is stored before reload runs.
        final long timestampStatus = DBDirect.getInstance().getNetTimestampStatus(dbIdentifier.getID());
        if (timestampStatus > getCurrentNetTimestampValue()) {
            setCurrentNetTimestampValue(timestampStatus);
			reload();
		}
    }

	/**
	 * With a connection given, the network-mode check is skipped and the timestamp query uses the
	 * caller's connection. A null connection falls back to the no-argument version, which does
	 * check network mode.
	 */
	public final void reloadIfChangedRemotely(Connection connection) {
		if (connection == null) {
			reloadIfChangedRemotely();
		} else {
			final ENetTimestampIdentifier dbIdentifier = getNetTimestampIdentifier();
			if (dbIdentifier == ENetTimestampIdentifier._NO_TIMESTAMP) {
				return;
			}
			final long timestampStatus = DBDirect.getInstance().getNetTimestampStatus(dbIdentifier.getID(), connection);
			if (timestampStatus > getCurrentNetTimestampValue()) {
				setCurrentNetTimestampValue(timestampStatus);
                reload();
            }
        }
    }

    protected abstract ENetTimestampIdentifier getNetTimestampIdentifier();

    public abstract T cloneRecord(AbstractRecordType record, boolean hasNewUID) throws XmlException;

    /**
     * A plain unchecked cast with no conversion. Subclasses override it when incoming records must
     * be turned into T before saving.
     */
    public T adapt(AbstractRecordType record) {
        return (T) record;
    }

    /**
     * Runs pre-save, save and post-save on one connection with auto-commit off. A hook that
     * returns a response that is not OK triggers a rollback, restores auto-commit and the
     * snapshot, and that response is returned. The snapshot is needed because the save step has
     * already patched the list before post-save can fail.
     */
    public DBResponse saveRecord(AbstractRecordType arecord) {

        Connection connection = null;
        final List<T> snapshot = copyRecords();
        try {
            final T record = adapt(arecord); // adapt the record if necessary
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(false);

            DBResponse response = preSaveRecord(connection, record);
            if (!response.isOK()) {
                connection.rollback();
                connection.setAutoCommit(true);
                restoreRecords(snapshot);
                return response;
            }

            response = _internalSaveRecord(connection, record);
            // The UID is taken from the save step's response, so the final OK reports it even
            // though post-save returns no UID.
            final int recordUID = response.getRecordUID();
            if (!response.isOK()) {
                connection.rollback();
                connection.setAutoCommit(true);
                restoreRecords(snapshot);
                return response;
            }

            response = postSaveRecord(connection, record);
            if (!response.isOK()) {
                connection.rollback();
                connection.setAutoCommit(true);
                restoreRecords(snapshot);
                return response;
            }

            connection.commit();
            connection.setAutoCommit(true);
            m_lastSavedRecord = record; // set the last saved record
            return DBResponse.OK(Integer.valueOf(recordUID));

        } catch (Exception ex) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            restoreRecords(snapshot);
            AppUtils.getLogger().logException(ex);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "SQLAB01")); //$NON-NLS-1$
    }

    /**
     * A pre-save failure skips only that record. A save or post-save failure also moves on, unless
     * stopOnError is set, in which case the whole batch rolls back and the responses so far are
     * returned. Example: for three records where the second fails at save and stopOnError is
     * false, records one and three are committed and all three responses are returned.
     */
    public List<DBResponse> saveRecords(List<? extends AbstractRecordType> arecords, boolean stopOnError) {

        Connection connection = null;
        final List<DBResponse> responses = new ArrayList<DBResponse>();
        final List<T> snapshot = copyRecords();

        try {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(false);
            T lastSavedRecord = null;

            // Iterates over an array copy, so changes to the caller's list during the hooks do not
            // disturb the loop.
            for (AbstractRecordType arecord : arecords.toArray(new AbstractRecordType[0])) {
                final T record = adapt(arecord); // adapt the record if necessary

                // pre-save
                DBResponse response = preSaveRecord(connection, record);
                if (!response.isOK()) {
                    responses.add(response);
                    continue;
                }

                // save
                response = _internalSaveRecord(connection, record);
                if (!response.isOK()) {
                    responses.add(response);
                    if (stopOnError) {
                        connection.rollback();
                        connection.setAutoCommit(true);
                        restoreRecords(snapshot);
                        return responses;
                    }
                    continue;
                }

                // post-save
                response = postSaveRecord(connection, record);
                // The record counts as last saved once written, even if its post-save response is
                // not OK.
                lastSavedRecord = record;
                responses.add(response);
                if (!response.isOK()) {
                    if (stopOnError) {
                        connection.rollback();
                        connection.setAutoCommit(true);
                        restoreRecords(snapshot);
                        return responses;
                    }
                }
            }

            connection.commit();
            connection.setAutoCommit(true);
            if (lastSavedRecord != null) {
                m_lastSavedRecord = lastSavedRecord; // set the last saved record
            }
            return responses;

        } catch (Exception ex) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            restoreRecords(snapshot);
            AppUtils.getLogger().logException(ex);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        // Reached only after an exception; the error is appended to the responses already
        // gathered.
        responses.add(new DBResponse(EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "ARDBH002"))); //$NON-NLS-1$
        return responses;
    }

    protected DBResponse preSaveRecord(Connection _connection, T _record) throws SQLException {
        // overridable
        return DBResponse.OK(null);
    }

    protected DBResponse postSaveRecord(Connection _connection, T _record) throws SQLException {
        // overridable
        return DBResponse.OK();
    }

    /**
     * Supplies the value written to userProfile_UID; by default it is the profile passed to the
     * constructor.
     */
    protected int getTargetUserProfileUID() {
        // overridable (used by _internalSaveRecord)
        return getUserProfile().getUID();
    }

    /**
     * Insert or update is decided by querying the table for the record's UID. A record whose UID
     * is not in the table is therefore inserted and receives a newly generated UID.
     */
    protected DBResponse _internalSaveRecord(Connection connection, T record) throws SQLException {

        if (!m_isModifiable) {
            return new DBResponse(EDBResponseType.WARNING, String.format(Messages.AbstractRecordDBHandler_5, record.getClass().getSimpleName())); //$NON-NLS-1$
        }

        final LinkedHashMap<String, Object> paramsMap = getParamsMap(record);
        if (m_isUserUIDRequired) {
            // Replaces any userProfile_UID value the subclass put into the map.
            paramsMap.put("userProfile_UID", getTargetUserProfileUID()); //$NON-NLS-1$
        }

        final DBResponse iudResponse;
        PreparedStatement statement;
        if (!isExistingEntry(record, connection)) {
            // INSERT
            statement = SQLUtils.prepareInsertStatement(connection, getDbTableName(), paramsMap);
            statement.executeUpdate();

            final ResultSet rs = statement.getGeneratedKeys();
            // The first generated key becomes the record's UID. If no key comes back, the result
            // is an error response and the list is left unchanged.
            if (rs.next()) {
                record.setUID(rs.getInt(1));
                iudResponse = DBResponse.OK(Integer.valueOf(record.getUID()));
            } else {
                iudResponse = new DBResponse(EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "ARDBH003")); //$NON-NLS-1$
            }
            statement.close();
        } else {
            // UPDATE
            statement = SQLUtils.prepareUpdateStatement(connection, getDbTableName(), DB_TABLES_UID_FIELD, record.getUID(), paramsMap);
            statement.executeUpdate();
            statement.close();

            iudResponse = DBResponse.OK(Integer.valueOf(record.getUID()));
        }

        // The list changes only after a successful write, while the caller's transaction is still
        // open, so the caller's snapshot restore covers it.
        if (iudResponse.isOK()) {
            updateEntry(record);
        }
        return iudResponse;
    }

    /**
     * Executes the given SQL on a new connection, then removes the entry from the list and runs
     * postDeleteRecord. A record with a UID of 0 or less is taken as never stored and yields only
     * a warning.
     */
    protected DBResponse customDeleteRecord(AbstractRecordType record, String sql) {

        if (!m_isModifiable) {
            return new DBResponse(EDBResponseType.WARNING, String.format(Messages.AbstractRecordDBHandler_9, record.getClass().getSimpleName()));
        }

        if (record.getUID() > 0) {

            Connection connection = null;
            try {
                connection = DataSourceManager.getConnection();

                final Statement statement = connection.createStatement();
                statement.executeUpdate(sql);
                statement.close();

                deleteEntry(record.getUID());
                postDeleteRecord(record, connection);

                return DBResponse.OK();
            } catch (SQLException ex) {
                AppUtils.getLogger().logException(ex);
                return new DBResponse(EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_10, "ARDBH004")); //$NON-NLS-1$
            } finally {
                SQLUtils.closeQuietly(connection);
            }
        }
        return new DBResponse(EDBResponseType.WARNING, Messages.AbstractRecordDBHandler_12);
    }

    public DBResponse mergeRecords(List<? extends AbstractRecordType> __iRecords) {
        // to be overriden
        return new DBResponse(EDBResponseType.ERROR, "[ARDBH005] Function not implemented."); //$NON-NLS-1$
    }

    protected void postDeleteRecord(AbstractRecordType record, Connection connection) throws SQLException {
    }

    public DBResponse deleteRecord(AbstractRecordType record) {
        if (record == null) {
            return new DBResponse(EDBResponseType.WARNING, Messages.AbstractRecordDBHandler_12);
        }
        if (!m_isModifiable) {
            return new DBResponse(EDBResponseType.WARNING, String.format(Messages.AbstractRecordDBHandler_9, record.getClass().getSimpleName()));
        }

        // Built from the table name and the integer UID, so for UID 42 the statement ends in WHERE
        // UID=42.
        return customDeleteRecord(record, String.format("DELETE FROM %s WHERE UID=%d", getDbTableName(), Integer.valueOf(record.getUID()))); //$NON-NLS-1$
    }

    private List<T> copyRecords() {
        synchronized (m_records) {
            // Copied under the lock so that a concurrent load or update cannot change the list
            // mid-copy.
            return new ArrayList<T>(m_records);
        }
    }

    private void restoreRecords(List<T> snapshot) {
        synchronized (m_records) {
            // Clear and refill happen under one lock, so other threads never see the list half
            // restored.
            m_records.clear();
            m_records.addAll(snapshot);
        }
    }

    /**
     * Replaces entry in memory with DB state. If entry does not exist in memory, it is added.
     */
    protected void updateEntry(T record) {
        synchronized (m_records) {
            final int id = record.getUID();
            for (int i = 0; i < m_records.size(); i++) {
                // Entries match by UID, and an existing entry is replaced in its current position.
                // Only a newly appended record triggers sortRecords, so a replacement never
                // reorders the list.
                if (id == m_records.get(i).getUID()) {
                    m_records.set(i, record);
                    return;
                }
            }
            m_records.add(record);
            sortRecords();
        }
    }

    protected void deleteEntry(int UID) {
        synchronized (m_records) {
            // Removes only the first entry with that UID; an unknown UID leaves the list
            // unchanged.
            for (int i = 0; i < m_records.size(); i++) {
                if (UID == m_records.get(i).getUID()) {
                    m_records.remove(i);
                    return;
                }
            }
        }
    }

    protected void sortRecords() {
        // to be overriden
    }

    protected boolean isExistingEntry(T record, Connection connection) throws SQLException {
        if (getDbTableName() == null) {
            return false;
        }
        final Statement statement = connection.createStatement();
        // Queries on the caller's connection, so rows written earlier in the same open transaction
        // are found; any row returned means the record already exists.
        final String sql = new StringBuffer("SELECT ").append(DB_TABLES_UID_FIELD).append(" FROM ").append(getDbTableName()).append(" WHERE ").append(DB_TABLES_UID_FIELD).append("=") .append(record.getUID()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        statement.executeQuery(sql);
        final ResultSet resultSet = statement.getResultSet();
        final boolean isExisting = resultSet.next();
        resultSet.close();
        statement.close();
        return isExisting;
    }

    protected void setCurrentNetTimestampValue(long currentNetTimestampValue) {
        m_currentNetTimestampValue = currentNetTimestampValue;
    }

    public UserProfile getUserProfile() {
        return m_userProfile;
    }

    public String getDbTableName() {
        return m_dbTableName;
    }

    public T getLastSavedRecord() {
        return m_lastSavedRecord;
    }

    public long getCurrentNetTimestampValue() {
        return m_currentNetTimestampValue;
    }

}
