/*
 * Stores Shipment records, with their ShipmentService and Packet rows, over JDBC for one user
 * profile, and keeps three in-memory views: the base class record list, the results of the last
 * search, and a list of up to 50 recently modified shipments. Every read goes through
 * getShipmentsForQuery, which turns each Shipment row into an object and then loads its services
 * and, for printed shipments, its packets. The save hooks check edit rules, rewrite services and
 * adjust tracking-number reservations through the tracking-series handler, and they import packets
 * for expedited or merged shipments. createParcels gives reserved tracking numbers to new packets
 * when labels are printed, and mergeRecords folds several shipments into the first one.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.Customer;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse.EDBResponseType;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EEnvelopeSize;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

/**
 * Record handler for the Shipment table that also serves searches; the search result fields are
 * replaced on each executeSearch, while the recent-modification list is updated on load, save,
 * cache update and delete.
 */
public class DBHandlerShipment extends AbstractRecordDBHandler<Shipment> implements IExpeditRecordSearch<Shipment>
{
	/**
	 * Delimiter of the per-parcel values stored in the reference cache fields
	 */
	public static final String REFERENCE_CACHE_SEPARATOR = "#@%"; //$NON-NLS-1$

	/** DB search results Shipment list */
	private final List<Shipment> m_searchRecords = new ArrayList<Shipment>();

	/** DB search results of Packets list */
	private final List<Packet> m_searchParcelRecords = new ArrayList<Packet>();

	/** DB search results of Packets to Parent Shipment map */
	private final Map<Packet, Shipment> m_searchParcelToShipmentMap = new HashMap<Packet, Shipment>();

	/** Most Recently Modified list */
	private final List<Shipment> m_mostRecentModifiedRecords = new ArrayList<Shipment>();

	//----------------------------------------------------------------

	public DBHandlerShipment(UserProfile userProfile)
	{
		// loadRecords is called from the constructor, so any loading it triggers runs with the
		// user profile passed here, whose UID filters the load query.
		super(userProfile, "Shipment", true); //$NON-NLS-1$
		loadRecords();
	}

	/**
	 * Builds the column-to-value map for a Shipment save, flattening the consignee and shipper
	 * Customer objects into prefixed columns; createTimestamp, lastEditTimestamp, EOBD_UID and the
	 * expedited state are absent here and are written by postSaveRecord instead.
	 */
	@Override
	protected LinkedHashMap<String, Object> getParamsMap(Shipment s)
	{
		// LinkedHashMap keeps the entries in insertion order, so the map yields columns in the
		// order written below.
		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();

		// Both receiver and shipper are dereferenced without a check, so a Shipment passed here
		// must carry both customers.
		final Customer receiver = s.getReceiver();
		final Customer shipper = s.getShipper();

		paramsMap.put("active", s.getActive()); //$NON-NLS-1$
		paramsMap.put("invalidated", s.getInvalidated()); //$NON-NLS-1$
		paramsMap.put("printed", s.getPrinted()); //$NON-NLS-1$
		paramsMap.put("mergedMaster", s.getMergedMaster()); //$NON-NLS-1$
		paramsMap.put("mergedSlave", s.getMergedSlave()); //$NON-NLS-1$
		paramsMap.put("letter", s.getLetter()); //$NON-NLS-1$
		paramsMap.put("numberOfCollis", s.getNumberOfCollis()); //$NON-NLS-1$
		paramsMap.put("billBaseType", s.getBillBaseType()); //$NON-NLS-1$
		paramsMap.put("billBaseValue", s.getBillBaseValue()); //$NON-NLS-1$
		paramsMap.put("totalWeight", s.getTotalWeight()); //$NON-NLS-1$
		paramsMap.put("wineBoxType", s.getWineBoxType()); //$NON-NLS-1$
		paramsMap.put("dropBoxType", s.getDropBoxType()); //$NON-NLS-1$

		// Consignee columns come from getReceiver; getShipmentsForQuery reads them back into the
		// consignee Customer.
		paramsMap.put("consigneeCargoNetID", receiver.getCargoNetID()); //$NON-NLS-1$
		paramsMap.put("consigneeName", receiver.getName()); //$NON-NLS-1$
		paramsMap.put("consigneeContactPerson", receiver.getContactPerson()); //$NON-NLS-1$
		paramsMap.put("consigneeCountryCode", receiver.getCountryCode()); //$NON-NLS-1$
		paramsMap.put("consigneePLZ", receiver.getPostalCode()); //$NON-NLS-1$
		// The suffix column is filled from getPostalCodeWithSuffix, and getShipmentsForQuery
		// passes it back as a separate argument next to the plain postal code.
		paramsMap.put("consigneePLZSuffix", receiver.getPostalCodeWithSuffix()); //$NON-NLS-1$
		paramsMap.put("consigneeCity", receiver.getCity()); //$NON-NLS-1$
		paramsMap.put("consigneeStreet", receiver.getAddress()); //$NON-NLS-1$
		paramsMap.put("consigneeTel", receiver.getPhoneNr()); //$NON-NLS-1$
		paramsMap.put("consigneeFax", receiver.getFaxNr()); //$NON-NLS-1$
		paramsMap.put("consigneeNotificationGSM", receiver.getGsmTel()); //$NON-NLS-1$
		paramsMap.put("consigneeNotificationEmail", receiver.getEmail()); //$NON-NLS-1$
		paramsMap.put("consigneeNotificationType", receiver.getNotificationType()); //$NON-NLS-1$
		paramsMap.put("consigneeBankAccoutID", receiver.getBankAccoutID()); //$NON-NLS-1$

		paramsMap.put("shipperCargoNetID", shipper.getCargoNetID()); //$NON-NLS-1$
		paramsMap.put("shipperName", shipper.getName()); //$NON-NLS-1$
		paramsMap.put("shipperDisplayName", shipper.getDisplayName()); //$NON-NLS-1$
		paramsMap.put("shipperContactPerson", shipper.getContactPerson()); //$NON-NLS-1$
		paramsMap.put("shipperCountryCode", shipper.getCountryCode()); //$NON-NLS-1$
		paramsMap.put("shipperPLZ", shipper.getPostalCode()); //$NON-NLS-1$
		paramsMap.put("shipperPLZSuffix", shipper.getPostalCodeWithSuffix()); //$NON-NLS-1$
		paramsMap.put("shipperCity", shipper.getCity()); //$NON-NLS-1$
		paramsMap.put("shipperStreet", shipper.getAddress()); //$NON-NLS-1$
		paramsMap.put("shipperTel", shipper.getPhoneNr()); //$NON-NLS-1$
		paramsMap.put("shipperFax", shipper.getFaxNr()); //$NON-NLS-1$
		paramsMap.put("shipperNotificationGSM", shipper.getGsmTel()); //$NON-NLS-1$
		paramsMap.put("shipperNotificationEmail", shipper.getEmail()); //$NON-NLS-1$
		paramsMap.put("shipperNotificationType", shipper.getNotificationType()); //$NON-NLS-1$
		paramsMap.put("shipperBankAccoutID", shipper.getBankAccoutID()); //$NON-NLS-1$

		paramsMap.put("reference1", s.getReference1()); //$NON-NLS-1$
		paramsMap.put("internationalReference", s.getInternationalReference()); //$NON-NLS-1$
		paramsMap.put("reference2", s.getReference2()); //$NON-NLS-1$
		paramsMap.put("reference3", s.getReference3()); //$NON-NLS-1$

		// The cache fields may hold one value per parcel, joined with REFERENCE_CACHE_SEPARATOR;
		// createParcels splits them to give each new packet its own reference.
		paramsMap.put("reference1Cache", s.getReference1Cache()); //$NON-NLS-1$
		paramsMap.put("reference2Cache", s.getReference2Cache()); //$NON-NLS-1$
		paramsMap.put("reference3Cache", s.getReference3Cache()); //$NON-NLS-1$

		paramsMap.put("cashOnDeliveryValue", s.getCashOnDeliveryValue()); //$NON-NLS-1$
		paramsMap.put("cashOnDeliveryCurrency", s.getCashOnDeliveryCurrency()); //$NON-NLS-1$

		paramsMap.put("cashOnDeliveryPaymentOption", s.getCashOnDeliveryPaymentOption()); //$NON-NLS-1$
		paramsMap.put("codReturnBankCode", s.getCodReturnBankCode()); //$NON-NLS-1$
		paramsMap.put("codReturnBankAccount", s.getCodReturnBankAccount()); //$NON-NLS-1$

		paramsMap.put("expressDocumentBAFormat", s.getExpressDocumentBAFormat()); //$NON-NLS-1$
		paramsMap.put("codRequired", s.getCodRequired()); //$NON-NLS-1$

		paramsMap.put("insuranceValue", s.getInsuranceValue()); //$NON-NLS-1$
		paramsMap.put("cargo", s.getCargo()); //$NON-NLS-1$
		paramsMap.put("personalDeliveryName", s.getPersonalDeliveryName()); //$NON-NLS-1$
		paramsMap.put("senderNotificationGSM", s.getSenderNotificationGSM()); //$NON-NLS-1$
		paramsMap.put("senderNotificationEmail", s.getSenderNotificationEmail()); //$NON-NLS-1$
		paramsMap.put("remark", s.getRemark()); //$NON-NLS-1$

		paramsMap.put("pickupRemark", s.getPickupRemark()); //$NON-NLS-1$
		paramsMap.put("deliveryRemark", s.getDeliveryRemark()); //$NON-NLS-1$
		paramsMap.put("pickupOrderTimestamp", s.getPickupOrderTimestamp()); //$NON-NLS-1$
		paramsMap.put("pickupOrderLatestTimestamp", s.getPickupOrderLatestTimestamp()); //$NON-NLS-1$
		paramsMap.put("vehicleUID", s.getVehicleUID()); //$NON-NLS-1$

		// These track-and-trace columns are also written on their own, without a full save, by
		// updateTTStatus.
		paramsMap.put("tt_LastCheck", s.getTtLastCheck()); //$NON-NLS-1$
		paramsMap.put("tt_StatusCode", s.getTtStatusCode()); //$NON-NLS-1$
		paramsMap.put("tt_StatusDescription", s.getTtStatusDescription()); //$NON-NLS-1$
		paramsMap.put("tt_RecipientName", s.getTtRecipientName()); //$NON-NLS-1$
		paramsMap.put("tt_DelyDate", s.getTtDelyDate()); //$NON-NLS-1$
		paramsMap.put("tt_Weight", s.getTtWeight()); //$NON-NLS-1$

		paramsMap.put("palletsCommon", s.getPalletsCommon()); //$NON-NLS-1$
		paramsMap.put("palletsEuro", s.getPalletsEuro()); //$NON-NLS-1$
		paramsMap.put("palletsThermo", s.getPalletsThermo()); //$NON-NLS-1$

		return paramsMap;
	}

