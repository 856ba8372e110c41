/*
 * Data-access helper that runs JDBC statements against customer and reseller profiles, number
 * ranges and their entries, the AutoIncrement_Ref1 numbering table, LAN peer records and report
 * rows. Most methods open their own connection from DataSourceManager, run prepared statements and
 * close the connection in a finally block, so calls share only the database. Failures never reach
 * the caller. They are either passed to the data source's error flag or logged, and the method
 * returns a fallback such as 0, an empty list, true, null or Integer.MAX_VALUE. The
 * AutoIncrement_Ref1 methods form a cycle: a number is reserved unconfirmed for a session ID,
 * later confirmed or removed, and the table can be seeded or purged per customer.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.ResellerProfile;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.XmlTypeWithStatus;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

public final class DBDirect {

	/**
	 * Shared instance returned by getInstance. The class has no other fields, so calls work only
	 * through the database. The synchronized numbering method locks on the object it is called on,
	 * so it orders only callers that use the same instance.
	 */
	private final static DBDirect INSTANCE = new DBDirect();

	public DBDirect() {
	}

	public static DBDirect getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the customer profiles of one network ID, sorted by name: only rows that are valid,
	 * unblocked, confirmed and neither administrator nor system accounts.
	 * DBHandlerUserProfile.createProfile turns each row into a profile. On an SQLException the
	 * error goes to the data source's error flag and the rows read so far are returned, so an
	 * empty list can mean either no match or a failure.
	 */
	public List<UserProfile> getProfilesWithCargoNetID(int cargoNetID) {
		List<UserProfile> list = new ArrayList<UserProfile>();
		
		Connection c = null;
		try {
			c = DataSourceManager.getConnection();
			PreparedStatement stmt = c.prepareStatement("SELECT * FROM UserProfile WHERE invalidated=false AND blocked=false AND confirmed=true AND administrator=false AND system=false AND cargoNetID=? ORDER BY name ASC", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setInt(1, cargoNetID);
			ResultSet rs1 = stmt.executeQuery();
			while (rs1.next()) {
				UserProfile p = DBHandlerUserProfile.createProfile(rs1);
				list.add(p);
			}
			rs1.close();
			stmt.close();
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if(c!=null)
				try {
					c.close();
				} catch (SQLException e) {}
		}
			
		return list;
	}

	/**
	 * Flags the customer's range rows rather than deleting them: MARKEDFORREMOTEDELETION becomes
	 * true and DELIVEREDTOCLIENT false. Returns the update count. A count of 0 means either no
	 * matching rows or an SQLException, which is passed to the data source error flag.
	 */
	public int markAllRangesForRemoteDeletion(String customerUniqueUID) {
		int count = 0;
		
		Connection c = null;
		try {
			c = DataSourceManager.getConnection();
			PreparedStatement stmt = c.prepareStatement("update trackingserie set DELIVEREDTOCLIENT=?, MARKEDFORREMOTEDELETION=? where UNIQUESERVERUID=?");
			stmt.setBoolean(1, false);
			stmt.setBoolean(2, true);
			stmt.setString(3, customerUniqueUID);
			count = stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if(c!=null)
				try {
					c.close();
				} catch (SQLException e) {}
		}
			
		return count;
	}

	/**
	 * Does the same flagging as the server-UID overload, but selects rows by network ID. Several
	 * profiles can share one network ID, so this can touch ranges of more than one customer.
	 */
	public int markAllRangesForRemoteDeletion(int cargoNetID) {
		int count = 0;
		
		Connection c = null;
		try {
			c = DataSourceManager.getConnection();
			PreparedStatement stmt = c.prepareStatement("update trackingserie set DELIVEREDTOCLIENT=?, MARKEDFORREMOTEDELETION=? where cargonetid=?");
			stmt.setBoolean(1, false);
			stmt.setBoolean(2, true);
			stmt.setInt(3, cargoNetID);
			count = stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if(c!=null)
				try {
					c.close();
				} catch (SQLException e) {}
		}
			
		return count;
	}

	/**
	 * 
	 * @param barcodeNumber
	 * @return int[0] - serviceCenter, int[1] - baseCode, int[2] - initialAmount
	 */
	public int[] getRangeInfo(int barcodeNumber, String customerUniqueUID) {
		int[] info = new int[3];
		
		Connection c = null;
		try {
			c = DataSourceManager.getConnection();
			// Picks the range the barcode falls into: the customer's row with the largest baseCode
			// not above the number, with ties broken by the highest serviceCenter. Example: with
			// ranges starting at 1000 and 5000, barcode 5123 yields the 5000 row and barcode 999
			// yields none. initialAmount is only read and is not part of the match.
			PreparedStatement stmt = c.prepareStatement("SELECT serviceCenter,baseCode,initialAmount FROM TrackingSerie WHERE baseCode<=? AND uniqueServerUID=? ORDER BY baseCode DESC,serviceCenter DESC FETCH FIRST 1 ROWS ONLY");
			stmt.setInt(1, barcodeNumber);
			stmt.setString(2, customerUniqueUID);
			ResultSet rs1 = stmt.executeQuery();
			// When no range matches, all three slots stay 0, the same result an exception gives.
			// An exception is logged as a warning here rather than passed to the data source flag.
			if (rs1.next()) {
				info[0] = rs1.getInt(1);
				info[1] = rs1.getInt(2);
				info[2] = rs1.getInt(3);
			}
			rs1.close();
			stmt.close();
		} catch (Exception e) {
			info[0] = 0;
			info[1] = 0;
			info[2] = 0;
			AppUtils.getLogger().logWarning("[DBD004] " + e.getMessage(), true);
		} finally {
			if(c!=null)
				try {
					c.close();
				} catch (SQLException e) {}
		}
			
		return info;
	}

	/**
	 * Returns XmlTypeWithStatus<UserProfile>
	 * 
	 * @param uniqueServerUID
	 */
	public XmlTypeWithStatus<UserProfile> getUserProfileByUniqueServerUID(String uniqueServerUID) {
		UserProfile profile = null;
		Connection con = null;
		try {
			con = DataSourceManager.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT * FROM UserProfile WHERE administrator=false AND system=false AND invalidated=false AND uniqueServerUID=?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setString(1, uniqueServerUID);
			ResultSet rs1 = ps.executeQuery();
			if(rs1.next())
				profile = DBHandlerUserProfile.createProfile(rs1);					
			rs1.close();
			ps.close();
			
			// A missing profile still reports success: the status is true with a null value, while
			// false is kept for SQL errors. Only the first matching row is used.
			return new XmlTypeWithStatus<UserProfile>(profile, true);
		} catch (SQLException e) {
			AppUtils.getLogger().logError(e.getMessage(), true);
			return new XmlTypeWithStatus<UserProfile>(null, false);			
		} finally {
			if(con!=null)
				try { con.close(); } catch (SQLException e){ }       
		}	
	}

	
	/**
	 * @param userProfile
	 * @param excludeSelfCheck
	 *            if true then self is not included while checking if there are client with same parameters (for example
	 *            when user profile being updated)
	 * @return true if there is already registered client with same user profile parameters (name and PIB)
	 */
	public boolean checkIfClientExists(UserProfile userProfile, boolean excludeSelfCheck) {
		// Starts true, so any failure reports that a client exists. This includes a null PIB or
		// name, which throws before the query runs.
		boolean recordExists = true;

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			PreparedStatement ps = null;
			// Names and PIBs match case-insensitively because both sides are lowercased. The
			// profile's own row is left out only when this is asked for and the UID is positive. A
			// new profile with UID 0 is always checked against every valid row.
			if (excludeSelfCheck && userProfile.getUID() > 0) {
				ps = c.prepareStatement("SELECT UID FROM UserProfile WHERE invalidated = ? AND LOWER(PIB) = ? AND LOWER(name) = ? AND UID <> ?");

				ps.setBoolean(1, false);
				ps.setString(2, userProfile.getPIB().toLowerCase());
				ps.setString(3, userProfile.getName().toLowerCase());
				ps.setInt(4, userProfile.getUID());
			} else {
				ps = c.prepareStatement("SELECT UID FROM UserProfile WHERE invalidated = ? AND LOWER(PIB) = ? AND LOWER(name) = ?");

				ps.setBoolean(1, false);
				ps.setString(2, userProfile.getPIB().toLowerCase());
				ps.setString(3, userProfile.getName().toLowerCase());
			}

			ResultSet resultSet = ps.executeQuery();

			// One row is enough; the result set is not read further.
			recordExists = resultSet.next();

			ps.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}

		return recordExists;
	}

	/**
	 * @param rp
	 * @param excludeSelfCheck
	 *            not used; self is excluded whenever the reseller profile already has a UID
	 * @return true if there is already registered reseller with same username
	 */
	public boolean checkIfResellerExists(ResellerProfile rp, boolean excludeSelfCheck) {
		// As in checkIfClientExists, any failure before or during the query leaves this true.
		boolean recordExists = true;

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			PreparedStatement ps = null;
			// Usernames compare case-insensitively. A stored profile with a UID above 0 skips its
			// own row, so keeping its current username is not flagged as a duplicate.
			if (rp.getUID() > 0) {
				ps = c.prepareStatement("SELECT UID FROM ResellerProfile WHERE invalidated = ? AND LOWER(username) = ? AND UID <> ?");

				ps.setBoolean(1, false);
				ps.setString(2, rp.getUsername().toLowerCase());
				ps.setInt(3, rp.getUID());
			} else {
				ps = c.prepareStatement("SELECT UID FROM ResellerProfile WHERE invalidated = ? AND LOWER(username) = ?");

				ps.setBoolean(1, false);
				ps.setString(2, rp.getUsername().toLowerCase());
			}

			ResultSet resultSet = ps.executeQuery();

			recordExists = resultSet.next();

			ps.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}

		return recordExists;
	}

	/**
	 * @param userProfile
	 * @return true if there is a number range not yet delivered to the client, null for an invalid profile or on error
	 */
	public Boolean checkIfNumberRangeOnStandbyExists(UserProfile userProfile) {
		// A null profile or a UID of 0 returns null before a connection is taken. A negative UID
		// passes this test and returns null from the second check after the connection is opened;
		// the finally block still closes that connection.
		if (userProfile == null || userProfile.getUID() == 0) {
			return null;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			if (userProfile.getUID() <= 0) {
				return null;
			}

			boolean recordExists = true;

			// A range counts as on standby when it is valid, belongs to the customer's server UID
			// and network ID, and is neither delivered nor marked for remote deletion.
			PreparedStatement ps = c
					.prepareStatement("SELECT UID FROM TrackingSerie WHERE invalidated = ? AND uniqueServerUID = ? AND cargoNetID = ? AND markedForRemoteDeletion = ? AND deliveredToClient = ?");

			ps.setBoolean(1, false);
			ps.setString(2, userProfile.getUniqueServerUID());
			ps.setInt(3, userProfile.getCargoNetID());
			ps.setBoolean(4, false);
			ps.setBoolean(5, false);

			ResultSet resultSet = ps.executeQuery();

			recordExists = resultSet.next();

			ps.close();

			return recordExists;
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}

		// Reached only after an exception, so null signals an error, distinct from false.
		return null;
	}

	/**
	 * @param userProfile
	 * @return true if linking is successful
	 */
	public boolean createUserToResellerReference(UserProfile userProfile) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return false;
		}

		String userUniqueServerUID = userProfile.getUniqueServerUID();
		String resellerUniqueServerUID = userProfile.getUniqueResellerUID();

		// Both the customer's and the reseller's server UIDs must be non-empty. A null or empty
		// one returns false without touching the database.
		if (userUniqueServerUID == null || userUniqueServerUID.length() <= 0 || resellerUniqueServerUID == null || resellerUniqueServerUID.length() <= 0) {
			return false;
		}

		Connection c = null;

		try {
			boolean result = false;

			if (userProfile.getUID() <= 0) {
				return false;
			}

			c = DataSourceManager.getConnection();

			// Runs without auto-commit, so the delete and insert below are committed together, or
			// rolled back together after an exception.
			c.setAutoCommit(false);

			PreparedStatement selectStatement = c.prepareStatement("SELECT UID FROM ResellerProfile WHERE uniqueServerUID=?");
			PreparedStatement deleteStatement = c.prepareStatement("DELETE FROM Rel_ResellerToCustomer WHERE resellerUUID=? AND customerUUID=?");
			PreparedStatement insertStatement = c.prepareStatement("INSERT INTO Rel_ResellerToCustomer (resellerUUID, customerUUID) VALUES (?, ?)");

			selectStatement.setString(1, resellerUniqueServerUID);

			ResultSet rs1 = selectStatement.executeQuery();

			// The link is written only if the reseller exists. Deleting the pair first leaves one
			// link row per reseller and customer, however often this is called. When the reseller
			// is missing, nothing is written, the empty transaction is committed and false is
			// returned.
			if (rs1.next()) {
				deleteStatement.setString(1, resellerUniqueServerUID);
				deleteStatement.setString(2, userUniqueServerUID);
				deleteStatement.executeUpdate();

				insertStatement.setString(1, resellerUniqueServerUID);
				insertStatement.setString(2, userUniqueServerUID);
				insertStatement.executeUpdate();

				result = true;
			}

			rs1.close();

			selectStatement.close();
			deleteStatement.close();
			insertStatement.close();

			c.commit();
			c.setAutoCommit(true);

			return result;
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}

		return false;
	}

	/**
	 * @param userProfile
	 * @return Integer.MAX_VALUE for an invalid profile or on error, otherwise the count of available numbers
	 */
	public int getAvailableNumbersForProfile(UserProfile userProfile) {
		// Integer.MAX_VALUE marks three cases: a null profile, a zero or negative UID, and an
		// error. A caller cannot tell any of these from a real count.
		if (userProfile == null || userProfile.getUID() == 0) {
			return Integer.MAX_VALUE;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			if (userProfile.getUID() <= 0) {
				return Integer.MAX_VALUE;
			}

			int result = 0;

			// Counts entries that are free to use: not reserved, printed or invalidated, and
			// inside a valid range of this customer and network ID that is not marked for remote
			// deletion. The filters sit in the ON clause of an inner join, where they act the same
			// as a WHERE clause.
			PreparedStatement stmt = c
					.prepareStatement("SELECT COUNT(*) FROM TrackingSerieEntry E JOIN TrackingSerie S ON E.trackingSerie_UID=S.UID AND E.reserved=? AND E.printed=? AND E.invalidated=? AND S.uniqueServerUID=? AND S.cargoNetID=? AND S.invalidated=? AND S.markedForRemoteDeletion=?");

			stmt.setBoolean(1, false);
			stmt.setBoolean(2, false);
			stmt.setBoolean(3, false);
			stmt.setString(4, userProfile.getUniqueServerUID());
			stmt.setInt(5, userProfile.getCargoNetID());
			stmt.setBoolean(6, false);
			stmt.setBoolean(7, false);

			ResultSet resultSet = stmt.executeQuery();

			if (resultSet.next()) {
				result = resultSet.getInt(1);
			}

			stmt.close();

			return result;
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}

		return Integer.MAX_VALUE;
	}

	public void insertPeerInformation(UserProfile userProfile, String macAddress, String ipAddress) {
		Connection c = null;

		try {
			c = DataSourceManager.getNonTransactionalConnection();

			// Upserts a LAN peer keyed by server UID and MAC address. The update refreshes
			// lastSeen and the IP address. Only when it matches no row is a new row inserted, and
			// that insert leaves lastSeen to the column default.
			PreparedStatement update = c.prepareStatement("UPDATE NetworkPeersLAN SET lastSeen=CURRENT_TIMESTAMP, ipAddress=? WHERE UUID=? AND macAddress=?");

			// 1. set variables
			update.setString(1, ipAddress);
			update.setString(2, userProfile.getUniqueServerUID());
			update.setString(3, macAddress);

			// 2. execute
			int affectedRows = update.executeUpdate();

			// 3. if no rows are affected, insert instead
			if (affectedRows == 0) {
				PreparedStatement insert = c.prepareStatement("INSERT INTO NetworkPeersLAN (UUID, macAddress, ipAddress) VALUES (?,?,?)");

				insert.setString(1, userProfile.getUniqueServerUID());
				insert.setString(2, macAddress);
				insert.setString(3, ipAddress);

				insert.executeUpdate();

				insert.close();
			}

			update.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(c);
		}
	}

	public int getPeersCount(UserProfile userProfile) {
		Connection c = null;

		int count = 0;

		try {
			c = DataSourceManager.getNonTransactionalConnection();

			// Counts every peer row stored for the customer's server UID, whatever its lastSeen.
			// Returns 0 on error, and a null profile throws inside the try and so also yields 0.
			PreparedStatement stmt = c.prepareStatement("SELECT COUNT(*) FROM NetworkPeersLAN WHERE UUID=?");

			stmt.setString(1, userProfile.getUniqueServerUID());

			ResultSet resultSet = stmt.executeQuery();

			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}

			resultSet.close();
			stmt.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(c);
		}

		return count;
	}

	/**
	 * Returns the LASTCHANGE time of one NetTimeStamp row as epoch milliseconds, or -1 when the
	 * row is missing or reading fails. Example: id 3 runs the query with WHERE ID=3. A NULL
	 * LASTCHANGE makes getTimestamp return null, the getTime call then throws, and the result is
	 * -1.
	 */
	public long getNetTimestampStatus(int id) {
		long rslt = -1;
		Connection c = null;

		try {
			c = DataSourceManager.getNonTransactionalConnection();
			Statement stmt = c.createStatement();
			ResultSet rSet = stmt.executeQuery("SELECT LASTCHANGE FROM NetTimeStamp WHERE ID=" + id);
			if (rSet.next())
				rslt = rSet.getTimestamp(1).getTime();
			rSet.close();
			stmt.close();
			c.commit();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(c);
		}

		return rslt;
	}

	/**
	 * Does the same lookup on a connection the caller owns; the connection is neither committed
	 * nor closed here. Errors are only logged, which leaves -1.
	 */
	public long getNetTimestampStatus(int id, Connection c) {
		long rslt = -1;

		try {
			Statement stmt = c.createStatement();
			ResultSet rSet = stmt.executeQuery("SELECT LASTCHANGE FROM NetTimeStamp WHERE ID=" + id);
			if (rSet.next())
				rslt = rSet.getTimestamp(1).getTime();
			rSet.close();
			stmt.close();
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
		}

		return rslt;
	}

	/**
	 * Reserves the next reference number for one session ID. The delete, the maximum read and the
	 * insert run in one transaction, and synchronized stops concurrent callers on the same object
	 * from reading the same maximum. Returns 0 for a null or zero-UID profile or on error.
	 */
	public synchronized long getNextAutoIncrementRef1Value(UserProfile userProfile, long ssid) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return 0;
		}

		long nextNumber = 0;

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();
			c.setAutoCommit(false);

			PreparedStatement deleteForSSID = c.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE confirmed=? AND UUID=? AND SSID=?");
			PreparedStatement selectStatement = c.prepareStatement("SELECT MAX(number) FROM AutoIncrement_Ref1 WHERE UUID=?");
			PreparedStatement createNewValue = c.prepareStatement("INSERT INTO AutoIncrement_Ref1 (UUID, SSID, number, confirmed) VALUES (?, ?, ?, ?)");

			// delete previous unconfirmed value for this SSID
			deleteForSSID.setBoolean(1, false);
			// Dropping this SSID's pending number first means a repeated request reuses it.
			// Example: if SSID 7 held an unconfirmed 42 and 41 is the highest other value, this
			// call hands out 42 again instead of 43.
			deleteForSSID.setString(2, userProfile.getUniqueServerUID());
			deleteForSSID.setLong(3, ssid);
			deleteForSSID.executeUpdate();
			deleteForSSID.close();

			// get MAX number for this UUID
			selectStatement.setString(1, userProfile.getUniqueServerUID());
			ResultSet rSet = selectStatement.executeQuery();

			// MAX without GROUP BY returns one row, which is NULL when the customer has no rows.
			// getLong maps NULL to 0, so the first number handed out is 1. The else branch runs
			// only if no row comes back at all. Example: a stored maximum of 41 gives 42.
			if (rSet.next()) {
				nextNumber = rSet.getLong(1);

				// increment MAX number
				nextNumber++;
			} else {
				nextNumber = 1;
			}
			rSet.close();
			selectStatement.close();

			// write new auto-incremented value to the database
			if (nextNumber > 0) {
				// The new number is stored unconfirmed under this SSID, where
				// confirmNextAutoIncrementRef1Value can later mark it or the cleanup methods can
				// remove it. The insert is skipped when the result is not positive: a stored
				// maximum of -1 gives 0, so nothing is written.
				createNewValue.setString(1, userProfile.getUniqueServerUID());
				createNewValue.setLong(2, ssid);
				createNewValue.setLong(3, nextNumber);
				createNewValue.setBoolean(4, false);

				createNewValue.executeUpdate();
			}

			createNewValue.close();

			c.commit();
		} catch (Exception e) {
			nextNumber = 0;
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}

		return nextNumber;
	}

	public void confirmNextAutoIncrementRef1Value(UserProfile userProfile, long ssid) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			// Confirms every row of this customer and SSID. A confirmed number survives the
			// unconfirmed-only deletes in the reserve and logout paths.
			PreparedStatement confirm = c.prepareStatement("UPDATE AutoIncrement_Ref1 SET confirmed=? WHERE UUID=? AND SSID=?");
			confirm.setBoolean(1, true);
			confirm.setString(2, userProfile.getUniqueServerUID());
			confirm.setLong(3, ssid);

			confirm.executeUpdate();
			confirm.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}
	}

	public void removeUnconfirmedNextAutoIncrementRef1Value(UserProfile userProfile, long ssid) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			// Removes only the SSID's unconfirmed number. Confirmed rows keep the maximum, so
			// later numbers keep rising.
			PreparedStatement deleteForSSID = c.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE confirmed=? AND UUID=? AND SSID=?");
			deleteForSSID.setBoolean(1, false);
			deleteForSSID.setString(2, userProfile.getUniqueServerUID());
			deleteForSSID.setLong(3, ssid);

			deleteForSSID.executeUpdate();
			deleteForSSID.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}
	}

	/**
	 * @param userProfile
	 * 
	 * @param nextInitialValue
	 *            - first number in new BL configuration sequence
	 */
	public void setupNextAutoIncrementRef1Value(UserProfile userProfile, long nextInitialValue) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(false);

			// Replaces the customer's whole sequence in one transaction. The seed row stores
			// nextInitialValue minus one as confirmed, so the next reservation returns exactly
			// nextInitialValue. Example: seeding 1000 writes 999, and the next call yields 1000.
			// The seed row has no SSID.
			PreparedStatement deleteStatement = c.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE UUID=?");
			deleteStatement.setString(1, userProfile.getUniqueServerUID());
			deleteStatement.executeUpdate();
			deleteStatement.close();

			PreparedStatement insertStatement = c.prepareStatement("INSERT INTO AutoIncrement_Ref1 (UUID, number, confirmed) VALUES(?, ?, ?)");
			insertStatement.setString(1, userProfile.getUniqueServerUID());
			insertStatement.setLong(2, nextInitialValue - 1);
			insertStatement.setBoolean(3, true);
			insertStatement.executeUpdate();
			insertStatement.close();

			c.commit();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(c);
		}
	}

	public void cleanupNextAutoIncrementRef1TableOnEOBD(UserProfile userProfile) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			// Removes every row of the customer, confirmed or not, so the next reservation starts
			// again at 1.
			PreparedStatement deleteAll = c.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE UUID=?");
			deleteAll.setString(1, userProfile.getUniqueServerUID());
			deleteAll.executeUpdate();
			deleteAll.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}
	}

	public void cleanupNextAutoIncrementRef1TableOnLogin(UserProfile userProfile) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			// The cutoff is today at 01:01:01 local time, keeping the milliseconds of the current
			// moment. Rows stamped before it, from earlier days and from the first hour of today,
			// are removed, including confirmed ones. If no rows remain, numbering restarts at 1.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 1);
			cal.set(Calendar.MINUTE, 1);
			cal.set(Calendar.SECOND, 1);

			PreparedStatement deleteOld = c.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE UUID=? AND tstamp<?");

			deleteOld.setString(1, userProfile.getUniqueServerUID());
			deleteOld.setTimestamp(2, new Timestamp(cal.getTime().getTime()));

			deleteOld.executeUpdate();
			deleteOld.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}
	}

	public boolean doesTableExist(String tableName) {
		// A null or blank name returns false without a query. The trimmed name is compared
		// case-insensitively with every TABLE entry in the metadata, across all catalogs and
		// schemas.
		if (tableName == null) {
			return false;
		}

		String parameter = tableName.trim();
		if (parameter.length() == 0) {
			return false;
		}

		Connection conn = null;

		try {
			conn = DataSourceManager.getConnection();
			conn.setAutoCommit(true);

			DatabaseMetaData metadata;
			metadata = conn.getMetaData();

			String[] names = { "TABLE" };
			ResultSet tableNames = metadata.getTables(null, null, null, names);

			boolean tableFound = false;
			// The loop stops after the first match; errors also end in false.
			while (tableNames.next() && !tableFound) {
				String tName = tableNames.getString("TABLE_NAME");

				tableFound = parameter.equalsIgnoreCase(tName);
			}

			tableNames.close();

			return tableFound;
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(conn);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(conn);
		}

		return false;
	}

	public void cleanupNextAutoIncrementRef1TableOnLogout(UserProfile userProfile, long ssid) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		// nothing to clean up when the table is missing
		if (!doesTableExist("AutoIncrement_Ref1")) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			// The table check used its own connection before this one is opened. Only the SSID's
			// unconfirmed number is dropped, the same as in
			// removeUnconfirmedNextAutoIncrementRef1Value.
			PreparedStatement deleteForSSID = c.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE confirmed=? AND UUID=? AND SSID=?");
			deleteForSSID.setBoolean(1, false);
			deleteForSSID.setString(2, userProfile.getUniqueServerUID());
			deleteForSSID.setLong(3, ssid);

			deleteForSSID.executeUpdate();
			deleteForSSID.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}
	}

	public void updateDB_autoNumberRangesRequestedToday(UserProfile userProfile) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			// Writes the profile's in-memory counter to every row with the same server UID. The
			// profile's UID is used only for the guard above.
			PreparedStatement ps = c.prepareStatement("UPDATE UserProfile SET autoNumberRangesRequestedToday=? WHERE uniqueServerUID=?");

			ps.setInt(1, userProfile.getAutoNumberRangesRequestedToday());
			ps.setString(2, userProfile.getUniqueServerUID());

			ps.executeUpdate();

			ps.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}
	}

	/**
	 * Returns silently for a null or zero-UID profile. Failures are only logged, so the caller
	 * gets no sign of whether the write happened.
	 */
	public void updateDB_defaultGoodsDescription(UserProfile userProfile, String goodsDescription) {
		if (userProfile == null || userProfile.getUID() == 0) {
			return;
		}

		Connection c = null;

		try {
			c = DataSourceManager.getConnection();

			c.setAutoCommit(true);

			// Rows are matched by uniqueServerUID; goodsDescription is written as given, including null.
			PreparedStatement ps = c.prepareStatement("UPDATE UserProfile SET defaultGoodsDescription=? WHERE uniqueServerUID=?");

			ps.setString(1, goodsDescription);
			ps.setString(2, userProfile.getUniqueServerUID());

			ps.executeUpdate();

			ps.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		}

		finally {
			SQLUtils.closeQuietly(c);
		}
	}
	
	public List<Integer> getUnconfirmedEOBDsUIDs(int forLastNNHours)
	{
		List<Integer> uids = new ArrayList<Integer>();
		
		Connection c = null;
		try {
			c = DataSourceManager.getConnection();
			// The hour count is joined into a JDBC escape. Example: forLastNNHours 24 gives
			// TIMESTAMPADD(SQL_TSI_HOUR, -24, CURRENT_TIMESTAMP), so the query returns only valid
			// reports printed within the last 24 hours that the server has not confirmed.
			PreparedStatement stmt = c.prepareStatement("SELECT UID FROM EOBDReport WHERE invalidated=? AND {fn TIMESTAMPADD( SQL_TSI_HOUR, -"+forLastNNHours+", CURRENT_TIMESTAMP)}<printTimestamp AND serverConfirmed=?");
			stmt.setBoolean(1, false);
			stmt.setBoolean(2, false);
			ResultSet rs1 = stmt.executeQuery();
			while (rs1.next()) {
				uids.add(rs1.getInt(1));
			}
			rs1.close();
			stmt.close();
		} catch (SQLException e) {
			// Errors go to the data source flag, and the UIDs collected so far are returned.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if(c!=null)
				try {
					c.close();
				} catch (SQLException e) {}
		}
		return uids;
	}
	
	/**
	 * Runs the given SQL as a query and discards the result set. Errors are only logged.
	 */
	public void executeQuery(String query)
	{
		Connection c = null;
		try {
			c = DataSourceManager.getConnection();
			c.setAutoCommit(true);
			Statement stmt = c.createStatement();
			stmt.executeQuery(query);
			stmt.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(c);
		}
	}
	
	/**
	 * Works like executeQuery but for statements that change data. The affected row count is
	 * discarded.
	 */
	public void executeUpdate(String query)
	{
		Connection c = null;
		try {
			c = DataSourceManager.getConnection();
			c.setAutoCommit(true);
			Statement stmt = c.createStatement();
			stmt.executeUpdate(query);
			stmt.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(c);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(c);
		}
	}
}
