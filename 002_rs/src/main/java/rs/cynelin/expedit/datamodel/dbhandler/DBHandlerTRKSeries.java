/*
 * Manages tracking series and their individual number entries in the TrackingSerie and
 * TrackingSerieEntry tables, on top of the generic record handler it extends. Loading depends on
 * the role. The server pulls recent or still-pending series. The client pulls the series assigned
 * to its user and loads their unprinted, non-invalidated entries into two in-memory lists.
 * Reservation methods hand numbers to shipments by changing those lists first, then writing the
 * changed entries back through updateEntries when a connection is available. cleanup keeps records
 * and lists consistent after loads and prints, and invalidates series that have no usable numbers
 * left.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.TrackingSerie;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

/**
 * Keeps the loaded series in the inherited record list and the entries of those series in the two
 * lists below; the reservation methods read and change those lists, which hold the client-side
 * state that the entry rows mirror.
 */
public class DBHandlerTRKSeries extends AbstractRecordDBHandler<TrackingSerie> {

	/**
	 * Server load: a series is taken if it was created after the computed cut-off, or is still
	 * unapproved, or is still undelivered, provided it is not invalidated; newest first.
	 */
	private final static String _QUERY_ALL = 
			"SELECT * FROM TrackingSerie WHERE (cNetCreationTimestamp > ? OR approvedOnServer = ? OR deliveredToClient = ?) AND invalidated = ? ORDER BY cNetCreationTimestamp DESC";

	/**
	 * Client load for one user: only non-invalidated series that are not marked for remote
	 * deletion and whose validity end lies in the future, ordered by base code; the _SC variant
	 * also matches the service center.
	 */
	private final static String _QUERY_BY_DS_CLIENT_UID = 
		"SELECT * FROM TrackingSerie WHERE uniqueServerUID = ? AND invalidated = ? AND markedForRemoteDeletion = ? AND validToTimestamp > ? ORDER BY baseCode ASC";
	
	private final static String _QUERY_BY_DS_CLIENT_UID_SC = 
		"SELECT * FROM TrackingSerie WHERE uniqueServerUID = ? AND invalidated = ? AND markedForRemoteDeletion = ? AND validToTimestamp > ? AND serviceCenter = ? ORDER BY baseCode ASC";
	
	/**
	 * Ends with the equals sign so the numeric serie UID can be appended directly; the caller
	 * appends the ORDER BY clause.
	 */
	private final static String _QUERY_BY_NUMBER_CODE = "SELECT * FROM TrackingSerieEntry WHERE trackingSerie_UID = ";
	
	private final static String _QUERY_ENTRIES_BY_SIZE = "SELECT COUNT(UID) FROM TrackingSerieEntry WHERE trackingSerie_UID = ?";
	
	
	/**
	 * A series is identified by the triple of land number, service center and base code; any
	 * returned row means it exists.
	 */
	private final static String _QUERY_IF_SERIE_EXISTS = "SELECT UID FROM TrackingSerie WHERE landNumber = ? AND serviceCenter = ? AND baseCode = ?";
	
	/**
	 * Counts the numbers in a series that are neither printed nor invalidated; cleanup treats a
	 * count of zero as an exhausted series.
	 */
	private final static String _QUERY_NUMBERS_SERIE_UID = "SELECT COUNT(numberCode) FROM TrackingSerieEntry WHERE trackingSerie_UID = ? AND printed = ? AND invalidated = ?" ;
	
	private final static String _UPDATE_SERIE_INVALIDATED_BY_UID = "UPDATE TrackingSerie SET invalidated = ? WHERE UID = ?";
	
	private final static String _UPDATE_ASSOCIATE_USER_UID_APPROVED_BY_UID = "UPDATE TrackingSerie SET uniqueServerUID = ?, approvedOnServer = ? WHERE UID = ?";
	
	
	private final static String _UPDATE_TRK_SERIE_ENTRY_EXTERNAL = 
		"UPDATE TrackingSerieEntry SET shipment_UID = ?, packet_UID = ?, printed = ?, reserved = ?, reserved_SSID = ? WHERE numberCode = ?";
	
	/**
	 * Same update narrowed by serie UID, so only the entry with this code in that series is
	 * changed.
	 */
	private final static String _UPDATE_TRK_SERIE_ENTRY_EXTERNAL_WITH_SERIE_ID = _UPDATE_TRK_SERIE_ENTRY_EXTERNAL + " AND trackingSerie_UID = ?";
	
	/**
	 * Creates an entry with only its serie UID and number code given.
	 */
	private final static String _INSERT_TRK_SERIE_ENTRY = "INSERT INTO TrackingSerieEntry(trackingSerie_UID, numberCode) VALUES(?, ?)";

	
	/**
	 * Anchor for the server-side load window: it starts as the construction time and is replaced
	 * by the stored CNET_LASTFETCH_TIMESTAMP system variable when that is present.
	 */
	private long m_lastFetchTimeMillis;
	
	/**
	 * This List is the whole list of available entries - includes only those which are currently reserved or not printed
	 */
	private final List<TrackingSerieEntry> m_trackingSerieEntries;
	
	/**
	 * This list is the smaller version - includes only those which are currently reserved - it is subset of {@link #m_trackingSerieEntries}
	 */
	private final List<TrackingSerieEntry> m_reservationEntries;
	
	/**
	 * Days to look back in the server GUI load window; only setRecentDaysToFetch changes it, and
	 * that setter keeps it within 1..180.
	 */
	private int m_daysToFetch = 3;
	
