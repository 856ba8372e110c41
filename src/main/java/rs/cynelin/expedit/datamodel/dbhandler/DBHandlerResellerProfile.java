/*
 * Keeps an in-memory list of reseller profiles read from the ResellerProfile table. In the server
 * GUI application it also keeps a map from customer UUID to reseller profile, built from
 * Rel_ResellerToCustomer. Records load at construction and load again whenever
 * updateModifiedRecords sees a newer edit timestamp in the database. Saves pass through
 * preSaveRecord, which stamps the modification date, and postSaveRecord, which assigns a missing
 * uniqueServerUID and, on a client, invalidates every other profile. Lookups scan the cached list
 * or map without querying, while state and password changes write straight to the table and adjust
 * the given object.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.ResellerProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

public class DBHandlerResellerProfile extends AbstractRecordDBHandler<ResellerProfile> {

	/**
	 * Newest modification date seen across loads; _internalLoadRecords never resets it, so it only
	 * moves forward. While null, any non-null maximum in the table triggers a reload.
	 */
	private Date m_lastModificationDate = null;

	/**
	 * Customer UUID to reseller profile; cleared on every load and refilled only in the server GUI
	 * application.
	 */
	private final Map<String, ResellerProfile> m_resellerToUserRelation = new HashMap<String, ResellerProfile>();

	public DBHandlerResellerProfile() {
		super(null, "ResellerProfile", false);
		// Loading starts here at construction rather than on the first lookup.
		loadRecords();
	}

	@Override
	protected LinkedHashMap<String, Object> getParamsMap(ResellerProfile p) {
		final LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
		paramsMap.put("uniqueServerUID", p.getUniqueServerUID());
		paramsMap.put("blocked", p.getBlocked());
		paramsMap.put("invalidated", p.getInvalidated());
		paramsMap.put("resellerID", p.getResellerID());
		paramsMap.put("customID", p.getCustomID());
		paramsMap.put("groupName", p.getGroupName());
		paramsMap.put("regionName", p.getRegionName());
		paramsMap.put("username", p.getUsername());
		paramsMap.put("password", p.getPassword());

		paramsMap.put("billingCenter", p.getBillingCenter());
		paramsMap.put("serviceCenter", p.getServiceCenter());

		// personal infos
		paramsMap.put("firstName", p.getFirstName());
		paramsMap.put("lastName", p.getLastName());
		paramsMap.put("address", p.getAddress());
		paramsMap.put("addressHouseNr", p.getAddrHouseNr());
		paramsMap.put("postalCode", p.getPostalCode());
		paramsMap.put("city", p.getCity());
		paramsMap.put("countryCode", p.getCountryCode());
		paramsMap.put("phone", p.getPhoneNr());
		paramsMap.put("faxNr", p.getFaxNr());
		paramsMap.put("gsmTel", p.getGsmTel());
		paramsMap.put("email", p.getEmail());
		paramsMap.put("email2", p.getEmail2());
		paramsMap.put("bankAccoutID", p.getBankAccoutID());
		// other data
		paramsMap.put("description", p.getDescription());
		return paramsMap;
	}

	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier() {
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}

	@Override
	protected boolean _optimizer_shouldLoadRecords() {
		// Returns false only for a system user in the server GUI application; every other case
		// loads.
		if (AppUtils.isServerGUIApllication()) {
			if (DataProvider.getInstance().getUserProfile().getSystem()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reloads the records if any profile was modified after the latest loaded modification date.
	 */
	public void updateModifiedRecords() {
		boolean shouldUpdate = false;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			final Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// MAX covers invalidated rows too, so an edit to a row that loads skip still triggers
			// a reload.
			final ResultSet resultSet = stmt.executeQuery("SELECT MAX(lastEditTimestamp) FROM ResellerProfile");
			if (resultSet.next()) {
				final Timestamp timestamp = resultSet.getTimestamp(1);
				// Example: last loaded date 10:00 and MAX 10:05 reloads, MAX 10:00 does not; an
				// empty table gives a null MAX and no reload.
				shouldUpdate = timestamp != null
						&& (m_lastModificationDate == null || timestamp.after(m_lastModificationDate));
			}
			resultSet.close();
			stmt.close();
		} catch (SQLException e) {
			// On an SQL error shouldUpdate stays false, so no reload is attempted.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
				}
			}
		}

		if (shouldUpdate) {
			// The reload runs after the probing connection is closed and opens its own.
			loadRecords();
		}
	}

	@Override
	protected void _internalLoadRecords() {
		// Both caches are emptied first so rows gone or invalidated in the database disappear; if
		// a query then fails, the caches hold only what was read before the error.
		getRecords().clear();
		m_resellerToUserRelation.clear();

		ResultSet resultSet;
		Connection connection = null;

		try {
			connection = DataSourceManager.getConnection();

			// The ORDER BY fixes the list order as last name, then first name.
			PreparedStatement stmt = connection.prepareStatement("SELECT * FROM ResellerProfile WHERE invalidated = ? ORDER BY lastName ASC, firstName ASC", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setBoolean(1, false);
			resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				final ResellerProfile p = createProfile(resultSet);

				// The newest date here is what updateModifiedRecords compares against.
				final Date date = p.getDateLastModified().getTime();
				if (m_lastModificationDate == null) {
					m_lastModificationDate = date;
				} else if (m_lastModificationDate.before(date)) {
					m_lastModificationDate = date;
				}
				if (AppConfiguration.getInstance().isDebugMode()) {
					AppUtils.getLogger().logDebugInfo(getClass(), "RESELLER_INFO", String.format("UID: %d (%s), NAME: %s %s", p.getUID(), p.getUniqueServerUID(), p.getFirstName(), p.getLastName()));
				}

				if (p.getInvalidated() == false) {
					getRecords().add(p);
				}
			}
			stmt.close();

			if (AppUtils.isServerGUIApllication()) {
				// Sorted newest first, so the first row seen for a customer is its latest
				// relation.
				stmt = connection.prepareStatement("SELECT resellerUUID, customerUUID FROM Rel_ResellerToCustomer ORDER BY createTimestamp DESC");
				resultSet = stmt.executeQuery();
				String rUUID, uUUID;
				while (resultSet.next()) {
					rUUID = resultSet.getString(1);
					uUUID = resultSet.getString(2);

					// newest relation per customer wins
					ResellerProfile resellerProfile = m_resellerToUserRelation.get(uUUID);
					// Later, older rows for the same customer are ignored once a profile is
					// stored. If the newest reseller is not in the cached list, nothing is stored,
					// so an older relation for that customer can still fill the slot.
					if (resellerProfile == null) {
						resellerProfile = getResellerProfileByUniqueServerUID(rUUID);
						if (resellerProfile != null) {
							m_resellerToUserRelation.put(uUUID, resellerProfile);
						}
					}
				}
				resultSet.close();
				stmt.close();
			}

		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
				}
			}
		}

	}

	@Override
	protected DBResponse preSaveRecord(Connection connection, ResellerProfile rp) throws SQLException {
		// The date is set before the base save so the saved object carries the current time.
		rp.setDateLastModified(Calendar.getInstance());
		return super.preSaveRecord(connection, rp);
	}

	@Override
	protected DBResponse postSaveRecord(Connection connection, ResellerProfile rp) throws SQLException {

		String uniqueServerUID = rp.getUniqueServerUID();
		if (uniqueServerUID == null || uniqueServerUID.length() == 0) {
			// The UID is zero-padded to 10 digits and the current millis to 20; UID 42 at millis
			// 1234567 gives "0000000042" followed by "00000000000001234567". It needs the UID, so
			// it is done after the save.
			uniqueServerUID = String.format("%010d%020d", rp.getUID(), System.currentTimeMillis());

			PreparedStatement stmt = connection.prepareStatement("UPDATE ResellerProfile SET uniqueServerUID = ? WHERE UID = ?");
			stmt.setString(1, uniqueServerUID);
			stmt.setInt(2, rp.getUID());
			stmt.executeUpdate();
			stmt.close();

			rp.setUniqueServerUID(uniqueServerUID);
		}

		// On a client only the just-saved profile stays valid: every other row is flagged in the
		// database and every other cached object is flagged in memory, though it stays in the
		// list.
		if (AppUtils.isClient()) {
			PreparedStatement stmt = connection.prepareStatement("UPDATE ResellerProfile SET invalidated = ? WHERE UID <> ?");
			stmt.setBoolean(1, true);
			stmt.setInt(2, rp.getUID());
			stmt.executeUpdate();
			stmt.close();

			for (ResellerProfile profile : getRecords()) {
				if (profile.getUID() != rp.getUID()) {
					profile.setInvalidated(true);
				}
			}
		}

		return super.postSaveRecord(connection, rp);
	}

	/**
	 * Returns the fresh profile and replaces its cached entry through updateEntry; returns null
	 * when the UID is not found, the row is invalidated, or an SQL error occurs.
	 */
	public ResellerProfile reloadProfile(int UID) {
		ResultSet resultSet;
		Connection connection = null;
		ResellerProfile p = null;
		try {
			connection = DataSourceManager.getConnection();
			PreparedStatement stmt = null;

			stmt = connection.prepareStatement("SELECT * FROM ResellerProfile WHERE UID = ?");
			stmt.setInt(1, UID);
			resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				p = createProfile(resultSet);
				if (p.getInvalidated() == false) {
					updateEntry(p);
				} else {
					p = null;
				}
				// Only the first row is used, since UID selects a single profile.
				break;
			}
			stmt.close();
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
				}
			}
		}
		return p;
	}

	public static ResellerProfile createDummyProfile() {
		// Builds a profile through the factory alone, with no database access.
		return DataTypesFactory.createResellerProfile();
	}

	public static ResellerProfile createProfile(final ResultSet resultSet) throws SQLException {
		// The cursor must already be on a row. By JDBC rules, getInt and getBoolean return 0 and
		// false for SQL NULL. The country code goes through getValueOfSafely rather than a plain
		// enum lookup.
		return DataTypesFactory.createResellerProfile(resultSet.getInt("UID"), resultSet
				.getString("uniqueServerUID"), resultSet.getBoolean("blocked"), resultSet
				.getBoolean("invalidated"), resultSet.getString("resellerID"), resultSet
				.getString("customID"), resultSet.getString("groupName"), resultSet
				.getString("regionName"), resultSet.getString("username"), resultSet
				.getString("password"), resultSet.getInt("billingCenter"), resultSet
				.getInt("serviceCenter"), resultSet.getString("firstName"), resultSet
				.getString("lastName"), resultSet.getString("address"), resultSet
				.getString("addressHouseNr"), resultSet.getString("postalCode"), resultSet
				.getString("city"), ECountryCode.getValueOfSafely(resultSet
				.getString("countryCode")), resultSet.getString("phone"), resultSet
				.getString("faxNr"), resultSet.getString("gsmTel"), resultSet.getString("email"),
				resultSet.getString("email2"), resultSet.getString("bankAccoutID"), resultSet
						.getString("description"), resultSet.getTimestamp("createTimestamp"),
				resultSet.getTimestamp("lastEditTimestamp"));
	}

	@Override
	public DBResponse deleteRecord(AbstractRecordType record) {
		return super.deleteRecord(record);
	}

	public DBResponse updateProfileState(List<ResellerProfile> profiles,
			final EUserProfileStateBinaryField stateField, boolean state,
			IProgressMonitor monitor, int monitorTicks) {
		// A null monitor is replaced by a NullProgressMonitor so the loop can report progress
		// unconditionally.
		final IProgressMonitor myMonitor = (monitor == null ? new NullProgressMonitor() : monitor);
		int cnt = 0;
		Connection connection = null;

		try {
			connection = DataSourceManager.getConnection();
			// The column name comes from stateField and is formatted into the SQL, because a
			// placeholder can stand only for a value. The one prepared statement is reused for
			// every profile.
			PreparedStatement stmt = connection.prepareStatement(String.format(
					"UPDATE ResellerProfile SET %s = ? WHERE UID = ?", stateField.getDbFieldName()));
			for (ResellerProfile profile : profiles) {
				// cnt is incremented before it is formatted, so profiles 0, 5 and 10 show "1 / n",
				// "6 / n" and "11 / n"; worked(1) advances once per profile.
				if ((cnt++) % 5 == 0) {
					myMonitor.subTask(String.format("%d / %d", cnt, monitorTicks));
				}
				myMonitor.worked(1);

				// Only BLOCKED changes the in-memory object; other fields change only in the
				// database.
				switch (stateField) {
				case BLOCKED:
					profile.setBlocked(state);
					break;
				default:
					break;
				}
				stmt.clearParameters();
				stmt.setBoolean(1, state);
				stmt.setInt(2, profile.getUID());
				stmt.executeUpdate();
			}
			stmt.close();
			return DBResponse.OK();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		// Reached only after an exception; the code DBHRP001 identifies this method in the
		// message.
		return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(
				Messages.DBHandlerUserProfile_0, "DBHRP001"));
	}

	public DBResponse updateProfileState(final ResellerProfile profile,
			final EUserProfileStateBinaryField stateField, final boolean state) {
		Connection connection = null;

		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);

			// The in-memory flag is set before the write, so it stays changed even when the update
			// fails.
			switch (stateField) {
			case BLOCKED:
				profile.setBlocked(state);
				break;
			default:
				break;
			}

			final PreparedStatement stmt = connection.prepareStatement(String.format(
					"UPDATE ResellerProfile SET %s = ? WHERE UID = ?", stateField.getDbFieldName()));
			stmt.setBoolean(1, state);
			stmt.setInt(2, profile.getUID());
			stmt.executeUpdate();
			stmt.close();
			return DBResponse.OK();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(
				Messages.DBHandlerUserProfile_0, "DBHRP002"));
	}

	public DBResponse changePassword(final ResellerProfile profile,
			final String newPasswordEncrypted) {
		Connection connection = null;

		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			// The row is matched by uniqueServerUID, not UID, and the value is stored exactly as
			// given.
			final PreparedStatement stmt = connection
					.prepareStatement("UPDATE ResellerProfile SET password = ? WHERE uniqueServerUID = ?");
			stmt.setString(1, newPasswordEncrypted);
			stmt.setString(2, profile.getUniqueServerUID());
			stmt.executeUpdate();
			stmt.close();
			profile.setPassword(newPasswordEncrypted);
			// The cached entry is refreshed only after the write succeeds.
			updateEntry(profile);
			return DBResponse.OK();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(
				Messages.DBHandlerUserProfile_2, "DBHRP003"));
	}

	public ResellerProfile getResellerProfileByUniqueServerUID(String uniqueServerUID) {
		if (uniqueServerUID == null || uniqueServerUID.length() == 0) {
			return null;
		}

		// Iterates over an array copy of the records, so changes to the list during the scan do
		// not affect it. The match ignores case, and the first match is returned.
		for (ResellerProfile profile : getRecords().toArray(new ResellerProfile[0])) {
			if (profile != null) {
				if (uniqueServerUID.equalsIgnoreCase(profile.getUniqueServerUID())) {
					return profile;
				}
			}
		}

		return null;
	}

	public ResellerProfile getResellerProfile(String username, String password) {
		if (password == null) {
			return null;
		}

		if (username == null || username.trim().length() == 0) {
			return null;
		}

		// The first profile whose username matches, ignoring case, decides the result: a wrong
		// password returns null even if another profile has the same username. The password is
		// compared exactly against the stored value.
		for (ResellerProfile profile : getRecords().toArray(new ResellerProfile[0])) {
			if (profile != null) {
				if (username.equalsIgnoreCase(profile.getUsername())) {
					if (AppUtils.isClient()) {
						// On a client an invalidated profile is rejected before its password is
						// checked.
						if (profile.getInvalidated()) {
							return null;
						}
					}
					if (password.equals(profile.getPassword())) {
						return profile;
					} else {
						return null;
					}
				}
			}
		}

		return null;
	}

	public ResellerProfile getResellerByUserUUIDRelation(String uniqueUserServerUID) {
		if (uniqueUserServerUID == null || uniqueUserServerUID.length() == 0) {
			return null;
		}

		if (AppUtils.isClient()) {
			// On a client the UUID is not used beyond the empty check; the current reseller
			// profile from DataProvider is returned.
			return DataProvider.getInstance().getResellerProfile();
		}

		// The map is filled only by server GUI loads, so elsewhere this returns null.
		return m_resellerToUserRelation.get(uniqueUserServerUID);
	}

	public void updateResellerToUserUUIDRelation(final String userUUID, final String resellerUUID) {
		if (userUUID == null || userUUID.length() == 0) {
			return;
		}
		if (resellerUUID == null || resellerUUID.length() == 0) {
			return;
		}

		if (AppUtils.isClient()) {
			return;
		}

		Connection connection = null;

		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(false);
			// The update and the insert run in one transaction. An existing pair only gets its
			// timestamp refreshed, which also makes it the newest relation for that customer.
			PreparedStatement stmt = connection
					.prepareStatement("UPDATE Rel_ResellerToCustomer SET createTimestamp=CURRENT_TIMESTAMP WHERE resellerUUID=? AND customerUUID=?");
			stmt.setString(1, resellerUUID);
			stmt.setString(2, userUUID);
			final int count = stmt.executeUpdate();
			boolean exists = (count > 0);
			stmt.close();

			if (!exists) {
				stmt = connection
						.prepareStatement("INSERT INTO Rel_ResellerToCustomer (resellerUUID, customerUUID, reasonID) VALUES (?, ?, ?)");
				stmt.setString(1, resellerUUID);
				stmt.setString(2, userUUID);
				// New relations are stored with reasonID 0. The in-memory map is not touched here,
				// so the relation shows only after the next load.
				stmt.setInt(3, 0);
				stmt.executeUpdate();
				stmt.close();
			}
			connection.commit();
			connection.setAutoCommit(true);
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return;
	}

	@Override
	public ResellerProfile cloneRecord(AbstractRecordType record, boolean setUidAsPrimary)
			throws XmlException {
		if (setUidAsPrimary) {
			// A copy that keeps the UID as primary is refused with an XmlException.
			throw new XmlException(Messages.Error_OperationNotSupported);
		}
		// Reparsing the record's XML text gives a copy with no link to the source object.
		return ResellerProfile.Factory.parse(record.xmlText());
	}

}
