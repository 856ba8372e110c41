/*
 * Reads and writes user profiles, reseller links, tracking ranges, LAN peer records, network
 * timestamps and per-user ref1 counters through JDBC. Each method takes a connection from
 * DataSourceManager, runs one statement or a short sequence, and closes the connection before
 * returning. Failures are never thrown to the caller: they are logged or flagged on the data
 * source, and the method returns a fallback value such as 0, -1, false, true, null or
 * Integer.MAX_VALUE. The ref1 methods share the AutoIncrement_Ref1 table and a call order: reserve
 * a number per session, then confirm or remove it, with separate setup and cleanup steps.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.ResellerProfile;
import e10.UserProfile;

import java.sql.Connection;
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

/**
 * Database handler.
 */
public final class DBDirect {

	/**
	 * Created eagerly, and the class has no other fields, so all calls share one instance and no
	 * state is kept between calls.
	 */
	private static final DBDirect INSTANCE = new DBDirect();

	public static DBDirect getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns ordinary, active profiles (not invalidated, not blocked, confirmed, not
	 * administrator or system) for one cargo net, sorted by name. On an SQLException the error is
	 * flagged on the data source and the list is returned as is: empty, or holding the rows read
	 * before the failure.
	 */
	public List<UserProfile> getProfilesWithCargoNetID(int cargoNetID) {
		List<UserProfile> list = new ArrayList<UserProfile>();
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			PreparedStatement stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE invalidated=false AND blocked=false AND confirmed=true AND administrator=false AND system=false AND cargoNetID=? ORDER BY name ASC",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setInt(1, cargoNetID);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				UserProfile p = DBHandlerUserProfile.createProfile(rs);
				list.add(p);
			}
			// The result set and statement are closed only on the success path; the finally block
			// always closes the connection.
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection!=null) {
				try {connection.close();} catch (SQLException e) {}
			}
		}
		return list;
	}

	/**
	 * Marks all ranges for the specified PEER for remote deletion
	 * 
	 * @param customerUniqueUID
	 * @return
	 */
	public int  markAllRangesForRemoteDeletion(String customerUniqueUID) {
		int count = 0;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			PreparedStatement stmt = connection.prepareStatement("update trackingserie set DELIVEREDTOCLIENT=?, MARKEDFORREMOTEDELETION=? where UNIQUESERVERUID=?");
			stmt.setBoolean(1, false);
			stmt.setBoolean(2, true);
			stmt.setString(3, customerUniqueUID);
			count = stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection!=null) {
				try {connection.close();} catch (SQLException e) {}
			}
		}
		return count;
	}

	/**
	 * Marks all ranges for the specified cargo net ID for remote deletion
	 * 
	 * @param cargoNetID
	 * @return
	 */
	public int markAllRangesForRemoteDeletion(int cargoNetID) {
		int count = 0;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			PreparedStatement stmt = connection.prepareStatement("update trackingserie set DELIVEREDTOCLIENT=?, MARKEDFORREMOTEDELETION=? where cargonetid=?");
			stmt.setBoolean(1, false);
			stmt.setBoolean(2, true);
			stmt.setInt(3, cargoNetID);
			count = stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection!=null) {
				try {connection.close();} catch (SQLException e) {}
			}
		}
		return count;
	}

	/**
	 * The status flag tells a database failure (null, false) apart from no match (null, true).
	 * Administrator, system and invalidated profiles are excluded, and only the first matching row
	 * is used.
	 */
	public XmlTypeWithStatus<UserProfile> getUserProfileByUniqueServerUID(String uniqueServerUID) {
		Connection connection = null;
		UserProfile profile = null;
		try {
			connection = DataSourceManager.getConnection();
			PreparedStatement stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE administrator=false AND system=false AND invalidated=false AND uniqueServerUID=?",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, uniqueServerUID);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				profile = DBHandlerUserProfile.createProfile(rs);
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			AppUtils.getLogger().logError(e.getMessage(), true);
			return new XmlTypeWithStatus<UserProfile>(null, false);
		} finally {
			if (connection!=null) {
				try {connection.close();} catch (SQLException e) {}
			}
		}
		return new XmlTypeWithStatus<UserProfile>(profile, true);
	}

	/**
	 * Matches non-invalidated profiles on PIB and name, both compared in lower case. The
	 * self-exclusion applies only when excludeSelfCheck is set and the profile already has a
	 * positive UID; otherwise a stored copy of the same profile counts as a match.
	 */
	public boolean checkIfClientExists(UserProfile userProfile, boolean excludeSelfCheck) {
		// Starts as true, so any failure, such as a null PIB or name throwing on toLowerCase,
		// reports the client as existing.
		boolean exists = true;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			PreparedStatement ps;
			if (excludeSelfCheck && userProfile.getUID()>0) {
				ps = connection.prepareStatement("SELECT UID FROM UserProfile WHERE invalidated = ? AND LOWER(PIB) = ? AND LOWER(name) = ? AND UID <> ?");				
				ps.setBoolean(1, false);
				ps.setString(2, userProfile.getPIB().toLowerCase());
				ps.setString(3, userProfile.getName().toLowerCase());
				ps.setInt(4, userProfile.getUID());
			} else {
				ps = connection.prepareStatement("SELECT UID FROM UserProfile WHERE invalidated = ? AND LOWER(PIB) = ? AND LOWER(name) = ?");
				ps.setBoolean(1, false);
				ps.setString(2, userProfile.getPIB().toLowerCase());
				ps.setString(3, userProfile.getName().toLowerCase());
			}
			ResultSet rs = ps.executeQuery();
			exists = rs.next();
			ps.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return exists;
	}	

	/**
	 * Checks for a non-invalidated reseller whose username matches in lower case. The result
	 * starts as true, so an exception, such as a null username, reports the reseller as existing.
	 */
	public boolean checkIfResellerExists(ResellerProfile profile, boolean excludeSelfCheck) {
		boolean exists = true;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			PreparedStatement ps;
			// A positive UID means the profile is already stored, so its own row is excluded; for
			// an unsaved profile any match counts.
			if (profile.getUID()>0) {
				ps = connection.prepareStatement("SELECT UID FROM ResellerProfile WHERE invalidated = ? AND LOWER(username) = ? AND UID <> ?");
				ps.setBoolean(1, false);
				ps.setString(2, profile.getUsername().toLowerCase());
				ps.setInt(3, profile.getUID());
			} else {
				ps = connection.prepareStatement("SELECT UID FROM ResellerProfile WHERE invalidated = ? AND LOWER(username) = ?");
				ps.setBoolean(1, false);
				ps.setString(2, profile.getUsername().toLowerCase());
			}
			ResultSet rs = ps.executeQuery();
			exists = rs.next();
			ps.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return exists;
	}	

	/**
	 * Check if client ranges that are on standby exist in database for user.
	 * 
	 * @param userProfile
	 * @return
	 */
	public Boolean checkIfNumberRangeOnStandbyExists(UserProfile userProfile) {
		if (userProfile==null || userProfile.getUID()==0) return null;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			// Catches negative UIDs, which pass the == 0 check above; the connection opened just
			// before is closed in finally.
			if (userProfile.getUID() <= 0) return null;
			boolean exists = true;
			PreparedStatement ps = connection.prepareStatement(
					"SELECT UID FROM TrackingSerie WHERE invalidated = ? AND uniqueServerUID = ? AND cargoNetID = ? AND markedForRemoteDeletion = ? AND deliveredToClient = ?");
			ps.setBoolean(1, false);
			ps.setString(2, userProfile.getUniqueServerUID());
			ps.setInt(3, userProfile.getCargoNetID());
			ps.setBoolean(4, false);
			ps.setBoolean(5, false);
			ResultSet rs = ps.executeQuery();
			exists = rs.next();
			ps.close();
			return exists;
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return null;
	}

	/**
	 * Creates reference between user and reseller
	 * 
	 * @param userProfile
	 */
	public boolean createUserToResellerReference(UserProfile userProfile) {
		if (userProfile==null || userProfile.getUID()==0) return false;
		String serverUID = userProfile.getUniqueServerUID();
		String resellerUID = userProfile.getUniqueResellerUID();
		if (serverUID==null || serverUID.length() <= 0) return false;
		if (resellerUID==null || resellerUID.length() <= 0) return false;
		Connection connection = null;
		try {
			boolean success = false;
			if (userProfile.getUID() <= 0) return false;
			connection = DataSourceManager.getConnection();
			// Auto-commit is off so the delete and insert below are committed together, or rolled
			// back together in the catch block.
			connection.setAutoCommit(false);
			PreparedStatement ps1 = connection.prepareStatement(
					"SELECT UID FROM ResellerProfile WHERE uniqueServerUID=?");
			PreparedStatement ps2 = connection.prepareStatement(
					"DELETE FROM Rel_ResellerToCustomer WHERE resellerUUID=? AND customerUUID=?");
			PreparedStatement ps3 = connection.prepareStatement(
					"INSERT INTO Rel_ResellerToCustomer (resellerUUID, customerUUID) VALUES (?, ?)");
			ps1.setString(1, resellerUID);
			ResultSet rs1 = ps1.executeQuery();
			if (rs1.next()) {
				int resID = rs1.getInt(1);
				// The old link is deleted before inserting, so repeated calls leave a single
				// relation row for the pair instead of a duplicate.
				ps2.setInt(1, resID);
				ps2.setInt(2, userProfile.getUID());
				ps2.executeUpdate();
				ps3.setInt(1, resID);
				ps3.setInt(2, userProfile.getUID());
				ps3.executeUpdate();
				success = true;
			}
			rs1.close();
			ps1.close();
			ps2.close();
			ps3.close();
			// Commits even when no reseller was found; nothing was changed then, and the method
			// returns false.
			connection.commit();	
			connection.setAutoCommit(true);
			return success;
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return false;
	}

	/**
	 * Returns "number" of available numbers for profile. Total number of TrackingSerieEntries for USER that are NOT "printed" or "reserved".
	 * 
	 * @param userProfile
	 * @return
	 */
	public int getAvailableNumbersForProfile(UserProfile userProfile) {
		if (userProfile==null || userProfile.getUID()==0) return Integer.MAX_VALUE; // Ako vrati ovu konstantinsku vrednost, to znaci da su te greske, i da je nemoguce vratiti dobru vrednost
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			if (userProfile.getUID() <= 0) return Integer.MAX_VALUE; // Ako vrati ovu konstantinsku vrednost, to znaci da su te greske, i da je nemoguce vratiti dobru vrednost
			int count = 0;
			// Counts entries that are not reserved, not printed and not invalidated, in series
			// owned by the profile's server UID and cargo net that are neither invalidated nor
			// marked for remote deletion.
			PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM TrackingSerieEntry WHERE reserved=? AND printed=? AND invalidated=? AND trackingSerie_UID IN " + 
					"(SELECT UID FROM TrackingSerie WHERE uniqueServerUID=? AND cargoNetID=? AND invalidated=? AND markedForRemoteDeletion=?)");
			ps.setBoolean(1, false);
			ps.setBoolean(2, false);
			ps.setBoolean(3, false);
			ps.setString(4, userProfile.getUniqueServerUID());
			ps.setInt(5, userProfile.getCargoNetID());
			ps.setBoolean(6, false);
			ps.setBoolean(7, false);
			ResultSet rSet = ps.executeQuery();
			if (rSet.next()) {
				count = rSet.getInt(1);
			}
			ps.close();
			return count;
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return Integer.MAX_VALUE; // Ako vrati ovu konstantinsku vrednost, to znaci da su te greske, i da je nemoguce vratiti dobru vrednost
	}	

	/**
	 * Inserts host machine MAC and Peer Unique ID
	 */
	public void insertPeerInformation(UserProfile profile, String peerMacAddress, String peerIpAddress) {
		Connection connection = null;
		try {
			connection = DataSourceManager.getNonTransactionalConnection();
			PreparedStatement st1, st2;
			st1 = connection.prepareStatement(
				"UPDATE NetworkPeersLAN SET lastSeen=CURRENT_TIMESTAMP, ipAddress=? WHERE UUID=? AND macAddress=?");
			st1.setString(1, peerIpAddress);
			st1.setString(2, profile.getUniqueServerUID());
			st1.setString(3, peerMacAddress);
			int affectedRows = st1.executeUpdate();
			if (affectedRows == 0) {
				st2 = connection.prepareStatement("INSERT INTO NetworkPeersLAN (UUID, macAddress, ipAddress) VALUES (?,?,?)");
				st2.setString(1, profile.getUniqueServerUID());
				st2.setString(2, peerMacAddress);
				st2.setString(3, peerIpAddress);
				st2.executeUpdate();
				st2.close();
			}
			st1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}	

	/**
	 * Retrieves number of active peers in network
	 */
	public int getPeersCount(UserProfile profile) {
		Connection connection = null;
		int count = 0;
		try {
			connection = DataSourceManager.getNonTransactionalConnection();
			PreparedStatement st1;
			st1 = connection.prepareStatement("SELECT COUNT(*) FROM NetworkPeersLAN WHERE UUID=?");
			st1.setString(1, profile.getUniqueServerUID());
			ResultSet resultSet = st1.executeQuery();
			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
			resultSet.close();
			st1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return count;
	}	

	/**
	 * Retrieves server status timestamp, for specified server (ID)
	 */
	public long getNetTimestampStatus(final int timestampID) {
		long result = -1;
		Connection connection = null;
		try {
			connection = DataSourceManager.getNonTransactionalConnection();
			Statement st1 = connection.createStatement();
			ResultSet rSet = st1.executeQuery("SELECT LASTCHANGE FROM NetTimeStamp WHERE ID=" + timestampID);
			if (rSet.next()) {
				result = rSet.getTimestamp(1).getTime();
			}
			rSet.close();
			st1.close();
			connection.commit();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return result;
	}	

	/**
	 * Retrieves server status timestamp, for specified server (ID)
	 */
	public long getNetTimestampStatus(final int timestampID, Connection connection) {
		long result = -1;
		try {
			Statement st1 = connection.createStatement();
			ResultSet rSet = st1.executeQuery("SELECT LASTCHANGE FROM NetTimeStamp WHERE ID=" + timestampID);
			if (rSet.next()) {
				result = rSet.getTimestamp(1).getTime();
			}
			rSet.close();
			st1.close();
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
		}
		return result;
	}	

	/**
	 * Returns valid ref1 value to be used.
	 * 
	 * @param userProfile
	 * @param ssid - session ID
	 * @return
	 */
	public synchronized long getNextAutoIncrementRef1Value(UserProfile userProfile, long ssid) {
		if (userProfile==null || userProfile.getUID()==0) return 0;
		Connection connection = null;
		long nextNumber = 0;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(false);
			// Deleting this session's unconfirmed reservation first means repeated requests from
			// one session reuse a number rather than using up new ones.
			PreparedStatement ps1 = connection.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE confirmed=? AND UUID=? AND SSID=?"); // Kada zatrazim broj, onda u setovanju brisem ukoliko je nepotvrdjen.
			PreparedStatement ps2 = connection.prepareStatement("SELECT MAX(number) FROM AutoIncrement_Ref1 WHERE UUID=?");
			PreparedStatement ps3 = connection.prepareStatement("INSERT INTO AutoIncrement_Ref1 (UUID, SSID, number, confirmed) VALUES (?, ?, ?, ?)");
			ps1.setBoolean(1, false);
			ps1.setString(2, userProfile.getUniqueServerUID());
			ps1.setLong(3, ssid);
			ps1.executeUpdate();
			ps1.close();
			ps2.setString(1, userProfile.getUniqueServerUID());
			ResultSet rSet = ps2.executeQuery();
			if (rSet.next()) {
				// MAX over no rows yields one row holding NULL, which getLong reads as 0, so the
				// first number for a user is 1.
				nextNumber = rSet.getLong(1) + 1;
			} else {
				nextNumber = 1;
			}
			rSet.close();
			ps2.close();
			if (nextNumber > 0) {
				ps3.setString(1, userProfile.getUniqueServerUID());
				ps3.setLong(2, ssid);
				ps3.setLong(3, nextNumber);
				ps3.setBoolean(4, false);
				ps3.executeUpdate();
			}
			ps3.close();
			// The delete, the MAX read and the insert are committed as one unit; on failure they
			// are rolled back and 0 is returned.
			connection.commit();;			
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
			nextNumber = 0;
		} finally {
			SQLUtils.closeQuietly(connection);
		}
		return nextNumber;
	}	

	/**
	 * Confirms the ref1 values reserved in the given session.
	 * 
	 * @param userProfile
	 * @param ssid - session ID
	 */
	public void confirmNextAutoIncrementRef1Value(UserProfile userProfile, long ssid) {
		if (userProfile==null || userProfile.getUID()==0) return;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			PreparedStatement ps1 = connection.prepareStatement("UPDATE AutoIncrement_Ref1 SET confirmed=? WHERE UUID=? AND SSID=?"); 
			ps1.setBoolean(1, true);
			ps1.setString(2, userProfile.getUniqueServerUID());
			ps1.setLong(3, ssid);
			ps1.executeUpdate();
			ps1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}	

	/**
	 * Removes unconfirmed ref1 values reserved in the given session.
	 * 
	 * @param userProfile
	 * @param ssid - session ID
	 */
	public void removeUnconfirmedNextAutoIncrementRef1Value(UserProfile userProfile, long ssid) {
		if (userProfile==null || userProfile.getUID()==0) return;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			PreparedStatement ps1 = connection.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE confirmed=? AND UUID=? AND SSID=?"); 
			ps1.setBoolean(1, false);
			ps1.setString(2, userProfile.getUniqueServerUID());
			ps1.setLong(3, ssid);
			ps1.executeUpdate();
			ps1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}	

	/**
	 * Sets up ref1 value to be used. As SAFE number.
	 * 
	 * @param userProfile
	 * @param nextInitialValue
	 */
	public void setupNextAutoIncrementRef1Value(UserProfile userProfile, long nextInitialValue) {
		if (userProfile==null || userProfile.getUID()==0) return;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(false);
			PreparedStatement ps1 = connection.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE UUID=?");
			ps1.setString(1, userProfile.getUniqueServerUID());
			ps1.executeUpdate();
			ps1.close();
			PreparedStatement ps2 = connection.prepareStatement("INSERT INTO AutoIncrement_Ref1 (UUID, number, confirmed) VALUES(?, ?, ?)");
			ps2.setString(1, userProfile.getUniqueServerUID());
			ps2.setLong(2, nextInitialValue - 1);
			ps2.setBoolean(3, true);
			ps2.executeUpdate();
			ps2.close();
			connection.commit();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}
	
	/**
	 * Deletes all ref1 entries of the user.
	 * 
	 * @param userProfile
	 */
	public void cleanupNextAutoIncrementRef1TableOnEOBD(UserProfile userProfile) {
		if (userProfile==null || userProfile.getUID()==0) return;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			PreparedStatement ps1 = connection.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE UUID=?"); 
			ps1.setString(1, userProfile.getUniqueServerUID());
			ps1.executeUpdate();
			ps1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}	

	/**
	 * Deletes the user's ref1 entries created before 01:01:01 today.
	 * 
	 * @param userProfile
	 */
	public void cleanupNextAutoIncrementRef1TableOnLogin(UserProfile userProfile) {
		if (userProfile==null || userProfile.getUID()==0) return;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			// The cutoff is today's date at 01:01:01 local time, keeping the current milliseconds;
			// a login before that time still uses today's cutoff, which is later than now.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 1);
			cal.set(Calendar.MINUTE, 1);
			cal.set(Calendar.SECOND, 1);
			PreparedStatement ps1 = connection.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE UUID=? AND tstamp<?"); 
			ps1.setString(1, userProfile.getUniqueServerUID());
			ps1.setTimestamp(2, new Timestamp(cal.getTime().getTime()));
			ps1.executeUpdate();
			ps1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}	

	/**
	 * Deletes the unconfirmed ref1 entries of the given session.
	 * 
	 * @param userProfile
	 * @param ssid - session ID
	 */
	public void cleanupNextAutoIncrementRef1TableOnLogout(UserProfile userProfile, long ssid) {
		if (userProfile==null || userProfile.getUID()==0) return;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			PreparedStatement ps1 = connection.prepareStatement("DELETE FROM AutoIncrement_Ref1 WHERE confirmed=? AND UUID=? AND SSID=?"); 
			ps1.setBoolean(1, false);
			ps1.setString(2, userProfile.getUniqueServerUID());
			ps1.setLong(3, ssid);
			ps1.executeUpdate();
			ps1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}	

	/**
	 * Updates the number of attempts user has made to obtain new ranges for the CURRENT DAY.
	 * 
	 * @param userProfile
	 */
	public void updateDB_autoNumberRangesRequestedToday(UserProfile userProfile) {
		if (userProfile==null || userProfile.getUID()==0) return;
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			PreparedStatement ps1 = connection.prepareStatement("UPDATE UserProfile SET autoNumberRangesRequestedToday=? WHERE uniqueServerUID=?"); 
			ps1.setInt(1, userProfile.getAutoNumberRangesRequestedToday());
			ps1.setString(2, userProfile.getUniqueServerUID());			
			ps1.executeUpdate();
			ps1.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}	

	/**
	 * Runs an arbitrary query with auto-commit on and discards any result; failures are only
	 * logged.
	 */
	public void executeQuery(String query){
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			Statement statement = connection.createStatement();
			statement.executeQuery(query);
			statement.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}
	
	/**
	 * Runs an arbitrary update statement with auto-commit on; the affected-row count is discarded,
	 * and failures are only logged.
	 */
	public void executeUpdate(String query){
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(true);
			Statement statement = connection.createStatement();
			statement.executeUpdate(query);
			statement.close();
		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}
}