	/**
	 * Identifies the shipment table to the base class's network timestamp handling.
	 */
	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier()
	{
		return ENetTimestampIdentifier.TIMESTAMP_SHIPMENT;
	}

	// ----------------------------------------------------------------

	@Override
	protected boolean _optimizer_shouldLoadRecords()
	{
		// The Records are not cached in the server GUI application
		if (AppUtils.isServerGUIApllication())
			return false;

		// In client and service applications the records are reported as loadable; a service still
		// stores nothing, because _internalLoadRecords returns early for it.
		return true;
	}

	/**
	 * Refills the base record list with the active, valid shipments of the current user, newest
	 * first, and rebuilds the recent-modification list from them.
	 */
	@Override
	protected void _internalLoadRecords()
	{
		// cleanup
		getRecords().clear();

		// services do not cache records
		if (AppUtils.isService())
			return;

		// The descending order puts the most recently edited shipment first in getRecords().
		final String sql = String.format("SELECT * FROM Shipment " + //$NON-NLS-1$
				"WHERE active = true AND invalidated = false " + //$NON-NLS-1$
				"AND userProfile_UID = %d " + //$NON-NLS-1$
				"ORDER BY lastEditTimestamp DESC", //$NON-NLS-1$
				getUserProfile().getUID());

		// load shipments with their services and packets
		List<Shipment> shipmentsForQuery = getShipmentsForQuery(sql);
		// The recent list is fed from the oldest to the newest so the newest ends up at its tail;
		// with 60 loaded shipments, updateLastModifiedList drops the 10 oldest from the front and
		// keeps the newest 50.
		getRecords().addAll(shipmentsForQuery);

		// update last modified list
		for (int i = shipmentsForQuery.size() - 1; i >= 0; i--)
			updateLastModifiedList(shipmentsForQuery.get(i));
	}

	/**
	 * Returns the shipment with the latest lastEditTimestamp among this user's valid shipments, or
	 * null.
	 */
	public Shipment getLastShipment()
	{
		// The subquery takes the maximum over this user's valid rows, but the outer query matches
		// on the timestamp alone.
		final String sql = String.format("SELECT * FROM Shipment WHERE " + //$NON-NLS-1$
				"lastEditTimestamp = (SELECT MAX(lastEditTimestamp) FROM Shipment " + //$NON-NLS-1$
				"WHERE invalidated = false AND userProfile_UID = %d)", //$NON-NLS-1$
				getUserProfile().getUID());
		List<Shipment> shipments = getShipmentsForQuery(sql);
		// If two rows share the maximum timestamp the list holds two entries and null is returned;
		// an empty result also gives null.
		if (shipments != null && shipments.size() == 1)
			return shipments.get(0);
		return null;
	}

	/**
	 * Active, valid shipments that have not been printed yet, newest first.
	 */
	public List<Shipment> getAllActiveNonPrintedShipments()
	{
		final String sql = String.format("SELECT * FROM Shipment " + //$NON-NLS-1$
				"WHERE active = true AND invalidated = false AND printed = false " + //$NON-NLS-1$
				"AND userProfile_UID = %d " + //$NON-NLS-1$
				"ORDER BY lastEditTimestamp DESC", getUserProfile().getUID()); //$NON-NLS-1$
		return getShipmentsForQuery(sql);
	}

	public List<Shipment> getAllActivePrintedInvalidatedShipments()
	{
		// Besides the three flags in the name, rows must also be mergedSlave, which deleteRecord
		// sets together with invalidated for printed merged shipments.
		final String sql = String.format("SELECT * FROM Shipment " + //$NON-NLS-1$
				"WHERE active = true AND invalidated = true AND printed = true " + //$NON-NLS-1$
				"AND mergedSlave = true AND userProfile_UID = %d " + //$NON-NLS-1$ 
				"ORDER BY lastEditTimestamp DESC", getUserProfile().getUID()); //$NON-NLS-1$
		return getShipmentsForQuery(sql);
	}

	/**
	 * Matches on the calendar day of lastEditTimestamp, not on createTimestamp; only valid
	 * shipments of this user are returned.
	 */
	public List<Shipment> getShipmentsForDate(Date date)
	{
		// SQLUtils.SQL_DATE_FORMAT turns the Date into the literal that the SQL DATE() call
		// compares against.
		final String sql = String.format("SELECT * FROM Shipment " + //$NON-NLS-1$
				"WHERE DATE(lastEditTimestamp) = DATE('%s') " + //$NON-NLS-1$ 
				"AND invalidated = false AND userProfile_UID = %d " + //$NON-NLS-1$
				"ORDER BY lastEditTimestamp DESC", //$NON-NLS-1$
				SQLUtils.SQL_DATE_FORMAT.format(date), getUserProfile().getUID());
		return getShipmentsForQuery(sql);
	}

