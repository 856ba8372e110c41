/*
 * Process-wide singleton that creates, holds and hands out one database handler per record kind.
 * On the server it also keeps global services and billing-option handlers keyed first by shipping
 * mandat and then by user profile type. loadHandlersAll must run before most getters: it fixes the
 * current user profile, builds every handler from it, and then derives the default sender and
 * default billing option from the freshly loaded handlers. loadHandler reloads only the
 * user-profile or tracking-series handler, and only when running as a service. Two static routines
 * work directly on the tracking-number tables over JDBC. The admin editor's mandat and profile
 * type decide which global handler the server-side lookups return.
 */
package rs.cynelin.expedit.datamodel;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.Customer;
import e10.EndOfTheDayReport;
import e10.EobdIntegrationTracking;
import e10.EventsLogEntry;
import e10.ImportDataProfile;
import e10.MerchandiseType;
import e10.Packet;
import e10.ResellerProfile;
import e10.RetoureRecipient;
import e10.SenderContact;
import e10.ServerMailingProfile;
import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShippingMandatLabel;
import e10.TrackingSerie;
import e10.UserLicence;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerAdminEventsLog;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerBillingOption;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerBillingOptionGlobal;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEodbIntegrationQueue;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEventsLog;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerImportProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerMailerConfigurationProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerMerchandiseType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerResellerProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerRetoureRecipient;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSenderContact;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServicePerCountry;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServices;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServicesGlobal;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.IExpeditRecordSearch;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.ServicePerCountry;

/**
 * Reached only through getInstance; each field below is shared by every caller in the process.
 */
public class DataProvider {
	/**
	 * Set only by setShutdownInProgress; nothing in this class resets it to false.
	 */
	private static boolean SHUTDOWN_IN_PROGRESS = false;
	/**
	 * Filled only on the server by loadHandlersAll. The outer key is the shipping mandat and the
	 * inner key is the profile type. When the licence does not use mandats, NATIONAL is the only
	 * outer key.
	 */
	private final Map<EMandatsShipping, Map<EUserProfileType, DBHandlerServicesGlobal>> m_globalServiceHandlersMap = new TreeMap<EMandatsShipping, Map<EUserProfileType, DBHandlerServicesGlobal>>();
	/**
	 * Same layout and filling rules as the services map, but holding billing-option handlers.
	 */
	private final Map<EMandatsShipping, Map<EUserProfileType, DBHandlerBillingOptionGlobal>> m_globalBillingOptionHandlersMap = new TreeMap<EMandatsShipping, Map<EUserProfileType, DBHandlerBillingOptionGlobal>>();
	private DBHandlerServices m_dbHandlerServices;
	private DBHandlerBillingOption m_dbHandlerBillingOption;
	private DBHandlerMerchandiseType m_dbHandlerMerchandiseType;
	private DBHandlerCustomer m_dbHandlerCustomer;
	private DBHandlerRetoureRecipient m_dbHandlerRetoureRecipient;
	private DBHandlerShipment m_dbHandlerShipment;
	private DBHandlerEOBD m_dbHandlerEOBD;
	private DBHandlerImportProfile m_dbHandlerImportProfile;
	private DBHandlerTRKSeries m_dbHandlerTrackingSerie;
	private DBHandlerSenderContact m_dbHandlerSenderContact;
	/**
	 * Rebuilt by setDefaultSender from the current user profile at the end of each full load.
	 */
	private Customer m_defaultSender = null;
	/**
	 * Changed only through setUserProfile. Every handler constructor in loadHandlersAll reads it,
	 * so it must be set before they run.
	 */
	private UserProfile m_userProfile = null;
	/**
	 * Working copy handed out by getCurrentImportDataProfile; set back to null on each full load
	 * so the next read picks the default again.
	 */
	private ImportDataProfile m_currentImportDataProfile = null;
	private DBHandlerUserProfile m_dbHandlerUserProfile = null;
    private DBHandlerUserProfile m_dbHandlerAdminProfile = null;
	private DBHandlerResellerProfile m_dbHandlerResellerProfile = null;
	private DBHandlerEventsLog m_dbHandlerEventsLog = null;
	private DBHandlerAdminEventsLog m_dbHandlerAdminEventsLog = null;
	private DBHandlerEodbIntegrationQueue m_dbHandlerEodbIntegrationQueue = null;
	/**
	 * Together with the mandat type below, selects the global handler that server-side lookups
	 * return. Starts as FULL_CLIENT with NATIONAL.
	 */
	private EUserProfileType m_adminEditorUserProfileType = EUserProfileType.FULL_CLIENT;
	private EMandatsShipping m_adminEditorMandatShippingType = EMandatsShipping.NATIONAL;
	/**
	 * Computed by setDefaultBillingOption and stays UNDEFINED until a full load finds an enabled
	 * option.
	 */
	private EBillingOption m_defaultBillingOption = EBillingOption.UNDEFINED;
	/**
	 * Lazily filled cache; reloadMailerConfigurationProfile clears it and setServerMailingProfile
	 * overwrites it.
	 */
	private ServerMailingProfile m_serverMailingProfile = null;
	private DBHandlerMailerConfigurationProfile m_dbHandlerServerMailingProfile = null;
	/**
	 * Created eagerly when the class initialises; the instance fields get their initial values in
	 * this constructor call.
	 */
	private static final DataProvider INSTANCE = new DataProvider();
	/**
	 * Null until setUserLicence runs; getUserLicence then replaces null with a demo licence.
	 */
	private UserLicence m_userLicence = null;
	
	/**
	 * Both validity flags start true and are only stored and returned by this class.
	 */
	private boolean m_cacheValidUserProfile = true;
	private boolean m_cacheValidNumberRange = true;

	/**
	 * Private, so the only instance is INSTANCE.
	 */
	private DataProvider() {
	}

	public static void setShutdownInProgress() {
		SHUTDOWN_IN_PROGRESS = true;
	}

	public static boolean isShutdownInProgress() {
		return SHUTDOWN_IN_PROGRESS;
	}