	public DBHandlerTRKSeries(UserProfile userProfile) {
		super(userProfile, "TrackingSerie", false);
		m_lastFetchTimeMillis = System.currentTimeMillis();
		m_trackingSerieEntries = new ArrayList<TrackingSerieEntry>();
		m_reservationEntries = new ArrayList<TrackingSerieEntry>();
		final String preference = DBHandlerSysVars.getSysVar(SYSVARS.CNET_LASTFETCH_TIMESTAMP);
		if (preference != null) {
			// A stored value that is not a number makes parseLong throw NumberFormatException out
			// of the constructor.
			m_lastFetchTimeMillis = Long.parseLong(preference);
		}
		
		if (AppConfiguration.getInstance().isDebugMode()) {
			if (AppUtils.isClient()) {
			}
		}
		
		// Runs last, so the entry lists and fetch time set above are ready before any loading code
		// clears and fills them.
		super.loadRecords();
	}

	/**
	 * Values outside 1..180 are ignored without error and the previous setting stays; for example,
	 * 0 or 200 leaves 3 in place on a fresh handler.
	 */
	public void setRecentDaysToFetch(final int days) {
		if (days < 1) {
			return;
		}
		if (days > 180) {
			return;
		}
		m_daysToFetch = days;
	}
	
	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler#getNetTimestampIdentifier()
	 */
	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier() {
		return ENetTimestampIdentifier.TIMESTAMP_TRKSERIES;
	}