	/**
	 * Executes passed multiple records retrieval query and returns the result
	 * as records list, with services and packets loaded for each shipment.
	 * 
	 * @param sql
	 *            SQL query
	 * @return records list
	 */
	public List<Shipment> getShipmentsForQuery(String sql)
	{
		// On an SQLException the shipments built before the failure are still returned, so callers
		// can get a partial list rather than an error.
		final List<Shipment> shipments = new ArrayList<Shipment>();

		Connection connection = null;
		try
		{
			// One connection serves the main query and all per-shipment service and packet
			// queries; it is closed in the finally block.
			connection = DataSourceManager.getConnection();
			Statement statement = connection.createStatement();
			// The three prepared statements are reused for every shipment row, with
			// clearParameters before each new UID.
			PreparedStatement stmtServices = connection
					.prepareStatement("SELECT UID, serviceCode FROM ShipmentService WHERE shipment_UID=?"); //$NON-NLS-1$
			// The inner join with TrackingSerie gives each packet its service center (trk_center)
			// and sorts by center, then ordinal number; packets whose trackingSerie_UID has no
			// TrackingSerie row, such as the ones importParcels inserts with 0, drop out of this
			// join.
			PreparedStatement stmtPackets = connection
					.prepareStatement("SELECT TrackingSerie.serviceCenter AS trk_center, Packet.* " + //$NON-NLS-1$
							"FROM TrackingSerie, Packet " + //$NON-NLS-1$
							"WHERE Packet.shipment_UID=? " + //$NON-NLS-1$
							"AND Packet.trackingSerie_UID = TrackingSerie.UID " + //$NON-NLS-1$
							"ORDER BY TrackingSerie.serviceCenter, Packet.ordinalNr ASC"); //$NON-NLS-1$
			// Fallback query without the join, used only when the joined query finds no packet for
			// a shipment.
			PreparedStatement stmtPacketsAlternative = connection
					.prepareStatement("SELECT * FROM Packet WHERE shipment_UID=? ORDER BY ordinalNr ASC"); //$NON-NLS-1$

			// start execution
			if (statement.execute(sql))
			{

				// The shipment references are kept in locals because the packet loops below use
				// them as defaults for empty packet references.
				ResultSet resultSet = statement.getResultSet();
				while (resultSet.next())
				{
					String sRef1 = resultSet.getString("reference1"); //$NON-NLS-1$
					String sRef2 = resultSet.getString("reference2"); //$NON-NLS-1$
					String sRef3 = resultSet.getString("reference3"); //$NON-NLS-1$

					// The Customer is rebuilt from the flattened columns with UID 0 and empty
					// strings for the values not stored in the Shipment row; the consignee gets an
					// empty display name, while the shipper below gets shipperDisplayName.
					final Customer consignee = DataTypesFactory.createCustomer(0, resultSet
							.getInt("consigneeCargoNetID"), //$NON-NLS-1$
							resultSet.getString("consigneeName"), "", "", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							resultSet.getString("consigneeContactPerson"), //$NON-NLS-1$
							resultSet.getString("consigneeStreet"), //$NON-NLS-1$
							resultSet.getString("consigneePLZ"), //$NON-NLS-1$
							resultSet.getString("consigneePLZSuffix"), //$NON-NLS-1$
							resultSet.getString("consigneeCity"), //$NON-NLS-1$
							ECountryCode.getValueOfSafely(resultSet.getString("consigneeCountryCode")), //$NON-NLS-1$
							resultSet.getString("consigneeTel"), "", //$NON-NLS-1$ //$NON-NLS-2$
							resultSet.getString("consigneeFax"), //$NON-NLS-1$
							resultSet.getString("consigneeNotificationGSM"), //$NON-NLS-1$
							resultSet.getString("consigneeNotificationEmail"), "", ENotificationType //$NON-NLS-1$ //$NON-NLS-2$
									.getValueOfSafely(resultSet.getString("consigneeNotificationType")), //$NON-NLS-1$
							false, resultSet.getString("consigneeBankAccoutID"), null, ""); //$NON-NLS-1$

					// Same construction as the consignee, from the shipper-prefixed columns
					// written by getParamsMap.
					final Customer shipper = DataTypesFactory.createCustomer(0, resultSet
							.getInt("shipperCargoNetID"), //$NON-NLS-1$
							resultSet.getString("shipperName"), //$NON-NLS-1$
							resultSet.getString("shipperDisplayName"), "", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							resultSet.getString("shipperContactPerson"), //$NON-NLS-1$
							resultSet.getString("shipperStreet"), //$NON-NLS-1$
							resultSet.getString("shipperPLZ"), //$NON-NLS-1$
							resultSet.getString("shipperPLZSuffix"), //$NON-NLS-1$
							resultSet.getString("shipperCity"), //$NON-NLS-1$
							ECountryCode.getValueOfSafely(resultSet.getString("shipperCountryCode")), //$NON-NLS-1$
							resultSet.getString("shipperTel"), "", //$NON-NLS-1$ //$NON-NLS-2$
							resultSet.getString("shipperFax"), //$NON-NLS-1$
							resultSet.getString("shipperNotificationGSM"), //$NON-NLS-1$
							resultSet.getString("shipperNotificationEmail"), "", ENotificationType //$NON-NLS-1$ //$NON-NLS-2$
									.getValueOfSafely(resultSet.getString("shipperNotificationType")), //$NON-NLS-1$
							false, resultSet.getString("shipperBankAccoutID"), null, ""); //$NON-NLS-1$

					// The fourth argument is a boolean derived from EOBD_UID: any nonzero value,
					// including the -1 postSaveRecord writes for expedited imports, becomes true;
					// 0 becomes false.
					final Shipment shipment = DataTypesFactory.createShipment(
							resultSet.getInt("UID"), //$NON-NLS-1$
							resultSet.getBoolean("active"), //$NON-NLS-1$
							resultSet.getBoolean("invalidated"), //$NON-NLS-1$
							resultSet.getInt("EOBD_UID") != 0, //$NON-NLS-1$
							resultSet.getBoolean("printed"), //$NON-NLS-1$
							resultSet.getBoolean("mergedMaster"), //$NON-NLS-1$
							resultSet.getBoolean("mergedSlave"), //$NON-NLS-1$
							resultSet.getBoolean("letter"), //$NON-NLS-1$
							resultSet.getInt("numberOfCollis"), //$NON-NLS-1$
							EBillingOption.getValueOfSafely(resultSet.getString("billBaseType")), //$NON-NLS-1$
							resultSet.getDouble("billBaseValue"), //$NON-NLS-1$
							resultSet.getDouble("totalWeight"), //$NON-NLS-1$
							resultSet.getInt("wineBoxType"), //$NON-NLS-1$
							resultSet.getInt("dropBoxType"), //$NON-NLS-1$
							consignee,
							shipper,
							sRef1,
							resultSet.getString("internationalReference"), //$NON-NLS-1$
							sRef2,
							sRef3,
							resultSet.getString("reference1Cache"), //$NON-NLS-1$
							resultSet.getString("reference2Cache"), //$NON-NLS-1$
							resultSet.getString("reference3Cache"), //$NON-NLS-1$
							resultSet.getDouble("cashOnDeliveryValue"), //$NON-NLS-1$
							ECashOnDeliveryCurrency.getValueByNumericCode(resultSet
									.getInt("cashOnDeliveryCurrency")), //$NON-NLS-1$
							ECashOnDeliveryPaymentOption.getValueByNumericCode(resultSet
									.getInt("cashOnDeliveryPaymentOption")), //$NON-NLS-1$
							resultSet.getString("codReturnBankCode"), //$NON-NLS-1$
							resultSet.getString("codReturnBankAccount"), //$NON-NLS-1$
							EEnvelopeSize.getValueOfSafely(resultSet.getString("expressDocumentBAFormat")), //$NON-NLS-1$
							resultSet.getBoolean("codRequired"), //$NON-NLS-1$
							resultSet.getDouble("insuranceValue"), //$NON-NLS-1$
							resultSet.getString("cargo"), //$NON-NLS-1$
							resultSet.getString("personalDeliveryName"), //$NON-NLS-1$
							resultSet.getString("senderNotificationGSM"), //$NON-NLS-1$
							resultSet.getString("senderNotificationEmail"), //$NON-NLS-1$
							resultSet.getString("remark"), //$NON-NLS-1$
							resultSet.getString("pickupRemark"), //$NON-NLS-1$
							resultSet.getString("deliveryRemark"), //$NON-NLS-1$
							resultSet.getTimestamp("createTimestamp"), //$NON-NLS-1$
							resultSet.getTimestamp("lastEditTimestamp"), //$NON-NLS-1$
							resultSet.getTimestamp("pickupOrderTimestamp"), //$NON-NLS-1$
							resultSet.getTimestamp("pickupOrderLatestTimestamp"), //$NON-NLS-1$
							resultSet.getInt("vehicleUID"), //$NON-NLS-1$
							new ShipmentService[] {},
							resultSet.getTimestamp("tt_LastCheck"), //$NON-NLS-1$
							resultSet.getString("tt_StatusCode"), //$NON-NLS-1$
							resultSet.getString("tt_StatusDescription"), //$NON-NLS-1$
							resultSet.getString("tt_RecipientName"), //$NON-NLS-1$
							resultSet.getTimestamp("tt_DelyDate"), //$NON-NLS-1$
							resultSet.getDouble("tt_Weight"), //$NON-NLS-1$

							resultSet.getInt("palletsCommon"), //$NON-NLS-1$
							resultSet.getInt("palletsEuro"), //$NON-NLS-1$
							resultSet.getInt("palletsThermo")); //$NON-NLS-1$
					// The shipment is added to the result before its services and packets are
					// attached, so a failure in those queries still leaves it in the partial list.
					shipments.add(shipment);

					// add services to shipment
					stmtServices.clearParameters();
					// Services are loaded for every shipment, printed or not, and replace the
					// empty array passed to createShipment.
					stmtServices.setInt(1, shipment.getUID());
					ResultSet rsetServices = stmtServices.executeQuery();
					List<ShipmentService> listServices = new ArrayList<ShipmentService>();
					while (rsetServices.next())
					{
						ShipmentService service = DataTypesFactory.createShipmentService(rsetServices.getInt(1), rsetServices.getString(2));
						listServices.add(service);
					}
					shipment.setShipmentServicesArray(listServices.toArray(new ShipmentService[listServices.size()]));

					// Packets are queried only for printed shipments; the others get no packet
					// query.
					if (shipment.getPrinted())
					{

						// add packets to shipment
						stmtPackets.clearParameters();
						stmtPackets.setInt(1, shipment.getUID());
						ResultSet rsetPackets = stmtPackets.executeQuery();
						List<Packet> listPackets = new ArrayList<Packet>();
						boolean parcelsFound = false;

						while (rsetPackets.next())
						{
							// Tracks whether the joined query returned anything, which decides if
							// the fallback query runs.
							parcelsFound = true;

							String pRef1 = rsetPackets.getString("reference1"); //$NON-NLS-1$
							String pRef2 = rsetPackets.getString("reference2"); //$NON-NLS-1$
							String pRef3 = rsetPackets.getString("reference3"); //$NON-NLS-1$
							// An empty packet reference inherits the shipment reference; for
							// example a packet with reference1 "" on a shipment with reference1
							// "ORD-7" is built with "ORD-7".
							if (pRef1.length() == 0 && sRef1.length() > 0)
								pRef1 = sRef1;
							if (pRef2.length() == 0 && sRef2.length() > 0)
								pRef2 = sRef2;
							if (pRef3.length() == 0 && sRef3.length() > 0)
								pRef3 = sRef3;

							final Packet packet = DataTypesFactory.createPacket(rsetPackets.getInt("UID"), //$NON-NLS-1$
									rsetPackets.getBoolean("invalidated"), //$NON-NLS-1$
									rsetPackets.getInt("ordinalNr"), //$NON-NLS-1$
									rsetPackets.getString("globalOrdinalNr"), //$NON-NLS-1$
									rsetPackets.getDouble("weight"), //$NON-NLS-1$
									rsetPackets.getString("trackingMultifunctionalCode"), //$NON-NLS-1$
									CargoNetUtils.getTrackingCodeCenterFormatted(rsetPackets.getInt("trk_center")), //$NON-NLS-1$
									rsetPackets.getString("trackingCodeBase"), //$NON-NLS-1$
									rsetPackets.getString("trackingCodeComplete"), //$NON-NLS-1$
									rsetPackets.getTimestamp("printTimestamp"), //$NON-NLS-1$
									pRef1, pRef2, pRef3, rsetPackets.getTimestamp("tt_DelyDate"), //$NON-NLS-1$
									rsetPackets.getString("tt_StatusCode"), //$NON-NLS-1$
									rsetPackets.getString("tt_StatusDescription")); //$NON-NLS-1$

							listPackets.add(packet);
						}
						// The fallback runs only when the joined query returned no row at all, so
						// a shipment never mixes packets from both queries.
						if (!parcelsFound)
						{
							// alternative search for packets without tracking serie
							stmtPacketsAlternative.clearParameters();
							stmtPacketsAlternative.setInt(1, shipment.getUID());
							ResultSet rsetPacketsAlternative = stmtPacketsAlternative.executeQuery();
							while (rsetPacketsAlternative.next())
							{
								String pRef1 = rsetPacketsAlternative.getString("reference1"); //$NON-NLS-1$
								String pRef2 = rsetPacketsAlternative.getString("reference2"); //$NON-NLS-1$
								String pRef3 = rsetPacketsAlternative.getString("reference3"); //$NON-NLS-1$
								if (pRef1.length() == 0 && sRef1.length() > 0)
									pRef1 = sRef1;
								if (pRef2.length() == 0 && sRef2.length() > 0)
									pRef2 = sRef2;
								if (pRef3.length() == 0 && sRef3.length() > 0)
									pRef3 = sRef3;

								// Without the TrackingSerie join the center is cut from the
								// complete code: characters at positions 3 to 5, so a code
								// "ABCDEFGHIJ" yields "DEF"; codes of six characters or fewer get
								// "".
								final String trackingCodeComplete = rsetPacketsAlternative
										.getString("trackingCodeComplete"); //$NON-NLS-1$
								// service center is taken from the complete tracking code
								final String trackingCenter = (trackingCodeComplete.length() > 6) ? trackingCodeComplete.substring(3, 6)
										: ""; //$NON-NLS-1$

								final Packet packet = DataTypesFactory.createPacket(
										rsetPacketsAlternative.getInt("UID"), //$NON-NLS-1$
										rsetPacketsAlternative.getBoolean("invalidated"), //$NON-NLS-1$
										rsetPacketsAlternative.getInt("ordinalNr"), //$NON-NLS-1$
										rsetPacketsAlternative.getString("globalOrdinalNr"), //$NON-NLS-1$
										rsetPacketsAlternative.getDouble("weight"), //$NON-NLS-1$
										rsetPacketsAlternative.getString("trackingMultifunctionalCode"), //$NON-NLS-1$
										trackingCenter,
										rsetPacketsAlternative.getString("trackingCodeBase"), //$NON-NLS-1$
										trackingCodeComplete,
										rsetPacketsAlternative.getTimestamp("printTimestamp"), //$NON-NLS-1$
										pRef1, pRef2, pRef3, rsetPacketsAlternative.getTimestamp("tt_DelyDate"), //$NON-NLS-1$
										rsetPacketsAlternative.getString("tt_StatusCode"), //$NON-NLS-1$
										rsetPacketsAlternative.getString("tt_StatusDescription")); //$NON-NLS-1$
								listPackets.add(packet);
							}
						}

						// Both lists are set as the packet array even when empty, so a printed
						// shipment with no packet rows ends up with an empty array.
						shipment.setPacketsArray(listPackets.toArray(new Packet[listPackets.size()]));
					}
				}
			}
			// The main Statement is closed only on the success path; the prepared statements are
			// left to the connection close in finally.
			statement.close();
		}
		catch (SQLException e)
		{
			// Errors are only logged; the caller cannot tell a failed query from an empty result
			// except by the log.
			AppUtils.getLogger().logException(e);
		}
		finally
		{
			SQLUtils.closeQuietly(connection);
		}

		return shipments;
	}

