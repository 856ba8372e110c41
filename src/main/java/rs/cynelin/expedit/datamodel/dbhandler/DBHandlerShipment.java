/*
 * Stores shipment records in the SQL tables Shipment, ShipmentService, ShipmentRetoureService,
 * Packet and RetoureParcel, and keeps several in-memory views of them: the loaded record list
 * inherited from the base handler, seal groups keyed by recipient signature, a capped list of
 * recently modified shipments, and the results of the last search. Saving goes through the
 * overridden base-handler hooks. getParamsMap flattens a shipment into columns, preSaveRecord
 * guards printed shipments on the client, and postSaveRecord rewrites services, manages
 * tracking-number reservations through the tracking-series handler, imports parcels and joins seal
 * groups. createParcels turns reserved tracking numbers into parcel rows in one transaction.
 * getShipmentsForQuery is the single reader that rebuilds shipments, their services and, for
 * printed ones, their parcels.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.Customer;
import e10.Packet;
import e10.RetoureRecipient;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EEnvelopeSize;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DBHandlerShipment extends AbstractRecordDBHandler<Shipment> implements IExpeditRecordSearch<Shipment> {

	/**
	 * Reference cache separator
	 */

	public static final String REFERENCE_CACHE_SEPARATOR = "#@%";

	/**
	 * Search data model:
	 */
	private final List<Shipment> m_searchRecords = new ArrayList<Shipment>();
	/**
	 * Holds the non-invalidated regular and retoure parcels of the shipments in m_searchRecords,
	 * in shipment order with regular parcels before retoure parcels.
	 */
	private final List<Packet> m_searchParcelRecords = new ArrayList<Packet>();

	/**
	 * Search data model:
	 */
	private final Map<Packet, Shipment> m_searchParcelToShipmentMap = new HashMap<Packet, Shipment>();

	/**
	 * Sealing ...
	 */

	private final Map<String, List<Shipment>> m_sealedShipmentsMap = new HashMap<String, List<Shipment>>();

	/**
	 * Last modified list
	 */
	private final List<Shipment> m_mostRecentModifiedRecords = new ArrayList<Shipment>();

	/**
	 * The table name "Shipment" is used by getDbTableName in deleteRecord.
	 */
	public DBHandlerShipment(UserProfile userProfile) {
		super(userProfile, "Shipment", true);
		// Field initializers run only after super(...) returns, so calling loadRecords here,
		// rather than from the super constructor, makes sure the seal map and last-modified list
		// exist before any load hook touches them.
		loadRecords();
	}

	@Override
	protected LinkedHashMap<String, Object> getParamsMap(Shipment s) {
		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();

		// Receiver and shipper are dereferenced without a null check below, so a shipment must
		// carry both before it can be saved; only the retoure recipient may be null.
		final Customer receiver = s.getReceiver();
		final Customer shipper = s.getShipper();

		/**
		 * Flags
		 */

		paramsMap.put("active", s.getActive());

		paramsMap.put("invalidated", s.getInvalidated());

		paramsMap.put("imported", s.getImported());

		paramsMap.put("importMethod", s.getImportMethod());

		paramsMap.put("printed", s.getPrinted());

		paramsMap.put("sealed", s.getSealed());

		paramsMap.put("sealMaster", s.getSealMaster());

		paramsMap.put("mergedMaster", s.getMergedMaster());

		paramsMap.put("mergedSlave", s.getMergedSlave());

		/**
		 * Parameters
		 */

		paramsMap.put("letter", s.getLetter());

		paramsMap.put("numberOfCollis", s.getNumberOfCollis());

		paramsMap.put("numberOfCollisRetoure", s.getNumberOfCollisRetoure());

		paramsMap.put("billBaseType", s.getBillBaseType());

		paramsMap.put("billBaseValue", s.getBillBaseValue());

		paramsMap.put("totalWeight", s.getTotalWeight());

		paramsMap.put("wineBoxType", s.getWineBoxType());

		paramsMap.put("dropBoxType", s.getDropBoxType());

		/**
		 * Consignee
		 */
		paramsMap.put("consigneeCargoNetID", receiver.getCargoNetID());

		paramsMap.put("consigneeName", receiver.getName());

		paramsMap.put("consigneeContactPerson", receiver.getContactPerson());

		paramsMap.put("consigneeCountryCode", receiver.getCountryCode());

		paramsMap.put("consigneePLZ", receiver.getPostalCode());

		// The suffix column receives getPostalCodeWithSuffix, while consigneePLZ receives the
		// plain postal code.
		paramsMap.put("consigneePLZSuffix", receiver.getPostalCodeWithSuffix());

		paramsMap.put("consigneeCity", receiver.getCity());

		paramsMap.put("consigneeStreet", receiver.getAddress());

		paramsMap.put("consigneeTel", receiver.getPhoneNr());

		paramsMap.put("consigneeFax", receiver.getFaxNr());

		paramsMap.put("consigneeNotificationGSM", receiver.getGsmTel());

		paramsMap.put("consigneeNotificationEmail", receiver.getEmail());

		paramsMap.put("consigneeNotificationType", receiver.getNotificationType());

		paramsMap.put("consigneeBankAccoutID", receiver.getBankAccoutID());

		/**
		 * Shipper
		 */
		paramsMap.put("shipperCargoNetID", shipper.getCargoNetID());

		paramsMap.put("shipperName", shipper.getName());

		paramsMap.put("shipperDisplayName", shipper.getDisplayName());

		paramsMap.put("shipperContactPerson", shipper.getContactPerson());

		paramsMap.put("shipperCountryCode", shipper.getCountryCode());

		paramsMap.put("shipperPLZ", shipper.getPostalCode());

		paramsMap.put("shipperPLZSuffix", shipper.getPostalCodeWithSuffix());

		paramsMap.put("shipperCity", shipper.getCity());

		paramsMap.put("shipperStreet", shipper.getAddress());

		paramsMap.put("shipperTel", shipper.getPhoneNr());

		paramsMap.put("shipperFax", shipper.getFaxNr());

		paramsMap.put("shipperNotificationGSM", shipper.getGsmTel());

		paramsMap.put("shipperNotificationEmail", shipper.getEmail());

		paramsMap.put("shipperNotificationType", shipper.getNotificationType());

		paramsMap.put("shipperBankAccoutID", shipper.getBankAccoutID());

		/**
		 * Basic
		 */

		paramsMap.put("reference1", s.getReference1());

		paramsMap.put("internationalReference", s.getInternationalReference());

		paramsMap.put("reference2", s.getReference2());

		paramsMap.put("reference3", s.getReference3());

		// The cache columns hold per-parcel references joined with REFERENCE_CACHE_SEPARATOR;
		// createParcels consumes them, and _updateRefererenceFields overwrites them with the plain
		// reference value during merges.
		paramsMap.put("reference1Cache", s.getReference1Cache());

		paramsMap.put("reference2Cache", s.getReference2Cache());

		paramsMap.put("reference3Cache", s.getReference3Cache());

		paramsMap.put("cashOnDeliveryValue", s.getCashOnDeliveryValue());

		paramsMap.put("cashOnDeliveryCurrency", s.getCashOnDeliveryCurrency());

		paramsMap.put("cashOnDeliveryPaymentOption", s.getCashOnDeliveryPaymentOption());

		paramsMap.put("codReturnBankCode", s.getCodReturnBankCode());

		paramsMap.put("codReturnBankAccount", s.getCodReturnBankAccount());

		paramsMap.put("sealExternalBarcode", s.getSealExternalBarcode());

		paramsMap.put("expressDocumentBAFormat", s.getExpressDocumentBAFormat());

		paramsMap.put("codRequired", s.getCodRequired());

		paramsMap.put("insuranceValue", s.getInsuranceValue());

		paramsMap.put("cargo", s.getCargo());

		paramsMap.put("personalDeliveryName", s.getPersonalDeliveryName());

		paramsMap.put("senderNotificationGSM", s.getSenderNotificationGSM());

		paramsMap.put("senderNotificationEmail", s.getSenderNotificationEmail());

		paramsMap.put("remark", s.getRemark());

		paramsMap.put("pickupRemark", s.getPickupRemark());

		paramsMap.put("deliveryRemark", s.getDeliveryRemark());

		paramsMap.put("pickupOrderTimestamp", s.getPickupOrderTimestamp());

		paramsMap.put("pickupOrderLatestTimestamp", s.getPickupOrderLatestTimestamp());

		paramsMap.put("vehicleUID", s.getVehicleUID());

		/**
		 * Tracking/Tracing
		 */
		paramsMap.put("tt_LastCheck", s.getTtLastCheck());

		paramsMap.put("tt_StatusCode", s.getTtStatusCode());

		paramsMap.put("tt_StatusDescription", s.getTtStatusDescription());

		paramsMap.put("tt_RecipientName", s.getTtRecipientName());

		paramsMap.put("tt_DelyDate", s.getTtDelyDate());

		paramsMap.put("tt_Weight", s.getTtWeight());

		/**
		 * Pallets/Special case data
		 */
		paramsMap.put("palletsCommon", s.getPalletsCommon());

		paramsMap.put("palletsEuro", s.getPalletsEuro());

		paramsMap.put("palletsThermo", s.getPalletsThermo());

		/**
		 * CargoNet
		 */

		paramsMap.put("crcMasterCargoID", s.getCrcMasterCargoID());

		paramsMap.put("forcedSenderDataSet", s.getForcedSenderDataSet());

		paramsMap.put("customRouteGeoLat", s.getCustomRouteGeoLat());

		paramsMap.put("customRouteGeoLon", s.getCustomRouteGeoLon());

		paramsMap.put("customRouteSourceNr", s.getCustomRouteSourceNr());

		paramsMap.put("customRouteCenterNr", s.getCustomRouteCenterNr());

		paramsMap.put("customRouteCenterCode", s.getCustomRouteCenterCode());

		paramsMap.put("customRouteNr", s.getCustomRouteNr());

		/**
		 * Retoure
		 */

		ERetoureRecipientMode mode = ERetoureRecipientMode.getValueOfSafely(s.getRetoureRecipientMode());
		RetoureRecipient retoureRecipient = s.getRetoureRecipient();
		paramsMap.put("retoureRecipientMode", mode);
		// Without a retoure recipient, every recipient column is written as null, so an earlier
		// stored recipient is cleared on save.
		paramsMap.put("retoureRecipientName", retoureRecipient == null ? null : retoureRecipient.getName());
		paramsMap.put("retoureRecipientContactPerson", retoureRecipient == null ? null : retoureRecipient.getContactPerson());
		paramsMap.put("retoureRecipientCountryCode", retoureRecipient == null ? null : retoureRecipient.getCountryCode());
		paramsMap.put("retoureRecipientPLZ", retoureRecipient == null ? null : retoureRecipient.getPostalCode());
		paramsMap.put("retoureRecipientCity", retoureRecipient == null ? null : retoureRecipient.getCity());
		paramsMap.put("retoureRecipientStreet", retoureRecipient == null ? null : retoureRecipient.getAddress());
		paramsMap.put("retoureRecipientTel", retoureRecipient == null ? null : retoureRecipient.getPhoneNr());
		paramsMap.put("retoureRecipientMobile", retoureRecipient == null ? null : retoureRecipient.getGsmTel());
		paramsMap.put("retoureRecipientEmail", retoureRecipient == null ? null : retoureRecipient.getEmail());

		/**
		 * Express
		 */
		paramsMap.put("ex_shippingPrice", s.getExShippingPrice());
		paramsMap.put("ex_shippingDateTime", s.getExShippingDateTime());
		paramsMap.put("ex_shippingAccountNr", s.getExShippingAccountNr());
		paramsMap.put("ex_attachedFileID", s.getExAttachedFileID());
		paramsMap.put("ex_attachedFileID02", s.getExAttachedFileID02());
		paramsMap.put("ex_attachedFileID03", s.getExAttachedFileID03());
		paramsMap.put("ex_connectedShipmentNotice", s.getExConnectedShipmentNotice());
		paramsMap.put("ex_shipmentType", s.getExShipmentType());
		paramsMap.put("ex_specialShipmentType", s.getExSpecialShipmentType());
		paramsMap.put("ex_sizeWidth", s.getExSizeWidth());
		paramsMap.put("ex_sizeHeight", s.getExSizeHeight());
		paramsMap.put("ex_sizeDepth", s.getExSizeDepth());

		return paramsMap;
	}

	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier() {
		return ENetTimestampIdentifier.TIMESTAMP_SHIPMENT;
	}

	/**
	 * Template methods
	 */

	@Override
	protected boolean _optimizer_shouldLoadRecords() {
		// no need for Preloading Shipments in serverGUI! => it starts with nothing...
		if (AppUtils.isServerGUIApllication()) {
			return false;
		}
		return true; // default = true
	}

	@Override
	protected void _internalLoadRecords() {
		// Both the record list and the seal map are cleared first, so a reload does not duplicate
		// entries; in service mode the method returns right after clearing, leaving both empty.
		getRecords().clear();
		m_sealedShipmentsMap.clear();

		if (AppUtils.isService())
			return;

		// Only active, non-invalidated shipments of the current user profile are loaded, newest
		// edit first; printed imported shipments saved with active=false by preSaveRecord are
		// therefore not loaded.
		String sql = String.format("SELECT * " + "FROM Shipment " + "WHERE active = true AND invalidated = false AND userProfile_UID = %d " + "ORDER BY lastEditTimestamp DESC", getUserProfile().getUID());
		List<Shipment> shipments = getShipmentsForQuery(sql);
		getRecords().addAll(shipments);

		// The query returns the newest shipment first, so walking backwards inserts the oldest
		// first and leaves the newest at the end. With 120 loaded shipments, the capped list ends
		// up holding the 50 newest. Existing entries are replaced by UID, so a reload does not
		// duplicate them.
		for (int i = shipments.size() - 1; i >= 0; i--) {
			updateLastModifiedList(shipments.get(i));
		}
		// addToSealingMap ignores unsealed and invalidated shipments, so only stored sealed
		// shipments rebuild the groups.
		for (Shipment s : shipments) {
			addToSealingMap(s);
		}

	}

	/**
	 * Sealing ... etc
	 */

	private void _internaSealShipmentWithoutSavingToDB(Shipment s) {
		if (s.getInvalidated()) {
			return;
		}
		s.setSealed(true);
		s.setSealMaster(false);
		addToSealingMap(s);
		String sealExternalBarcode = getSealGroupExternalBarcode(s);
		if (sealExternalBarcode != null) {
			s.setSealExternalBarcode(sealExternalBarcode);
		}
	}

	/**
	 * With a non-null barcode, even an empty one, the value replaces the shipment's barcode before
	 * the shipment joins the group; null keeps the barcode the shipment already has.
	 */
	private void _internaSealShipmentWithoutSavingToDB(Shipment s, String sealExternalBarcode) {
		if (s.getInvalidated()) {
			return;
		}
		s.setSealed(true);
		s.setSealMaster(false);
		if (sealExternalBarcode != null) {
			s.setSealExternalBarcode(sealExternalBarcode);
		}
		addToSealingMap(s);
	}

	/**
	 * Clears the sealing state in memory but does not touch m_sealedShipmentsMap;
	 * unsealShipmentsGroup removes the group key itself.
	 */
	private void _internaUnsealShipmentWithoutSavingToDB(Shipment s) {
		if (s.getInvalidated()) {
			return;
		}
		s.setSealed(false);
		s.setSealMaster(false);
		s.setSealExternalBarcode("");
	}

	/**
	 * Opens its own connection rather than joining a caller's transaction. It runs one UPDATE per
	 * shipment, writing only the three sealing columns by UID. An SQLException is logged and not
	 * rethrown and stops the loop, so later shipments in the list keep their old database values
	 * while memory already holds the new ones.
	 */
	private void _internalDBUpdateSealing(List<Shipment> list) {
		Connection conn = null;
		try {
			conn = DataSourceManager.getConnection();
			PreparedStatement ps = conn.prepareStatement("UPDATE Shipment SET sealed=?, sealMaster=?, sealExternalBarcode=? WHERE UID=?");
			for (Shipment s : list) {
				ps.clearParameters();
				ps.setBoolean(1, s.getSealed());
				ps.setBoolean(2, s.getSealMaster());
				ps.setString(3, s.getSealExternalBarcode());
				ps.setInt(4, s.getUID());
				ps.executeUpdate();
			}
			ps.close();
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ee) {
				}
			}
		}
	}

	/**
	 * A null barcode becomes "" and surrounding spaces are trimmed, e.g. "  AB12 " becomes "AB12".
	 * The shipment is sealed first, then every loaded, not-yet-sealed record whose signature
	 * matches ignoring case joins with the same barcode. Already sealed members keep their
	 * in-memory barcode but are still written, because the whole group list is saved at the end.
	 */
	public void sealShipmentsGroup(Shipment s, String sealExternalBarcode) {
		if (s.getInvalidated()) {
			return;
		}
		if (sealExternalBarcode == null) {
			sealExternalBarcode = "";
		}
		sealExternalBarcode = sealExternalBarcode.trim();
		_internaSealShipmentWithoutSavingToDB(s, sealExternalBarcode);
		String recipientSignature = ShipmentUtils.getRecipientSignature(s);
		// iterate through all shipments. Find the once containing same signatures, seal them also !
		for (Shipment s_loop : getRecords()) {
			// Skipping sealed records also skips s itself when s is one of the loaded records,
			// since it was sealed just above.
			if (s_loop.getSealed()) { // check primarily if it is already sealed...
				continue;
			}
			String recipientSignature_loop = ShipmentUtils.getRecipientSignature(s_loop);
			if (recipientSignature_loop.equalsIgnoreCase(recipientSignature)) {
				_internaSealShipmentWithoutSavingToDB(s_loop, sealExternalBarcode); // add to internal structures === important
			}
		}
		// notify all simmilar shipments in DB about new status for Sealing:
		List<Shipment> list = m_sealedShipmentsMap.get(recipientSignature);
		if (list != null) {
			_internalDBUpdateSealing(list);
		}
	}

	/**
	 * A group key exists only while its group has members, because unsealShipmentsGroup removes
	 * the key instead of emptying the list.
	 */
	public boolean hasSealedShipments() {
		if (m_sealedShipmentsMap.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * s is cleared in memory even when it belongs to no group; its database row is written only if
	 * it is in the removed list. Invalidated members are not changed in memory but are still
	 * written with their current flags.
	 */
	public void unsealShipmentsGroup(Shipment s) {
		if (s.getInvalidated()) {
			return;
		}
		String recipientSignature = ShipmentUtils.getRecipientSignature(s);
		s.setSealed(false);
		s.setSealMaster(false);
		s.setSealExternalBarcode("");
		List<Shipment> list = m_sealedShipmentsMap.remove(recipientSignature);
		if (list != null) {
			for (Shipment s_clean : list) {
				_internaUnsealShipmentWithoutSavingToDB(s_clean);
			}
			_internalDBUpdateSealing(list);
		}
	}

	/**
	 * Returns null for a null or invalidated shipment. Otherwise it returns every loaded record
	 * whose signature matches ignoring case: sealed, unsealed and invalidated ones alike, and s
	 * itself if it is loaded. With no match the array is empty, not null.
	 */
	public Shipment[] getSealCandidatesForThisShipments(Shipment s) {
		if (s == null) {
			return null;
		}
		if (s.getInvalidated()) {
			return null;
		}
		String recipientSignature = ShipmentUtils.getRecipientSignature(s);
		List<Shipment> list = new ArrayList<Shipment>();
		// iterate through all shipments and collect the ones with the same signature
		for (Shipment s_loop : getRecords()) {
			String recipientSignature_loop = ShipmentUtils.getRecipientSignature(s_loop);
			if (recipientSignature_loop.equalsIgnoreCase(recipientSignature)) {
				list.add(s_loop); // add to output list
			}
		}
		return list.toArray(new Shipment[0]);
	}

	/**
	 * Unlike getSealCandidatesForThisShipments, the lookup is by exact signature in the seal map,
	 * returns null when no group exists, and does not check invalidation of s.
	 */
	public Shipment[] getSealShipmentsGroup(Shipment s) {
		if (s == null) {
			return null;
		}
		String recipientSignature = ShipmentUtils.getRecipientSignature(s);
		List<Shipment> list = m_sealedShipmentsMap.get(recipientSignature);
		return (list == null ? null : list.toArray(new Shipment[0]));
	}

	/**
	 * Only sealed, non-invalidated shipments are grouped, and the list is created the first time a
	 * signature is seen. Duplicates are detected by UID, not by object, so a freshly reloaded
	 * object with a known UID is not added and the older instance stays in the list. Two unsaved
	 * shipments that both have UID 0 also count as the same.
	 */
	private void addToSealingMap(Shipment s) {
		if (!s.getSealed()) {
			return;
		}
		if (s.getInvalidated()) {
			return;
		}
		String recipientSignature = ShipmentUtils.getRecipientSignature(s);
		List<Shipment> list = m_sealedShipmentsMap.get(recipientSignature);
		if (list == null) {
			list = new ArrayList<Shipment>();
			m_sealedShipmentsMap.put(recipientSignature, list);
		}
		// check if it already contains this UID?!
		boolean alreadyInList = false;
		for (Shipment s_loop : list) {
			if (s_loop.getUID() == s.getUID()) {
				alreadyInList = true;
				break;
			}
		}
		if (!alreadyInList) {
			list.add(s);
		}
	}

	/**
	 * Returns the first non-empty barcode among valid group members in list order, or null when
	 * there is no group or no member has one; each member's barcode must be non-null, because
	 * length() is called on it.
	 */
	private String getSealGroupExternalBarcode(Shipment s) {
		String key = ShipmentUtils.getRecipientSignature(s);
		List<Shipment> list = m_sealedShipmentsMap.get(key);
		if (list == null) {
			return null;
		}
		for (Shipment s_loop : list) {
			if (s_loop.getInvalidated()) {
				continue;
			}
			if (s_loop.getSealExternalBarcode().length() > 0) {
				return s_loop.getSealExternalBarcode();
			}
		}
		return null;
	}

	/**
	 * For each group, the first non-invalidated member becomes seal master, the rest are set to
	 * non-master, and every valid member gets the group barcode. For a group [A invalidated, B,
	 * C], B becomes master and A and C are not masters. If no member has a barcode, valid members
	 * receive null.
	 */
	public void prepareSealedShipmentsForPrinting() {
		// iterate through all sealGroups:
		// the first valid shipment of each group becomes the seal master
		for (String recipientSignature : m_sealedShipmentsMap.keySet()) {
			List<Shipment> sealGroup = m_sealedShipmentsMap.get(recipientSignature);
			if (sealGroup == null || sealGroup.size() == 0) {
				continue;
			}
			// sync external sealing barcode
			boolean isSealMaster = true;
			// The first member's signature is the group key, so this looks up the barcode of the
			// same group.
			String sealExternalBarcode = getSealGroupExternalBarcode(sealGroup.get(0));
			for (Shipment s : sealGroup) {
				if (s.getInvalidated()) {
					s.setSealMaster(false); // ensure correct state!
				} else {
					s.setSealMaster(isSealMaster);
					isSealMaster = false;
					s.setSealExternalBarcode(sealExternalBarcode);
				}
			}
			_internalDBUpdateSealing(sealGroup); // save changes into DB
		}
	}

	public Shipment getLastShipment() {
		// The subquery finds the latest edit time among this user's valid shipments, but the outer
		// query matches any row with exactly that timestamp; the method returns a shipment only
		// when exactly one row matches, otherwise null.
		String sql = String.format("SELECT * FROM Shipment WHERE lastEditTimestamp = (SELECT MAX(lastEditTimestamp) FROM Shipment WHERE invalidated = false AND userProfile_UID = %d)", getUserProfile().getUID());
		List<Shipment> last = getShipmentsForQuery(sql);
		if (last != null && last.size() == 1) {
			return last.get(0);
		}
		return null;
	}

	public List<Shipment> getAllActiveNonPrintedShipments() {
		// Active, valid, not yet printed shipments of this user, newest edit first.
		String sql = String.format("SELECT * FROM Shipment WHERE active = true AND invalidated = false AND printed = false AND userProfile_UID = %d ORDER BY lastEditTimestamp DESC", getUserProfile().getUID());
		return getShipmentsForQuery(sql);
	}

	public List<Shipment> getAllActivePrintedInvalidatedShipments() {
		// Selects printed shipments that were invalidated as merge slaves: mergeRecords sets
		// mergedSlave before deleteRecord invalidates a printed shipment and writes that flag.
		String sql = String.format("SELECT * FROM Shipment WHERE active = true AND invalidated = true AND printed = true AND mergedSlave = true AND userProfile_UID = %d ORDER BY lastEditTimestamp DESC", getUserProfile().getUID());
		return getShipmentsForQuery(sql);
	}

	public List<Shipment> getShipmentsForDate(Date date) {
		// Compares only the calendar day of the last edit; the date is formatted with
		// SQLUtils.SQL_DATE_FORMAT and cast by the database DATE function.
		String sql = String.format("SELECT * FROM Shipment WHERE DATE(lastEditTimestamp) = DATE('%s') AND invalidated = false AND userProfile_UID = %d ORDER BY lastEditTimestamp DESC", SQLUtils.SQL_DATE_FORMAT.format(date), getUserProfile().getUID());
		return getShipmentsForQuery(sql);
	}

	/**
	 * Runs any statement whose rows carry the Shipment columns, including the Shipment/Packet
	 * joins used by checkIfPacketsExists and getShipmentForParcel. The six statements below are
	 * prepared once and reused for every row. On an SQLException the error is logged and the
	 * shipments built so far are returned, so the result is never null but may be partial.
	 */
	public List<Shipment> getShipmentsForQuery(String sql) {
		List<Shipment> shipments = new ArrayList<>();
		Connection conn = null;
		try {
			conn = DataSourceManager.getConnection();
			Statement statement = conn.createStatement();
			PreparedStatement stmtServices = conn.prepareStatement("SELECT UID, serviceCode FROM ShipmentService WHERE shipment_UID=?");
			PreparedStatement stmtRetoureServices = conn.prepareStatement("SELECT UID, serviceCode FROM ShipmentRetoureService WHERE shipment_UID=?");
			// Joins each parcel with its tracking serie to read the service center and
			// number-range type; parcels whose trackingSerie_UID has no TrackingSerie row do not
			// appear here.
			PreparedStatement stmtPackets = conn.prepareStatement("SELECT TrackingSerie.serviceCenter AS trk_center, TrackingSerie.numberRangeType AS trk_numberRangeType, Packet.* FROM TrackingSerie, Packet WHERE Packet.shipment_UID=? AND Packet.trackingSerie_UID = TrackingSerie.UID ORDER BY TrackingSerie.serviceCenter, Packet.ordinalNr ASC");
			// The unjoined fallback that _internal_loadParcelsFromDB uses when the join finds
			// nothing, or to add the serie-less parcels of a merged master.
			PreparedStatement stmtPacketsAlternative = conn.prepareStatement("SELECT * FROM Packet WHERE shipment_UID=? ORDER BY ordinalNr ASC");
			PreparedStatement stmtRetoureParcels = conn.prepareStatement("SELECT TrackingSerie.serviceCenter AS trk_center, TrackingSerie.numberRangeType AS trk_numberRangeType, RetoureParcel.* FROM TrackingSerie, RetoureParcel WHERE RetoureParcel.shipment_UID=? AND RetoureParcel.trackingSerie_UID = TrackingSerie.UID ORDER BY TrackingSerie.serviceCenter, RetoureParcel.ordinalNr ASC");
			PreparedStatement stmtRetoureParcelsAlternative = conn.prepareStatement("SELECT * FROM RetoureParcel WHERE shipment_UID=? ORDER BY ordinalNr ASC");
			// execute returns false for a statement that produces an update count instead of rows;
			// in that case nothing is read and an empty list is returned.
			if (statement.execute(sql)) {
				ResultSet resultSet = statement.getResultSet();

				while (resultSet.next()) {
					String sRef1 = resultSet.getString("reference1");
					String sRef2 = resultSet.getString("reference2");
					String sRef3 = resultSet.getString("reference3");

					// The consignee columns written by getParamsMap are read back into a Customer
					// in the receiver role, with country and notification type normalized through
					// getValueOfSafely.
					Customer consignee = DataTypesFactory.createCustomer(0, resultSet.getInt("consigneeCargoNetID"), resultSet.getString("consigneeName"), "",
							"", "", resultSet.getString("consigneeContactPerson"), resultSet.getString("consigneeStreet"),
							resultSet.getString("consigneePLZ"), resultSet.getString("consigneePLZSuffix"),
							resultSet.getString("consigneeCity"), ECountryCode.getValueOfSafely(resultSet.getString("consigneeCountryCode")),
							resultSet.getString("consigneeTel"), "", resultSet.getString("consigneeFax"),
							resultSet.getString("consigneeNotificationGSM"),
							resultSet.getString("consigneeNotificationEmail"), "",
							ENotificationType.getValueOfSafely(resultSet.getString("consigneeNotificationType")),
							false, resultSet.getString("consigneeBankAccoutID"), null, "");
					Customer shipper = DataTypesFactory.createCustomer(0, resultSet.getInt("shipperCargoNetID"), resultSet.getString("shipperName"),
							resultSet.getString("shipperDisplayName"), "", "", resultSet.getString("shipperContactPerson"),
							resultSet.getString("shipperStreet"), resultSet.getString("shipperPLZ"),
							resultSet.getString("shipperPLZSuffix"), resultSet.getString("shipperCity"),
							ECountryCode.getValueOfSafely(resultSet.getString("shipperCountryCode")),
							resultSet.getString("shipperTel"), "", resultSet.getString("shipperFax"),
							resultSet.getString("shipperNotificationGSM"), resultSet.getString("shipperNotificationEmail"), "",
							ENotificationType.getValueOfSafely(resultSet.getString("shipperNotificationType")),
							false, resultSet.getString("shipperBankAccoutID"), null, "");

					ERetoureRecipientMode retoureRecipientMode = ERetoureRecipientMode
							.getValueOfSafely(resultSet.getString("retoureRecipientMode"));
					String retoureRecipientName = resultSet.getString("retoureRecipientName");
					String retoureRecipientStreet = resultSet.getString("retoureRecipientStreet");
					String retoureRecipientCity = resultSet.getString("retoureRecipientCity");
					String retoureRecipientPLZ = resultSet.getString("retoureRecipientPLZ");

					// A NONE mode gives a null recipient, which getParamsMap in turn writes back
					// as null columns.
					RetoureRecipient retoureRecipient = (retoureRecipientMode == ERetoureRecipientMode.NONE ? null : DataTypesFactory.createRetoureRecipient(0, retoureRecipientName, resultSet.getString("retoureRecipientContactPerson"), retoureRecipientStreet, retoureRecipientPLZ, retoureRecipientCity, ECountryCode.getValueOfSafely(resultSet.getString("retoureRecipientCountryCode")), resultSet.getString("retoureRecipientTel"), resultSet.getString("retoureRecipientMobile"), resultSet.getString("retoureRecipientEmail")));

					Shipment s = DataTypesFactory.createShipment(resultSet.getInt("UID"),
							resultSet.getBoolean("active"),
							resultSet.getBoolean("invalidated"),
							resultSet.getBoolean("imported"),
							EShipmentImportMethod.getByNumValue(resultSet.getInt("importMethod")),
							(resultSet.getInt("EOBD_UID") != 0),
							resultSet.getBoolean("printed"),
							resultSet.getBoolean("sealed"),
							resultSet.getBoolean("sealMaster"),
							resultSet.getBoolean("mergedMaster"),
							resultSet.getBoolean("mergedSlave"),
							resultSet.getBoolean("letter"),
							resultSet.getInt("numberOfCollis"),
							resultSet.getInt("numberOfCollisRetoure"),
							EBillingOption.getValueOfSafely(resultSet.getString("billBaseType")),
							resultSet.getDouble("billBaseValue"),
							resultSet.getDouble("totalWeight"),
							resultSet.getInt("wineBoxType"),
							resultSet.getInt("dropBoxType"), consignee, shipper,
							retoureRecipientMode, retoureRecipient,
							sRef1,
							resultSet.getString("internationalReference"),
							sRef2,
							sRef3,
							resultSet.getString("reference1Cache"),
							resultSet.getString("reference2Cache"),
							resultSet.getString("reference3Cache"),
							resultSet.getDouble("cashOnDeliveryValue"),
							ECashOnDeliveryCurrency.getValueByNumericCode(resultSet.getInt("cashOnDeliveryCurrency")),
							ECashOnDeliveryPaymentOption.getValueByNumericCode(resultSet.getInt("cashOnDeliveryPaymentOption")),
							resultSet.getString("codReturnBankCode"),
							resultSet.getString("codReturnBankAccount"),
							resultSet.getString("sealExternalBarcode"),
							EEnvelopeSize.getValueOfSafely(resultSet.getString("expressDocumentBAFormat")),
							resultSet.getBoolean("codRequired"),
							resultSet.getDouble("insuranceValue"),
							resultSet.getString("cargo"),
							resultSet.getString("personalDeliveryName"),
							resultSet.getString("senderNotificationGSM"),
							resultSet.getString("senderNotificationEmail"),
							resultSet.getString("remark"),
							resultSet.getString("pickupRemark"),
							resultSet.getString("deliveryRemark"),
							resultSet.getTimestamp("createTimestamp"),
							resultSet.getTimestamp("lastEditTimestamp"),
							resultSet.getTimestamp("pickupOrderTimestamp"),
							resultSet.getTimestamp("pickupOrderLatestTimestamp"),
							resultSet.getInt("vehicleUID"),
							null,
							null,
							resultSet.getTimestamp("tt_LastCheck"),
							resultSet.getString("tt_StatusCode"),
							resultSet.getString("tt_StatusDescription"),
							resultSet.getString("tt_RecipientName"),
							resultSet.getTimestamp("tt_DelyDate"),
							resultSet.getDouble("tt_Weight"),
							resultSet.getInt("palletsCommon"),
							resultSet.getInt("palletsEuro"),
							resultSet.getInt("palletsThermo"),
							resultSet.getLong("crcMasterCargoID"),
							resultSet.getBoolean("forcedSenderDataSet"),
							resultSet.getDouble("customRouteGeoLat"),
							resultSet.getDouble("customRouteGeoLon"),
							resultSet.getInt("customRouteSourceNr"),
							resultSet.getInt("customRouteCenterNr"),
							resultSet.getString("customRouteCenterCode"),
							resultSet.getInt("customRouteNr"),
							resultSet.getDouble("ex_shippingPrice"),
							resultSet.getTimestamp("ex_shippingDateTime"),
							resultSet.getString("ex_shippingAccountNr"),
							resultSet.getString("ex_attachedFileID"),
							resultSet.getString("ex_attachedFileID02"),
							resultSet.getString("ex_attachedFileID03"),
							resultSet.getString("ex_connectedShipmentNotice"),
							resultSet.getString("ex_shipmentType"),
							resultSet.getString("ex_specialShipmentType"),
							resultSet.getInt("ex_sizeWidth"),
							resultSet.getInt("ex_sizeHeight"),
							resultSet.getInt("ex_sizeDepth")
							);
					shipments.add(s);

					/**
					 * Read Shipment and Retoure Services
					 */

					stmtServices.clearParameters();
					stmtServices.setInt(1, s.getUID());
					ResultSet rsetServices = stmtServices.executeQuery();
					List<ShipmentService> listServices = new ArrayList<ShipmentService>();
					while (rsetServices.next()) {
						ShipmentService service = DataTypesFactory.createShipmentService(rsetServices.getInt("UID"), rsetServices.getString("serviceCode"));
						listServices.add(service);
					}

					stmtRetoureServices.clearParameters();
					stmtRetoureServices.setInt(1, s.getUID());
					ResultSet rsetRetoureServices = stmtRetoureServices.executeQuery();
					List<ShipmentService> listRetoureServices = new ArrayList<ShipmentService>();
					while (rsetRetoureServices.next()) {
						ShipmentService service = DataTypesFactory.createShipmentService(rsetRetoureServices.getInt("UID"), rsetRetoureServices.getString("serviceCode"));
						listRetoureServices.add(service);
					}

					/**
					 * Do Set
					 */

					s.setShipmentServicesArray(listServices.toArray(new ShipmentService[listServices.size()]));
					s.setShipmentRetoureServicesArray(listRetoureServices.toArray(new ShipmentService[listRetoureServices.size()]));

					/**
					 * Read Packets & RetoureParcels
					 */

					if (s.getPrinted()) {

						Packet[] parcels = _internal_loadParcelsFromDB(s, stmtPackets, stmtPacketsAlternative, false);
						s.setPacketsArray(parcels);

						Packet[] retoureParcels = _internal_loadParcelsFromDB(s, stmtRetoureParcels, stmtRetoureParcelsAlternative, true);
						s.setRetoureParcelsArray(retoureParcels);
					}
				}
			}
			statement.close();
			stmtServices.close();
			stmtRetoureServices.close();
			stmtPackets.close();
			stmtPacketsAlternative.close();
			stmtRetoureParcels.close();
			stmtRetoureParcelsAlternative.close();
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(conn);
		}
		return shipments;
	}

	/**
	 * Each shipment needs non-null tracking check and delivery dates, and each of its valid
	 * packets needs a delivery date, because getTimeInMillis is called on them. Invalidated
	 * packets are skipped. On an SQLException the method returns an ERROR response carrying the
	 * exception message instead of throwing.
	 */
	public DBResponse updateTTStatus(List<Shipment> shipmentList) {
		Connection conn = null;
		try {
			conn = DataSourceManager.getConnection();

			PreparedStatement pStmt1 = conn.prepareStatement("UPDATE Shipment SET tt_LastCheck = ?, tt_StatusCode = ?, tt_StatusDescription = ?, tt_RecipientName = ?, tt_DelyDate = ?, tt_Weight = ? WHERE UID = ?");

			PreparedStatement pStmt2 = conn.prepareStatement("UPDATE Packet SET tt_StatusCode = ?, tt_StatusDescription = ?, tt_DelyDate = ? WHERE UID = ?");

			for (Shipment s : shipmentList) {
				pStmt1.clearParameters();
				pStmt1.setTimestamp(1, new java.sql.Timestamp(s.getTtLastCheck().getTimeInMillis()));
				pStmt1.setString(2, s.getTtStatusCode());
				pStmt1.setString(3, s.getTtStatusDescription());
				pStmt1.setString(4, s.getTtRecipientName());
				pStmt1.setTimestamp(5, new java.sql.Timestamp(s.getTtDelyDate().getTimeInMillis()));
				pStmt1.setDouble(6, s.getTtWeight());
				pStmt1.setInt(7, s.getUID());
				pStmt1.executeUpdate();

				Packet[] pa = s.getPacketsArray();
				if (pa != null) {
					for (Packet p : pa) {
						if (p.getInvalidated()) {
							continue;
						}
						pStmt2.clearParameters();
						pStmt2.setString(1, p.getTtStatusCode());
						pStmt2.setString(2, p.getTtStatusDescription());
						pStmt2.setTimestamp(3, new java.sql.Timestamp(p.getTtDelyDate().getTimeInMillis()));
						pStmt2.setInt(4, p.getUID());
						pStmt2.executeUpdate();

					}
				}
			}
			pStmt1.close();
			pStmt2.close();
			return DBResponse.OK();
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
			return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
		} finally {
			SQLUtils.closeQuietly(conn);
		}
	}

	/**
	 * Import and Shipment Data sync to Local stuff ... IMPORTANT!!!
	 */

	@Override
	protected DBResponse preSaveRecord(Connection connection, Shipment s) throws SQLException {
		// Restrictions apply only in the client application; service mode and any other mode
		// return OK.
		if (AppUtils.isClient()) {
			if (s.getPrinted()) {
				// A printed imported shipment is stored inactive, so _internalLoadRecords will not
				// load it again. If any of its tracking codes already belongs to a valid shipment,
				// a warning is returned instead of OK.
				if (s.getImported()) {
					s.setActive(false); // disable for further processing!
					if (checkIfPacketsExists(s)) {
						// parcels already exist => importing can not be performed!
						return new DBResponse(DBResponse.EDBResponseType.WARNING, Messages.DBHandlerShipment_0);
					}
					return DBResponse.OK();
				} else if (s.getMergedMaster()) {
					return DBResponse.OK();
				} else {
					return new DBResponse(DBResponse.EDBResponseType.WARNING, Messages.DBHandlerShipment_AlreadyPrinted);
				}
			}
			return DBResponse.OK();
		} else if (AppUtils.isService()) {
			return DBResponse.OK();
		}

		return DBResponse.OK();
	}

	@Override
	protected DBResponse postSaveRecord(Connection conn, Shipment s) throws SQLException {
		DataProvider dataProvider = DataProvider.getInstance();
		PreparedStatement svcInsStmt = conn.prepareStatement("INSERT INTO ShipmentService (shipment_UID, serviceCode) VALUES (?, ?)");
		PreparedStatement svcInsRetoureStmt = conn.prepareStatement("INSERT INTO ShipmentRetoureService (shipment_UID, serviceCode) VALUES (?, ?)");
		boolean remotePickupLabelsMailing = dataProvider.getUserLicence().getUseRemotePickupLabelsMailing();
		/**
		 * ##### IMPORT STUFF!!! ####
		 */

		if (s.getImported()) {
			// Imports keep their own creation and edit times instead of CURRENT_TIMESTAMP.
			// EOBD_UID becomes -1 for expedited imports, which getShipmentsForQuery reads back as
			// expedited.
			PreparedStatement shpStmt = conn.prepareStatement("UPDATE Shipment SET EOBD_UID = ?, createTimestamp = ?, lastEditTimestamp = ? WHERE UID = ?");
			shpStmt.setInt(1, (s.getExpedited() ? -1 : 0));
			shpStmt.setTimestamp(2, new java.sql.Timestamp(s.getDateCreated().getTimeInMillis()));
			shpStmt.setTimestamp(3, new java.sql.Timestamp(s.getDateLastModified().getTimeInMillis()));
			shpStmt.setInt(4, s.getUID());
			shpStmt.executeUpdate();
			shpStmt.close();

			/**
			 * Services / Remote Pickup
			 */

			Statement statement = conn.createStatement();
			boolean isRemotePickupActivated = false;

			// Services are replaced as a whole: existing rows are deleted and the current arrays
			// are inserted again, ignoring the UIDs of the ShipmentService objects.
			statement.executeUpdate(String.format("DELETE FROM ShipmentService WHERE shipment_UID=%d", s.getUID()));
			statement.executeUpdate(String.format("DELETE FROM ShipmentRetoureService WHERE shipment_UID=%d", s.getUID()));

			for (ShipmentService service : s.getShipmentServicesArray()) {
				// The flag becomes true if any service code equals the PICKUP_ORDER name.
				isRemotePickupActivated |= (EServiceCode.PICKUP_ORDER.getName().equals(service.getServiceCode()));

				svcInsStmt.clearParameters();
				svcInsStmt.setInt(1, s.getUID());
				svcInsStmt.setString(2, service.getServiceCode());
				svcInsStmt.executeUpdate();
			}

			for (ShipmentService service : s.getShipmentRetoureServicesArray()) {
				svcInsRetoureStmt.clearParameters();
				svcInsRetoureStmt.setInt(1, s.getUID());
				svcInsRetoureStmt.setString(2, service.getServiceCode());
				svcInsRetoureStmt.executeUpdate();
			}
			statement.close();
			svcInsStmt.close();
			svcInsRetoureStmt.close();

			/**
			 * Expedited imports bring their own parcels, others reserve tracking numbers
			 */

			if (s.getExpedited()) {
				// Expedited imports carry their own parcels, so they are imported with
				// appendOnly=false, which invalidates stored parcels first; the import response is
				// returned as is.
				return importParcels(conn, s, false);
			} else {
				// Tracking numbers are reserved when the licence allows remote pickup label
				// mailing or no pickup-order service is set. Example: mailing=false with
				// PICKUP_ORDER present gives false, so the shipment's reserved numbers are
				// released instead.
				boolean regularTRKCodeShipment = remotePickupLabelsMailing || !isRemotePickupActivated;
				if (regularTRKCodeShipment) {
					dataProvider.getDBHandlerTrackingSeries().updateCurrentReservations(s.getUID());
					// Reserves only numberOfCollis numbers; createParcels later asks for regular
					// plus retoure collis.
					dataProvider.getDBHandlerTrackingSeries().getNumberReservations(s.getUID(), s.getNumberOfCollis(), conn);
				} else {
					dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(s.getUID(), conn);
				}
			}

			return DBResponse.OK();
		}

		/**
		 * 
		 * ##### USER STUFF!!! ####
		 * 
		 */

		/**
		 * Tied to Shipment: 1. Services
		 */

		Statement statement = conn.createStatement();
		// The database sets the edit time with its own clock, while memory receives
		// System.currentTimeMillis further down, so the two values can differ slightly.
		statement.executeUpdate(String.format("UPDATE Shipment SET lastEditTimestamp = CURRENT_TIMESTAMP WHERE UID = %d", s.getUID()));
		statement.executeUpdate(String.format("DELETE FROM ShipmentService WHERE shipment_UID=%d", s.getUID()));
		statement.executeUpdate(String.format("DELETE FROM ShipmentRetoureService WHERE shipment_UID=%d", s.getUID()));
		statement.close();

		boolean isRemotePickupActivated = false;
		for (ShipmentService service : s.getShipmentServicesArray()) {
			isRemotePickupActivated |= (EServiceCode.PICKUP_ORDER.getName().equals(service.getServiceCode()));

			svcInsStmt.clearParameters();
			svcInsStmt.setInt(1, s.getUID());
			svcInsStmt.setString(2, service.getServiceCode());
			svcInsStmt.executeUpdate();
		}

		for (ShipmentService service : s.getShipmentRetoureServicesArray()) {
			svcInsRetoureStmt.clearParameters();
			svcInsRetoureStmt.setInt(1, s.getUID());
			svcInsRetoureStmt.setString(2, service.getServiceCode());
			svcInsRetoureStmt.executeUpdate();
		}

		/**
		 * Tied to Shipment: 2. Parcels of a printed merged master
		 */

		if (s.getPrinted() && s.getMergedMaster()) {
			DBResponse importParcelsResponse = importParcels(conn, s, true);
			if (!importParcelsResponse.isOK()) {
				throw new SQLException(importParcelsResponse.getMessage());
			}
		}

		/**
		 * Post save processing
		 */

		s.setDateLastModified(SQLUtils.createCalendar(System.currentTimeMillis()));
		updateLastModifiedList(s);

		// Same reservation rule as in the import path: reserve unless a pickup order is set
		// without licence mailing, in which case release.
		boolean regularTRKCodeShipment = remotePickupLabelsMailing || !isRemotePickupActivated;
		if (regularTRKCodeShipment) {
			dataProvider.getDBHandlerTrackingSeries().updateCurrentReservations(s.getUID());
			dataProvider.getDBHandlerTrackingSeries().getNumberReservations(s.getUID(), s.getNumberOfCollis(), conn);
		} else {
			dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(s.getUID(), conn);
		}

		svcInsStmt.close();
		svcInsRetoureStmt.close();

		/**
		 * Post-Processing for Sealing ...
		 */
		// will not do anything for invalidated Shipments

		if (dataProvider.getUserProfile().getCanPerformSeal()) { // we should do the sealing ...
			if (!s.getInvalidated()) {
				String recipientSignature = ShipmentUtils.getRecipientSignature(s);
				List<Shipment> list = m_sealedShipmentsMap.get(recipientSignature);
				if (list != null && list.size() > 0) {
					// a seal group exists for this recipient, so this shipment joins it
					_internaSealShipmentWithoutSavingToDB(s);

					PreparedStatement ps = conn.prepareStatement("UPDATE Shipment SET sealed=?, sealMaster=?, sealExternalBarcode=? WHERE UID=?");
					ps.setBoolean(1, s.getSealed());
					ps.setBoolean(2, s.getSealMaster());
					ps.setString(3, s.getSealExternalBarcode());
					ps.setInt(4, s.getUID());
					ps.executeUpdate();
					ps.close();
				}
			}
		}

		return DBResponse.OK();
	}

	@Override
	protected void updateEntry(Shipment s) {
		// Expedited shipments are not refreshed in the base record list or in the last-modified
		// list; this also applies when createParcels calls updateEntry for them.
		if (!s.getExpedited()) { // do update only for real Shipments (User side)
			super.updateEntry(s);
			updateLastModifiedList(s);
		}
	}

	@Override
	protected void deleteEntry(int UID) {
		// Keeps the last-modified list consistent with the base list after an entry is removed.
		super.deleteEntry(UID);
		deleteFromLastModifiedList(UID);
	}

	@Override
	public DBResponse deleteRecord(AbstractRecordType record) {
		Shipment s = (Shipment) record;
		// Printed shipments are not deleted, only marked invalidated, so their rows and parcels
		// remain. For merge participants the merge flags are written in the same UPDATE, which
		// lets a slave keep mergedSlave=true in the database.
		if (s.getPrinted()) {
			if (s.getMergedMaster() == false && s.getMergedSlave() == false) { // force Invalidate on DB
				return customDeleteRecord(record, String.format("UPDATE %s SET invalidated=true WHERE UID=%d", getDbTableName(), record.getUID()));
			}
			// force Invalidate and mergeMerged flags on DB
			return customDeleteRecord(record, String.format("UPDATE %s SET invalidated=true, mergedMaster=%s, mergedSlave=%s WHERE UID=%d", getDbTableName(), StringUtils.booleanToString(s.getMergedMaster()), StringUtils.booleanToString(s.getMergedSlave()), record.getUID()));
		}
		// Only unprinted shipments go through the base deletion.
		return super.deleteRecord(record);
	}

	@Override
	public DBResponse mergeRecords(List<? extends AbstractRecordType> mergeList) {
		if (mergeList == null || mergeList.size() < 2) {
			return DBResponse.OK();
		}

		try {

			/**
			 * Prepare Reference fields
			 */

			final List<String> ref1List = new ArrayList<>();
			final List<String> ref2List = new ArrayList<>();
			final List<String> ref3List = new ArrayList<>();
			String masterReference1 = "";
			String masterReference2 = "";
			String masterReference3 = "";

			// The master's own references seed the collected lists and the "last non-empty"
			// values.
			Shipment master = (Shipment) mergeList.get(0);
			if (master.getReference1().length() > 0) {
				List<String> list = StringUtils.splitAsList(master.getReference1(), ",", true, true);
				ref1List.addAll(list);
				masterReference1 = master.getReference1();
			}

			if (master.getReference2().length() > 0) {
				List<String> list = StringUtils.splitAsList(master.getReference2(), ",", true, true);
				ref2List.addAll(list);
				masterReference2 = master.getReference2();
			}

			if (master.getReference3().length() > 0) {
				List<String> list = StringUtils.splitAsList(master.getReference3(), ",", true, true);
				ref3List.addAll(list);
				masterReference3 = master.getReference3();
			}

			for (int i = 1; i < mergeList.size(); i++) {
				Shipment s = (Shipment) mergeList.get(i);

				// Sum up values into the master

				master.setNumberOfCollis(ShipmentUtils.getNumberOfValidCollis(master) + ShipmentUtils.getNumberOfValidCollis(s));
				master.setTotalWeight(master.getTotalWeight() + s.getTotalWeight());
				master.setTtWeight(master.getTtWeight() + s.getTtWeight());
				master.setBillBaseValue(master.getBillBaseValue() + s.getBillBaseValue());
				master.setInsuranceValue(master.getInsuranceValue() + s.getInsuranceValue());
				master.setCashOnDeliveryValue(master.getCashOnDeliveryValue() + s.getCashOnDeliveryValue());
				/**
				 * Zbir referenci
				 */
				if (s.getReference1().length() > 0) {
					List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true);
					ref1List.addAll(list);
					// After the loop, masterReferenceN holds the last non-empty value in list
					// order. Example: master "A", first slave "", second slave "C" gives "C".
					masterReference1 = s.getReference1();
				}

				if (s.getReference2().length() > 0) {
					List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true);
					ref2List.addAll(list);
					masterReference2 = s.getReference2();
				}

				if (s.getReference3().length() > 0) {
					List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true);
					ref3List.addAll(list);
					masterReference3 = s.getReference3();
				}

				/**
				 * Merge inner objects
				 */

				Packet[] pa = s.getPacketsArray();
				for (Packet p : pa) {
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
				pa = s.getRetoureParcelsArray();
				for (Packet p : pa) {
					Packet pm = master.addNewRetoureParcels();
					pm.setGlobalOrdinalNr(p.getGlobalOrdinalNr());
					pm.setInvalidated(p.getInvalidated());
					pm.setMultifunctionalCode(p.getMultifunctionalCode());
					pm.setOrdinalNr(p.getOrdinalNr());
					pm.setPrintTimestamp(p.getPrintTimestamp());
					pm.setTrackingCodeBase(p.getTrackingCodeBase());
					pm.setTrackingCodeComplete(p.getTrackingCodeComplete());
					pm.setWeight(p.getWeight());
				}

				// Tracking-number reservations of the slave move to the master before the slave is
				// deleted, so postDeleteRecord has no slave reservations left to release.
				DataProvider.getInstance().getDBHandlerTrackingSeries().reassignReservedNumbers(s.getUID(), master.getUID());

				// The flags must be set before deleteRecord, because its printed branch writes
				// them into the invalidation UPDATE.
				s.setMergedMaster(false);
				s.setMergedSlave(true);
				deleteRecord(s);
			}

			/**
			 * Keep only the first valid retoure parcel, invalidate the others
			 */

			int retoureParcelNr = 0;
			Packet[] pa = master.getRetoureParcelsArray();
			for (Packet p : pa) {
				if (p.getInvalidated()) {
					continue;
				}
				if (retoureParcelNr == 0) {
					retoureParcelNr++;
				} else {
					p.setInvalidated(true);
				}
			}

			/**
			 * Inserting new references - works only for Express One/Bosnia!
			 */
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {

				List<String> packedString1 = StringUtils.joinNicePackedStrings(ref1List, ", ", 35);
				List<String> packedString2 = StringUtils.joinNicePackedStrings(ref2List, ", ", 35);
				List<String> packedString3 = StringUtils.joinNicePackedStrings(ref3List, ", ", 35);

				if (packedString1 != null && packedString1.size() > 0) {
					if (packedString1.size() > 2) {
						_updateRefererenceFields(master, 1, packedString1.get(0));
						_updateRefererenceFields(master, 2, packedString1.get(1));
						_updateRefererenceFields(master, 3, packedString1.get(2));
					} else if (packedString1.size() > 1) {
						_updateRefererenceFields(master, 1, packedString1.get(0));
						_updateRefererenceFields(master, 2, packedString1.get(1));
					} else {
						_updateRefererenceFields(master, 1, packedString1.get(0));
					}
				}

				if (packedString2 != null && packedString2.size() > 0) {
					if (packedString2.size() > 1) {
						_updateRefererenceFields(master, 2, packedString2.get(0));
						_updateRefererenceFields(master, 3, packedString2.get(1));
					} else {
						_updateRefererenceFields(master, 2, packedString2.get(0));
					}
				}

				if (packedString3 != null && packedString3.size() > 0) {
					_updateRefererenceFields(master, 3, packedString3.get(0));
				}

			}
			/**
			 * Inserting new references - works only for SPS Slovakia
			 */
			else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

				/**
				 * Uses the values of the last shipment that has them set
				 */

				_updateRefererenceFields(master, 1, masterReference1);
				_updateRefererenceFields(master, 2, masterReference2);
				_updateRefererenceFields(master, 3, masterReference3);
			}

			master.setMergedMaster(true);
			master.setMergedSlave(false);
			// With mergedMaster set, this save runs the printed-merged-master branch of
			// postSaveRecord for a printed master, which inserts the copied parcels.
			saveRecord(master);

			return DBResponse.OK();

		} catch (Exception e) {

			AppUtils.getLogger().logException(e);
			// handle the exception through DBResponse
			return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.DBHandlerShipment_ErrorMerge, "DBHS001"));
		}
	}

	/**
	 * Sets the reference and its cache to the same value, with null stored as "". A plain value in
	 * the cache normally splits into a single piece, so createParcels would use it only for a
	 * single-colli shipment. Numbers other than 1 to 3 are ignored.
	 */
	private void _updateRefererenceFields(Shipment master, int refNr, String value) {
		if (value == null) {
			value = "";
		}
		switch (refNr) {
		case 1:
			master.setReference1(value);
			master.setReference1Cache(value);
			break;
		case 2:
			master.setReference2(value);
			master.setReference2Cache(value);
			break;
		case 3:
			master.setReference3(value);
			master.setReference3Cache(value);
			break;
		default:
		}
	}

	/**
	 * Synchronized on the handler and run in one transaction on its own connection. On any
	 * exception the transaction is rolled back and an error with code DBHS003 is returned. The
	 * in-memory printed flag and parcel arrays already changed on s are not restored.
	 */
	public synchronized DBResponse createParcels(Shipment s) {

		int numberOfCollis = s.getNumberOfCollis();
		int numberOfCollisRetoure = s.getNumberOfCollisRetoure();
		// Example: 3 collis and 1 retoure colli need 4 reservations; entries 0 to 2 become regular
		// parcels and entry 3 the retoure parcel.
		int numberOfCollisTotal = numberOfCollis + numberOfCollisRetoure;

		Connection conn = null;
		try {
			conn = DataSourceManager.getConnection();
			conn.setAutoCommit(false);
			List<TrackingSerieEntry> reservations = DataProvider.getInstance().getDBHandlerTrackingSeries().getNumberReservations(s.getUID(), numberOfCollisTotal, conn);
			// A short reservation list aborts with code DBHS002 before anything is written; the
			// connection is then closed in finally without an explicit commit or rollback.
			if (reservations == null || reservations.size() != numberOfCollisTotal) {
				return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.DBHandlerShipment_ErrorPacketsCreation, "DBHS002"));
			}

			CargoNetUtils cargoNetUtils = new CargoNetUtils(s, DataProvider.getInstance().getUserProfile());

			Statement statement = conn.createStatement();
			List<Packet> packets = new ArrayList<Packet>();
			List<Packet> parcelsRetoure = new ArrayList<Packet>();

			/**
			 * Transactional importance! - mark the shipment as printed here!
			 */

			statement.executeUpdate(String.format("UPDATE Shipment SET printed = true WHERE UID = %d", s.getUID()));
			s.setPrinted(true);

			statement.executeUpdate(String.format("UPDATE Packet SET invalidated = true WHERE shipment_UID = %d", s.getUID()));
			statement.executeUpdate(String.format("UPDATE RetoureParcel SET invalidated = true WHERE shipment_UID = %d", s.getUID()));
			// Only tracking entries already printed for this shipment are invalidated; entries
			// still merely reserved are left untouched.
			statement.executeUpdate(String.format("UPDATE TrackingSerieEntry SET invalidated = true WHERE shipment_UID = %d AND printed = true", s.getUID()));

			statement.close();

			/**
			 * Invalidate existing
			 */

			for (int i = 0; i < s.getPacketsArray().length; i++) {
				
				final Packet packetImpl = s.getPacketsArray()[i];
				boolean found = false;
				
				final int packetUID = packetImpl.getUID();
				
				for (final Packet p : packets) {
					if (p.getUID() == packetUID) {
						found = true;
						break;
					}
				}
				if (!found) {
					final Packet packet = (Packet)DataTypesFactory.clone(packetImpl);
					packet.setInvalidated(true);
					packets.add(packet);
				} else {
					AppUtils.getLogger().logWarning("[DBHS012] Duplicate parcel found: " + packetUID, true);
				}
			}

			for (int i = 0; i < s.getRetoureParcelsArray().length; i++) {

				final Packet packetImpl = s.getRetoureParcelsArray()[i];
				boolean found = false;
				
				final int packetUID = packetImpl.getUID();
				
				for (final Packet p : parcelsRetoure) {
					if (p.getUID() == packetUID) {
						found = true;
						break;
					}
				}
				if (!found) {
					final Packet packet = (Packet)DataTypesFactory.clone(packetImpl);
					packet.setInvalidated(true);
					parcelsRetoure.add(packet);
				} else {
					AppUtils.getLogger().logWarning("[DBHS022] Duplicate parcel found: " + packetUID, true);
				}
			}

			PreparedStatement packetsStmt = conn.prepareStatement("INSERT INTO Packet (shipment_UID, ordinalNr, trackingSerie_UID, globalOrdinalNr, trackingCodeBase, trackingCodeComplete, trackingMultifunctionalCode, printTimestamp, reference1, reference2, reference3) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			PreparedStatement retoureParcelsStmt = conn.prepareStatement("INSERT INTO RetoureParcel (shipment_UID, ordinalNr, trackingSerie_UID, globalOrdinalNr, trackingCodeBase, trackingCodeComplete, trackingMultifunctionalCode, printTimestamp, reference1, reference2, reference3) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);

			/**
			 * Parcels are inserted in two passes:
			 * 1. Regular Parcels + References
			 * 2. Retoure Parcels
			 */

			/**
			 * Prepare references
			 */

			String[] reference1Cache = StringUtils.split(s.getReference1Cache(), DBHandlerShipment.REFERENCE_CACHE_SEPARATOR, false, true);
			String[] reference2Cache = StringUtils.split(s.getReference2Cache(), DBHandlerShipment.REFERENCE_CACHE_SEPARATOR, false, true);
			String[] reference3Cache = StringUtils.split(s.getReference3Cache(), DBHandlerShipment.REFERENCE_CACHE_SEPARATOR, false, true);

			// A cache is used only when its piece count equals numberOfCollis exactly; e.g.
			// "A#@%B" with 3 collis falls back to reference1 for all three parcels.
			boolean useReference1Cache = (reference1Cache != null && reference1Cache.length == numberOfCollis);
			boolean useReference2Cache = (reference2Cache != null && reference2Cache.length == numberOfCollis);
			boolean useReference3Cache = (reference3Cache != null && reference3Cache.length == numberOfCollis);

			int parcelOrdinal = 1;

			for (int i = 0; i < numberOfCollis; i++) {
				TrackingSerieEntry trkEntry = reservations.get(i);

				/**
				 * This is real world copy of the Entry.
				 */

				String packetTrackingCodeBase = CargoNetUtils.getTrackingCodeBase(trkEntry.getNumberCode());

				// Every code is derived from the reserved entry through CargoNetUtils; the
				// multifunctional code gets false here and true for retoure parcels.
				String packetTrackingCodeComplete = CargoNetUtils.getTrackingCodeComplete(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode());

				String packetMultifunctionalCode = cargoNetUtils.getMultifunctionalCode(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode(), false);

				String packetGlobalOrdinalNr = CargoNetUtils.getPacketGlobalOrdinalNr(trkEntry.getNumberCode());

				/**
				 * Insert into DB
				 */

				packetsStmt.clearParameters();
				packetsStmt.setInt(1, s.getUID());
				packetsStmt.setInt(2, parcelOrdinal);
				packetsStmt.setInt(3, trkEntry.getTrackingSerieUID());
				packetsStmt.setString(4, packetGlobalOrdinalNr);
				packetsStmt.setString(5, packetTrackingCodeBase);
				packetsStmt.setString(6, packetTrackingCodeComplete);
				packetsStmt.setString(7, packetMultifunctionalCode);
				packetsStmt.setString(8, (useReference1Cache) ? reference1Cache[i] : s.getReference1());
				packetsStmt.setString(9, (useReference2Cache) ? reference2Cache[i] : s.getReference2());
				packetsStmt.setString(10, (useReference3Cache) ? reference3Cache[i] : s.getReference3());
				/**
				 * Execute
				 */
				packetsStmt.executeUpdate();
				// The generated Packet UID is needed to tie the tracking number to the new row in
				// markNumberAsPrinted; exactly one key row per insert is expected.
				ResultSet resultSetPacket = packetsStmt.getGeneratedKeys();
				resultSetPacket.next();
				int packetUID = resultSetPacket.getInt(1); // First field is the AutoIncrement
				resultSetPacket.close();

				/**
				 * Set it as printed
				 */

				DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(trkEntry.getTrackingSerieUID(), trkEntry.getNumberCode(), s.getUID(), packetUID, conn);

				// The in-memory parcel has weight 0 and a null print time, although the row
				// received CURRENT_TIMESTAMP; the time appears only after the shipment is read
				// again.
				Packet packet = DataTypesFactory.createPacket(
						packetUID,
						false,
						parcelOrdinal,
						packetGlobalOrdinalNr,
						0.0d,
						packetMultifunctionalCode,
						CargoNetUtils.getTrackingCodeCenterFormatted(trkEntry.getServiceCenter()),
						packetTrackingCodeBase,
						packetTrackingCodeComplete,
						null,
						(useReference1Cache) ? reference1Cache[i] : s.getReference1(),
						(useReference2Cache) ? reference2Cache[i] : s.getReference2(),
						(useReference3Cache) ? reference3Cache[i] : s.getReference3(),
						trkEntry.isCnetPrintsRoutingLabel(), // is from CNET?
						false,
						null,
						"",
						"");
				packets.add(packet);

				parcelOrdinal++;
			}
			packetsStmt.close();
			/**
			 * Update the packets array from the Shipments
			 */
			s.setPacketsArray(packets.toArray(new Packet[packets.size()]));

			/**
			 * Now the retoure ones ...
			 */

			int retoureParcelOrdinal = 1;

			// Retoure parcels use the reservations after the regular ones, and their ordinals
			// restart at 1.
			for (int i = numberOfCollis; i < numberOfCollisTotal; i++) {
				TrackingSerieEntry trkEntry = reservations.get(i);

				/**
				 * This is real world copy of the Entry.
				 */

				String packetTrackingCodeBase = CargoNetUtils.getTrackingCodeBase(trkEntry.getNumberCode());

				String packetTrackingCodeComplete = CargoNetUtils.getTrackingCodeComplete(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode());

				String packetMultifunctionalCode = cargoNetUtils.getMultifunctionalCode(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode(), true);

				String packetGlobalOrdinalNr = CargoNetUtils.getPacketGlobalOrdinalNr(trkEntry.getNumberCode());

				/**
				 * Insert into DB
				 */

				retoureParcelsStmt.clearParameters();
				retoureParcelsStmt.setInt(1, s.getUID());
				retoureParcelsStmt.setInt(2, retoureParcelOrdinal);
				retoureParcelsStmt.setInt(3, trkEntry.getTrackingSerieUID());
				retoureParcelsStmt.setString(4, packetGlobalOrdinalNr);
				retoureParcelsStmt.setString(5, packetTrackingCodeBase);
				retoureParcelsStmt.setString(6, packetTrackingCodeComplete);
				retoureParcelsStmt.setString(7, packetMultifunctionalCode);
				/**
				 * NOTE: retoure parcels get the shipment references, not the reference cache
				 */
				retoureParcelsStmt.setString(8, s.getReference1());
				retoureParcelsStmt.setString(9, s.getReference2());
				retoureParcelsStmt.setString(10, s.getReference3());

				/**
				 * Execute
				 */
				retoureParcelsStmt.executeUpdate();
				ResultSet resultSetPacket = retoureParcelsStmt.getGeneratedKeys();
				resultSetPacket.next();
				int packetUID = resultSetPacket.getInt(1); // First field is the AutoIncrement
				resultSetPacket.close();

				/**
				 * Set it as printed
				 */

				DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(trkEntry.getTrackingSerieUID(), trkEntry.getNumberCode(), s.getUID(), packetUID, conn);

				Packet packet = DataTypesFactory.createPacket(
						packetUID,
						false,
						retoureParcelOrdinal,
						packetGlobalOrdinalNr,
						0.0d,
						packetMultifunctionalCode,
						CargoNetUtils.getTrackingCodeCenterFormatted(trkEntry.getServiceCenter()),
						packetTrackingCodeBase,
						packetTrackingCodeComplete,
						null,
						s.getReference1(),
						s.getReference2(),
						s.getReference3(),
						trkEntry.isCnetPrintsRoutingLabel(), // is from CNET?
						true,
						null,
						"",
						"");
				parcelsRetoure.add(packet);

				retoureParcelOrdinal++;
			}
			retoureParcelsStmt.close();

			/**
			 * Update the retoure Parcels array from Shipment
			 */
			s.setRetoureParcelsArray(parcelsRetoure.toArray(new Packet[parcelsRetoure.size()]));

			/**
			 * Ok now, we are done.
			 */
			updateEntry(s);
			conn.commit();
			// Autocommit is restored before the connection is closed in finally.
			conn.setAutoCommit(true);
			return DBResponse.OK();

		} catch (Exception e) {
			SQLUtils.rollbackAndCloseQuietly(conn);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(conn);
		}

		return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.DBHandlerShipment_ErrorPacketsCreation, "DBHS003"));

	}

	/**
	 * Imports the parcels of an imported or merged shipment.
	 * 
	 * With "appendOnly", parcels already stored for the shipment are skipped;
	 * otherwise all existing parcels of the shipment are invalidated first.
	 */
	private synchronized DBResponse importParcels(Connection conn, Shipment s,
			boolean appendOnly) throws SQLException {

		// Only imported or merged shipments are accepted, with a WARNING otherwise. Imported
		// shipments are marked expedited in memory, which matches the -1 EOBD_UID that
		// postSaveRecord writes for them.
		if (!(s.getImported() || s.getMergedMaster() || s.getMergedSlave())) {
			return new DBResponse(DBResponse.EDBResponseType.WARNING, Messages.DBHandlerShipment_1);
		}
		if (s.getImported()) {
			s.setExpedited(true);
		}

		try {

			/**
			 * Use connection, to have transactional import.
			 */
			conn.setAutoCommit(false);

			/**
			 * Prepare
			 */
			List<Integer> parcelUIDs = new ArrayList<Integer>();
			List<Integer> retoureParcelUIDs = new ArrayList<Integer>();
			Statement statement = conn.createStatement();
			// UIDs are collected regardless of the invalidated flag, so a stored but invalidated
			// parcel is not inserted again.
			if (appendOnly) { // just collect currently existing parcels
				ResultSet rs1 = statement.executeQuery(String.format("SELECT UID FROM Packet WHERE shipment_UID = %d", s.getUID()));
				while (rs1.next()) {
					parcelUIDs.add(rs1.getInt(1));
				}
				rs1.close();

				ResultSet rsRetoure = statement.executeQuery(String.format("SELECT UID FROM RetoureParcel WHERE shipment_UID = %d", s.getUID()));
				while (rsRetoure.next()) {
					retoureParcelUIDs.add(rsRetoure.getInt(1));
				}
				rsRetoure.close();
			} else { // invalidate all parcels!
				statement.executeUpdate(String.format("UPDATE Packet SET invalidated = true WHERE shipment_UID = %d", s.getUID()));
				statement.executeUpdate(String.format("UPDATE RetoureParcel SET invalidated = true WHERE shipment_UID = %d", s.getUID()));
			}
			statement.close();

			/**
			 * Add all Normal Parcels
			 */

			Packet[] packets = s.getPacketsArray();
			// Without regular parcels the method returns OK before touching retoure parcels or
			// setting the printed flag.
			if (packets == null || packets.length == 0) {
				return DBResponse.OK();
			}

			s.setPrinted(true);

			// Imported rows have trackingSerie_UID 0, which is what _internal_loadParcelsFromDB
			// picks up from the unjoined query for merged masters.
			PreparedStatement pStmt = conn.prepareStatement("INSERT INTO Packet (shipment_UID, ordinalNr, trackingSerie_UID, globalOrdinalNr, trackingCodeBase, trackingCodeComplete, trackingMultifunctionalCode, printTimestamp) VALUES (?, ?, 0, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < packets.length; i++) {
				if (appendOnly && parcelUIDs.contains(packets[i].getUID())) {
					continue;
				}
				pStmt.clearParameters();
				pStmt.setInt(1, s.getUID());
				// The ordinal follows the array position even when earlier entries were skipped:
				// for [stored, new1, new2], the new rows get ordinals 2 and 3.
				pStmt.setInt(2, i + 1);
				pStmt.setString(3, packets[i].getGlobalOrdinalNr());
				pStmt.setString(4, packets[i].getTrackingCodeBase().trim());
				pStmt.setString(5, packets[i].getTrackingCodeComplete());
				pStmt.setString(6, packets[i].getMultifunctionalCode());
				pStmt.setTimestamp(7, new java.sql.Timestamp(packets[i].getPrintTimestamp().getTimeInMillis()));
				pStmt.executeUpdate();
				/**
				 * mark as printed
				 */
				ResultSet keys = pStmt.getGeneratedKeys();
				try {
					// The trimmed tracking code base is marked printed under serie 0. A
					// non-numeric base, or one beyond the int range such as eleven digits, throws
					// NumberFormatException; it is logged and the inserted row stays.
					int number = Integer.parseInt(packets[i].getTrackingCodeBase().trim());
					// Without a generated key, parcel UID 0 is passed to markNumberAsPrinted.
					if (keys.next()) {
						int packetUID = keys.getInt(1); // First field is the AutoIncrement
						DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(0, number, s.getUID(), packetUID, conn);
					} else {
						// no generated key available
						DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(0, number, s.getUID(), 0, conn);
					}
				} catch (NumberFormatException e) {
					// tracking code base is not numeric
					AppUtils.getLogger().logError("[DBHS001] Imported parcel number is not a string: " + packets[i].getTrackingCodeBase());
				}
			}
			pStmt.close();

			/**
			 * Retoure Parcels
			 */

			Packet[] retoureParcels = s.getRetoureParcelsArray();
			if (retoureParcels == null || retoureParcels.length == 0) {
				return DBResponse.OK();
			}

			PreparedStatement retoureParcelsStmt = conn.prepareStatement(
					"INSERT INTO RetoureParcel (shipment_UID, ordinalNr, trackingSerie_UID, globalOrdinalNr, trackingCodeBase, trackingCodeComplete, trackingMultifunctionalCode, printTimestamp) VALUES (?, ?, 0, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < retoureParcels.length; i++) {
				if (appendOnly && retoureParcelUIDs.contains(retoureParcels[i].getUID())) {
					continue;
				}
				retoureParcelsStmt.clearParameters();
				retoureParcelsStmt.setInt(1, s.getUID());
				retoureParcelsStmt.setInt(2, i + 1);
				retoureParcelsStmt.setString(3, retoureParcels[i].getGlobalOrdinalNr());
				retoureParcelsStmt.setString(4, retoureParcels[i].getTrackingCodeBase().trim());
				retoureParcelsStmt.setString(5, retoureParcels[i].getTrackingCodeComplete());
				retoureParcelsStmt.setString(6, retoureParcels[i].getMultifunctionalCode());
				retoureParcelsStmt.setTimestamp(7, new java.sql.Timestamp(retoureParcels[i].getPrintTimestamp().getTimeInMillis()));
				retoureParcelsStmt.executeUpdate();
				/**
				 * mark as printed
				 */
				ResultSet keys = retoureParcelsStmt.getGeneratedKeys();
				try {
					int number = Integer.parseInt(retoureParcels[i].getTrackingCodeBase().trim());
					if (keys.next()) {
						int packetUID = keys.getInt(1); // First field is the AutoIncrement
						DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(0, number, s.getUID(), packetUID, conn);
					} else {
						// no generated key available
						DataProvider.getInstance().getDBHandlerTrackingSeries().markNumberAsPrinted(0, number, s.getUID(), 0, conn);
					}
				} catch (NumberFormatException e) {
					// tracking code base is not numeric
					AppUtils.getLogger().logError("[DBHS032] Imported retoure parcel number is not a string: " + retoureParcels[i].getTrackingCodeBase());
				}
			}
			retoureParcelsStmt.close();
			/**
			 * Finished import
			 */

			return DBResponse.OK();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {
				AppUtils.getLogger().logError("[DBHS005]: " + ee.getMessage());
			}
			throw e;
		} finally {
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException e) {
					AppUtils.getLogger().logError("[DBHS003]: " + e.getMessage());
				}
				try {
					conn.setAutoCommit(true);
				} catch (SQLException e) {
					AppUtils.getLogger().logError("[DBHS004]: " + e.getMessage());
				}
			}
		}
	}

	private boolean checkIfPacketsExists(Shipment s) {

		// With no parcels there is nothing to collide with, so false is returned without a query.
		Packet[] packets = s.getPacketsArray();

		if (packets == null || packets.length <= 0) {
			return false;
		}

		// Matches any valid shipment that owns a parcel with one of the given complete tracking
		// codes.
		String sql = "SELECT * FROM Shipment S INNER JOIN Packet P ON S.UID=P.shipment_UID AND P.trackingCodeComplete IN (%s) AND S.invalidated=false";

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < packets.length; i++) {
			String trackingCodeComplete = packets[i].getTrackingCodeComplete();
			// quotes are doubled to keep the SQL literal intact
			buffer.append(String.format("'%s',", trackingCodeComplete == null ? null : trackingCodeComplete.replace("'", "''")));
		}
		// Example: "'A','B'," becomes "'A','B'". A null code is formatted as the text 'null'.
		buffer.setLength(buffer.length() - 1); // chop off the last comma

		// Each hit is fully rebuilt by getShipmentsForQuery, services and parcels included, even
		// though only the count is used.
		List<Shipment> list = getShipmentsForQuery(String.format(sql, buffer.toString()));
		if (list.size() > 0) {
			return true;
		}

		return false;
	}

	public Shipment getShipmentForParcel(Packet packet) {
		if (packet != null) {
			String sql = "SELECT * "
					+ "FROM Shipment S INNER JOIN Packet P ON S.UID=P.shipment_UID "
					+ "AND P.trackingCodeComplete='%s' AND S.invalidated=false";

			// Returns the shipment only when exactly one valid shipment owns that complete
			// tracking code; no match or several matches give null.
			String trackingCodeComplete = packet.getTrackingCodeComplete();
			// quotes are doubled to keep the SQL literal intact
			List<Shipment> list = getShipmentsForQuery(String.format(sql, trackingCodeComplete == null ? null : trackingCodeComplete.replace("'", "''")));
			if (list != null && list.size() == 1) {
				return list.get(0);
			}
		}
		return null;
	}

	@Override
	public DBResponse executeSearch(int user_UID, Calendar dateFrom, Calendar dateTo, String sqlParams) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.format("SELECT * FROM Shipment S WHERE invalidated = false AND userProfile_UID = %d ", user_UID));

		/**
		 * Date things
		 */

		if (dateFrom != null) {
			buffer.append(String.format(" AND DATE(lastEditTimestamp) >= DATE('%s') ", SQLUtils.SQL_DATE_FORMAT.format(dateFrom.getTime())));
		}
		if (dateTo != null) {
			buffer.append(String.format(" AND DATE(lastEditTimestamp) <= DATE('%s') ", SQLUtils.SQL_DATE_FORMAT.format(dateTo.getTime())));
		}

		/**
		 * End of the date things
		 */

		// sqlParams holds column/value pairs separated by "__###__", or "PACKET_NR" followed by a parcel number
		if (sqlParams != null) {
			String[] strings = sqlParams.split(PARAM_SEPARATOR);
			if (strings.length > 0) {
				if (!strings[0].equals("PACKET_NR")) {
					// Pairs are read as column, value; an odd element count makes strings[i + 1]
					// throw ArrayIndexOutOfBoundsException. Example: "remark__###__abc" adds
					// UPPER(remark) LIKE the escaped "%abc%" literal, upper-cased after escaping.
					for (int i = 0; i < strings.length; i += 2) {
						buffer.append(String.format(" AND UPPER(%s) LIKE %s ", strings[i], SQLUtils.escapeString(new StringBuilder().append("%").append(strings[i + 1]).append("%").toString()).toUpperCase()));
					}
				} else { // PACKET_NR
					// In parcel-number mode the number matches anywhere inside the complete
					// tracking code of a regular or retoure parcel.
					buffer.append(String.format(" AND (UID IN (SELECT shipment_UID FROM Packet WHERE trackingCodeComplete LIKE %s) OR UID IN (SELECT shipment_UID FROM RetoureParcel WHERE trackingCodeComplete LIKE %s))", SQLUtils.escapeString(new StringBuilder().append("%").append(strings[1]).append("%").toString()), SQLUtils.escapeString(new StringBuilder().append("%").append(strings[1]).append("%").toString())));
				}

			}
		}

		/**
		 * Execute query
		 */

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			buffer.append(" ORDER BY lastEditTimestamp DESC FETCH FIRST 1000 ROWS ONLY ");
		} else {
			buffer.append(" ORDER BY lastEditTimestamp DESC FETCH FIRST 100 ROWS ONLY ");
		}

		clearResults();

		m_searchRecords.addAll(getShipmentsForQuery(buffer.toString()));
		// Only printed shipments have parcel arrays from getShipmentsForQuery, and invalidated
		// parcels are left out of the parcel results.
		for (Shipment s : m_searchRecords) {
			if (s.getPacketsArray() != null) {
				for (Packet p : s.getPacketsArray()) {
					if (p.getInvalidated()) {
						continue;
					}
					m_searchParcelRecords.add(p);
					m_searchParcelToShipmentMap.put(p, s);
				}
			}
			if (s.getRetoureParcelsArray() != null) {
				for (Packet p : s.getRetoureParcelsArray()) {
					if (p.getInvalidated()) {
						continue;
					}
					m_searchParcelRecords.add(p);
					m_searchParcelToShipmentMap.put(p, s);
				}
			}
		}
		return DBResponse.OK();
	}

	/**
	 * Loads the parcels of a shipment; falls back to the alternative query
	 * when no parcel is joined with a tracking serie, and adds from it the
	 * parcels a merge appended to a merged master.
	 */

	private Packet[] _internal_loadParcelsFromDB(Shipment s,
			PreparedStatement stmt, PreparedStatement stmtAlternative, boolean isRetoureParcel)
					throws SQLException {

		/**
		 * References - create if not used
		 */

		final String sRef1 = s.getReference1();
		// Empty reference columns on a parcel fall back to the shipment's references; the column
		// values must be non-null, because length() is called on them.
		final String sRef2 = s.getReference2();
		final String sRef3 = s.getReference3();

		stmt.clearParameters();
		stmt.setInt(1, s.getUID());
		ResultSet rsetPackets = stmt.executeQuery();
		List<Packet> listPackets = new ArrayList<Packet>();

		boolean parcelsFound = false;

		while (rsetPackets.next()) {
			parcelsFound = true;

			/**
			 * References - create if not used
			 */

			String pRef1 = rsetPackets.getString("reference1");
			String pRef2 = rsetPackets.getString("reference2");
			String pRef3 = rsetPackets.getString("reference3");

			if (pRef1.length() == 0) {
				if (sRef1 != null && sRef1.length() > 0) {
					pRef1 = sRef1;
				}
			}
			if (pRef2.length() == 0) {
				if (sRef2 != null && sRef2.length() > 0) {
					pRef2 = sRef2;
				}
			}
			if (pRef3.length() == 0) {
				if (sRef3 != null && sRef3.length() > 0) {
					pRef3 = sRef3;
				}
			}

			Packet p = DataTypesFactory.createPacket(rsetPackets.getInt("UID"),
					rsetPackets.getBoolean("invalidated"),
					rsetPackets.getInt("ordinalNr"),
					rsetPackets.getString("globalOrdinalNr"),
					rsetPackets.getDouble("weight"),
					rsetPackets.getString("trackingMultifunctionalCode"),
					CargoNetUtils.getTrackingCodeCenterFormatted(rsetPackets.getInt("trk_center")),// Center nr
					rsetPackets.getString("trackingCodeBase"),
					rsetPackets.getString("trackingCodeComplete"),
					rsetPackets.getTimestamp("printTimestamp"),
					pRef1, pRef2, pRef3,
					CargoNetUtils.isCnetPrintsRoutingLabel(rsetPackets.getInt("trk_numberRangeType")),
					isRetoureParcel,
					rsetPackets.getTimestamp("tt_DelyDate"),
					rsetPackets.getString("tt_StatusCode"),
					rsetPackets.getString("tt_StatusDescription"));

			listPackets.add(p);
		}

		// The unjoined query runs when the join found nothing, or for a merged master, whose
		// merge-appended parcels have trackingSerie_UID 0 and so never appear in the join.
		if (!parcelsFound || s.getMergedMaster()) {
			stmtAlternative.clearParameters();
			stmtAlternative.setInt(1, s.getUID());
			ResultSet rsetPacketsAlternative = stmtAlternative.executeQuery();
			while (rsetPacketsAlternative.next()) {
				// a merged master's own parcels are joined above; the ones the merge appended have no tracking serie
				if (parcelsFound && rsetPacketsAlternative.getInt("trackingSerie_UID") != 0) {
					continue;
				}
				/**
				 * References - create if not used
				 */

				String pRef1 = rsetPacketsAlternative.getString("reference1");
				String pRef2 = rsetPacketsAlternative.getString("reference2");
				String pRef3 = rsetPacketsAlternative.getString("reference3");

				if (pRef1.length() == 0) {
					if (sRef1 != null && sRef1.length() > 0) {
						pRef1 = sRef1;
					}
				}
				if (pRef2.length() == 0) {
					if (sRef2 != null && sRef2.length() > 0) {
						pRef2 = sRef2;
					}
				}
				if (pRef3.length() == 0) {
					if (sRef3 != null && sRef3.length() > 0) {
						pRef3 = sRef3;
					}
				}

				String trackingCodeComplete = rsetPacketsAlternative.getString("trackingCodeComplete");

				// Without a tracking serie, the center is taken from characters 3 to 5 of the
				// complete code when it is longer than 6 characters: "ABCDEFGHIJ" gives "DEF", a
				// 6-character code gives "".
				String trackingCenter = ((trackingCodeComplete.length() > 6) ? trackingCodeComplete.substring(3, 6) : "");

				// Fallback parcels always get false for the routing-label flag, since no
				// number-range type is available without the join.
				Packet p = DataTypesFactory.createPacket(rsetPacketsAlternative.getInt("UID"),
						rsetPacketsAlternative.getBoolean("invalidated"),
						rsetPacketsAlternative.getInt("ordinalNr"),
						rsetPacketsAlternative.getString("globalOrdinalNr"),
						rsetPacketsAlternative.getDouble("weight"),
						rsetPacketsAlternative.getString("trackingMultifunctionalCode"),
						trackingCenter,
						rsetPacketsAlternative.getString("trackingCodeBase"),
						trackingCodeComplete,
						rsetPacketsAlternative.getTimestamp("printTimestamp"),
						pRef1, pRef2, pRef3,
						false,
						isRetoureParcel,
						rsetPacketsAlternative.getTimestamp("tt_DelyDate"),
						rsetPacketsAlternative.getString("tt_StatusCode"),
						rsetPacketsAlternative.getString("tt_StatusDescription"));

				listPackets.add(p);
			}
		}
		return listPackets.toArray(new Packet[listPackets.size()]);
	}

	@Override
	public List<Shipment> getSearchResults() {
		// Returns the live list, so its content changes with the next search or clearResults.
		return m_searchRecords;
	}

	public List<Packet> getSearchParcelResults() {
		return m_searchParcelRecords;
	}

	public Shipment getSearchParcelParentShipment(Packet packet) {
		// Returns null for parcels that did not come from the last search.
		return m_searchParcelToShipmentMap.get(packet);
	}

	@Override
	public void clearResults() {
		m_searchRecords.clear();
		m_searchParcelRecords.clear();
		m_searchParcelToShipmentMap.clear();
	}

	@Override
	public Shipment cloneRecord(AbstractRecordType record, boolean initialize)
			throws XmlException {
		// The copy is made by an XmlBeans round trip through the record's XML text, so it shares
		// no objects with the original.
		Shipment copy = Shipment.Factory.parse(record.xmlText());
		if (initialize) {
			Calendar now = SQLUtils.createCalendar(System.currentTimeMillis());

			// Without initialize the copy keeps UID and every flag. With it, only the fields below
			// are reset; seal and merge flags, references and reference caches carry over
			// unchanged.
			copy.setUID(0); // important!
			copy.setActive(true);
			copy.setInvalidated(false);
			copy.setPrinted(false);
			copy.setExpedited(false);
			copy.setDateCreated(now);
			copy.setDateLastModified(now);
			/**
			 * Clear parcels
			 */

			copy.setPacketsArray(new Packet[0]);
			copy.setRetoureParcelsArray(new Packet[0]);

			/**
			 * Reset special fields
			 */

			copy.setTtStatusCode("");
			copy.setTtStatusDescription("");
			copy.setTtRecipientName("");
			copy.setTtWeight(0.0d);
			copy.setTtDelyDate(SQLUtils.createCalendar(System.currentTimeMillis()));
			copy.setTtLastCheck(SQLUtils.createCalendar(System.currentTimeMillis()));
		}
		return copy;
	}

	/**
	 * Remove from Last Modified List
	 * 
	 * @param shipmentUID
	 */
	private void deleteFromLastModifiedList(int shipmentUID) {
		// Removes only the first entry with that UID; updateLastModifiedList keeps UIDs unique, so
		// one removal is enough.
		for (int i = 0; i < m_mostRecentModifiedRecords.size(); i++) {
			if (shipmentUID == m_mostRecentModifiedRecords.get(i).getUID()) {
				m_mostRecentModifiedRecords.remove(i);
				return;
			}
		}

	}

	/**
	 * Just after Shipment is deleted
	 */
	@Override
	protected void postDeleteRecord(AbstractRecordType record, Connection connection) throws SQLException {
		// Releases the deleted shipment's reserved tracking numbers on the same connection as the
		// deletion.
		DataProvider.getInstance().getDBHandlerTrackingSeries().releaseReservedNumbers(record.getUID(), connection);
	}

	/**
	 * Helper method
	 */

	private void updateLastModifiedList(Shipment shipment) {
		boolean existingShipment = false;
		// replace existing:
		int UID = shipment.getUID();
		// An existing entry is replaced in place, so re-saving a shipment does not move it to the
		// end; the order reflects first insertion, not latest edit.
		for (int i = 0; i < m_mostRecentModifiedRecords.size(); i++) {
			if (UID == m_mostRecentModifiedRecords.get(i).getUID()) {
				m_mostRecentModifiedRecords.remove(i);
				m_mostRecentModifiedRecords.add(i, shipment); // add same at same position
				existingShipment = true;
				break;
			}
		}

		// add new one, removing the oldest when the list is full
		if ((!existingShipment)) {
			// When 50 entries are present, the one at index 0 is dropped before appending, so the
			// list stays at 50.
			if (m_mostRecentModifiedRecords.size() > 49) {
				m_mostRecentModifiedRecords.remove(0);
			}
			m_mostRecentModifiedRecords.add(shipment);
		}
	}

	public List<Shipment> getMostRecentModifiedRecords() {
		// Returns the live list, not a copy, so callers see later updates and removals.
		return m_mostRecentModifiedRecords;
	}

}