	/**
	 * Migrates tracking numbers to per-number entries. For every TrackingSerie row it makes sure
	 * one TrackingSerieEntry exists for each code from baseCode to baseCode+initialAmount-1; for
	 * example, baseCode 5000 with initialAmount 3 gives 5000, 5001 and 5002, each with the series'
	 * invalidated flag. It then links every Packet to the entry matching its trackingCodeBase and
	 * marks that entry printed. Returns true and stores a timestamp system variable on success. On
	 * an SQLException it reports to the data source and returns false.
	 */
	public static boolean _internalTransformToTrackingSystem_2_0() {
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();

			// Checking first makes a rerun skip numbers that already have an entry instead of
			// inserting them twice.
			PreparedStatement selectStmt = connection.prepareStatement("SELECT UID FROM TrackingSerieEntry WHERE numberCode = ?");
			PreparedStatement insertStmt = connection.prepareStatement("INSERT INTO TrackingSerieEntry (trackingSerie_UID, invalidated, numberCode) VALUES (?, ?, ?)");
			Statement seriesStmt = connection.createStatement();
			ResultSet seriesResultSet = seriesStmt.executeQuery("SELECT * FROM TrackingSerie");
			while (seriesResultSet.next()) {
				int serieUID = seriesResultSet.getInt("UID");
				boolean invalidated = seriesResultSet.getBoolean("invalidated");
				int baseCode = seriesResultSet.getInt("baseCode");
				int initialAmount = seriesResultSet.getInt("initialAmount");

				// An initialAmount of zero or less inserts nothing for that series.
				for (int i = 0; i < initialAmount; i++) {
					selectStmt.clearParameters();
					selectStmt.setInt(1, baseCode + i);
					ResultSet query = selectStmt.executeQuery();
					if (!query.next()) {
						insertStmt.clearParameters();
						insertStmt.setInt(1, serieUID);
						insertStmt.setBoolean(2, invalidated);
						insertStmt.setInt(3, baseCode + i);
						insertStmt.executeUpdate();
					}
				}

			}
			seriesStmt.close();
			insertStmt.close();
			selectStmt.close();

			// A packet whose code has no entry updates zero rows; this pass never inserts.
			PreparedStatement updateStmt = connection.prepareStatement("UPDATE TrackingSerieEntry SET shipment_UID = ?, packet_UID = ?, printed = ?, invalidated = ? WHERE numberCode = ?");
			Statement packetsStmt = connection.createStatement();
			ResultSet packetsResultSet = packetsStmt.executeQuery("SELECT * FROM Packet");
			while (packetsResultSet.next()) {
				int packetUID = packetsResultSet.getInt("UID");
				int shipmentUID = packetsResultSet.getInt("shipment_UID");
				int packetCode = packetsResultSet.getInt("trackingCodeBase");
				boolean invalidated = packetsResultSet.getBoolean("invalidated");

				updateStmt.clearParameters();
				updateStmt.setInt(1, shipmentUID);
				updateStmt.setInt(2, packetUID);
				// Every linked entry is marked printed, whatever the packet's other state; only
				// invalidated is copied from the packet.
				updateStmt.setBoolean(3, true);
				updateStmt.setBoolean(4, invalidated);
				updateStmt.setInt(5, packetCode);
				updateStmt.executeUpdate();
			}
			packetsStmt.close();

			// Reached only after both passes finish without an exception, so a failed run leaves
			// this variable unset.
			DBHandlerSysVars.saveVar(SYSVARS.TRK_NUMBERS_COUNTING_SYSTEM_2_0, Long.toString(System.currentTimeMillis()));
			return true;
		}
		catch (SQLException sqle) {
			// The error goes to the data source instead of being thrown, so the caller sees only
			// false.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(sqle);
		}
		finally {
			if (connection != null) {
				try {
					connection.close();
				}
				catch (SQLException ignorable) {
				}
			}
		}
		return false;
	}

	/**
	 * Runs in two phases. First it invalidates and deactivates tracking series under three rules,
	 * logging how many rows each rule changed. Then it marks as printed the reserved entries of
	 * shipments that are printed, inactive and not invalidated. A failure in the first phase is
	 * logged and the second phase still runs. Returns true unless an SQLException escapes the
	 * second phase.
	 */
	public static boolean _internalCleanupTrackingSystem() {
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();

			// Rule 1: the series' validToTimestamp lies before now.
			PreparedStatement expiredStmt01 = connection.prepareStatement("UPDATE TrackingSerie SET invalidated=?,active=? WHERE invalidated=? AND validToTimestamp<?");
			// Rule 2: the JDBC escape TIMESTAMPADD adds two years to validFromTimestamp. A series
			// whose start lies more than two years back is invalidated even if validTo is later.
			PreparedStatement expiredStmt02 = connection.prepareStatement("UPDATE TrackingSerie SET invalidated=?,active=? WHERE invalidated=? AND {fn TIMESTAMPADD( SQL_TSI_YEAR, 2, validFromTimestamp)}<?");
			// Rule 3: no entry is left that is neither reserved, invalidated nor printed. A series
			// with no entries at all also matches, because its UID is absent from the subquery.
			PreparedStatement expiredStmt03 = connection.prepareStatement("UPDATE TrackingSerie SET invalidated=?,active=? WHERE invalidated=? AND uid NOT IN (SELECT DISTINCT trackingSerie_UID FROM TrackingSerieEntry WHERE reserved=false AND invalidated=false AND printed=false)");
			try {
				// One instant is shared by rules 1 and 2 so both compare against the same moment.
				Timestamp now = new Timestamp(System.currentTimeMillis());

				// The parameters mean set invalidated=true and active=false, only where
				// invalidated is still false. Series that are already invalid are therefore not
				// counted again in the log lines.
				expiredStmt01.setBoolean(1, true);
				expiredStmt01.setBoolean(2, false);
				expiredStmt01.setBoolean(3, false);
				expiredStmt01.setTimestamp(4, now);
				int rowsCnt01 = expiredStmt01.executeUpdate();
				if (rowsCnt01 > 0) {
					AppUtils.getLogger().logInfo(new StringBuilder("Expired number ranges invalidated [regular expiration]: ").append(rowsCnt01).toString(), true);
				}

				expiredStmt02.setBoolean(1, true);
				expiredStmt02.setBoolean(2, false);
				expiredStmt02.setBoolean(3, false);
				expiredStmt02.setTimestamp(4, now);
				int rowsCnt02 = expiredStmt02.executeUpdate();
				if (rowsCnt02 > 0) {
					AppUtils.getLogger().logInfo(new StringBuilder("Expired number ranges invalidated [long-term expiration]: ").append(rowsCnt02).toString(), true);
				}

				expiredStmt03.setBoolean(1, true);
				expiredStmt03.setBoolean(2, false);
				expiredStmt03.setBoolean(3, false);
				int rowsCnt03 = expiredStmt03.executeUpdate();
				if (rowsCnt03 > 0) {
					AppUtils.getLogger().logInfo(new StringBuilder("Expired number ranges invalidated [no more entries left]: ").append(rowsCnt03).toString(), true);
				}
			} catch (SQLException e) {
				AppUtils.getLogger().logWarning(new StringBuilder("Could not invalidate expired number ranges: ").append(e.getMessage()).toString(), true);
				AppUtils.getLogger().logException(e);
			}

			PreparedStatement updateStmt = connection.prepareStatement("UPDATE TrackingSerieEntry SET reserved=?, printed=? WHERE numberCode=?");
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			try {
				// Index creation is tried on every run, and any exception, such as the index
				// already existing, is swallowed.
				statement.execute("CREATE INDEX ShipmentPIAIndex ON Shipment(active ASC, printed ASC, invalidated ASC)");
			} catch (Exception e) {
			}

			// The join to TrackingSerieEntry is on the shipment UID, not on the packet's code.
			// Each packet row is therefore repeated once per reserved, unprinted entry of its
			// shipment: 2 packets and 2 such entries give 4 rows, which repeat identical updates.
			ResultSet resultSet = statement.executeQuery(
				"SELECT P.trackingCodeBase FROM Packet P " +
				"JOIN Shipment S ON P.shipment_UID=S.UID AND S.active=false AND S.invalidated=false AND S.printed=true " +
				"JOIN TrackingSerieEntry T ON S.UID=T.SHIPMENT_UID AND T.reserved=true and T.printed=false"
			);

			AppUtils.getLogger().logDebugInfo(DataProvider.class, "DPSQL002", "SQL END, WHILE START");

			// Run the update at 100 entries at once
			int batchSize = 100;
			int count = 0;
			// Starts true so the final executeBatch runs even when the query returns no rows; a
			// flush resets it and any later queued row sets it again.
			boolean batchWaiting = true;
			while (resultSet.next()) {
				updateStmt.clearParameters();
				try {
					// The code is read as text and parsed. A non-integer value is logged and
					// nothing is queued for that row.
					int code = Integer.parseInt(resultSet.getString(1));
					updateStmt.setBoolean(1, true);
					updateStmt.setBoolean(2, true);
					updateStmt.setInt(3, code);
					updateStmt.addBatch();
					batchWaiting = true;
				} catch (NumberFormatException nfe) {
					AppUtils.getLogger().logWarning(new StringBuilder("Non-integer NumberCode in Packets table: ").append(resultSet.getString(1)).toString(), true);
				}
				// Skipped rows are counted too, so flushes happen every 100 result rows. If one
				// row in the first 100 is bad, the first flush sends 99 updates.
				count++;
				if (count % batchSize == 0) {
					updateStmt.executeBatch();
					batchWaiting = false;
				}
			}
			// Sends the remainder: with 250 result rows, flushes happen at 100 and 200, and this
			// one sends the last 50.
			if (batchWaiting) {
				updateStmt.executeBatch();
			}
			
			updateStmt.close();
			statement.close();

			// True even when the invalidation phase failed and was only logged.
			return true;
		} catch (SQLException sqle) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(sqle);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ignorable) {
				}
			}
		}
		return false;
	}
	
	public static DataProvider getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns the end time so loadHandlersAll can chain it as the start of the next measurement.
	 * It prints the handler's record count, and only in debug mode.
	 */
	private long debugLoading(AbstractRecordDBHandler<?> dbHandler, long startTime) {
		long endTime = System.currentTimeMillis();
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println(String.format("DataProvider::loadHandlers::%s\t%d ms, \t%d entries",
					dbHandler.getClass().getSimpleName(),
					endTime - startTime,
					dbHandler != null ? dbHandler.getRecords().size() : -1
					));
		}
		return endTime;
	}
	
	/**
	 * Used for the global handler maps, which have no single handler to count records from.
	 */
	private long debugLoading(String dbHandlerName, long startTime) {
		long endTime = System.currentTimeMillis();
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println(String.format("DataProvider::loadHandlers::%s\t%d ms, \t[no entries info]",
					dbHandlerName,
					endTime - startTime
					));
		}
		return endTime;
	}
	
	/**
	 * Passing null keeps the current user profile, or uses the system profile if none has been set
	 * yet.
	 */
	public void runtimeServerAllHandlersReload() {
		loadHandlersAll( /* auto resolve current user profile */null);
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("*************************************************************************************");
			System.out.println("*****                                                                           *****");
			System.out.println("*****                         ALL HANDLERS RELOADED                             *****");
			System.out.println("*****                                                                           *****");
			System.out.println("*************************************************************************************");
		}
	}
	
	/**
	 * Goes through loadHandler, so it does nothing unless running as a service.
	 */
	public void runtimeServerHandlerReloadUserProfile() {
		loadHandler( /* auto resolve current user profile */null, DBHandlerUserProfile.class );
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("*************************************************************************************");
			System.out.println("*****                                                                           *****");
			System.out.println("*****                      USER PROFILES HANDLERS RELOADED                      *****");
			System.out.println("*****                                                                           *****");
			System.out.println("*************************************************************************************");
		}
	}
	
	/**
	 * Same as above: it rebuilds the tracking-series handler only when running as a service.
	 */
	public void runtimeServerHandlerReloadNumberRanges() {
		loadHandler( /* auto resolve current user profile */null, DBHandlerTRKSeries.class );
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("*************************************************************************************");
			System.out.println("*****                                                                           *****");
			System.out.println("*****                      NUMBER RANGES HANDLERS RELOADED                      *****");
			System.out.println("*****                                                                           *****");
			System.out.println("*************************************************************************************");
		}
	}
	
	/**
	 * A non-null argument replaces the profile. With null, an existing profile is kept, and only a
	 * first call with null installs the system profile.
	 */
	private void setUserProfile(/*@Nullable*/UserProfile userProfile) {
		if (userProfile != null) {
			m_userProfile = userProfile;
		} else if (m_userProfile == null) {
			// fall back to the system profile
			m_userProfile = getSystemProfile();
		}
	}
	
	/**
	 * Does nothing unless running as a service. Only the user-profile and tracking-series handler
	 * classes are recognised; for any other class only the user profile may change. The
	 * user-profile handler is created once and later refreshed incrementally, while the
	 * tracking-series handler is always rebuilt.
	 */
	public void loadHandler(/*@Nullable*/UserProfile userProfile, Class<?> handlerClass ) {
		if (AppUtils.isService()) {
			setUserProfile(userProfile);
			long millis = System.currentTimeMillis();
			
			if (handlerClass.equals( DBHandlerUserProfile.class )) {
				// reloading user profile handler
				if (m_dbHandlerUserProfile == null) {
					m_dbHandlerUserProfile = new DBHandlerUserProfile(DBHandlerUserProfile.RecordType.USER);
				} else {
					m_dbHandlerUserProfile.updateModifiedRecords();
				}
				debugLoading(m_dbHandlerUserProfile, millis);
			}
			
			if (handlerClass.equals( DBHandlerTRKSeries.class )) {
				// reloading tracking series handler
				m_dbHandlerTrackingSerie = new DBHandlerTRKSeries(getUserProfile());
				debugLoading(m_dbHandlerTrackingSerie, millis);
			}
		}
	}
	
	/**
	 * Order matters: the user profile is set first because each handler constructor reads
	 * getUserProfile(). The sender-contact and billing-option handlers must exist before the two
	 * default setters at the end read them.
	 */
	public void loadHandlersAll( /* @Nullable */ UserProfile userProfile ) {

		setUserProfile(userProfile);
		long millis = System.currentTimeMillis();

		m_dbHandlerBillingOption = new DBHandlerBillingOption(getUserProfile());
		millis = debugLoading(m_dbHandlerBillingOption, millis);

		m_dbHandlerMerchandiseType = new DBHandlerMerchandiseType(getUserProfile());
		millis = debugLoading(m_dbHandlerMerchandiseType, millis);

		m_dbHandlerServices = new DBHandlerServices(getUserProfile());
		millis = debugLoading(m_dbHandlerServices, millis);

		m_dbHandlerCustomer = new DBHandlerCustomer(getUserProfile());
		millis = debugLoading(m_dbHandlerCustomer, millis);
		
		m_dbHandlerRetoureRecipient = new DBHandlerRetoureRecipient(getUserProfile());
		millis = debugLoading(m_dbHandlerRetoureRecipient, millis);

		m_dbHandlerShipment = new DBHandlerShipment(getUserProfile());
		millis = debugLoading(m_dbHandlerShipment, millis);

		// In the server GUI or service mode, the end-of-day handler is built only on the first
		// load and kept across reloads; in other modes it is rebuilt each time.
		if (AppUtils.isServerGUIApllication() || AppUtils.isService()) {
			if (m_dbHandlerEOBD == null) {
				m_dbHandlerEOBD = new DBHandlerEOBD(getUserProfile());
			}
		} else {
			m_dbHandlerEOBD = new DBHandlerEOBD(getUserProfile());
		}
		millis = debugLoading(m_dbHandlerEOBD, millis);

		m_dbHandlerImportProfile = new DBHandlerImportProfile(getUserProfile());
		millis = debugLoading(m_dbHandlerImportProfile, millis);

		m_dbHandlerSenderContact = new DBHandlerSenderContact(getUserProfile());
		millis = debugLoading(m_dbHandlerSenderContact, millis);

		// The events-log handler follows the same keep-or-rebuild rule as the end-of-day handler.
		if (AppUtils.isServerGUIApllication() || AppUtils.isService()) {
			if (m_dbHandlerEventsLog == null) {
				m_dbHandlerEventsLog = new DBHandlerEventsLog(getUserProfile());
			}
		} else {
			m_dbHandlerEventsLog = new DBHandlerEventsLog(getUserProfile());
		}
		millis = debugLoading(m_dbHandlerEventsLog, millis);

		// This one is the reverse: it is rebuilt on every load in the server GUI and built only
		// once elsewhere.
		if (AppUtils.isServerGUIApllication()) {
			m_dbHandlerAdminEventsLog = new DBHandlerAdminEventsLog(getUserProfile());
		} else {
			if (m_dbHandlerAdminEventsLog == null) {
				m_dbHandlerAdminEventsLog = new DBHandlerAdminEventsLog(getUserProfile());
			}
		}
		millis = debugLoading(m_dbHandlerAdminEventsLog, millis);

		m_dbHandlerTrackingSerie = new DBHandlerTRKSeries(getUserProfile());
		millis = debugLoading(m_dbHandlerTrackingSerie, millis);

		/* SERVER ONLY: */
		if (AppUtils.isServer()) {
			m_dbHandlerServerMailingProfile = new DBHandlerMailerConfigurationProfile(getUserProfile());
			millis = debugLoading(m_dbHandlerServerMailingProfile, millis);

			m_dbHandlerAdminProfile = new DBHandlerUserProfile(DBHandlerUserProfile.RecordType.ADMIN);
			millis = debugLoading(m_dbHandlerAdminProfile, millis);

			// getUserLicence falls back to a demo licence when none has been set, so this check
			// always has a licence to ask.
			if (getInstance().getUserLicence().getUseShippingMandats()) {
				// load each mandat/customer type separately
				for (EMandatsShipping mandat : EMandatsShipping.values()) {
					Map<EUserProfileType, DBHandlerServicesGlobal> mapSvcs = new TreeMap<EUserProfileType, DBHandlerServicesGlobal>();
					Map<EUserProfileType, DBHandlerBillingOptionGlobal> mapBill = new TreeMap<EUserProfileType, DBHandlerBillingOptionGlobal>();
					m_globalServiceHandlersMap.put(mandat, mapSvcs);
					m_globalBillingOptionHandlersMap.put(mandat, mapBill);
					for (EUserProfileType profileType : EUserProfileType.values()) {
						mapSvcs.put(profileType, new DBHandlerServicesGlobal(profileType, mandat));
						mapBill.put(profileType, new DBHandlerBillingOptionGlobal(profileType, mandat));
					}
				}
				millis = debugLoading("globalServiceHandlersMap [1]", millis);
			} else {
				// load customer types only, all under the NATIONAL mandat
				Map<EUserProfileType, DBHandlerServicesGlobal> mapSvcs = new TreeMap<EUserProfileType, DBHandlerServicesGlobal>();
				Map<EUserProfileType, DBHandlerBillingOptionGlobal> mapBill = new TreeMap<EUserProfileType, DBHandlerBillingOptionGlobal>();
				m_globalServiceHandlersMap.put(EMandatsShipping.NATIONAL, mapSvcs);
				m_globalBillingOptionHandlersMap.put(EMandatsShipping.NATIONAL, mapBill);
				for (EUserProfileType profileType : EUserProfileType.values()) {
					mapSvcs.put(profileType, new DBHandlerServicesGlobal(profileType, EMandatsShipping.NATIONAL));
					mapBill.put(profileType, new DBHandlerBillingOptionGlobal(profileType, EMandatsShipping.NATIONAL));
				}
				millis = debugLoading("globalServiceHandlersMaps [2]", millis);
			}
		} else {
			m_dbHandlerServerMailingProfile = null;
            m_dbHandlerAdminProfile = null;
		}

		millis = System.currentTimeMillis();
		// In service mode the existing handler only pulls modified records; otherwise the whole
		// user-profile handler is rebuilt.
		if (AppUtils.isService()) {
			if (m_dbHandlerUserProfile == null) {
				m_dbHandlerUserProfile = new DBHandlerUserProfile(DBHandlerUserProfile.RecordType.USER);
			} else {
				m_dbHandlerUserProfile.updateModifiedRecords();
			}
		} else {
			m_dbHandlerUserProfile = new DBHandlerUserProfile(DBHandlerUserProfile.RecordType.USER);
		}
		millis = debugLoading(m_dbHandlerUserProfile, millis);

		m_dbHandlerResellerProfile = new DBHandlerResellerProfile();
		millis = debugLoading(m_dbHandlerResellerProfile, millis);

		m_dbHandlerEodbIntegrationQueue = new DBHandlerEodbIntegrationQueue();
		millis = debugLoading(m_dbHandlerEodbIntegrationQueue, millis);

		// Cleared so the next read picks the default from the import profiles loaded just above.
		m_currentImportDataProfile = null;

		setDefaultSender();

		setDefaultBillingOption();
	}

	/**
	 * Picks a handler by the record's runtime type; the first matching instanceof wins. Packet
	 * shares the shipment handler. In the server GUI, user profiles are split by their
	 * administrator flag. On the server, billing options, services and service groups resolve
	 * through the admin editor's current selection. Unknown types give null.
	 */
	public final AbstractRecordDBHandler<?> getRecordDBHandler(AbstractRecordType recInstance) {
		if (recInstance instanceof Customer) {
			return m_dbHandlerCustomer;
		} else if (recInstance instanceof RetoureRecipient) {
			return m_dbHandlerRetoureRecipient;
		} else if (recInstance instanceof Shipment) {
			return m_dbHandlerShipment;
		} else if (recInstance instanceof Packet) {
			return m_dbHandlerShipment;
		} else if (recInstance instanceof EndOfTheDayReport) {
			return m_dbHandlerEOBD;
		} else if (recInstance instanceof ImportDataProfile) {
			return m_dbHandlerImportProfile;
		} else if (recInstance instanceof UserProfile) {
            if (AppUtils.isServerGUIApllication()) {
                return ((UserProfile) recInstance).getAdministrator() ? m_dbHandlerAdminProfile : m_dbHandlerUserProfile;
            } else {
                return m_dbHandlerUserProfile;
            }
		} else if (recInstance instanceof SenderContact) {
			return m_dbHandlerSenderContact;
		} else if (recInstance instanceof MerchandiseType) {
			return m_dbHandlerMerchandiseType;
		} else if (recInstance instanceof BillingOption) {
			if (AppUtils.isServer()) {
				return m_globalBillingOptionHandlersMap.get(getAdminEditorMandatShippingType()).get(getAdminEditorUserProfileType());
			} else {
				return m_dbHandlerBillingOption;
			}
		} else if (recInstance instanceof ServiceGroup || recInstance instanceof Service) {
			if (AppUtils.isServer()) {
				return m_globalServiceHandlersMap.get(getAdminEditorMandatShippingType()).get(getAdminEditorUserProfileType());
			} else {
				return m_dbHandlerServices;
			}
		} else if (recInstance instanceof TrackingSerie) {
			return m_dbHandlerTrackingSerie;
		} else if (recInstance instanceof ServerMailingProfile) {
			return m_dbHandlerServerMailingProfile;
		} else if (recInstance instanceof EventsLogEntry) {
			return m_dbHandlerEventsLog;
		} else if (recInstance instanceof ResellerProfile) {
			return m_dbHandlerResellerProfile;
		} else if (recInstance instanceof ServicePerCountry) {
			// This one and the integration queue below get a new handler on each call, not the
			// stored fields.
			return new DBHandlerServicePerCountry();
		} else if (recInstance instanceof EobdIntegrationTracking) {
			return new DBHandlerEodbIntegrationQueue();
		} else {
			return null;
		}
	}

	/**
	 * Compares simple class names, so a class with the same simple name from another package
	 * matches too. Unlike the instance variant, it always returns the user handler for
	 * UserProfile, lists ServiceGroup but not Service or ServicePerCountry (those give null), and
	 * returns the stored integration-queue handler.
	 */
	public AbstractRecordDBHandler<? extends AbstractRecordType> getRecordDBHandler(
	        Class<? extends AbstractRecordType> recClass) {
		String className = recClass.getSimpleName();
		if (className.equals(Customer.class.getSimpleName())) {
			return m_dbHandlerCustomer;
		} else if (className.equals(RetoureRecipient.class.getSimpleName())) {
			return m_dbHandlerRetoureRecipient;
		} else if (className.equals(Shipment.class.getSimpleName())) {
			return m_dbHandlerShipment;
		} else if (className.equals(Packet.class.getSimpleName())) {
			return m_dbHandlerShipment;
		} else if (className.equals(EndOfTheDayReport.class.getSimpleName())) {
			return m_dbHandlerEOBD;
		} else if (className.equals(ImportDataProfile.class.getSimpleName())) {
			return m_dbHandlerImportProfile;
		} else if (className.equals(UserProfile.class.getSimpleName())) {
			return m_dbHandlerUserProfile;
		} else if (className.equals(SenderContact.class.getSimpleName())) {
			return m_dbHandlerSenderContact;
		} else if (className.equals(MerchandiseType.class.getSimpleName())) {
			return m_dbHandlerMerchandiseType;
		} else if (className.equals(BillingOption.class.getSimpleName())) {
			if (AppUtils.isServer()) {
				return m_globalBillingOptionHandlersMap.get(getAdminEditorMandatShippingType()).get(getAdminEditorUserProfileType());
			} else {
				return m_dbHandlerBillingOption;
			}
		} else if (className.equals(ServiceGroup.class.getSimpleName())) {
			if (AppUtils.isServer()) {
				return m_globalServiceHandlersMap.get(getAdminEditorMandatShippingType()).get(getAdminEditorUserProfileType());
			} else {
				return m_dbHandlerServices;
			}
		} else if (className.equals(TrackingSerie.class.getSimpleName())) {
			return m_dbHandlerTrackingSerie;
		} else if (className.equals(ServerMailingProfile.class.getSimpleName())) {
			return m_dbHandlerServerMailingProfile;
		} else if (className.equals(EventsLogEntry.class.getSimpleName())) {
			return m_dbHandlerEventsLog;
		} else if (className.equals(ResellerProfile.class.getSimpleName())) {
			return m_dbHandlerResellerProfile;
		} else if (className.equals(EobdIntegrationTracking.class.getSimpleName())) {
			return m_dbHandlerEodbIntegrationQueue;
		} else {
			return null;
		}
	}

	/**
	 * On the server it builds a new handler for the given profile on every call. On the client it
	 * ignores the profile and uses the handler from the last full load.
	 */
	public List<BillingOption> getBillingOptions(UserProfile userProfile, boolean enabledOnly) {
		if (AppUtils.isServer()) {
			return new DBHandlerBillingOption(userProfile).getBillingOptions(enabledOnly);
		} else {
			return m_dbHandlerBillingOption.getBillingOptions(enabledOnly);
		}
	}

	/**
	 * Throws a RuntimeException when not running as a client.
	 */
	public List<BillingOption> getBillingOptions(boolean enabledOnly) {
		if (AppUtils.isClient()) {
			return m_dbHandlerBillingOption.getBillingOptions(enabledOnly);
		}
		throw new RuntimeException("Client side only!");
	}

	public List<BillingOption> getGlobalBillingOptions(EUserProfileType userProfileType,
														EMandatsShipping mandatShipping) {
		return getGlobalBillingOptionsHandler(userProfileType, mandatShipping).getRecords();
	}

	/**
	 * Reads the maps filled by loadHandlersAll; throws when not on the server.
	 */
	public DBHandlerBillingOptionGlobal getGlobalBillingOptionsHandler(EUserProfileType userProfileType,
														EMandatsShipping mandatShipping) {
		if (AppUtils.isServer()) {
			return m_globalBillingOptionHandlersMap.get(mandatShipping).get(userProfileType);
		} else {
			throw new RuntimeException("Server side only!");
		}
	}

	public List<MerchandiseType> getMerchandiseTypes() {
		return m_dbHandlerMerchandiseType.getRecords();
	}

	/**
	 * The server builds a fresh handler honouring both arguments. The client ignores them and
	 * returns the cached records.
	 */
	public List<Service> getServices(UserProfile userProfile, boolean applySaturdayRestriction) {
		if (AppUtils.isServer()) {
			return new DBHandlerServices(userProfile, applySaturdayRestriction).getRecords();
		} else {
			return m_dbHandlerServices.getRecords();
		}
	}
	
	/**
	 * Applies the Saturday restriction by default.
	 */
	public List<Service> getServices(UserProfile userProfile) {
		return getServices(userProfile, true);
	}

	public List<Service> getGlobalServices(EUserProfileType userProfileType,
											EMandatsShipping mandatShipping) {
		return getGlobalServicesHandler(userProfileType, mandatShipping).getRecords();
	}

	/**
	 * Same lookup and server-only rule as the billing-option variant.
	 */
	public DBHandlerServicesGlobal getGlobalServicesHandler(EUserProfileType userProfileType,
			EMandatsShipping mandatShipping) {
		if (AppUtils.isServer()) {
			return m_globalServiceHandlersMap.get(mandatShipping).get(userProfileType);
		} else {
			throw new RuntimeException("Server side only!");
		}
	}

	/**
	 * Client-only counterpart; throws on any other side.
	 */
	public List<Service> getServices() {
		if (AppUtils.isClient()) {
			return m_dbHandlerServices.getRecords();
		}
		throw new RuntimeException("Client side only!");
	}

	/**
	 * On the server the groups come from the handler chosen by the admin editor's mandat and
	 * profile type.
	 */
	public List<ServiceGroup> getServiceGroups() {
		if (AppUtils.isServer()) {
			return m_globalServiceHandlersMap
			        .get(getAdminEditorMandatShippingType())
			        .get(getAdminEditorUserProfileType()).getServiceGroups();
		} else {
			return m_dbHandlerServices.getServiceGroups();
		}
	}

	public List<Customer> getCustomers() {
		return m_dbHandlerCustomer.getRecords();
	}
	
	public List<RetoureRecipient> getRetoureRecipients() {
		return m_dbHandlerRetoureRecipient.getRecords();
	}
	
	public List<Shipment> getShipments() {
		return m_dbHandlerShipment.getRecords();
	}

	public List<ImportDataProfile> getImportProfiles() {
		return m_dbHandlerImportProfile.getRecords();
	}

	public List<SenderContact> getSenderContacts() {
		return m_dbHandlerSenderContact.getRecords();
	}

	/**
	 * Returns a new empty list while the data source is not running.
	 */
	public List<UserProfile> getUserProfiles() {
		if (DataSourceManager.getDataSource().isDataSourceRunning()) {
			return m_dbHandlerUserProfile.getRecords();
		} else {
			return new ArrayList<UserProfile>();
		}
	}
	
    /**
     * Also returns empty on non-server sides, where the admin handler is null.
     */
    public List<UserProfile> getAdminProfiles() {
        if (DataSourceManager.getDataSource().isDataSourceRunning() && AppUtils.isServer()) {
            return m_dbHandlerAdminProfile.getRecords();
        } else {
            return new ArrayList<UserProfile>();
        }
    }
	
	/**
	 * Returns the first non-invalidated profile in handler order. It falls back to a dummy profile
	 * when the data source is down, when there are no records, or when every record is
	 * invalidated. Iterating a toArray copy reads a snapshot of the list.
	 */
	public ResellerProfile getResellerProfile() {
		if (DataSourceManager.getDataSource().isDataSourceRunning()) {
			List<ResellerProfile> records = m_dbHandlerResellerProfile.getRecords();
			if (records.size() > 0) {
				for (ResellerProfile p : records.toArray(new ResellerProfile[0])) {
					if (!p.getInvalidated()) {
						return p;
					}
				}
				return DBHandlerResellerProfile.createDummyProfile();
			} else {
				return DBHandlerResellerProfile.createDummyProfile();
			}
		} else {
			return DBHandlerResellerProfile.createDummyProfile();
		}
	}

	/**
	 * Returns null when the data source runs but the handler was never loaded, and an empty list
	 * when the data source is down.
	 */
	public List<ResellerProfile> getResellerProfiles() {
		if (DataSourceManager.getDataSource().isDataSourceRunning()) {
			if (m_dbHandlerResellerProfile != null) {
				return m_dbHandlerResellerProfile.getRecords();
			} else {
				return null;
			}
		} else {
			return new ArrayList<ResellerProfile>();
		}
	}

	/**
	 * Matches the profile's billing label against each licence label's mandat code; null if none
	 * matches.
	 */
	public ShippingMandatLabel getCurrentUserShippingMandat() {
		int billingLabelID = getUserProfile().getBillingLabel();
		for (ShippingMandatLabel mandatLabel : getUserLicence().getShippingMandatLabelArray()) {
			if (mandatLabel.getMandatCode() == billingLabelID) {
				return mandatLabel;
			}
		}
		return null;
	}
	
	public UserProfile getUserProfile() {
		return m_userProfile;
	}

	public DBHandlerCustomer getDBHandlerCustomer() {
		return m_dbHandlerCustomer;
	}
	
	public DBHandlerRetoureRecipient getDBHandlerRetoureRecipient() {
		return m_dbHandlerRetoureRecipient;
	}

	public DBHandlerShipment getDBHandlerShipment() {
		return m_dbHandlerShipment;
	}

	public DBHandlerEOBD getDBHandlerEOBD() {
		return m_dbHandlerEOBD;
	}

	public DBHandlerServices getDBHandlerServices() {
		return m_dbHandlerServices;
	}

	public DBHandlerTRKSeries getDBHandlerTrackingSeries() {
		return m_dbHandlerTrackingSerie;
	}

	public DBHandlerBillingOption getDBHandlerBillingOption() {
		return m_dbHandlerBillingOption;
	}

	public DBHandlerMerchandiseType getDBHandlerMerchandiseType() {
		return m_dbHandlerMerchandiseType;
	}

	public DBHandlerSenderContact getDBHandlerSenderContact() {
		return m_dbHandlerSenderContact;
	}

	public DBHandlerImportProfile getDBHandlerImportProfile() {
		return m_dbHandlerImportProfile;
	}

	public DBHandlerUserProfile getDBHandlerUserProfile() {
		return m_dbHandlerUserProfile;
	}
	
    public DBHandlerUserProfile getDBHandlerAdminProfile() {
        return m_dbHandlerAdminProfile;
    }

    public DBHandlerResellerProfile getDBHandlerResellerProfile() {
		return m_dbHandlerResellerProfile;
	}

	public DBHandlerEventsLog getDBHandlerEventsLog() {
		return m_dbHandlerEventsLog;
	}

	public DBHandlerAdminEventsLog getDBHandlerAdminEventsLog() {
		return m_dbHandlerAdminEventsLog;
	}
	
	public DBHandlerEodbIntegrationQueue getDBHandlerEodbIntegrationQueue() {
		return m_dbHandlerEodbIntegrationQueue;
	}

	/**
	 * Clears the cache under the handler's lock so the next getServerMailingProfile reads the
	 * reloaded records. It needs the server-only handler to be non-null.
	 */
	public void reloadMailerConfigurationProfile() {
		synchronized (m_dbHandlerServerMailingProfile) {
			m_serverMailingProfile = null;
			m_dbHandlerServerMailingProfile.reload();
		}
	}

	/**
	 * Lazy load with a second null check inside the lock. It falls back to a default profile on a
	 * data-source error, a missing handler or no records; otherwise it uses the first record. It
	 * locks on this object when there is no handler.
	 */
	public ServerMailingProfile getServerMailingProfile() {
		if (m_serverMailingProfile == null) {
			synchronized (m_dbHandlerServerMailingProfile != null ? m_dbHandlerServerMailingProfile : this) {
				if (DataSourceManager.getDataSource().isDataSourceErrorOccured() ||
				        m_dbHandlerServerMailingProfile == null || m_dbHandlerServerMailingProfile.getRecords()
				.size() == 0) {
					m_serverMailingProfile = DataTypesFactory.createDefaultServerMailingProfile();
				} else {
					m_serverMailingProfile = m_dbHandlerServerMailingProfile
					        .getRecords().get(0);
				}
			}
		}
		return m_serverMailingProfile;
	}

	/**
	 * Updates the cache and saves the record under the same lock that the reload uses.
	 */
	public void setServerMailingProfile(ServerMailingProfile mailerConfigurationProfile) {
		synchronized (m_dbHandlerServerMailingProfile) {
			m_serverMailingProfile = mailerConfigurationProfile;
			m_dbHandlerServerMailingProfile.saveRecord(mailerConfigurationProfile);
		}
	}

	/**
	 * Uses a clone of the first profile flagged default, so edits to the returned object do not
	 * touch the handler's record. Without a default it creates a fresh profile. The result is
	 * cached until it is set or a full load clears it.
	 */
	public ImportDataProfile getCurrentImportDataProfile() {
		if (m_currentImportDataProfile == null) {
			// Get the default profile
			for (ImportDataProfile p : getImportProfiles()) {
				if (p.getDefault()) {
					m_currentImportDataProfile = (ImportDataProfile) DataTypesFactory.clone(p);
					break;
				}
			}

			if (m_currentImportDataProfile == null) {
				m_currentImportDataProfile = DataTypesFactory.createImportDataProfile();
			}
		}

		return m_currentImportDataProfile;
	}

	public void setCurrentImportDataProfile(ImportDataProfile profile) {
		m_currentImportDataProfile = profile;
	}

	/**
	 * Only shipments and packets have a search handler, both through the shipment handler; every
	 * other class gives null.
	 */
	public IExpeditRecordSearch<? extends AbstractRecordType> getSearchHandler(
	        Class<? extends AbstractRecordType> recClass) {
		if (Shipment.class.equals(recClass)) {
			return m_dbHandlerShipment;
		} else if (Packet.class.equals(recClass)) {
			return m_dbHandlerShipment;
		} else if (EndOfTheDayReport.class.equals(recClass)) {
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Copies the user profile's fields into a new customer. When PostalCode finds the profile's
	 * code and city, the looked-up postal code, subarea code and city replace the profile's
	 * values. The contact person is the profile's, unless a sender contact is marked default, in
	 * which case the first such contact's name wins.
	 */
	public void setDefaultSender() {
		m_defaultSender = DataTypesFactory.createCustomer();
		m_defaultSender.setName(getUserProfile().getName());
		m_defaultSender.setDisplayName(getUserProfile().getDisplayName());
		m_defaultSender.setCargoNetID(getUserProfile().getCargoNetID());
		m_defaultSender.setAddress(getUserProfile().getAddress());

		PostalCode code = PostalCode.getPostalCode(getUserProfile().getPostalCode(), getUserProfile()
		        .getCity());

		if (code == null) {
			m_defaultSender.setPostalCode(getUserProfile().getPostalCode());
			m_defaultSender.setPostalCodeWithSuffix(getUserProfile().getPostalCodeWithSuffix());
			m_defaultSender.setCity(getUserProfile().getCity());
		} else {
			m_defaultSender.setPostalCode(code.getPostalCode());
			m_defaultSender.setPostalCodeWithSuffix(code.getSubareaCode());
			m_defaultSender.setCity(code.getCity());
		}

		m_defaultSender.setCountryCode(getUserProfile().getCountryCode());
		m_defaultSender.setPhoneNr(getUserProfile().getPhoneNr());
		m_defaultSender.setFaxNr(getUserProfile().getFaxNr());
		m_defaultSender.setGsmTel(getUserProfile().getGsmTel());
		m_defaultSender.setEmail(getUserProfile().getEmail());

		List<SenderContact> records = m_dbHandlerSenderContact.getRecords();
		m_defaultSender.setContactPerson(getUserProfile().getContactPerson());
		for (SenderContact contact : records) {
			if (contact.getIsDefaultOption()) {
				m_defaultSender.setContactPerson(contact.getName());
				return;
			}
		}
	}

	public Customer getDefaultSender() {
		return m_defaultSender;
	}

	/**
	 * The first option that is enabled and selected by default wins. Otherwise the first enabled
	 * one is used; with none, the result stays UNDEFINED. Example: [A disabled and default, B
	 * enabled, C enabled and default] gives C; without C it gives B.
	 */
	private void setDefaultBillingOption() {
		m_defaultBillingOption = EBillingOption.UNDEFINED;
		List<BillingOption> records = getDBHandlerBillingOption().getRecords();
		for (BillingOption billingOption : records) {
			if (billingOption.getEnabled() && billingOption.getSelectedByDefault()) {
				m_defaultBillingOption = EBillingOption.getValueOfSafely(billingOption.getCode());
				break;
			}
		}
		if (EBillingOption.UNDEFINED.equals(m_defaultBillingOption) && records.size() > 0) {
			for (BillingOption billingOption : records) {
				if (billingOption.getEnabled()) {
					m_defaultBillingOption = EBillingOption.getValueOfSafely(billingOption.getCode());
					break;
				}
			}
		}
	}

	public EBillingOption getDefaultBillingOption() {
		return m_defaultBillingOption;
	}

	/**
	 * @param adminEditorUserProfileType
	 *            the adminEditorUserProfileType to set
	 */
	public synchronized void setAdminEditorUserProfileType(String adminEditorUserProfileType) {
		// Null leaves the selection unchanged. If the conversion throws IllegalArgumentException,
		// it is logged and the previous value stays. The lock pairs with the synchronized getter.
		try {
			if (adminEditorUserProfileType != null) {
				m_adminEditorUserProfileType = EUserProfileType
				        .getValueOfSafely(adminEditorUserProfileType);
			}
		} catch (IllegalArgumentException iae) {
			AppUtils.getLogger().logException(iae);
		}
	}

	/**
	 * @return the adminEditorProfileType
	 */
	public synchronized EUserProfileType getAdminEditorUserProfileType() {
		return m_adminEditorUserProfileType;
	}

	/**
	 * @param adminEditorMandatShippingType
	 *            the adminEditorMandatShippingType to set
	 */
	public synchronized void setAdminEditorMandatShippingType(String adminEditorMandatShippingType) {
		// Same rules as the profile-type setter; the selected mandat must be a key in the global
		// maps for server lookups.
		try {
			if (adminEditorMandatShippingType != null) {
				m_adminEditorMandatShippingType = EMandatsShipping
				        .getValueOfSafely(adminEditorMandatShippingType);
			}
		} catch (IllegalArgumentException iae) {
			AppUtils.getLogger().logException(iae);
		}
	}

	/**
	 * @return the adminEditorMandatShippingType
	 */
	public synchronized EMandatsShipping getAdminEditorMandatShippingType() {
		return m_adminEditorMandatShippingType;
	}

	/**
	 * @return the system user profile
	 */
	public static UserProfile getSystemProfile() {
		return DBHandlerUserProfile.getSystemUserProfile();
	}

	/**
	 * @param userLicence
	 *            the userLicence to set
	 */
	public void setUserLicence(UserLicence userLicence) {
		m_userLicence = userLicence;
	}

	/**
	 * @return the userLicence
	 */
	public UserLicence getUserLicence() {
		// Created lazily, so setUserLicence(null) makes the next call install a new demo licence.
		if (m_userLicence == null) {
			m_userLicence = DataTypesFactory.createDefaultDemoUserLicence();
		}
		return m_userLicence;
	}

	/**
	 * @param cacheValidUserProfile the cacheValidUserProfile to set
	 */
	public void setCacheValidUserProfile(boolean cacheValidUserProfile) {
		m_cacheValidUserProfile = cacheValidUserProfile;
	}

	/**
	 * @return the cacheValidUserProfile
	 */
	public boolean isCacheValidUserProfile() {
		return m_cacheValidUserProfile;
	}

	/**
	 * @param cacheValidNumberRange the cacheValidNumberRange to set
	 */
	public void setCacheValidNumberRange(boolean cacheValidNumberRange) {
		m_cacheValidNumberRange = cacheValidNumberRange;
	}

	/**
	 * @return the cacheValidNumberRange
	 */
	public boolean isCacheValidNumberRange() {
		return m_cacheValidNumberRange;
	}
}
