/*
 * Holds the single process-wide set of per-record-type database handlers and routes callers to
 * them, plus two static maintenance routines that work directly over JDBC on the tracking tables.
 * loadHandlers builds or refreshes every handler for one user profile, then derives the default
 * sender and default billing option from what it loaded; the getters assume it has run. Whether
 * the process is a server, server GUI, service or client (via AppUtils) decides which handlers
 * exist, which survive a reload, and whether services and billing options come from per-user
 * handlers or from global handlers keyed by mandat shipping type and user profile type. On the
 * server, the admin editor's selected mandat and profile type pick which global handler answers
 * generic lookups.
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

public class DataProvider
{

	/**
	 * Set once through setShutdownInProgress; nothing shown here clears it again.
	 */
	private static boolean SHUTDOWN_IN_PROGRESS = false;

	public static void setShutdownInProgress()
	{
		SHUTDOWN_IN_PROGRESS = true;
	}

	public static boolean isShutdownInProgress()
	{
		return SHUTDOWN_IN_PROGRESS;
	}

	/**
	 * This function (<b>for internal use only</b>) implements database migration for the change to the internal tracking
	 * series system. This function extracts all used numbers and their status and places it into the new table.
	 */
	@SuppressWarnings("nls")
	public static boolean _internalTransformToTrackingSystem_2_0()
	{
		// Migration in two passes over one connection. Pass one expands each TrackingSerie row
		// into one TrackingSerieEntry per number, baseCode up to baseCode + initialAmount - 1
		// (baseCode 1000 with initialAmount 3 gives 1000, 1001, 1002), carrying the series'
		// invalidated flag. Pass two links each Packet to the entry with its code. Any
		// SQLException is reported to the data source and yields false. The connection is closed
		// in every case.
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();

			PreparedStatement selectStmt = connection.prepareStatement("SELECT UID FROM TrackingSerieEntry WHERE numberCode = ?");//$NON-NLS-1$
			PreparedStatement insertStmt = connection
				.prepareStatement("INSERT INTO TrackingSerieEntry (trackingSerie_UID, invalidated, numberCode) VALUES (?, ?, ?)");//$NON-NLS-1$

			Statement seriesStmt = connection.createStatement();
			ResultSet seriesResultSet = seriesStmt.executeQuery("SELECT * FROM TrackingSerie");//$NON-NLS-1$

			while (seriesResultSet.next()) {

				int serieUID = seriesResultSet.getInt("UID");//$NON-NLS-1$
				boolean invalidated = seriesResultSet.getBoolean("invalidated");//$NON-NLS-1$
				int baseCode = seriesResultSet.getInt("baseCode");//$NON-NLS-1$
				int initialAmount = seriesResultSet.getInt("initialAmount");//$NON-NLS-1$

				// Entries that already exist for a number are skipped, so a rerun after a partial
				// run inserts no duplicates.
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

			// Each packet's entry is marked printed and linked to its shipment and packet, and
			// takes the packet's invalidated flag. A packet whose code has no entry updates zero
			// rows and is passed over silently.
			PreparedStatement updateStmt = connection
				.prepareStatement("UPDATE TrackingSerieEntry SET shipment_UID = ?, packet_UID = ?, printed = ?, invalidated = ? WHERE numberCode = ?");//$NON-NLS-1$
			Statement packetsStmt = connection.createStatement();
			ResultSet packetsResultSet = packetsStmt.executeQuery("SELECT * FROM Packet");//$NON-NLS-1$

			while (packetsResultSet.next()) {
				int packetUID = packetsResultSet.getInt("UID");//$NON-NLS-1$
				int shipmentUID = packetsResultSet.getInt("shipment_UID");//$NON-NLS-1$
				int packetCode = packetsResultSet.getInt("trackingCodeBase");//$NON-NLS-1$
				boolean invalidated = packetsResultSet.getBoolean("invalidated");//$NON-NLS-1$
				updateStmt.clearParameters();
				updateStmt.setInt(1, shipmentUID);
				updateStmt.setInt(2, packetUID);
				updateStmt.setBoolean(3, true);
				updateStmt.setBoolean(4, invalidated);
				updateStmt.setInt(5, packetCode);
				updateStmt.executeUpdate();
			}
			packetsStmt.close();

			// Reached only when both passes finished without an SQLException. The current time in
			// milliseconds is stored under this system variable.
			DBHandlerSysVars.saveVar(SYSVARS.TRK_NUMBERS_COUNTING_SYSTEM_2_0, Long.toString(System.currentTimeMillis()));

			return true;
		}
		catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
			return false;
		}
		finally {
			if (connection != null) {
				try {
					connection.close();
				}
				catch (SQLException e1) {
		    	}
			}
		}
	}

	/**
	 * Invalidates expired tracking series and marks the reserved, unprinted tracking entries of printed shipments
	 * as printed.
	 */
	@SuppressWarnings("nls")
	public static boolean _internalCleanupTrackingSystem()
	{
		// Runs three independent steps: invalidate expired series, make sure a Shipment index
		// exists, then mark tracking entries of finished shipments as reserved and printed.
		// Failures in the first two steps are logged or swallowed and do not stop the third. Only
		// an SQLException outside those inner blocks returns false and flags the data source.
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();

			int rowsCnt = 0;

			// Regular expiration: a still-valid series whose validToTimestamp is before now
			// becomes invalidated and inactive.
			PreparedStatement expiredStmt01 =
				connection.prepareStatement("UPDATE TrackingSerie SET invalidated=?,active=? WHERE invalidated=? AND validToTimestamp<?");
			//$NON-NLS-1$

			PreparedStatement expiredStmt02 = connection
				.prepareStatement("UPDATE TrackingSerie SET invalidated=?,active=? WHERE invalidated=? AND {fn TIMESTAMPADD( SQL_TSI_YEAR, 2, validFromTimestamp)}<?");
			//$NON-NLS-1$
			try {
				// One timestamp is shared by both updates so they judge expiry against the same
				// instant.
				Timestamp now = new Timestamp(System.currentTimeMillis());

				expiredStmt01.setBoolean(1, true);
				expiredStmt01.setBoolean(2, false);
				expiredStmt01.setBoolean(3, false);
				expiredStmt01.setTimestamp(4, now);
				rowsCnt = expiredStmt01.executeUpdate();
				if (rowsCnt > 0) {
					AppUtils.getLogger().logInfo(
						"Expired number ranges invalidated [regular expiration]: " + rowsCnt, true);//$NON-NLS-1$
				}

				expiredStmt02.setBoolean(1, true);
				expiredStmt02.setBoolean(2, false);
				expiredStmt02.setBoolean(3, false);
				expiredStmt02.setTimestamp(4, now);
				rowsCnt = expiredStmt02.executeUpdate();
				if (rowsCnt > 0) {
					AppUtils.getLogger().logInfo(
						"Expired number ranges invalidated [long-term expiration]: " + rowsCnt, true);//$NON-NLS-1$
				}

			}
			catch (SQLException e) {
				AppUtils.getLogger().logWarning("Could not invalidate expired number ranges: " + e.getMessage(), true);//$NON-NLS-1$
				AppUtils.getLogger().logException(e);
			}

			PreparedStatement updateStmt = connection.prepareStatement("UPDATE TrackingSerieEntry SET reserved=?, printed=? WHERE numberCode=?");//$NON-NLS-1$

			// A forward-only, read-only cursor is enough because the result is read once, in
			// order.
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			// The index may already exist; failures are ignored.
			try {
				statement.execute("CREATE INDEX ShipmentPIAIndex ON Shipment(active ASC, printed ASC, invalidated ASC)");//$NON-NLS-1$
			}
			catch (Exception exc) {
	    	}

			// Selects packet codes of shipments that are inactive, not invalidated and printed,
			// and that still have an entry reserved but not printed.
			ResultSet resultSet =
				statement
					.executeQuery("SELECT trackingCodeBase FROM Packet "//$NON-NLS-1$
						+ "WHERE shipment_UID IN (SELECT UID FROM Shipment WHERE active=false AND invalidated=false AND printed=true AND UID IN (SELECT SHIPMENT_UID FROM TrackingSerieEntry WHERE reserved=true and printed=false ORDER BY SHIPMENT_UID ASC) "//$NON-NLS-1$
						+ "ORDER BY UID ASC)");//$NON-NLS-1$

			while (resultSet.next()) {
				updateStmt.clearParameters();
				int code = 0;
				try {
					// trackingCodeBase is read as text and parsed. A value that is not an integer
					// is logged and skipped rather than aborting the loop.
					code = Integer.parseInt(resultSet.getString(1));
					updateStmt.setBoolean(1, true);
					updateStmt.setBoolean(2, true);
					updateStmt.setInt(3, code);
				}
				catch (NumberFormatException e) {
					AppUtils.getLogger().logWarning("Non-integer NumberCode in Packets table: " + resultSet.getString(1), true);//$NON-NLS-1$
					continue;
				}
				// The update targets every entry with that numberCode and sets both reserved and
				// printed to true.
				updateStmt.executeUpdate();
			}

			updateStmt.close();
			statement.close();

			return true;
		}
		catch (SQLException e) {
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
			return false;
		}
		finally {
			if (connection != null) {
				try {
					connection.close();
				}
				catch (SQLException e1) {
		    	}
			}
		}
	}

	//-------------------------------------------------------------------------------------------------------------------
	// Data members
	//-------------------------------------------------------------------------------------------------------------------

	//Global handlers
	private final Map<EMandatsShipping, Map<EUserProfileType, DBHandlerServicesGlobal>> m_globalServiceHandlersMap =
		new TreeMap<EMandatsShipping, Map<EUserProfileType, DBHandlerServicesGlobal>>();

	/**
	 * Outer key is the mandat shipping type and inner key the user profile type. Both global maps
	 * are filled only on the server by loadHandlers. They are never cleared there, so a reload
	 * replaces entries key by key.
	 */
	private final Map<EMandatsShipping, Map<EUserProfileType, DBHandlerBillingOptionGlobal>> m_globalBillingOptionHandlersMap =
		new TreeMap<EMandatsShipping, Map<EUserProfileType, DBHandlerBillingOptionGlobal>>();

	// Local handlers
	private DBHandlerServices m_dbHandlerServices;
	private DBHandlerBillingOption m_dbHandlerBillingOption;
	private DBHandlerMerchandiseType m_dbHandlerMerchandiseType;
	private DBHandlerCustomer m_dbHandlerCustomer;
	private DBHandlerShipment m_dbHandlerShipment;
	private DBHandlerEOBD m_dbHandlerEOBD;
	private DBHandlerImportProfile m_dbHandlerImportProfile;
	private DBHandlerTRKSeries m_dbHandlerTrackingSerie;
	private DBHandlerSenderContact m_dbHandlerSenderContact;

	/**
	 * Rebuilt from the user profile by setDefaultSender on every loadHandlers call.
	 */
	private Customer m_defaultSender = null;

	private UserProfile m_userProfile = null;

	/**
	 * Lazy cache for getCurrentImportDataProfile. loadHandlers resets it to null so the default is
	 * picked again from freshly loaded profiles.
	 */
	private ImportDataProfile m_currentImportDataProfile = null;

	private DBHandlerUserProfile m_dbHandlerUserProfile = null;
	private DBHandlerUserProfile m_dbHandlerAdminProfile = null;
	private DBHandlerResellerProfile m_dbHandlerResellerProfile = null;
	private DBHandlerEventsLog m_dbHandlerEventsLog = null;
	private DBHandlerAdminEventsLog m_dbHandlerAdminEventsLog = null;
	private DBHandlerEodbIntegrationQueue m_dbHandlerEodbIntegrationQueue = null;

	/**
	 * These two values choose which global handler answers on the server when the caller gives no
	 * explicit profile or mandat type. They change only through the synchronized setters below.
	 */
	private EUserProfileType m_adminEditorUserProfileType = EUserProfileType.FULL_CLIENT;
	private EMandatsShipping m_adminEditorMandatShippingType = EMandatsShipping.NATIONAL;

	/**
	 * Recomputed by setDefaultBillingOption at the end of each loadHandlers call.
	 */
	private EBillingOption m_defaultBillingOption = EBillingOption.UNDEFINED;

	/**
	 * Cached mailing profile. It is filled lazily by getServerMailingProfile, replaced by
	 * setServerMailingProfile and cleared by reloadMailerConfigurationProfile.
	 */
	private ServerMailingProfile m_serverMailingProfile = null;

	private DBHandlerMailerConfigurationProfile m_dbHandlerServerMailingProfile = null;

	/**
	 * Eagerly created singleton. The private constructor leaves every handler null until
	 * loadHandlers runs.
	 */
	private static final DataProvider INSTANCE = new DataProvider();

	/**
	 * Stays null until setUserLicence. getUserLicence then substitutes a demo licence.
	 */
	private UserLicence m_userLicence = null;

	private DataProvider()
	{
		// Nothing to do here.
	}

	public static DataProvider getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Returns the current time so loadHandlers can chain the calls and time each handler
	 * separately. In debug mode it prints the elapsed time since the previous step, for example
	 * 1250 - 1000 gives 250 ms. It also prints the handler's record count, or -1 when no handler
	 * is passed.
	 */
	private long debugLoading(AbstractRecordDBHandler<?> dbHandler, String dbHandlerName, long time)
	{
		final long time2 = System.currentTimeMillis();
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println(String.format("DataProvider::loadHandlers::%s\t%d ms, \t%d entries", dbHandlerName, (time2 - time),//$NON-NLS-1$
				dbHandler != null ? dbHandler.getRecords().size() : -1));
		}
		return time2;
	}

	/**
	 * Rebuilds all handlers for the system profile rather than a logged-in user.
	 */
	public void runtimeServerHandlersReload()
	{
		loadHandlers(getSystemProfile());
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("*************************************************************************************");//$NON-NLS-1$
			System.out.println("*****                                                                           *****");//$NON-NLS-1$
			System.out.println("*****                             HANDLERS RELOADED                             *****");//$NON-NLS-1$
			System.out.println("*****                                                                           *****");//$NON-NLS-1$
			System.out.println("*************************************************************************************");//$NON-NLS-1$
		}
	}

	/**
	 * Order matters here. m_userProfile is set first, and the sender-contact and billing-option
	 * handlers must exist before setDefaultSender and setDefaultBillingOption run at the end. Some
	 * handlers are rebuilt on every call, while others are kept across calls depending on the
	 * process type.
	 */
	public void loadHandlers(UserProfile userProfile)
	{
		m_userProfile = userProfile;
		long time = System.currentTimeMillis();

		m_dbHandlerBillingOption = new DBHandlerBillingOption(userProfile);
		time = debugLoading(m_dbHandlerBillingOption, "dbHandlerBillingOption", time);//$NON-NLS-1$

		m_dbHandlerMerchandiseType = new DBHandlerMerchandiseType(userProfile);
		time = debugLoading(m_dbHandlerMerchandiseType, "dbHandlerMerchandiseType", time);//$NON-NLS-1$

		m_dbHandlerServices = new DBHandlerServices(userProfile);
		time = debugLoading(m_dbHandlerServices, "dbHandlerServices", time);//$NON-NLS-1$

		m_dbHandlerCustomer = new DBHandlerCustomer(userProfile);
		time = debugLoading(m_dbHandlerCustomer, "dbHandlerCustomer", time);//$NON-NLS-1$

		m_dbHandlerShipment = new DBHandlerShipment(userProfile);
		time = debugLoading(m_dbHandlerShipment, "dbHandlerShipment", time);//$NON-NLS-1$

		// In the server GUI or a service, the EOBD handler is created once and kept across
		// reloads. Elsewhere it is rebuilt each time.
		if ((AppUtils.isServerGUIApllication() || AppUtils.isService())) {
			if (m_dbHandlerEOBD == null) {
				m_dbHandlerEOBD = new DBHandlerEOBD(userProfile);
			}
		}
		else {
			m_dbHandlerEOBD = new DBHandlerEOBD(userProfile);
		}
		time = debugLoading(m_dbHandlerEOBD, "dbHandlerEOBD", time);//$NON-NLS-1$

		m_dbHandlerImportProfile = new DBHandlerImportProfile(userProfile);
		time = debugLoading(m_dbHandlerImportProfile, "dbHandlerImportProfile", time);//$NON-NLS-1$

		m_dbHandlerSenderContact = new DBHandlerSenderContact(userProfile);
		time = debugLoading(m_dbHandlerSenderContact, "dbHandlerSenderContact", time);//$NON-NLS-1$

		// Same keep-or-rebuild rule as the EOBD handler above.
		if ((AppUtils.isServerGUIApllication() || AppUtils.isService())) {
			if (m_dbHandlerEventsLog == null) {
				m_dbHandlerEventsLog = new DBHandlerEventsLog(userProfile);
			}
		}
		else {
			m_dbHandlerEventsLog = new DBHandlerEventsLog(userProfile);
		}
		time = debugLoading(m_dbHandlerEventsLog, "dbHandlerEventsLog", time);//$NON-NLS-1$

		// The reverse rule applies here: the server GUI rebuilds the admin events log on every
		// load, while other processes create it once.
		if (AppUtils.isServerGUIApllication()) {
			m_dbHandlerAdminEventsLog = new DBHandlerAdminEventsLog(userProfile);
		}
		else {
			if (m_dbHandlerAdminEventsLog == null) {
				m_dbHandlerAdminEventsLog = new DBHandlerAdminEventsLog(userProfile);
			}
		}
		time = debugLoading(m_dbHandlerAdminEventsLog, "dbHandlerAdminEventsLog", time);//$NON-NLS-1$

		m_dbHandlerTrackingSerie = new DBHandlerTRKSeries(userProfile);
		time = debugLoading(m_dbHandlerTrackingSerie, "dbHandlerTrackingSerie", time);//$NON-NLS-1$

		if (AppUtils.isServer()) {
			m_dbHandlerServerMailingProfile = new DBHandlerMailerConfigurationProfile(userProfile);
			time = debugLoading(m_dbHandlerServerMailingProfile, "dbHandlerServerMailingProfile", time);//$NON-NLS-1$

			m_dbHandlerAdminProfile = new DBHandlerUserProfile(DBHandlerUserProfile.RecordType.ADMIN);

			time = debugLoading(m_dbHandlerAdminProfile, "dbHandlerAdminProfile", time);//$NON-NLS-1$

			// getInstance() is this same object. If no licence was set, this call installs the
			// demo licence.
			final UserLicence userLicence = getInstance().getUserLicence();

			// With shipping mandats enabled, a services handler and a billing-option handler are
			// built for every mandat and profile type pair. Otherwise only the NATIONAL key is
			// written.
			if (userLicence.getUseShippingMandats()) {
				for (EMandatsShipping mandat: EMandatsShipping.values()) {
					Map<EUserProfileType, DBHandlerServicesGlobal> mapSvcs =
						new TreeMap<EUserProfileType, DBHandlerServicesGlobal>();
					Map<EUserProfileType, DBHandlerBillingOptionGlobal> mapBill =
						new TreeMap<EUserProfileType, DBHandlerBillingOptionGlobal>();
					m_globalServiceHandlersMap.put(mandat, mapSvcs);
					m_globalBillingOptionHandlersMap.put(mandat, mapBill);
					for (EUserProfileType profileType: EUserProfileType.values()) {
						mapSvcs.put(profileType, new DBHandlerServicesGlobal(profileType, mandat));
						mapBill.put(profileType, new DBHandlerBillingOptionGlobal(profileType, mandat));
					}
				}
				time = debugLoading(null, "globalServiceHandlersMap [1]", time);//$NON-NLS-1$
			}
			else {
				Map<EUserProfileType, DBHandlerServicesGlobal> mapSvcs =
					new TreeMap<EUserProfileType, DBHandlerServicesGlobal>();
				Map<EUserProfileType, DBHandlerBillingOptionGlobal> mapBill =
					new TreeMap<EUserProfileType, DBHandlerBillingOptionGlobal>();
				m_globalServiceHandlersMap.put(EMandatsShipping.NATIONAL, mapSvcs);
				m_globalBillingOptionHandlersMap.put(EMandatsShipping.NATIONAL, mapBill);
				for (EUserProfileType profileType: EUserProfileType.values()) {
					mapSvcs.put(profileType, new DBHandlerServicesGlobal(profileType, EMandatsShipping.NATIONAL));
					mapBill.put(profileType, new DBHandlerBillingOptionGlobal(profileType, EMandatsShipping.NATIONAL));
				}
				time = debugLoading(null, "globalServiceHandlersMaps [2]", time);//$NON-NLS-1$
			}
		}
		else {
			// Outside the server these stay null, so the mailing-profile and admin-profile getters
			// return null there.
			m_dbHandlerServerMailingProfile = null;
			m_dbHandlerAdminProfile = null;
		}

		time = System.currentTimeMillis();
		// A service keeps its user-profile handler and only refreshes modified records. Every
		// other process type builds a new one.
		if (AppUtils.isService()) {
			if (m_dbHandlerUserProfile == null) {
				m_dbHandlerUserProfile = new DBHandlerUserProfile(DBHandlerUserProfile.RecordType.USER);
			}
			else {
				m_dbHandlerUserProfile.updateModifiedRecords();
			}
		}
		else {
			m_dbHandlerUserProfile = new DBHandlerUserProfile(DBHandlerUserProfile.RecordType.USER);
		}
		time = debugLoading(m_dbHandlerUserProfile, "dbHandlerUserProfile", time);//$NON-NLS-1$

		m_dbHandlerResellerProfile = new DBHandlerResellerProfile();
		time = debugLoading(m_dbHandlerResellerProfile, "dbHandlerResellerProfile", time);//$NON-NLS-1$

		m_dbHandlerEodbIntegrationQueue = new DBHandlerEodbIntegrationQueue();
		time = debugLoading(m_dbHandlerEodbIntegrationQueue, "dbHandlerEodbIntegrationQueue", time);//$NON-NLS-1$

		// Forces getCurrentImportDataProfile to choose again from the import profiles just loaded.
		m_currentImportDataProfile = null;

		setDefaultSender();
		setDefaultBillingOption();
	}

	/**
	 * Returns the {@link AbstractRecordDBHandler} responsible for the runtime type of the given record.
	 * On the server side, billing options and services are served by the global handlers selected by the
	 * admin editor's mandat shipping type and user profile type.
	 *
	 * @param instance Record for which the handler should be returned.
	 * @return The matching handler, or <code>null</code> if the record type is not handled.
	 */
	public final AbstractRecordDBHandler<?> getRecordDBHandler(AbstractRecordType instance)
	{
		// Checks run in this fixed order and the first match wins. Packet shares the shipment
		// handler. ServicePerCountry and EobdIntegrationTracking get a new handler on each call
		// instead of a stored one.
		AbstractRecordDBHandler<?> result = null;
		if (instance instanceof Customer) {
			return m_dbHandlerCustomer;
		}
		if (instance instanceof Shipment) {
			return m_dbHandlerShipment;
		}
		if (instance instanceof Packet) {
			return m_dbHandlerShipment;
		}
		if (instance instanceof EndOfTheDayReport) {
			return m_dbHandlerEOBD;
		}
		if (instance instanceof ImportDataProfile) {
			return m_dbHandlerImportProfile;
		}
		if (instance instanceof UserProfile) {
			// Only the server GUI separates administrator profiles into the admin handler. Every
			// other process uses the user handler for all profiles.
			if (AppUtils.isServerGUIApllication()) {
				if (((UserProfile) instance).getAdministrator()) {
					result = m_dbHandlerAdminProfile;
				}
				else {
					result = m_dbHandlerUserProfile;
				}
			}
			else {
				result = m_dbHandlerUserProfile;
			}
			return result;
		}
		if (instance instanceof SenderContact) {
			return m_dbHandlerSenderContact;
		}
		if (instance instanceof MerchandiseType) {
			return m_dbHandlerMerchandiseType;
		}
		if (instance instanceof BillingOption) {
			// On the server, the handler comes from the global map under the admin editor's
			// current mandat and profile type.
			if (AppUtils.isServer()) {
				return m_globalBillingOptionHandlersMap.get(getAdminEditorMandatShippingType()).get(
					getAdminEditorUserProfileType());
			}
			return m_dbHandlerBillingOption;
		}
		if ((instance instanceof ServiceGroup) || (instance instanceof Service)) {
			if (AppUtils.isServer()) {
				return m_globalServiceHandlersMap.get(getAdminEditorMandatShippingType())
					.get(getAdminEditorUserProfileType());
			}
			return m_dbHandlerServices;
		}
		if (instance instanceof TrackingSerie) {
			return m_dbHandlerTrackingSerie;
		}
		if (instance instanceof ServerMailingProfile) {
			return m_dbHandlerServerMailingProfile;
		}
		if (instance instanceof EventsLogEntry) {
			return m_dbHandlerEventsLog;
		}
		if (instance instanceof ResellerProfile) {
			return m_dbHandlerResellerProfile;
		}
		if (instance instanceof ServicePerCountry) {
			return new DBHandlerServicePerCountry();
		}
		if (instance instanceof EobdIntegrationTracking) {
			return new DBHandlerEodbIntegrationQueue();
		}
		return null;
	}

	/**
	 * Matches by simple class name only. Unlike the instance overload, it always returns the user
	 * handler for UserProfile and matches ServiceGroup but not Service. It returns null for
	 * ServicePerCountry and returns the stored EobdIntegrationTracking handler rather than a new
	 * one.
	 */
	@SuppressWarnings("unchecked") public AbstractRecordDBHandler<? extends AbstractRecordType> getRecordDBHandler(
		Class<? extends AbstractRecordType> recordType)
	{
		if (recordType.getSimpleName().equals(Customer.class.getSimpleName())) {
			return m_dbHandlerCustomer;
		}
		if (recordType.getSimpleName().equals(Shipment.class.getSimpleName())) {
			return m_dbHandlerShipment;
		}
		if (recordType.getSimpleName().equals(Packet.class.getSimpleName())) {
			return m_dbHandlerShipment;
		}
		if (recordType.getSimpleName().equals(EndOfTheDayReport.class.getSimpleName())) {
			return m_dbHandlerEOBD;
		}
		if (recordType.getSimpleName().equals(ImportDataProfile.class.getSimpleName())) {
			return m_dbHandlerImportProfile;
		}
		if (recordType.getSimpleName().equals(UserProfile.class.getSimpleName())) {
			return m_dbHandlerUserProfile;
		}
		if (recordType.getSimpleName().equals(SenderContact.class.getSimpleName())) {
			return m_dbHandlerSenderContact;
		}
		if (recordType.getSimpleName().equals(MerchandiseType.class.getSimpleName())) {
			return m_dbHandlerMerchandiseType;
		}
		if (recordType.getSimpleName().equals(BillingOption.class.getSimpleName())) {
			if (AppUtils.isServer()) {
				return m_globalBillingOptionHandlersMap.get(getAdminEditorMandatShippingType()).get(
					getAdminEditorUserProfileType());
			}
			return m_dbHandlerBillingOption;
		}
		if (recordType.getSimpleName().equals(ServiceGroup.class.getSimpleName())) {
			if (AppUtils.isServer()) {
				return m_globalServiceHandlersMap.get(getAdminEditorMandatShippingType())
					.get(getAdminEditorUserProfileType());
			}
			return m_dbHandlerServices;
		}
		if (recordType.getSimpleName().equals(TrackingSerie.class.getSimpleName())) {
			return m_dbHandlerTrackingSerie;
		}
		if (recordType.getSimpleName().equals(ServerMailingProfile.class.getSimpleName())) {
			return m_dbHandlerServerMailingProfile;
		}
		if (recordType.getSimpleName().equals(EventsLogEntry.class.getSimpleName())) {
			return m_dbHandlerEventsLog;
		}
		if (recordType.getSimpleName().equals(ResellerProfile.class.getSimpleName())) {
			return m_dbHandlerResellerProfile;
		}
		if (recordType.getSimpleName().equals(EobdIntegrationTracking.class.getSimpleName())) {
			return m_dbHandlerEodbIntegrationQueue;
		}
		return null;
	}

	/**
	 * Returns the billing options for the given user profile. On the server side they are loaded by a new handler
	 * for that profile, otherwise the loaded handler is used.
	 * @param enabledOnly If true, disabled billing options are left out.
	 */
	public List<BillingOption> getBillingOptions(UserProfile userProfile, boolean enabledOnly)
	{
		if (AppUtils.isServer()) {
			return new DBHandlerBillingOption(userProfile).getBillingOptions(enabledOnly);
		}

		return m_dbHandlerBillingOption.getBillingOptions(enabledOnly);
	}

	public List<BillingOption> getBillingOptions(boolean enabledOnly)
	{
		// Throws on any process that AppUtils does not report as a client.
		if (AppUtils.isClient()) {
			return m_dbHandlerBillingOption.getBillingOptions(enabledOnly);
		}
		throw new RuntimeException("Client side only!"); //$NON-NLS-1$
	}

	public List<BillingOption> getGlobalBillingOptions(EUserProfileType userProfileType, EMandatsShipping mandatShipping)
	{
		return getGlobalBillingOptionsHandler(userProfileType, mandatShipping).getRecords();
	}

	/**
	 * Server only. The chained get expects loadHandlers to have filled the entry for this mandat
	 * and profile type.
	 */
	public DBHandlerBillingOptionGlobal getGlobalBillingOptionsHandler(EUserProfileType userProfileType,
		EMandatsShipping mandatShipping)
	{
		if (AppUtils.isServer()) {
			return m_globalBillingOptionHandlersMap.get(mandatShipping).get(userProfileType);
		}
		throw new RuntimeException("Server side only!"); //$NON-NLS-1$
	}

	public List<MerchandiseType> getMerchandiseTypes()
	{
		return m_dbHandlerMerchandiseType.getRecords();
	}

	/**
	 * Returns the services available for the provided userProfile. On the server side they are loaded by a new
	 * handler for that profile, otherwise the loaded handler is used.
	 * @param userProfile User profile for which services should be returned.
	 * @param applySaturdayRestriction Passed to the server side handler.
	 */
	public List<Service> getServices(UserProfile userProfile, boolean applySaturdayRestriction)
	{
		// On the client, both arguments are ignored and the services loaded for the current user
		// profile are returned.
		if (AppUtils.isServer()) {
			return new DBHandlerServices(userProfile, applySaturdayRestriction).getRecords();
		}
		return m_dbHandlerServices.getRecords();
	}

	public List<Service> getServices(UserProfile userProfile)
	{
		// Applies the Saturday restriction by default.
		return getServices(userProfile, true);
	}

	public List<Service> getGlobalServices(EUserProfileType userProfileType, EMandatsShipping mandatShipping)
	{
		return getGlobalServicesHandler(userProfileType, mandatShipping).getRecords();
	}

	public DBHandlerServicesGlobal getGlobalServicesHandler(EUserProfileType userProfileType,
		EMandatsShipping mandatShipping)
	{
		if (AppUtils.isServer()) {
			return m_globalServiceHandlersMap.get(mandatShipping).get(userProfileType);
		}
		throw new RuntimeException("Server side only!"); //$NON-NLS-1$
	}

	public List<Service> getServices()
	{
		if (AppUtils.isClient()) {
			return m_dbHandlerServices.getRecords();
		}
		throw new RuntimeException("Client side only!");
	}

	public List<ServiceGroup> getServiceGroups()
	{
		// The server answers from the global handler chosen by the admin editor's selection.
		if (AppUtils.isServer()) {
			return m_globalServiceHandlersMap.get(getAdminEditorMandatShippingType())
				.get(getAdminEditorUserProfileType()).getServiceGroups();
		}
		return m_dbHandlerServices.getServiceGroups();
	}

	public List<Customer> getCustomers()
	{
		return m_dbHandlerCustomer.getRecords();
	}

	public List<Shipment> getShipments()
	{
		return m_dbHandlerShipment.getRecords();
	}

	public List<ImportDataProfile> getImportProfiles()
	{
		return m_dbHandlerImportProfile.getRecords();
	}

	public List<SenderContact> getSenderContacts()
	{
		return m_dbHandlerSenderContact.getRecords();
	}

	public List<UserProfile> getUserProfiles()
	{
		// While the data source is not running, a new empty list is returned instead of touching
		// the handler.
		if (DataSourceManager.getDataSource().isDataSourceRunning()) {
			return m_dbHandlerUserProfile.getRecords();
		}
		return new ArrayList<UserProfile>();
	}

	public List<UserProfile> getAdminProfiles()
	{
		if (DataSourceManager.getDataSource().isDataSourceRunning() && AppUtils.isServer()) {
			return m_dbHandlerAdminProfile.getRecords();
		}
		return new ArrayList<UserProfile>();
	}

	public ResellerProfile getResellerProfile()
	{
		// Returns the first record that is not invalidated. In every other case it returns a dummy
		// profile: data source down, no records, or all records invalidated. The loop walks an
		// array copy of the records.
		if (DataSourceManager.getDataSource().isDataSourceRunning()) {
			final List<ResellerProfile> records = m_dbHandlerResellerProfile.getRecords();
			if (records.size() > 0) {
				for (ResellerProfile p: records.toArray(new ResellerProfile[0])) {
					if (!p.getInvalidated()) {
						return p;
					}
				}
				return DBHandlerResellerProfile.createDummyProfile();
			}

			return DBHandlerResellerProfile.createDummyProfile();
		}
		return DBHandlerResellerProfile.createDummyProfile();
	}

	public List<ResellerProfile> getResellerProfiles()
	{
		if (DataSourceManager.getDataSource().isDataSourceRunning()) {
			return m_dbHandlerResellerProfile.getRecords();
		}
		return new ArrayList<ResellerProfile>();
	}

	public ShippingMandatLabel getCurrentUserShippingMandat()
	{
		// Finds the licence's mandat label whose code equals the current profile's billing label.
		// It returns null when none matches. A user profile must already be loaded.
		int billingLabelID = getUserProfile().getBillingLabel();
		for (ShippingMandatLabel mandatLabel: getUserLicence().getShippingMandatLabelArray()) {
			if (mandatLabel.getMandatCode() == billingLabelID) {
				return mandatLabel;
			}
		}
		return null;
	}

	public UserProfile getUserProfile()
	{
		return m_userProfile;
	}

	public DBHandlerCustomer getDBHandlerCustomer()
	{
		return m_dbHandlerCustomer;
	}

	public DBHandlerShipment getDBHandlerShipment()
	{
		return m_dbHandlerShipment;
	}

	public DBHandlerEOBD getDBHandlerEOBD()
	{
		return m_dbHandlerEOBD;
	}

	public DBHandlerServices getDBHandlerServices()
	{
		return m_dbHandlerServices;
	}

	public DBHandlerTRKSeries getDBHandlerTrackingSeries()
	{
		return m_dbHandlerTrackingSerie;
	}

	public DBHandlerBillingOption getDBHandlerBillingOption()
	{
		return m_dbHandlerBillingOption;
	}

	public DBHandlerMerchandiseType getDBHandlerMerchandiseType()
	{
		return m_dbHandlerMerchandiseType;
	}

	public DBHandlerSenderContact getDBHandlerSenderContact()
	{
		return m_dbHandlerSenderContact;
	}

	public DBHandlerImportProfile getDBHandlerImportProfile()
	{
		return m_dbHandlerImportProfile;
	}

	public DBHandlerUserProfile getDBHandlerUserProfile()
	{
		return m_dbHandlerUserProfile;
	}

	public DBHandlerUserProfile getDBHandlerAdminProfile()
	{
		return m_dbHandlerAdminProfile;
	}

	public DBHandlerResellerProfile getDBHandlerResellerProfile()
	{
		return m_dbHandlerResellerProfile;
	}

	public DBHandlerEventsLog getDBHandlerEventsLog()
	{
		return m_dbHandlerEventsLog;
	}

	public DBHandlerAdminEventsLog getDBHandlerAdminEventsLog()
	{
		return m_dbHandlerAdminEventsLog;
	}

	public DBHandlerEodbIntegrationQueue getDBHandlerEodbIntegrationQueue()
	{
		return m_dbHandlerEodbIntegrationQueue;
	}

	public void reloadMailerConfigurationProfile()
	{
		// Locks on the mailing-profile handler, which loadHandlers creates only on the server.
		// Clearing the cache makes the next getServerMailingProfile read the reloaded records.
		synchronized (m_dbHandlerServerMailingProfile) {
			m_serverMailingProfile = null;
			m_dbHandlerServerMailingProfile.reload();
		}
	}

	public ServerMailingProfile getServerMailingProfile()
	{
		// Lazy load under the handler's lock, or under this object when there is no handler. It
		// uses a default profile when the data source reported an error, there is no handler, or
		// the handler has no records. Otherwise it uses the first record.
		if (m_serverMailingProfile == null) {
			synchronized (m_dbHandlerServerMailingProfile != null ? m_dbHandlerServerMailingProfile : this) {
				if (DataSourceManager.getDataSource().isDataSourceErrorOccured() || (m_dbHandlerServerMailingProfile == null)
					|| (m_dbHandlerServerMailingProfile.getRecords().size() == 0)) {
					m_serverMailingProfile = DataTypesFactory.createDefaultServerMailingProfile();
				}
				else {
					m_serverMailingProfile = (ServerMailingProfile) m_dbHandlerServerMailingProfile.getRecords().get(0);
				}
			}
		}

		return m_serverMailingProfile;
	}

	public void setServerMailingProfile(ServerMailingProfile mailerConfigurationProfile)
	{
		// Updates the cache and the stored record under the same lock used by reload and lazy
		// load.
		synchronized (m_dbHandlerServerMailingProfile) {
			m_serverMailingProfile = mailerConfigurationProfile;
			m_dbHandlerServerMailingProfile.saveRecord(mailerConfigurationProfile);
		}
	}

	public ImportDataProfile getCurrentImportDataProfile()
	{
		// Picks a clone of the first import profile flagged as default, so changes to the current
		// profile stay apart from the handler's record. With no default, it creates a new profile.
		// The result is cached until loadHandlers or the setter replaces it.
		if (m_currentImportDataProfile == null) {
			for (ImportDataProfile p: getImportProfiles()) {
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

	public void setCurrentImportDataProfile(ImportDataProfile importDataProfile)
	{
		m_currentImportDataProfile = importDataProfile;
	}

	public IExpeditRecordSearch<? extends AbstractRecordType> getSearchHandler(
		Class<? extends AbstractRecordType> clazz)
	{
		// Only Shipment and Packet, matched by exact class, have a search handler. Every other
		// class, including EndOfTheDayReport, gets null.
		if (Shipment.class.equals(clazz)) {
			return m_dbHandlerShipment;
		}
		if (Packet.class.equals(clazz)) {
			return m_dbHandlerShipment;
		}
		if (EndOfTheDayReport.class.equals(clazz)) {
			return null;
		}
		return null;
	}

	/**
	 * Builds a new customer from m_userProfile, so loadHandlers or another caller must set the
	 * profile and sender-contact handler first.
	 */
	public void setDefaultSender()
	{
		// Prepare default sender customer:
		m_defaultSender = DataTypesFactory.createCustomer();
		m_defaultSender.setName(m_userProfile.getName());
		m_defaultSender.setDisplayName(m_userProfile.getDisplayName());
		m_defaultSender.setCargoNetID(m_userProfile.getCargoNetID());
		m_defaultSender.setAddress(m_userProfile.getAddress());
		// If the code and city resolve to a known postal code, its code, subarea code and city
		// replace the profile's own values. Otherwise the profile's values are copied unchanged.
		PostalCode code = PostalCode.getPostalCode(m_userProfile.getPostalCode(), m_userProfile.getCity());
		if (code == null) {
			m_defaultSender.setPostalCode(m_userProfile.getPostalCode());
			m_defaultSender.setPostalCodeWithSuffix(m_userProfile.getPostalCodeWithSuffix());
			m_defaultSender.setCity(m_userProfile.getCity());
		}
		else {
			m_defaultSender.setPostalCode(code.getPostalCode());
			m_defaultSender.setPostalCodeWithSuffix(code.getSubareaCode());
			m_defaultSender.setCity(code.getCity());
		}
		m_defaultSender.setCountryCode(m_userProfile.getCountryCode());
		m_defaultSender.setPhoneNr(m_userProfile.getPhoneNr());
		m_defaultSender.setFaxNr(m_userProfile.getFaxNr());
		m_defaultSender.setGsmTel(m_userProfile.getGsmTel());
		m_defaultSender.setEmail(m_userProfile.getEmail());

		// Check the default sender contact:
		List<SenderContact> records = m_dbHandlerSenderContact.getRecords();
		// Starts from the profile's contact person. The first sender contact flagged as default
		// replaces it.
		m_defaultSender.setContactPerson(m_userProfile.getContactPerson());
		for (SenderContact contact: records) {
			if (contact.getIsDefaultOption()) {
				m_defaultSender.setContactPerson(contact.getName());
				break;
			}
		}
	}

	public Customer getDefaultSender()
	{
		return m_defaultSender;
	}

	/**
	 * First looks for an option that is both enabled and selected by default. While the result is
	 * still UNDEFINED it falls back to the first enabled option, and with none it stays UNDEFINED.
	 * For example, with A disabled and default, B enabled, and C enabled and default, the result
	 * is C. Without C it would be B.
	 */
	private void setDefaultBillingOption()
	{
		m_defaultBillingOption = EBillingOption.UNDEFINED;
		List<BillingOption> records = getDBHandlerBillingOption().getRecords();
		for (BillingOption billingOption: records) {
			if (billingOption.getEnabled() && billingOption.getSelectedByDefault()) {
				m_defaultBillingOption = EBillingOption.getValueOfSafely(billingOption.getCode());
				break;
			}
		}
		if (EBillingOption.UNDEFINED.equals(m_defaultBillingOption) && (records.size() > 0)) {
			for (BillingOption billingOption: records) {
				if (billingOption.getEnabled()) {
					m_defaultBillingOption = EBillingOption.getValueOfSafely(billingOption.getCode());
					break;
				}
			}
		}
	}

	public EBillingOption getDefaultBillingOption()
	{
		return m_defaultBillingOption;
	}

	public synchronized void setAdminEditorUserProfileType(String adminEditorUserProfileType)
	{
		// A null argument leaves the current selection unchanged. An IllegalArgumentException from
		// the parse is logged and also keeps the previous value.
		if (adminEditorUserProfileType == null) {
			return;
		}
		try {
			m_adminEditorUserProfileType = EUserProfileType.getValueOfSafely(adminEditorUserProfileType);
		}
		catch (IllegalArgumentException e) {
			AppUtils.getLogger().logException(e);
		}
	}

	public synchronized EUserProfileType getAdminEditorUserProfileType()
	{
		return m_adminEditorUserProfileType;
	}

	public synchronized void setAdminEditorMandatShippingType(String adminEditorMandatShippingType)
	{
		// Same null and parse-failure handling as the profile-type setter.
		if (adminEditorMandatShippingType == null) {
			return;
		}
		try {
			m_adminEditorMandatShippingType = EMandatsShipping.getValueOfSafely(adminEditorMandatShippingType);
		}
		catch (IllegalArgumentException e) {
			AppUtils.getLogger().logException(e);
		}
	}

	public synchronized EMandatsShipping getAdminEditorMandatShippingType()
	{
		return m_adminEditorMandatShippingType;
	}

	public static UserProfile getSystemProfile()
	{
		return DBHandlerUserProfile.getSystemUserProfile();
	}

	public void setUserLicence(UserLicence userLicence)
	{
		m_userLicence = userLicence;
	}

	public UserLicence getUserLicence()
	{
		// Without an explicit licence, a demo licence is created once and kept.
		if (m_userLicence == null) {
			m_userLicence = DataTypesFactory.createDefaultDemoUserLicence();
		}
		return m_userLicence;
	}
}