	/**
	 * Executes Track & Trace update for passed Shipments and their Packets
	 * 
	 * @param shipments
	 *            Shipments to update T&T status for
	 * @return DB response
	 */
	public DBResponse updateTTStatus(List<Shipment> shipments)
	{
		// Writes the track-and-trace fields of each shipment and of its valid packets, without
		// touching any other column or the caches.
		Connection connection = null;
		try
		{
			// All updates for the list run on one connection, one shipment and its packets at a
			// time.
			connection = DataSourceManager.getConnection();
			PreparedStatement pStmt1 = connection
					.prepareStatement("UPDATE Shipment " + //$NON-NLS-1$
							"SET tt_LastCheck = ?, " + //$NON-NLS-1$
							"tt_StatusCode = ?, " + //$NON-NLS-1$ 
							"tt_StatusDescription = ?, " + //$NON-NLS-1$
							"tt_RecipientName = ?, " + //$NON-NLS-1$
							"tt_DelyDate = ?, " + //$NON-NLS-1$ 
							"tt_Weight = ? " + //$NON-NLS-1$
							"WHERE UID = ?"); //$NON-NLS-1$
			PreparedStatement pStmt2 = connection
					.prepareStatement("UPDATE Packet " + //$NON-NLS-1$
							"SET tt_StatusCode = ?, tt_StatusDescription = ?, tt_DelyDate = ? " + //$NON-NLS-1$
							"WHERE UID = ?"); //$NON-NLS-1$

			// Each shipment must carry non-null TtLastCheck and TtDelyDate calendars, since both
			// are converted to Timestamps directly.
			for (Shipment s : shipments)
			{
				// update Shipment
				pStmt1.clearParameters();
				pStmt1.setTimestamp(1, new Timestamp(s.getTtLastCheck().getTimeInMillis()));
				pStmt1.setString(2, s.getTtStatusCode());
				pStmt1.setString(3, s.getTtStatusDescription());
				pStmt1.setString(4, s.getTtRecipientName());
				pStmt1.setTimestamp(5, new Timestamp(s.getTtDelyDate().getTimeInMillis()));
				pStmt1.setDouble(6, s.getTtWeight());
				pStmt1.setInt(7, s.getUID());
				pStmt1.executeUpdate();

				// update Packets
				Packet[] pa = s.getPacketsArray();
				// Packets with no array are skipped entirely, so the shipment row is still
				// updated.
				if (pa != null) // a shipment may have no parcels
				{
					for (Packet p : pa)
					{
						// Invalidated packets keep their stored status; only valid ones need a
						// non-null TtDelyDate.
						if (!p.getInvalidated())
						{
							pStmt2.clearParameters();
							pStmt2.setString(1, p.getTtStatusCode());
							pStmt2.setString(2, p.getTtStatusDescription());
							pStmt2.setTimestamp(3, new Timestamp(p.getTtDelyDate().getTimeInMillis()));
							pStmt2.setInt(4, p.getUID());
							pStmt2.executeUpdate();
						}
					}
				}
			}
			pStmt1.close();
			pStmt2.close();
			// OK is returned only after every shipment and packet update ran without an
			// SQLException.
			return DBResponse.OK();
		}
		catch (SQLException e)
		{
			AppUtils.getLogger().logException(e);
			// The first SQLException stops the loop; updates already executed for earlier
			// shipments are not undone here.
			return new DBResponse(EDBResponseType.ERROR, e.getMessage());
		}
		finally
		{
			SQLUtils.closeQuietly(connection);
		}
	}

	// ---------------------------------------------------------------------

	@Override
	protected DBResponse preSaveRecord(Connection connection, Shipment copy) throws SQLException
	{
		// Edit rules apply only in the client application; for service and any other application
		// type the save is always allowed.
		if (AppUtils.isClient())
		{
			if (copy.getPrinted())
			{
				// An imported printed shipment is stored inactive, and the save is refused with a
				// warning when any valid shipment already has a packet with one of its tracking
				// codes.
				if (copy.getImported())
				{
					// Setting active to false here changes the copy before the save, so the
					// inactive flag is what getParamsMap writes.
					copy.setActive(false);

					// do not allow active records and items, compare by tracking code
					if (checkIfPacketsExists(copy))
						return new DBResponse(EDBResponseType.WARNING,
							Messages.DBHandlerShipment_0);

					// Imported printed shipments with no conflicting tracking codes are saved as
					// inactive records.
					return DBResponse.OK();
				}

				// check if Shipment is merged master record
				if (copy.getMergedMaster())
					return DBResponse.OK();

				// print label records cannot be edited
				return new DBResponse(EDBResponseType.WARNING,
					Messages.DBHandlerShipment_AlreadyPrinted);
			}
			else
				return DBResponse.OK();
		}
		else if (AppUtils.isService())
		{
			// Services skip the printed checks, so they can store printed shipments directly.
			return DBResponse.OK();
		}

		return DBResponse.OK();
	}