	/**
	 * Rebuilds the record list from the database for the current role. The server GUI application
	 * ends with an empty list. The server loads a time-windowed set. The client loads its own
	 * series plus their usable entries.
	 */
	@Override
	protected void _internalLoadRecords() {
		getRecords().clear();
		// Records are cleared before this check, so the server GUI application holds no series in
		// memory after a load.
		final boolean service = AppUtils.isServerGUIApllication();
		if (service) {
			return;
		}
		// The entry lists are rebuilt from scratch here, because loadTrackingSerieEntries only
		// appends to them.
		m_trackingSerieEntries.clear();
		m_reservationEntries.clear();
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			PreparedStatement stmt = null;
			if (AppUtils.isServer()) {
				stmt = connection.prepareStatement(_QUERY_ALL);				
				// The cut-off is moved back m_daysToFetch days for the server GUI application and
				// 180 days otherwise, then set to 23:59:59 of that day. For example, a last fetch
				// at 14:00 gives 23:59:59 of the day 180 days earlier, so series created on later
				// days pass the first condition.
				Calendar timestamp = new GregorianCalendar();
				timestamp.setTimeInMillis(m_lastFetchTimeMillis);
				timestamp.add(Calendar.DATE, -1*(AppUtils.isServerGUIApllication() ? m_daysToFetch : 180));
				timestamp.set(Calendar.HOUR_OF_DAY, 23);
				timestamp.set(Calendar.MINUTE, 59);
				timestamp.set(Calendar.SECOND, 59);
				stmt.setTimestamp(1, new Timestamp(timestamp.getTimeInMillis()));
				// The three false flags let unapproved or undelivered series qualify regardless of
				// age, while invalidated series are always excluded.
				stmt.setBoolean(2, false);
				stmt.setBoolean(3, false);
				stmt.setBoolean(4, false);
			} else {
				// Serbia skips the service-center filter, in line with the Serbia branch in
				// postSaveRecord, which also ignores the service center.
				final boolean autoDeliveryVersion = AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SERBIA;
				if (autoDeliveryVersion) {
					stmt = connection.prepareStatement(_QUERY_BY_DS_CLIENT_UID);
					stmt.setString(1, getUserProfile().getUniqueServerUID());
					stmt.setBoolean(2, false);
					stmt.setBoolean(3, false);
					// Passing the current time drops series whose validity has already ended.
					stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				} else {
					stmt = connection.prepareStatement(_QUERY_BY_DS_CLIENT_UID_SC);
					stmt.setString(1, getUserProfile().getUniqueServerUID());
					stmt.setBoolean(2, false);
					stmt.setBoolean(3, false);
					stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					stmt.setInt(5, getUserProfile().getServiceCenter());	
				}
			}
			final ResultSet resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				final int UID = resultSet.getInt("UID");
				final int landNumber = resultSet.getInt("landNumber");
				final int serviceCenter = resultSet.getInt("serviceCenter");
				final String userUniqueServerUID = resultSet.getString("uniqueServerUID");
				final int cargoNetID = resultSet.getInt("cargoNetID");
				final boolean approvedOnServer = resultSet.getBoolean("approvedOnServer");
				final boolean deliveredToClient = resultSet.getBoolean("deliveredToClient");
				final boolean markedForRemoteDeletion = resultSet.getBoolean("markedForRemoteDeletion");
				final String deliveryMethod = resultSet.getString("deliveryMethod");
				final boolean invalidated = resultSet.getBoolean("invalidated");
				final String name = resultSet.getString("name");
				final boolean active = resultSet.getBoolean("active");
				final int baseCode = resultSet.getInt("baseCode");
				final int initialAmount = resultSet.getInt("initialAmount");
				final int usedCodesAmount = resultSet.getInt("usedCodesAmount");
				final int warnOnAmount = resultSet.getInt("warnOnAmount");
				final Calendar cNetCreationTimestamp = SQLUtils.createCalendar(resultSet.getTimestamp("cNetCreationTimestamp"));
				final Calendar validFromTimestamp = SQLUtils.createCalendar(resultSet.getTimestamp("validFromTimestamp"));
				final Calendar validToTimestamp = SQLUtils.createCalendar(resultSet.getTimestamp("validToTimestamp"));
				final TrackingSerie trackingSerie = DataTypesFactory.createTrackingSerie(UID, landNumber, serviceCenter, name, approvedOnServer, deliveredToClient, markedForRemoteDeletion, deliveryMethod, 
																						  invalidated, active, baseCode, initialAmount, usedCodesAmount, warnOnAmount, cNetCreationTimestamp, 
																						  validFromTimestamp, validToTimestamp, cargoNetID, userUniqueServerUID);
				getRecords().add(trackingSerie);
				// On the client, each valid series gets its entries loaded on the same connection;
				// an invalidated series contributes no entries.
				if (AppUtils.isClient()) {
					if (!invalidated) {						
						loadTrackingSerieEntries(trackingSerie, connection);
					}
					// Runs after every row, so it sees only the series read so far. It can mark a
					// series with no usable numbers as invalidated, persist that flag, and remove
					// every invalidated series from the records, including ones loaded as
					// invalidated.
					cleanup(connection);
				}			
			}
			stmt.close();
		} catch (SQLException e) {
			// Errors are reported to the data source rather than thrown, so whatever was loaded
			// before the failure stays in memory.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Appends the unprinted, non-invalidated entries of one series to the full list in number-code
	 * order, and adds the reserved ones among them to the reservation list as well. It clears
	 * neither list.
	 */
	private void loadTrackingSerieEntries(final TrackingSerie trackingSerie, Connection connection) throws SQLException {		
		final int trackingSerie_UID = trackingSerie.getUID();
		final int landNumber = trackingSerie.getLandNumber();
		final int serviceCenter = trackingSerie.getServiceCenter();
		Statement stmt = connection.createStatement();
		final StringBuilder query = new StringBuilder();
		// The UID is an int, so the concatenation adds only digits to the query.
		query.append(_QUERY_BY_NUMBER_CODE).append(trackingSerie.getUID()).append(" ORDER BY numberCode");
		final ResultSet rs = stmt.executeQuery(query.toString());
		TrackingSerieEntry entry;
		while (rs.next()) {
			boolean invalidated = rs.getBoolean("invalidated");
			// Skipping invalidated and printed rows limits both lists to numbers that can still be
			// used, so each entry is built with both of those flags false.
			if (invalidated) {
				continue;
			}
			boolean printed = rs.getBoolean("printed");
			if (printed) {
				continue;
			}
			final long reserved_SSID = rs.getLong("reserved_SSID");
			final int UID = rs.getInt("UID");
			final boolean reserved = rs.getBoolean("reserved");
			final int shipment_UID = rs.getInt("shipment_UID");
			final int packet_UID = rs.getInt("packet_UID");
			final int numberCode = rs.getInt("numberCode");
			entry = new TrackingSerieEntry(reserved_SSID, UID, trackingSerie_UID, landNumber, serviceCenter, 
					shipment_UID, packet_UID, numberCode, reserved, printed, invalidated);
			m_trackingSerieEntries.add(entry);
			if (reserved) {
				m_reservationEntries.add(entry);
			}
		}
		stmt.close();
	}
	
	/**
	 * Convenience form that opens and closes its own connection; SQL errors are reported to the
	 * data source instead of thrown.
	 */
	public void cleanup() {
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			cleanup(connection);
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();				
				} catch (SQLException e) { }
			}
		}		
	}
	
	/**
	 * Trims in-memory state. On the server it forgets series that are invalidated, and series
	 * older than two days that are both approved and delivered. On the client it persists
	 * invalidation for exhausted series and drops them and their entries from memory.
	 */
	public void cleanup(Connection connection) throws SQLException {
		if (AppUtils.isServer()) {
			// remove series which are already invalidated
			final Calendar twoDaysAgo = Calendar.getInstance();
			twoDaysAgo.add(Calendar.DATE, -2);		
			// Iterates over a snapshot array, so removals from the record list do not disturb the
			// loop.
			for (final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0])) {
				if (serie.getInvalidated()) {
					getRecords().remove(serie);
				}
				// Example: a series created three days ago that is approved and delivered is
				// dropped, while one created yesterday stays unless it is invalidated.
				if (serie.getCNetCreationTimestamp().compareTo(twoDaysAgo) < 0) {
					if (serie.getApprovedOnServer()
						&& serie.getDeliveredToClient()) {
						// remove it
						getRecords().remove(serie);
					}
				}
			}
		}		
		if (AppUtils.isClient()) {			
			PreparedStatement stmt2 = connection.prepareStatement(_QUERY_NUMBERS_SERIE_UID);
			int trackingSerieUID;
			for (final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0])) {
				// A count of zero usable numbers marks the series invalidated in memory; for
				// example, a series whose numbers are all printed becomes invalidated here. COUNT
				// without grouping returns exactly one row, so a single next call reads it.
				if (!serie.getInvalidated()) {
					stmt2.clearParameters();
					trackingSerieUID = serie.getUID();
					stmt2.setInt(1, trackingSerieUID);
					stmt2.setBoolean(2, false);
					stmt2.setBoolean(3, false);
					final ResultSet rs = stmt2.executeQuery();
					rs.next();
					serie.setInvalidated(rs.getInt(1) == 0);
				}
			}
			stmt2.close();
					
			// The second pass writes the flag for every invalidated series, including ones that
			// were loaded already invalidated. It then removes the series and all its entries from
			// both lists.
			stmt2 = connection.prepareStatement(_UPDATE_SERIE_INVALIDATED_BY_UID);
			for (final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0])) {
				if (serie.getInvalidated()) {
					stmt2.clearParameters();
					final int serieUID = serie.getUID();
					stmt2.setBoolean(1, true);
					stmt2.setInt(2, serieUID);
					stmt2.executeUpdate();
					getRecords().remove(serie);
					// The entry list is copied so entries can be removed from the originals while
					// looping.
					List<TrackingSerieEntry> lst = new ArrayList<TrackingSerieEntry>();
					lst.addAll(m_trackingSerieEntries);
					for (TrackingSerieEntry entry : lst) {
						if (entry.getTrackingSerieUID() == serieUID) {
							m_trackingSerieEntries.remove(entry);
							m_reservationEntries.remove(entry);
						}
					}
				}
			}
			stmt2.close();						
			
			// remove locally all reservations which are printed or invalidated
			List<TrackingSerieEntry> tmp = new ArrayList<TrackingSerieEntry>();
			tmp.addAll(m_reservationEntries);
			for (TrackingSerieEntry entry : tmp) {
				if (entry.isPrinted() || entry.isInvalidated()) {
					m_trackingSerieEntries.remove(entry);
					m_reservationEntries.remove(entry);
				}
			}
		}
	}
	
	/**
	 * This function will check against back-end database if there is series with the same parameters <code>serieToBeChecked</code>
	 * @param serieToBeChecked
	 * @return <code>true</code> if there is inside the database, or <code>false</code> if not present or <code>null</code> if SQL exception has occured. 
	 */
	public Boolean checkIfSerieExists(final TrackingSerie serieToBeChecked) {
		// Wraps the list form with a single element; a null result from the list form, which
		// signals an SQL error, passes through as null.
		final List<TrackingSerie> lst = new ArrayList<TrackingSerie>();
		lst.add(serieToBeChecked);
		final List<Boolean> lst2 = checkIfSeriesExists(lst);
		Boolean toReturn = null;
		if (lst2 != null) {
			if (lst2.size() == 1) {
				toReturn = lst2.get(0);
			}
		}
		return toReturn;
	}	
	
	public List<Boolean> checkIfSeriesExists(final List<TrackingSerie> series) {
		// Opens and closes its own connection; on an SQL error it reports the error and returns
		// null instead of a list.
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			return checkIfSeriesExists(series, connection);
		} catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
			return null;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) { }
			}
		}
	}
	
	/**
	 * Returns one flag per input series, in the same order. For example, inputs A and B where only
	 * B's triple is stored give false, true. An empty input gives an empty list.
	 */
	public synchronized List<Boolean> checkIfSeriesExists(final List<TrackingSerie> series, final Connection connection) throws SQLException {
		final List<Boolean> toReturn = new ArrayList<Boolean>();
		PreparedStatement stmt = connection.prepareStatement(_QUERY_IF_SERIE_EXISTS);
		for (TrackingSerie serie : series) {
			stmt.clearParameters();
			stmt.setInt(1, serie.getLandNumber());
			stmt.setInt(2, serie.getServiceCenter());
			stmt.setInt(3, serie.getBaseCode());
			final ResultSet rs = stmt.executeQuery();
			toReturn.add(rs.next());
		}
		stmt.close();
		return toReturn;
	}

	/**
	 * @param profile The profile requesting these records
	 * @param setDeliveredState <code>true</code> to mark the returned series as delivered to cargo net client
	 * @return A {@link List} of {@link TrackingSerie}s denoting the records marked for delivery
	 */
	public List<TrackingSerie> getAssignedSeries(UserProfile profile, boolean setDeliveredState) {
		List<TrackingSerie> toReturn = new ArrayList<TrackingSerie>();
		final String uniqueServerUID = profile.getUniqueServerUID();
		// A missing or empty UID matches no series, so an empty list is returned without scanning.
		if (uniqueServerUID == null) return toReturn;
		if (uniqueServerUID.length() == 0) return toReturn;
		// Selects approved, undelivered, non-invalidated series owned by the profile's unique
		// server UID, except those using delayed SMTP or delayed HTTP delivery.
		for (TrackingSerie serie : getRecords().toArray(new TrackingSerie[0])) {
			if (serie == null) continue;
			if (serie.getInvalidated()) continue;
			if (serie.getApprovedOnServer()) {
				if (serie.getDeliveredToClient()) continue;
				boolean candidate = true;
				// do not deliver this serie - is deliveryMethod is DELAYED_SMTP or DELAYED_HTTP
				final String deliveryMethod = serie.getDeliveryMethod();
				// Delivery methods are compared case-insensitively with the stored string; a null
				// stored method fails both checks and leaves the series a candidate.
				if (EDeliveryMethod.DELAYED_SMTP.name().equalsIgnoreCase(deliveryMethod)) {
					candidate = false;
				}
				if (EDeliveryMethod.DELAYED_HTTP.name().equalsIgnoreCase(deliveryMethod)) {
					candidate = false;
				}
				if (uniqueServerUID.equals(serie.getUserUniqueServerUID())) {					
					// now check if series has been delivered
					if (serie.getDeliveredToClient()) continue;
					if (candidate) {
						toReturn.add(serie);
						// The flag is set in memory before saving, so the returned series already
						// read as delivered even if the save reports a failure.
						if (setDeliveredState) {
							serie.setDeliveredToClient(true);
						}
					}
				}
			}
		}		
		// Save failures are only logged; the selected series are returned either way.
		if (setDeliveredState) {
			List<DBResponse> lst = saveRecords(toReturn, true);
			DBResponse dbResponse;
			for (int i=0 ; i<lst.size(); ++i) {
				dbResponse = lst.get(i);
				if (!dbResponse.isOK()) {
					AppUtils.getLogger().logError(dbResponse.getMessage());
				}
			}
		}
		return toReturn;
	}

	/**
	 * @param profile The profile requesting these records
	 * @param setDeliveredState <code>true</code> to mark the returned series as delivered to cargo net client
	 * @return A {@link List} of {@link TrackingSerie}s denoting the records marked for delivery
	 */
	public List<TrackingSerie> getAssignedSeries(final UserProfile profile, final EDeliveryMethod deliveryMethod, final boolean setDeliveredState) {
		// Unlike the other overload, this one returns only series whose stored delivery method
		// equals the given method, so delayed methods can be selected here.
		final List<TrackingSerie> toReturn = new ArrayList<TrackingSerie>();
		final String uniqueServerUID = profile.getUniqueServerUID();
		if (uniqueServerUID == null) return toReturn;
		if (uniqueServerUID.length() == 0) return toReturn;
		for (final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0])) {
			if (serie.getInvalidated()) continue;
			if (serie.getApprovedOnServer()) {
				if (serie.getDeliveredToClient()) continue;
				final String mDeliveryMethod = serie.getDeliveryMethod();
				if (!deliveryMethod.name().equalsIgnoreCase(mDeliveryMethod)) continue;
				if (uniqueServerUID.equals(serie.getUserUniqueServerUID())) {					
					// now check if series has been delivered
					if (serie.getDeliveredToClient()) continue;
					toReturn.add(serie);
					if (setDeliveredState) {
						serie.setDeliveredToClient(true);
					}					
				}
			}
		}		
		if (setDeliveredState) {
			List<DBResponse> lst = saveRecords(toReturn, true);
			DBResponse dbResponse;
			for (int i=0 ; i<lst.size(); ++i) {
				dbResponse = lst.get(i);
				if (!dbResponse.isOK()) {
					AppUtils.getLogger().logError(dbResponse.getMessage());
				}
			}
		}
		return toReturn;
	}
	

	
	@Override
	protected DBResponse postSaveRecord(final Connection connection, TrackingSerie copy) throws SQLException {
		if (AppUtils.isService()) {
			// check if delivery method is not delayed SMTP
			final String deliveryMethod = copy.getDeliveryMethod();		
			if (!EDeliveryMethod.DELAYED_SMTP.name().equalsIgnoreCase(deliveryMethod)) {
				// check if this is server application. If it is, then set valid toUserUniqueServerUID
				// and if the value of 'autoApprove' system variable is TRUE, then this set series to automatically approved for delivery
				final boolean autoApprove = AppConfiguration.getInstance().isSetRangesAutoActivate();
				// find the user with corresponding cargoNetID: there should be only one user with such cargonet profile
				final List<UserProfile> profiles = DBDirect.getInstance().getProfilesWithCargoNetID(copy.getCargoNetID());
				boolean canProceed;
				switch (AppConfiguration.getInstance().getDefaultCountryCode()) {
					// default falls into the SLOVENIA case, so every country code other than
					// Serbia uses the stricter rule.
					default:
					case SLOVENIA:
						canProceed = profiles != null && profiles.size() == 1 &&
									 profiles.get(0).getServiceCenter() == copy.getServiceCenter() &&
									 ECountryCode.getValueOfSafely(profiles.get(0).getCountryCode()).getNumericCountryCode() == copy.getLandNumber();
						break;
					case SERBIA:
						canProceed = profiles != null && profiles.size() == 1 &&
									 ECountryCode.getValueOfSafely(profiles.get(0).getCountryCode()).getNumericCountryCode() == copy.getLandNumber();
						break;
				}
				if (canProceed) {
					copy.setUserUniqueServerUID(profiles.get(0).getUniqueServerUID());
					// Approval follows the configuration: with auto-activate off, the series is
					// bound to the user but left unapproved, so getAssignedSeries will not hand it
					// out.
					copy.setApprovedOnServer(autoApprove);
					// The copy and the database row are updated together, so the in-memory record
					// agrees with the table without another full save.
					PreparedStatement stmt2 = connection.prepareStatement(_UPDATE_ASSOCIATE_USER_UID_APPROVED_BY_UID);
					stmt2.setString(1, copy.getUserUniqueServerUID());
					stmt2.setBoolean(2, autoApprove);
					stmt2.setInt(3, copy.getUID());
					stmt2.executeUpdate();
					stmt2.close();
				}								
			}
		}		
		
		if (AppUtils.isClient()) {
			createEntries(connection, copy);
		}
		
		return super.postSaveRecord(connection, copy);
	}

	/**
	 * Generates entries only when the series has none yet, so saving an existing series again does
	 * not insert its numbers twice. Example: base code 5000 and initial amount 3 insert codes
	 * 5000, 5001 and 5002.
	 */
	private synchronized void createEntries(Connection connection, TrackingSerie model) throws SQLException {
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		try {
			int count;
			stmt = connection.prepareStatement(_QUERY_ENTRIES_BY_SIZE);
			stmt.setInt(1, model.getUID());
			ResultSet query = stmt.executeQuery();
			if (query.next()) {
				count = query.getInt(1);
				if (count == 0) {
					// count this as if it is the first time saving
					stmt2 = connection.prepareStatement(_INSERT_TRK_SERIE_ENTRY);
					int numberCode;
					final int baseCode = model.getBaseCode();
					final int trackingSerie_UID = model.getUID();
					for (int i=0; i<model.getInitialAmount(); ++i) {
						stmt2.clearParameters();
						numberCode = baseCode + i;
						stmt2.setInt(1, trackingSerie_UID);
						stmt2.setInt(2, numberCode);
						stmt2.executeUpdate();
					}
				}
			}
			// Appends the series' usable entries to the in-memory lists.
			if (!model.getInvalidated()) {
				loadTrackingSerieEntries(model, connection);
			}
		 } finally {
			// Statements are closed here even when an insert fails; the connection belongs to the
			// caller and stays open.
			if (stmt2 != null) stmt2.close();
			if (stmt != null) stmt.close();
		}		
	}

	@Override
	protected LinkedHashMap<String, Object> getParamsMap(TrackingSerie record) {
		final LinkedHashMap<String, Object> toReturn = new LinkedHashMap<String, Object>();
		toReturn.put("landNumber", record.getLandNumber());
		toReturn.put("serviceCenter", record.getServiceCenter());
		toReturn.put("uniqueServerUID", record.getUserUniqueServerUID());
		toReturn.put("cargoNetID", record.getCargoNetID());
		toReturn.put("approvedOnServer", record.getApprovedOnServer());
		toReturn.put("deliveredToClient", record.getDeliveredToClient());
		toReturn.put("markedForRemoteDeletion", record.getMarkedForRemoteDeletion());
		toReturn.put("deliveryMethod", record.getDeliveryMethod());
		toReturn.put("invalidated", record.getInvalidated());
		toReturn.put("name", record.getName());
		toReturn.put("active", record.getActive());
		toReturn.put("baseCode", record.getBaseCode());
		toReturn.put("initialAmount", record.getInitialAmount());
		toReturn.put("usedCodesAmount", record.getUsedCodesAmount());
		toReturn.put("warnOnAmount", record.getWarnOnAmount());
		toReturn.put("cNetCreationTimestamp", record.getCNetCreationTimestamp());
		toReturn.put("validFromTimestamp", record.getValidFromTimestamp());
		toReturn.put("validToTimestamp", record.getValidToTimestamp());
		return toReturn;
	}

	/**
	 * Deep-copies the series by serialising it to XML text and parsing it back. With invalidate
	 * set, the copy gets UID 0 and is made inactive.
	 */
	@Override
	public TrackingSerie cloneRecord(AbstractRecordType record, boolean invalidate)
			throws XmlException {
		TrackingSerie copy = TrackingSerie.Factory.parse(record.xmlText());
		if (invalidate) {
			copy.setUID(0);
			copy.setActive(false);
		}
		return copy;
	}

	@Override
	public DBResponse deleteRecord(AbstractRecordType _record) {
		TrackingSerie record = (TrackingSerie)_record;
		if (AppUtils.isClient()) {
			final StringBuilder str = new StringBuilder();
			// The delete matches by base code rather than UID, so every stored series with the
			// same base code is removed.
			str.append("DELETE FROM TrackingSerie WHERE baseCode = ").append(record.getBaseCode());
			final DBResponse response = customDeleteRecord(record, str.toString());
			if (response.isOK()) {
				reload();
			}
			return response;
		} else if (AppUtils.isServerGUIApllication()) {
			record.setMarkedForRemoteDeletion(true);
			// Clearing the delivered flag makes the series count as undelivered again, which the
			// server load query selects.
			record.setDeliveredToClient(false);
			DBResponse response = saveRecord(record);
			return response;
		} else {
			record.setInvalidated(true);
			DBResponse response = saveRecord(record);
			return response;
		}		
	}

	/**
	 * Stamps the shipment UID onto this shipment's matching entries that have no shipment yet;
	 * entries already tied to a shipment are left unchanged.
	 */
	public void updateCurrentReservations(final int shipmentUID) {
		for (TrackingSerieEntry trackingSerieEntry : m_trackingSerieEntries) {
			if (trackingSerieEntry.isInvalidated()) continue;
			if (trackingSerieEntry.isPrinted()) continue;
			if (!isThisMyReservation(shipmentUID, trackingSerieEntry)) continue;
			if (trackingSerieEntry.getShipmentUID() != 0) continue;
			trackingSerieEntry.setShipmentUID(shipmentUID);
		}
	}
	
	/**
	 * This will check if there is enough available numbers for lookup
	 */
	public boolean hasEnoughAvailableNumbers(final int shipmentUID, final int amount) {
		if (amount <= 0) return true;
		// Counts unprinted, valid entries that are either unreserved or reserved for this
		// shipment, and stops as soon as the count reaches amount. Example: amount 2, entries
		// free, reserved for 7 and reserved for 9. Shipment 7 counts two and returns true;
		// shipment 8 counts only the free one and returns false.
		int i = 0;
		for (final TrackingSerieEntry trackingSerieEntry : m_trackingSerieEntries) {
			if (trackingSerieEntry.isInvalidated()) continue;
			if (trackingSerieEntry.isPrinted()) continue;
			if (trackingSerieEntry.isReserved()) {
				if (trackingSerieEntry.getShipmentUID() != shipmentUID) continue;
			}
			++i;
			if (amount == i) return true;
		}
		return false;
	}
	
	/**
	 * @param amount
	 * @return A {@link List} of {@link TrackingSerieEntry}s in the amount of <code>amount</code> which are available for printing or <code>null</code> 
	 * if there is not enough available numbers for printing
	 */
	public List<TrackingSerieEntry> getNumbersLookup(final int amount) {
		if (amount <= 0) return null;
		if (AppConfiguration.getInstance().isNetworkMode()) {
			// we need to reload remote changes which can influence the lookup of available numbers
			reloadIfChangedRemotely();
		}
		// With shipment -1, reserved entries count only if reserved for -1. The list then takes
		// the first entries absent from the reservation list, without reserving them or writing
		// anything.
		if (!hasEnoughAvailableNumbers(-1, amount)) return null;
		final List<TrackingSerieEntry> lst = new ArrayList<TrackingSerieEntry>();
		for (TrackingSerieEntry trackingSerieEntry : m_trackingSerieEntries) {
			if (m_reservationEntries.contains(trackingSerieEntry)) continue;
			lst.add(trackingSerieEntry);
			if (amount == lst.size()) break;
		}		
		return lst;
	}

	/**
	 * @param amount
	 * @param shipmentUID
	 * @return A {@link List} of {@link TrackingSerieEntry}s in the amount of <code>amount</code> which are available for printing or <code>null</code> 
	 * if there is not enough available numbers for printing
	 */
	public List<TrackingSerieEntry> getNumberReservations(final int shipmentUID, final int amount) {
		try {
			// In network mode a fresh connection is opened for the reservation and closed
			// afterwards. Otherwise null is passed and only the in-memory lists change. SQL errors
			// are logged and give null.
			if (AppConfiguration.getInstance().isNetworkMode()) {
				final Connection connection = DataSourceManager.getConnection();
				try {
					return getNumberReservations(shipmentUID, amount, connection);
				} finally {
					connection.close();
				}
			} else {
				return getNumberReservations(shipmentUID, amount, null);
			}
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * An entry belongs to the shipment if TrackingSerieEntry reports it as a new local shipment
	 * reservation, or if the shipment UID is nonzero and equal to the entry's; a UID of 0
	 * therefore never matches by equality.
	 */
	private boolean isThisMyReservation(final int shipmentUID, TrackingSerieEntry trackingSerieEntry) {
		if (!(
				TrackingSerieEntry.isNewLocalShipmentReservation(trackingSerieEntry)
			|| (shipmentUID != 0 && trackingSerieEntry.getShipmentUID() == shipmentUID)
			)) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Reserves exactly amount numbers for the shipment. It reuses the shipment's existing
	 * reservations first, releases any surplus, and takes the shortfall from unreserved entries.
	 * Changes are persisted only when a connection is given, and null is returned for a
	 * non-positive amount or too few numbers.
	 */
	public synchronized List<TrackingSerieEntry> getNumberReservations(final int shipmentUID, final int amount, Connection connection) throws SQLException {
		if (amount <= 0) return null;
		if (AppConfiguration.getInstance().isNetworkMode()) {
			// we need to reload remote changes which can influence the lookup of available numbers
			reloadIfChangedRemotely(connection);
		}
		if (!hasEnoughAvailableNumbers(shipmentUID, amount)) return null;
		final List<TrackingSerieEntry> lst = new ArrayList<TrackingSerieEntry>();
		final List<TrackingSerieEntry> modLst = new ArrayList<TrackingSerieEntry>();
		for (TrackingSerieEntry trackingSerieEntry : m_reservationEntries) {
			if (!isThisMyReservation(shipmentUID, trackingSerieEntry)) {
				continue;
			}
			trackingSerieEntry.setShipmentUID(shipmentUID);
			trackingSerieEntry.setSSID_THIS_INSTANCE();
			lst.add(trackingSerieEntry);
		}
		// An exact match re-saves the reused entries, now carrying the shipment UID and this
		// instance's SSID.
		if (lst.size() == amount) {
			if (connection != null) {
				updateEntries(lst, connection, false);
			}
			return lst;
		}
		// Trim example: five reused entries and amount 3. Steps i = 0 to 2 copy the first three
		// into modLst. Steps 3 and 4 each pop the current last entry and release it. This leaves
		// lst with three entries and modLst with all five to persist.
		if (lst.size() > amount) {
			int size = lst.size();
			for (int i=0; i<size; ++i) {
				if (i < amount) {
					modLst.add(lst.get(i));
				} else {
					final TrackingSerieEntry trackingSerieEntry = lst.remove(lst.size()-1);
					if (trackingSerieEntry != null) {
						m_reservationEntries.remove(trackingSerieEntry);
						trackingSerieEntry.setReserved(false);
						trackingSerieEntry.setShipmentUID(0);
						trackingSerieEntry.setSSID(0);
						modLst.add(trackingSerieEntry);
					}
				}
			}
			if (connection != null) {
				updateEntries(modLst, connection, false);
			}
			return lst;
		}
		
		// Shortfall: unreserved entries are reserved in list order until lst reaches amount, and
		// modLst collects these newly reserved entries for the database update.
		for (TrackingSerieEntry trackingSerieEntry : m_trackingSerieEntries) {
			if (m_reservationEntries.contains(trackingSerieEntry)) continue;
			trackingSerieEntry.setReserved(true);
			trackingSerieEntry.setShipmentUID(shipmentUID);
			lst.add(trackingSerieEntry);
			modLst.add(trackingSerieEntry);
			m_reservationEntries.add(trackingSerieEntry);
			if (amount == lst.size()) break;
		}
		
		if (connection != null) {
			updateEntries(modLst, connection, false);
		}
			
		return lst;
	}
	
	/**
	 * This method will mark a tracking serie entry as printed in the database, only if connection is non <code>null</code>.
	 * Also note that if <code>trackingSerieUID</code> is lower than 1, method will ignore this parameter as if it is not passed.
	 * @param trackingSerieUID
	 * @param code
	 * @param shipmentUID
	 * @param packetUID
	 * @throws SQLException
	 */
	public void markNumberAsPrinted(final int trackingSerieUID, int code, final int shipmentUID, final int packetUID, Connection connection) throws SQLException {
		if (connection != null) {
			if (trackingSerieUID < 1) {
				// Both branches store printed and reserved as true with SSID 0; without a serie
				// UID, every entry row with this number code is updated.
				PreparedStatement stmt = connection.prepareStatement(_UPDATE_TRK_SERIE_ENTRY_EXTERNAL);
				stmt.setInt(1, shipmentUID);
				stmt.setInt(2, packetUID);
				stmt.setBoolean(3, true);
				stmt.setBoolean(4, true);
				stmt.setLong(5, 0);
				stmt.setInt(6, code);
				stmt.executeUpdate();
				stmt.close();
			} else {
				PreparedStatement stmt = connection.prepareStatement(_UPDATE_TRK_SERIE_ENTRY_EXTERNAL_WITH_SERIE_ID);
				stmt.setInt(1, shipmentUID);
				stmt.setInt(2, packetUID);
				stmt.setBoolean(3, true);
				stmt.setBoolean(4, true);
				stmt.setLong(5, 0);
				stmt.setInt(6, code);
				stmt.setInt(7, trackingSerieUID);
				stmt.executeUpdate();
				stmt.close();
			}
		}
		// Removes the first in-memory entry with this code from both lists, whether or not the
		// database was updated.
		List<TrackingSerieEntry> lst = new ArrayList<TrackingSerieEntry>();
		lst.addAll(m_trackingSerieEntries);
		for (final TrackingSerieEntry trackingSerieEntry : lst) {
			if (trackingSerieEntry.getNumberCode() == code) {
				m_trackingSerieEntries.remove(trackingSerieEntry);
				m_reservationEntries.remove(trackingSerieEntry);
				break;
			}
		}
		if (connection != null) {
			// cleanup may then invalidate the series if this was its last usable number.
			cleanup(connection);
		}
	}

	/**
	 * Writes every mutable field of each entry, keyed only by number code, and runs cleanup on the
	 * same connection when withCleanup is set. A null connection makes it do nothing.
	 */
	private void updateEntries(final List<TrackingSerieEntry> modifiedEntriesList, final Connection connection, boolean withCleanup) throws SQLException {
		if (connection == null) return;
		// A closed connection is only logged; the statement is still prepared afterwards.
		if (connection.isClosed()) {
			AppUtils.getLogger().logError("CONNECTION CLOSED [DBHTS002]", true);			
		}
		final PreparedStatement stmt = connection.prepareStatement(
				"UPDATE TrackingSerieEntry SET shipment_UID = ?, packet_UID = ?, printed = ?, reserved = ?, reserved_SSID = ?, invalidated = ? WHERE numberCode = ?");
		for (TrackingSerieEntry trackingSerieEntry : modifiedEntriesList) {
			stmt.clearParameters();
			stmt.setInt(1, trackingSerieEntry.getShipmentUID());
			stmt.setInt(2, trackingSerieEntry.getPacketUID());
			stmt.setBoolean(3, trackingSerieEntry.isPrinted());
			stmt.setBoolean(4, trackingSerieEntry.isReserved());
			stmt.setLong(5, trackingSerieEntry.getSSID());
			stmt.setBoolean(6, trackingSerieEntry.isInvalidated());
			stmt.setInt(7, trackingSerieEntry.getNumberCode());
			stmt.executeUpdate();
		}
		stmt.close();
		
		if (withCleanup) {
			cleanup(connection);
		}
	}
	
	/**
	 * Moves this shipment's reservations to another shipment and claims them with this instance's
	 * SSID. Unlike releaseReservedNumbers, it always opens its own connection.
	 */
	public void reassignReservedNumbers(int fromShipmentUID, int toShipmentUID) throws SQLException {
		final List<TrackingSerieEntry> modifiedEntriesList = new ArrayList<TrackingSerieEntry>();
		List<TrackingSerieEntry> lst = new ArrayList<TrackingSerieEntry>();
		lst.addAll(m_reservationEntries);
		for (final TrackingSerieEntry reservationEntry : lst) {
			if (isThisMyReservation(fromShipmentUID, reservationEntry)) {
				reservationEntry.setShipmentUID(toShipmentUID);
				reservationEntry.setSSID_THIS_INSTANCE();
				modifiedEntriesList.add(reservationEntry);
			}
		}
		
		Connection connection = DataSourceManager.getConnection();
		try {
			updateEntries(modifiedEntriesList, connection, false);
		} finally {
			connection.close();
		}
	}
	
	
	public void releaseReservedNumbers(int shipmentUID, Connection connection) throws SQLException {
		// A connection is opened here only when none is given and network mode is on; with none
		// given outside network mode, only memory changes.
		final boolean ownConnection = connection == null && AppConfiguration.getInstance().isNetworkMode();
		if (ownConnection) {
			connection = DataSourceManager.getConnection();			
		}
		final List<TrackingSerieEntry> modifiedEntriesList = new ArrayList<TrackingSerieEntry>();
		List<TrackingSerieEntry> lst = new ArrayList<TrackingSerieEntry>();
		lst.addAll(m_reservationEntries);
		for (final TrackingSerieEntry reservationEntry : lst) {
			if (isThisMyReservation(shipmentUID, reservationEntry)) {
				// Released entries stay in the full entry list, so they count as available again.
				reservationEntry.setReserved(false);
				reservationEntry.setShipmentUID(0);
				reservationEntry.setSSID(0L);
				modifiedEntriesList.add(reservationEntry);
				m_reservationEntries.remove(reservationEntry);
			}
		}
		try {
			if (connection != null) {
				updateEntries(modifiedEntriesList, connection, false);
			}
		} finally {
			if (ownConnection) {
				connection.close();
			}
		}
	}
	
	/**
	 * Form without a connection; SQL errors are logged, not thrown.
	 */
	public void releaseReservedNumbers(int shipmentUID) {
		try {
			releaseReservedNumbers(shipmentUID, null);
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
		}					
	}
	
	/**
	 * Sums warnOnAmount over the series that are not invalidated; for example, two valid series
	 * with 50 and 20 give 70.
	 */
	public int getWarningNumbersLevel() {
		int sum = 0;
		for (final TrackingSerie trackingSerie : getRecords()) {
			if (trackingSerie.getInvalidated()) continue;
			sum += trackingSerie.getWarnOnAmount();
		}
		return sum;
	}
	
	/**
	 * @return An array of two elements, containing number of available codes, at index zero, and number of reserved codes, at index 1.
	 */
	public int[] getAvailableNumbersCount() {
		final int cnt[] = new int[2];
		// Relies on the reservation list being a subset of the entry list: 10 entries with 3
		// reserved give [7, 3].
		cnt[0] = m_trackingSerieEntries.size() - m_reservationEntries.size();
		cnt[1] = m_reservationEntries.size();
		return cnt;
	}

	/**
	 * Collects distinct, trimmed, non-empty user UIDs in order of first appearance, starting with
	 * the oldest series; LinkedHashSet keeps that order. On an SQL error the set is emptied and
	 * returned.
	 */
	public Set<String> getLRUUsersUniqueUID() {
		Set<String> toReturn = new LinkedHashSet<String>();
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();	
			Statement stmt = connection.createStatement();
			ResultSet resultSet = stmt.executeQuery("SELECT uniqueServerUID FROM TrackingSerie ORDER BY cNetCreationTimestamp ASC");
			while (resultSet.next()) {
				String str = resultSet.getString(1);
				if (str == null) continue;
				str = str.trim();
				if (str.length() == 0) continue;
				toReturn.add(str);
			}
			stmt.close();
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
			toReturn.clear();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}
		return toReturn;
	}
	
}