	/**
	 * Runs after the Shipment row is written, on the same connection, and finishes the parts
	 * getParamsMap does not cover: services, timestamps, EOBD_UID, packets and tracking-number
	 * reservations.
	 */
	@Override
	protected DBResponse postSaveRecord(Connection connection, Shipment s) throws SQLException
	{
		// The licence decides below whether a pickup-order shipment keeps its tracking-number
		// reservations.
		DataProvider dataProvider = DataProvider.getInstance();

		// prepare ShipmentService records insert statement
		PreparedStatement svcInsStmt = connection
				.prepareStatement("INSERT INTO ShipmentService (shipment_UID, serviceCode) VALUES (?, ?)"); //$NON-NLS-1$

		// licence option for remote pickup labels mailing
		boolean remotePickupLabelsMailing = dataProvider.getUserLicence().getUseRemotePickupLabelsMailing();

		// Imported shipments keep the timestamps they came with instead of the current time.
		if (s.getImported())
		{
			// imported from CargoNet
			PreparedStatement shpStmt = connection
					.prepareStatement("UPDATE Shipment SET EOBD_UID = ?, createTimestamp = ?, " //$NON-NLS-1$
							+ "lastEditTimestamp = ? WHERE UID = ?"); //$NON-NLS-1$
			// EOBD_UID = -1 marks an expedited shipment
			shpStmt.setInt(1, s.getExpedited() ? -1 : 0);
			// getDateCreated and getDateLastModified must be set on imported shipments, since both
			// are converted without a null check.
			shpStmt.setTimestamp(2, new Timestamp(s.getDateCreated().getTimeInMillis()));
			shpStmt.setTimestamp(3, new Timestamp(s.getDateLastModified().getTimeInMillis()));
			shpStmt.setInt(4, s.getUID());
			shpStmt.executeUpdate();
			shpStmt.close();

			Statement statement = connection.createStatement();
			// TODO: maybe this is not a good place to have this query...
			boolean isRemotePickupActivated = false;
			// Services are replaced, not merged: all rows for the shipment are deleted and the
			// current array is inserted again, so a service removed from the object disappears
			// from the table.
			statement.executeUpdate(String.format("DELETE FROM ShipmentService WHERE shipment_UID=%d", s.getUID())); //$NON-NLS-1$
			for (ShipmentService service : s.getShipmentServicesArray())
			{
				// The OR accumulates over all services, so one PICKUP_ORDER entry anywhere in the
				// array marks the shipment as a remote pickup.
				isRemotePickupActivated |= EServiceCode.PICKUP_ORDER.getName().equals(service.getServiceCode());
				svcInsStmt.clearParameters();
				svcInsStmt.setInt(1, s.getUID());
				svcInsStmt.setString(2, service.getServiceCode());
				svcInsStmt.executeUpdate();
			}
			statement.close();
			svcInsStmt.close();

			// SPECIAL CASE!
			// when Shipment is expedited, its Packets are already printed, so we
			// import these Packets with corresponding tracking serial numbers.
			if (s.getExpedited())
			{
				// Expedited imports store their already printed packets and return here, skipping
				// the reservation handling below.
				return importParcels(connection, s, false);
			}

			// Shipment is imported but not expedited: re-calculate tracking number
			// reservations, or release them for remote pickup shipments
			boolean regularTRKCodeShipment = remotePickupLabelsMailing || !isRemotePickupActivated;
			// Reservations are kept and recalculated unless the shipment has a pickup order and
			// the licence lacks remote pickup label mailing; for example, PICKUP_ORDER present
			// with the licence option off releases the numbers.
			if (regularTRKCodeShipment)
			{
				dataProvider.getDBHandlerTrackingSeries().updateCurrentReservations(s.getUID());
				dataProvider.getDBHandlerTrackingSeries().getNumberReservations(s.getUID(), s
						.getNumberOfCollis(), connection);
			}
			else
			{
				// just release reserved numbers
				dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(s.getUID(), connection);
			}

			return DBResponse.OK();
		}
		else
		{
			// modified via tool
			Statement statement = connection.createStatement();
			// set latest internal change timestamp
			statement.executeUpdate(String.format("UPDATE Shipment " + //$NON-NLS-1$
					"SET lastEditTimestamp = CURRENT_TIMESTAMP WHERE UID = %d", s.getUID())); //$NON-NLS-1$
			// TODO: maybe this is not a good place to have this query...
			boolean isRemotePickupActivated = false;
			// Same delete-and-reinsert of services as in the import branch, after
			// lastEditTimestamp is set from the database clock.
			statement.executeUpdate(String.format("DELETE FROM ShipmentService WHERE shipment_UID=%d", s.getUID())); //$NON-NLS-1$
			for (ShipmentService service : s.getShipmentServicesArray())
			{
				isRemotePickupActivated |= EServiceCode.PICKUP_ORDER.getName().equals(service.getServiceCode());
				svcInsStmt.clearParameters();
				svcInsStmt.setInt(1, s.getUID());
				svcInsStmt.setString(2, service.getServiceCode());
				svcInsStmt.executeUpdate();
			}
			statement.close();

			// printed merged master record: store the Packets not yet present in DB
			if (s.getPrinted() && s.getMergedMaster())
			{
				// Only printed merged masters store packets here; appendOnly keeps existing packet
				// rows and inserts only those missing, and a failure is turned into an
				// SQLException so the whole save reports an error.
				DBResponse importParcelsResponse = importParcels(connection, s, true);
				if (!importParcelsResponse.isOK())
					throw new SQLException(importParcelsResponse.getMessage());
			}

			// update internal modified timestamp and cache
			s.setDateLastModified(SQLUtils.createCalendar(System.currentTimeMillis()));
			updateLastModifiedList(s);

			// Same reservation rule as for imported shipments: recalculate for regular shipments,
			// release for remote pickups without the licence option.
			boolean regularTRKCodeShipment = remotePickupLabelsMailing || !isRemotePickupActivated;
			if (regularTRKCodeShipment)
			{
				dataProvider.getDBHandlerTrackingSeries().updateCurrentReservations(s.getUID());
				dataProvider.getDBHandlerTrackingSeries().getNumberReservations(s.getUID(), s
						.getNumberOfCollis(), connection);
			}
			else
			{
				// just release reserved numbers
				dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(s.getUID(), connection);
			}

			// svcInsStmt is closed only after the reservation calls, at the end of this branch.
			svcInsStmt.close();
			return DBResponse.OK();
		}
	}

	/**
	 * Expedited shipments are left out of both the base cache and the recent list, matching
	 * _internalLoadRecords, which loads only active rows.
	 */
	@Override
	protected void updateEntry(Shipment copy)
	{
		// expedited records are not updated in the cache
		if (!copy.getExpedited())
		{
			super.updateEntry(copy);
			updateLastModifiedList(copy);
		}
	}

	/**
	 * Keeps the recent-modification list in step with the base cache when a record is removed from
	 * it.
	 */
	@Override
	protected void deleteEntry(int UID)
	{
		super.deleteEntry(UID);
		deleteFromLastModifiedList(UID);
	}

	/**
	 * Printed shipments are never removed from the table; they are only flagged invalidated, so
	 * their packets and tracking numbers stay on record.
	 */
	@Override
	public DBResponse deleteRecord(AbstractRecordType record)
	{
		Shipment s = (Shipment) record;

		if (s.getPrinted())
		{
			if (s.getMergedMaster() || s.getMergedSlave())
			{
				// The merge flags are written in the same UPDATE so a slave marked by mergeRecords
				// keeps mergedSlave=true and can be found by
				// getAllActivePrintedInvalidatedShipments.
				return customDeleteRecord(record, String.format("UPDATE %s SET invalidated=true, " //$NON-NLS-1$
						+ "mergedMaster=%s, mergedSlave=%s WHERE UID=%d", getDbTableName(), //$NON-NLS-1$
						StringUtils.booleanToString(s.getMergedMaster()), StringUtils
								.booleanToString(s.getMergedSlave()),
						record.getUID()));
			}

			// Printed shipments outside a merge are invalidated without changing their merge
			// flags.
			return customDeleteRecord(record, String.format("UPDATE %s " + //$NON-NLS-1$
					"SET invalidated=true WHERE UID=%d", getDbTableName(), //$NON-NLS-1$
					record.getUID()));
		}

		// Shipments that were never printed use the base class deletion.
		return super.deleteRecord(record);
	}

	/**
	 * Merges the given list of records to master record
	 */
	@Override
	public DBResponse mergeRecords(List<? extends AbstractRecordType> records)
	{
		// Fewer than two records leave nothing to merge, and OK is returned without any change.
		if (records == null || records.size() < 2)
			return DBResponse.OK();

		try
		{
			// temporary concatenated strings
			List<String> ref1List = new ArrayList<String>();
			List<String> ref2List = new ArrayList<String>();
			List<String> ref3List = new ArrayList<String>();
			String masterReference1 = ""; //$NON-NLS-1$
			String masterReference2 = ""; //$NON-NLS-1$
			String masterReference3 = ""; //$NON-NLS-1$

			// The first record becomes the master; every later record is added into it and then
			// deleted as a slave.
			Shipment master = (Shipment) records.get(0);
			if (master.getReference1().length() > 0)
			{
				List<String> list = StringUtils.splitAsList(master.getReference1(), ",", true, true); //$NON-NLS-1$
				ref1List.addAll(list);
				// masterReferenceN ends as the last non-empty reference seen across all records,
				// master first; with references "A" on the master and "C" on the third record it
				// becomes "C".
				masterReference1 = master.getReference1();
			}
			if (master.getReference2().length() > 0)
			{
				List<String> list = StringUtils.splitAsList(master.getReference2(), ",", true, true); //$NON-NLS-1$
				ref2List.addAll(list);
				masterReference2 = master.getReference2();
			}
			if (master.getReference3().length() > 0)
			{
				List<String> list = StringUtils.splitAsList(master.getReference3(), ",", true, true); //$NON-NLS-1$
				ref3List.addAll(list);
				masterReference3 = master.getReference3();
			}

			// Numeric totals are summed into the master; for example merging 2 and 3 parcels gives
			// numberOfCollis 5 on the master.
			for (int i = 1; i < records.size(); i++)
			{
				Shipment s = (Shipment) records.get(i);
				master.setNumberOfCollis(master.getNumberOfCollis() + s.getNumberOfCollis());
				master.setTotalWeight(master.getTotalWeight() + s.getTotalWeight());
				master.setTtWeight(master.getTtWeight() + s.getTtWeight());
				master.setBillBaseValue(master.getBillBaseValue() + s.getBillBaseValue());
				master.setInsuranceValue(master.getInsuranceValue() + s.getInsuranceValue());
				master.setCashOnDeliveryValue(master.getCashOnDeliveryValue() + s.getCashOnDeliveryValue());

				// references
				if (s.getReference1().length() > 0)
				{
					List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true); //$NON-NLS-1$
					ref1List.addAll(list);
					// The comma-split parts are collected for the packed references, while the
					// whole string overwrites masterReference1 for the last-value rule.
					masterReference1 = s.getReference1();
				}
				if (s.getReference2().length() > 0)
				{
					List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true); //$NON-NLS-1$
					ref2List.addAll(list);
					masterReference2 = s.getReference2();
				}
				if (s.getReference3().length() > 0)
				{
					List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true); //$NON-NLS-1$
					ref3List.addAll(list);
					masterReference3 = s.getReference3();
				}

				// Only the listed fields are copied into new packets on the master; references and
				// the tracking center are not copied, and the slave must have a packet array.
				for (Packet p : s.getPacketsArray())
				{
					Packet pm = master.addNewPackets();
					pm.setGlobalOrdinalNr(p.getGlobalOrdinalNr());
					pm.setInvalidated(p.getInvalidated());
					pm.setMultifunctionalCode(p.getMultifunctionalCode());
					pm.setOrdinalNr(p.getOrdinalNr());
					pm.setPrintTimestamp(p.getPrintTimestamp());
					pm.setTrackingCodeBase(p.getTrackingCodeBase());
					pm.setTrackingCodeComplete(p.getTrackingCodeComplete());
					pm.setWeight(p.getWeight());
				}

				// reassign reservation connections to new merged master record
				DataProvider.getInstance().getDBHandlerTrackingSeries().reassignReservedNumbers(
						s.getUID(), master.getUID());

				// delete merged slave record
				s.setMergedMaster(false);
				// The slave flags are set before deleteRecord so a printed slave is invalidated
				// with mergedSlave=true written in the same UPDATE.
				s.setMergedSlave(true);
				deleteRecord(s);
			}

			// For BOSNIA the collected parts are packed into strings of width 35 and spread over
			// the reference fields; for other country codes apart from SLOVAKIA the master keeps
			// its own references.
			if (AppConfiguration.getInstance().getDefaultCountryCode().equals(ECountryCode.BOSNIA))
			{
				// Each list is joined with ", " by joinNicePackedStrings into pieces limited by
				// 35, one piece per field.
				List<String> packedStrings1 = StringUtils.joinNicePackedStrings(ref1List, ", ", 35); //$NON-NLS-1$
				List<String> packedStrings2 = StringUtils.joinNicePackedStrings(ref2List, ", ", 35); //$NON-NLS-1$
				List<String> packedStrings3 = StringUtils.joinNicePackedStrings(ref3List, ", ", 35); //$NON-NLS-1$

				// override existing references with appended strings
				if (packedStrings1 != null && packedStrings1.size() > 0)
				{
					// Reference1 overflows into fields 2 and 3: three or more pieces fill all
					// three fields, extra pieces beyond the third are dropped.
					if (packedStrings1.size() > 2)
					{
						_updateRefererenceFields(master, 1, packedStrings1.get(0));
						_updateRefererenceFields(master, 2, packedStrings1.get(1));
						_updateRefererenceFields(master, 3, packedStrings1.get(2));
					}
					else if (packedStrings1.size() > 1)
					{
						_updateRefererenceFields(master, 1, packedStrings1.get(0));
						_updateRefererenceFields(master, 2, packedStrings1.get(1));
					}
					else
					{
						_updateRefererenceFields(master, 1, packedStrings1.get(0));
					}
				}
				// Reference2 is written after reference1, so its pieces overwrite fields 2 and 3
				// filled by reference1 overflow; likewise reference3 below overwrites field 3.
				if (packedStrings2 != null && packedStrings2.size() > 0)
				{
					if (packedStrings2.size() > 1)
					{
						_updateRefererenceFields(master, 2, packedStrings2.get(0));
						_updateRefererenceFields(master, 3, packedStrings2.get(1));
					}
					else
					{
						_updateRefererenceFields(master, 2, packedStrings2.get(0));
					}
				}
				if (packedStrings3 != null && packedStrings3.size() > 0)
				{
					_updateRefererenceFields(master, 3, packedStrings3.get(0));
				}
			}
			else if (AppConfiguration.getInstance().getDefaultCountryCode().equals(ECountryCode.SLOVAKIA))
			{
				// References are not merged, the latest non-empty reference values are kept
				_updateRefererenceFields(master, 1, masterReference1);
				// For SLOVAKIA each field simply takes the last non-empty value, or "" when none
				// of the records had one.
				_updateRefererenceFields(master, 2, masterReference2);
				_updateRefererenceFields(master, 3, masterReference3);
			}

			// The master is saved after all slaves were deleted, so postSaveRecord sees it as a
			// merged master and, when printed, appends the copied packets to the Packet table.
			master.setMergedMaster(true);
			master.setMergedSlave(false);
			saveRecord(master);
		}
		catch (Exception e)
		{
			AppUtils.getLogger().logException(e);
			// Any exception, including a failed cast or a null packet array, is logged and
			// reported with the code DBHS001; slaves deleted before the failure stay deleted.
			return new DBResponse(EDBResponseType.ERROR, String.format(
					Messages.DBHandlerShipment_ErrorMerge, "DBHS001")); //$NON-NLS-1$
		}
		return DBResponse.OK();
	}

	/**
	 * Writes a reference field and its cache together so createParcels does not later split an
	 * out-of-date per-parcel cache; null becomes "".
	 */
	private void _updateRefererenceFields(Shipment shipment, int fieldNr, String fieldValue)
	{
		String value = (fieldValue != null) ? fieldValue : ""; //$NON-NLS-1$
		switch (fieldNr)
		{
			case 1 :
				shipment.setReference1(value);
				shipment.setReference1Cache(value);
				break;
			case 2 :
				shipment.setReference2(value);
				shipment.setReference2Cache(value);
				break;
			case 3 :
				shipment.setReference3(value);
				shipment.setReference3Cache(value);
				break;
			// Field numbers outside 1 to 3 change nothing.
			default :
				break;
		}
	}

	// ---------------------------------------------------------------------------------------------

	public synchronized DBResponse createParcels(Shipment s)
	{
		// The number of new packets equals numberOfCollis, and exactly that many reservations must
		// come back from the tracking-series handler.
		int numberOfCollis = s.getNumberOfCollis();
		Connection connection = null;
		try
		{
			connection = DataSourceManager.getConnection();
			// All steps run in one transaction, committed only after every packet and tracking
			// entry was written; the method is synchronized so two calls on this handler cannot
			// print at the same time.
			connection.setAutoCommit(false);

			// release, lock-in and fetch reserved reservations for this shipment
			List<TrackingSerieEntry> reservations = DataProvider.getInstance()
					.getDBHandlerTrackingSeries().getNumberReservations(s.getUID(), numberOfCollis, connection);
			// A missing or short reservation list, for example 2 reservations for 3 parcels,
			// aborts with code DBHS002 before anything is changed.
			if (reservations == null || reservations.size() != numberOfCollis)
			{
				return new DBResponse(EDBResponseType.ERROR, String.format(
						Messages.DBHandlerShipment_ErrorPacketsCreation, "DBHS002")); //$NON-NLS-1$
			}

			// CargoNetUtils is built from the shipment and the DataProvider's user profile and
			// formats the complete and multifunctional codes below.
			CargoNetUtils cargoNetUtils = new CargoNetUtils(s, DataProvider.getInstance().getUserProfile());
			Statement statement = connection.createStatement();
			List<Packet> packets = new ArrayList<Packet>();

			statement.executeUpdate(String.format(
					"UPDATE Shipment " + "SET printed = true WHERE UID = %d", s.getUID())); //$NON-NLS-1$ //$NON-NLS-2$
			// The object is marked printed immediately, matching the row updated just above.
			s.setPrinted(true);

			// any previous Packet records are marked as invalidated (re-printing)
			statement.executeUpdate(String.format("UPDATE Packet SET invalidated = true " //$NON-NLS-1$
					+ "WHERE shipment_UID = %d", s.getUID())); //$NON-NLS-1$
			// invalidate previously printed tracking serie entries of this shipment
			statement.executeUpdate(String.format("UPDATE TrackingSerieEntry " //$NON-NLS-1$
					+ "SET invalidated = true WHERE shipment_UID = %d AND printed = true", s.getUID())); //$NON-NLS-1$
			statement.close();

			// previous Packets are kept in the returned list as invalidated copies
			for (int i = 0; i < s.getPacketsArray().length; i++)
			{
				// Previous packets stay in the shipment as invalidated clones, so after
				// re-printing the array holds the old packets first, then the new ones.
				Packet packetImpl = s.getPacketsArray()[i];
				boolean found = false;

				// skip Packets already added to the list
				int packetUID = packetImpl.getUID();
				// A linear scan over the list built so far; a packet UID seen twice in the old
				// array is logged once as a duplicate and added only once.
				for (Packet p : packets)
				{
					if (p.getUID() == packetUID)
					{
						found = true;
						break;
					}
				}

				if (!found)
				{
					// The clone is flagged invalidated so the in-memory copy matches the UPDATE
					// above without changing the original object.
					Packet packet = (Packet) DataTypesFactory.clone(packetImpl);
					packet.setInvalidated(true);
					packets.add(packet);
				}
				else
				{
					AppUtils.getLogger().logWarning(
							"Duplicate packet found: " + packetUID, //$NON-NLS-1$
							true);
				}
			}

			// prepare Packet insert statement
			PreparedStatement packetsStmt = connection
					.prepareStatement("INSERT INTO Packet (shipment_UID, ordinalNr, " //$NON-NLS-1$
							+ "trackingSerie_UID, globalOrdinalNr, trackingCodeBase, " //$NON-NLS-1$
							+ "trackingCodeComplete, trackingMultifunctionalCode, printTimestamp, " //$NON-NLS-1$
							+ "reference1, reference2, reference3) " //$NON-NLS-1$
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?, ?, ?)", //$NON-NLS-1$
							PreparedStatement.RETURN_GENERATED_KEYS);

			// per-parcel reference values from the reference cache fields
			String[] reference1Cache = StringUtils.split(s
					.getReference1Cache(),
					REFERENCE_CACHE_SEPARATOR, false, true);
			// Each cache is split on REFERENCE_CACHE_SEPARATOR into per-parcel values.
			String[] reference2Cache = StringUtils.split(s
					.getReference2Cache(),
					REFERENCE_CACHE_SEPARATOR, false, true);
			String[] reference3Cache = StringUtils.split(s
					.getReference3Cache(),
					REFERENCE_CACHE_SEPARATOR, false, true);

			// A cache is used only when it has exactly one value per parcel; for 3 parcels and
			// reference1Cache "A#@%B#@%C" the packets get A, B and C, while with only two values
			// every packet gets getReference1().
			boolean useReference1Cache = reference1Cache != null
					&& reference1Cache.length == numberOfCollis;
			boolean useReference2Cache = reference2Cache != null
					&& reference2Cache.length == numberOfCollis;
			boolean useReference3Cache = reference3Cache != null
					&& reference3Cache.length == numberOfCollis;

			for (int i = 0; i < numberOfCollis; i++)
			{
				// fetch reservation entry
				TrackingSerieEntry entry = reservations.get(i);

				// generate Packet fields
				// TODO: (maybe) refactor code to give same generating technics like in
				// PrinterCommon.class, but with diffrent key sources
				String trackingCodeBase = CargoNetUtils.getTrackingCodeBase(entry.getNumberCode());
				// The complete and multifunctional codes combine land number, service center and
				// number code of the reservation entry.
				String trackingCodeComplete = cargoNetUtils.getTrackingCodeComplete(entry
						.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode());
				String multifunctionalCode = cargoNetUtils.getMultifunctionalCode(entry
						.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode());
				String globalOrdinalNr = CargoNetUtils.getPacketGlobalOrdinalNr(entry
						.getNumberCode());

				// insert new Packet record
				packetsStmt.clearParameters();
				packetsStmt.setInt(1, s.getUID());
				// Ordinal numbers start at 1 and follow the reservation order.
				packetsStmt.setInt(2, i + 1);
				packetsStmt.setInt(3, entry.getTrackingSerieUID());
				packetsStmt.setString(4, globalOrdinalNr);
				packetsStmt.setString(5, trackingCodeBase);
				packetsStmt.setString(6, trackingCodeComplete);
				packetsStmt.setString(7, multifunctionalCode);

				// The same per-parcel value goes into the inserted row and into the Packet object
				// built below, so the cache and the stored packet agree.
				packetsStmt.setString(8, useReference1Cache ? reference1Cache[i] : s
						.getReference1());
				packetsStmt.setString(9, useReference2Cache ? reference2Cache[i] : s
						.getReference2());
				packetsStmt.setString(10, useReference3Cache ? reference3Cache[i] : s
						.getReference3());

				packetsStmt.executeUpdate();
				ResultSet resultSetPacket = packetsStmt.getGeneratedKeys();
				// The generated key of the insert is the new packet UID; it links the tracking
				// entry to the packet in markNumberAsPrinted.
				resultSetPacket.next();
				int packetUID = resultSetPacket.getInt(1);
				resultSetPacket.close();

				// mark tracking serie entry as printed and connect packet UID with it
				DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(
						entry.getTrackingSerieUID(), entry.getNumberCode(), s.getUID(), packetUID,
						connection);

				// create Packet object for the new record
				Packet packet = DataTypesFactory.createPacket(packetUID, false, i + 1,
						globalOrdinalNr, 0.0, multifunctionalCode,
						CargoNetUtils.getTrackingCodeCenterFormatted(entry.getServiceCenter()),
						trackingCodeBase, trackingCodeComplete, null,
						useReference1Cache ? reference1Cache[i] : s.getReference1(),
						useReference2Cache ? reference2Cache[i] : s.getReference2(),
						useReference3Cache ? reference3Cache[i] : s.getReference3(),
						null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
				packets.add(packet);
			}

			packetsStmt.close();

			// The array now holds the invalidated old packets followed by the new ones;
			// updateEntry then refreshes the cache and the recent list unless the shipment is
			// expedited.
			s.setPacketsArray(packets.toArray(new Packet[packets.size()]));
			// Final update the Shipment object to reflect these changes as object
			updateEntry(s);

			// Auto-commit is restored only on success; on failure the connection is rolled back
			// and closed instead.
			connection.commit();
			connection.setAutoCommit(true);
			return DBResponse.OK();
		}
		catch (Exception e)
		{
			// Any exception, not only SQLException, rolls back all packet inserts and flag updates
			// of this call.
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		}
		finally
		{
			SQLUtils.closeQuietly(connection);
		}

		// Reached only after an exception, with code DBHS003.
		return new DBResponse(EDBResponseType.ERROR, String.format(
				Messages.DBHandlerShipment_ErrorPacketsCreation, "DBHS003")); //$NON-NLS-1$
	}

	/**
	 * Stores the packets carried by an imported or merged shipment, using the caller's connection;
	 * because the connection belongs to the caller, the commit at the end also covers the caller's
	 * pending statements on it.
	 */
	private synchronized DBResponse importParcels(Connection connection, Shipment s,
			boolean appendOnly) throws SQLException
	{
		// Shipments that are neither imported nor merged are refused with a warning before
		// anything is written.
		if (!s.getImported() && !s.getMergedMaster() && !s.getMergedSlave())
			return new DBResponse(EDBResponseType.WARNING, Messages.DBHandlerShipment_1);

		// set expedited flag
		if (s.getImported())
			s.setExpedited(true);

		// Auto-commit is switched off so the inserts and tracking-number marks below are committed
		// together.
		connection.setAutoCommit(false);

		// collect present packets, or invalidate all packets of the shipment
		List<Integer> parcelUIDs = new ArrayList<Integer>();
		Statement statement = connection.createStatement();
		// In append mode the UIDs of existing packet rows are collected so matching packets are
		// skipped; otherwise every existing packet of the shipment is invalidated first.
		if (appendOnly)
		{
			ResultSet rs1 = statement.executeQuery(String.format("SELECT UID " + //$NON-NLS-1$
					"FROM Packet WHERE shipment_UID = %d", s.getUID())); //$NON-NLS-1$
			while (rs1.next())
				parcelUIDs.add(rs1.getInt(1));
			rs1.close();
		}
		else
		{
			statement.executeUpdate(String.format("UPDATE Packet " + //$NON-NLS-1$
					"SET invalidated = true WHERE shipment_UID = %d", s.getUID())); //$NON-NLS-1$
		}
		statement.close();

		Packet[] packets = s.getPacketsArray();
		// With no packets to store, the method returns OK after the invalidation step and the
		// printed flag stays as it was.
		if (packets == null || packets.length == 0)
		{
			return DBResponse.OK();
		}
		else
		{
			s.setPrinted(true);
		}

		// prepare Packet insert
		PreparedStatement pStmt = connection.prepareStatement("INSERT INTO Packet " + //$NON-NLS-1$
				"(shipment_UID, ordinalNr, trackingSerie_UID, globalOrdinalNr, " + //$NON-NLS-1$ 
				"trackingCodeBase, trackingCodeComplete, trackingMultifunctionalCode, " + //$NON-NLS-1$ 
				"printTimestamp) VALUES (?, ?, 0, ?, ?, ?, ?, ?)", //$NON-NLS-1$
				Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < packets.length; i++)
		{
			// in append mode, skip parcels already stored
			if (appendOnly && parcelUIDs.contains(packets[i].getUID()))
				continue;

			// mark package as imported and paired
			pStmt.clearParameters();
			pStmt.setInt(1, s.getUID());
			// The ordinal number follows the array index, so a skipped packet keeps its place; the
			// third packet is stored with ordinalNr 3 even when the first two are skipped.
			pStmt.setInt(2, i + 1);
			pStmt.setString(3, packets[i].getGlobalOrdinalNr());
			// trackingSerie_UID is fixed to 0 in the insert, so these packets are later loaded
			// through the fallback query of getShipmentsForQuery.
			pStmt.setString(4, packets[i].getTrackingCodeBase().trim());
			pStmt.setString(5, packets[i].getTrackingCodeComplete());
			pStmt.setString(6, packets[i].getMultifunctionalCode());
			// Every packet stored here needs a print timestamp, since it is converted without a
			// null check.
			pStmt.setTimestamp(7, new Timestamp(packets[i].getPrintTimestamp().getTimeInMillis()));
			pStmt.executeUpdate();

			// retrieve imported Packet
			ResultSet keys = pStmt.getGeneratedKeys();

			// revise corresponding number codes from TrackingSerieEntry table
			try
			{
				// The trimmed base code is parsed as the number to mark in the tracking series,
				// with serie UID 0.
				int number = Integer.parseInt(packets[i].getTrackingCodeBase().trim());
				if (keys.next())
				{
					int packetUID = keys.getInt(1);
					DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(0,
							number, s.getUID(), packetUID, connection);
				}
				else
				{
					// Just lock the tracking number even without a Packet UID reference
					DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(0,
							number, s.getUID(), 0, connection);
				}
			}
			catch (NumberFormatException e)
			{
				AppUtils.getLogger().logError(
						"Imported packet number is not a string: " + packets[i].getTrackingCodeBase()); //$NON-NLS-1$
			}
		}
		// A base code that is not a number only logs an error; the packet row is still inserted
		// without a tracking-number mark.
		pStmt.close();
		connection.commit();
		connection.setAutoCommit(true);

		return DBResponse.OK();
	}

	// ---------------------------------------------------------------------------------------------

	private boolean checkIfPacketsExists(Shipment s)
	{
		// Returns true when any valid shipment already owns a packet with one of this shipment's
		// complete tracking codes; no packets means no conflict.
		Packet[] packets = s.getPacketsArray();
		if (packets != null && packets.length > 0)
		{
			final String sql = "SELECT * FROM Shipment " + //$NON-NLS-1$
					"WHERE invalidated = false " + //$NON-NLS-1$
					"AND UID IN (SELECT DISTINCT shipment_UID FROM Packet WHERE trackingCodeComplete IN (%s)) "; //$NON-NLS-1$

			StringBuffer buffer = new StringBuffer();
			// Each code is quoted with doubled single quotes and followed by a comma; for codes A
			// and B the buffer becomes 'A','B', after the last comma is cut.
			for (int i = 0; i < packets.length; i++)
				buffer.append(String.format("'%s',", String.valueOf(packets[i].getTrackingCodeComplete()).replace("'", "''"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buffer.setLength(buffer.length() - 1);

			// Full shipments are loaded only to count them; any non-empty result means a conflict.
			List<Shipment> shipmentsForQuery = getShipmentsForQuery(String.format(sql, buffer.toString()));
			if (shipmentsForQuery.size() > 0)
				return true;
			else
				return false;
		}

		return false;
	}

	/**
	 * @param parcel
	 *            {@link Packet} Parcel to find parent {@link Shipment}
	 * @return {@link Shipment} Parent Shipment object or null
	 */
	public Shipment getShipmentForParcel(Packet parcel)
	{
		// A null parcel returns null without a query.
		if (parcel != null)
		{
			final String sql = "SELECT * FROM Shipment " + //$NON-NLS-1$
					"WHERE invalidated = false " + //$NON-NLS-1$
					"AND UID IN (SELECT shipment_UID FROM Packet " + //$NON-NLS-1$
					"WHERE trackingCodeComplete='%s')"; //$NON-NLS-1$
			// The tracking code's single quotes are doubled before it is placed into the quoted
			// literal.
			List<Shipment> shipmentsForQuery = getShipmentsForQuery(String.format(sql, String.valueOf(parcel
					.getTrackingCodeComplete()).replace("'", "''"))); //$NON-NLS-1$ //$NON-NLS-2$
			// Zero matches or more than one valid shipment for the same code both return null.
			if (shipmentsForQuery != null && shipmentsForQuery.size() == 1)
				return shipmentsForQuery.get(0);
		}
		return null;
	}

	// ---------------------------------------------------------------------
	// Supporting functions
	// ---------------------------------------------------------------------

	@Override
	public DBResponse executeSearch(int user_UID, Calendar dateFrom, Calendar dateTo,
			String sqlParams)
	{
		// The search always filters on the given user UID and on valid shipments; further filters
		// are appended as AND clauses.
		StringBuffer buffer = new StringBuffer(
				String.format("SELECT * FROM Shipment S " //$NON-NLS-1$
						+ "WHERE invalidated = false AND userProfile_UID = %d " //$NON-NLS-1$
				, user_UID));

		// date filtering
		if (dateFrom != null)
		{
			// Each date bound is optional and inclusive by calendar day of lastEditTimestamp.
			buffer.append(String.format(" AND DATE(lastEditTimestamp) >= DATE('%s') ", //$NON-NLS-1$
					SQLUtils.SQL_DATE_FORMAT.format(dateFrom.getTime())));
		}
		if (dateTo != null)
		{
			buffer.append(String.format(" AND DATE(lastEditTimestamp) <= DATE('%s') ", //$NON-NLS-1$
					SQLUtils.SQL_DATE_FORMAT.format(dateTo.getTime())));
		}

		// field parameter filtering: pairs of column name and search value
		if (sqlParams != null)
		{
			// sqlParams is a flat list split on "__###__"; with PACKET_NR first, the second token
			// is searched inside complete tracking codes, otherwise tokens come as column name and
			// value pairs, so they must be even in number.
			String[] strings = sqlParams.split("__###__"); //$NON-NLS-1$
			if (strings.length > 0)
			{
				// Example: "PACKET_NR__###__123" adds a subquery that matches shipments having a
				// packet whose complete code contains 123.
				if (strings[0].equals("PACKET_NR")) //$NON-NLS-1$
				{
					buffer.append(String.format(" AND UID IN (SELECT shipment_UID FROM Packet " //$NON-NLS-1$
							+ "WHERE trackingCodeComplete LIKE %s) ", //$NON-NLS-1$
							SQLUtils.escapeString("%" + strings[1] + "%"))); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					for (int i = 0; i < strings.length; i = i + 2)
					{
						// Example: "consigneeCity__###__novi" adds UPPER(consigneeCity) LIKE with
						// the escaped "%novi%" uppercased, a case-insensitive contains match; the
						// column name is used as given.
						buffer.append(String.format(" AND UPPER(%s) LIKE %s ", strings[i], //$NON-NLS-1$
								SQLUtils.escapeString("%" + strings[i + 1] + "%").toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}

		// TODO: Adopt this option as some application configuration
		if (AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA)
			buffer.append(" ORDER BY lastEditTimestamp DESC FETCH FIRST 1000 ROWS ONLY "); //$NON-NLS-1$ 
		else
			buffer.append(" ORDER BY lastEditTimestamp DESC FETCH FIRST 100 ROWS ONLY "); //$NON-NLS-1$ 

		// Old results are cleared before the new query so the lists and the map always describe
		// the latest search.
		clearResults();

		// execute search
		m_searchRecords.addAll(getShipmentsForQuery(buffer.toString()));

		// Packets of found shipments are collected only when the shipment was printed and so has a
		// packet array from getShipmentsForQuery.
		for (Shipment s : m_searchRecords)
		{
			// collect valid Packets of found Shipments with their parent Shipment
			if (s.getPacketsArray() != null)
			{
				for (Packet p : s.getPacketsArray())
				{
					// Invalidated packets from re-printing are left out, so each listed parcel
					// maps to its parent in m_searchParcelToShipmentMap.
					if (!p.getInvalidated())
					{
						m_searchParcelRecords.add(p);
						m_searchParcelToShipmentMap.put(p, s);
					}
				}
			}
		}

		return DBResponse.OK();
	}

	/**
	 * Returns the live list, which the next executeSearch or clearResults empties.
	 */
	@Override
	public List<Shipment> getSearchResults()
	{
		return m_searchRecords;
	}

	/**
	 * Valid packets of the last search, in shipment order; also a live list.
	 */
	public List<Packet> getSearchParcelResults()
	{
		return m_searchParcelRecords;
	}

	/**
	 * Must be executed after search is called
	 * 
	 * @param packet
	 *            {@link Packet} Packet record
	 * @return {@link Shipment} Parent Shipment object or null
	 */
	public Shipment getSearchParcelParentShipment(Packet packet)
	{
		// Looks up the packet in the map filled by executeSearch; pass packets taken from
		// getSearchParcelResults, since only those are keys.
		return m_searchParcelToShipmentMap.get(packet);
	}

	/**
	 * Empties all three search views together so they stay consistent.
	 */
	@Override
	public void clearResults()
	{
		m_searchRecords.clear();
		m_searchParcelRecords.clear();
		m_searchParcelToShipmentMap.clear();
	}

	@Override
	public Shipment cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException
	{
		// The copy is made by serialising the record to XML and parsing it back, so it shares no
		// objects with the original.
		Shipment copy = Shipment.Factory.parse(record.xmlText());
		if (initialize)
		{
			final Calendar now = SQLUtils.createCalendar(System.currentTimeMillis());
			// With initialize, the copy becomes a new unsaved, unprinted shipment with fresh dates
			// and no packets; services, customers and references are kept.
			copy.setUID(0);
			copy.setActive(true);
			copy.setInvalidated(false);
			copy.setPrinted(false);
			copy.setExpedited(false);
			copy.setDateCreated(now);
			copy.setDateLastModified(now);
			copy.setPacketsArray(new Packet[0]);
		}
		return copy;
	}

	/**
	 * Removes the first entry with the given UID, if any; the list never holds one UID twice, so
	 * one removal is enough.
	 */
	private void deleteFromLastModifiedList(int shipmentUID)
	{
		for (int i = 0; i < m_mostRecentModifiedRecords.size(); i++)
		{
			if (shipmentUID == m_mostRecentModifiedRecords.get(i).getUID())
			{
				m_mostRecentModifiedRecords.remove(i);
				break;
			}
		}
	}

	/**
	 * After a delete, tracking numbers reserved for the shipment are released on the delete's
	 * connection.
	 */
	@Override
	protected void postDeleteRecord(AbstractRecordType record, Connection connection) throws SQLException
	{
		// release tracking numbers reserved for the deleted shipment
		DataProvider.getInstance().getDBHandlerTrackingSeries().releaseReservedNumbers(record.getUID(),
				connection);
	}

	/**
	 * Keeps at most 50 shipments: a known UID is replaced in place, keeping its position, and a
	 * new one is appended at the tail.
	 */
	private void updateLastModifiedList(Shipment shipment)
	{
		boolean existingShipment = false;
		final int UID = shipment.getUID();
		for (int i = 0; i < m_mostRecentModifiedRecords.size(); i++)
		{
			if (UID == m_mostRecentModifiedRecords.get(i).getUID())
			{
				// Replacing rather than moving keeps the order of the list while giving it the
				// newest object for that UID.
				m_mostRecentModifiedRecords.remove(i);
				m_mostRecentModifiedRecords.add(i, shipment);
				existingShipment = true;
				break;
			}
		}

		// When 50 entries are already present the head entry, the oldest addition, is dropped
		// before appending, so the size stays at 50.
		if (!existingShipment)
		{
			// list is too long
			if (m_mostRecentModifiedRecords.size() > 49)
				m_mostRecentModifiedRecords.remove(0);
			m_mostRecentModifiedRecords.add(shipment);
		}
	}

	/**
	 * Returns the live list, which later saves, loads and deletes keep changing.
	 */
	public List<Shipment> getMostRecentModifiedRecords()
	{
		return m_mostRecentModifiedRecords;
	}
}
