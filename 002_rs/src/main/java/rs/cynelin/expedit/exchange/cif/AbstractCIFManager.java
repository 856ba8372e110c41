package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * Base for the per-country CIF builders. The constructor parses the report right away, so
 * createEntry in a subclass runs before that subclass's own constructor body and field
 * initializers.
 */
public abstract class AbstractCIFManager {

	// Builds the CIF file content from an end of the day report

	public static final String EOBD_FILENAME_FORMAT = "eobd-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d.eit";
	public static final String EOBDCONTENT_FILENAME_FORMAT = "eobd-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d.xml";

	public static final ECodePage CODEPAGE = ECodePage.CP1250;

	private static final String CIF_FILENAME_FORMAT = ".cif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d.%3$s"; // extension

	protected static final String EOL = "\r\n";
	protected static final char REPLACEMENT = ',';
	protected static final String EMPTY = "";

	private int m_totalShipments = 0;
	private int m_totalNumberOfCollis = 0; // Where total collis are considered
											// ALL shipment collis
	private static Hashtable<String, Date> CIF_NAMES_HASH = new Hashtable<String, Date>();

	// --------------- Data belonging in the manager --------------- //

	private final Map<EServiceCode, List<Shipment>> m_postprocessingShipmentsMap = new HashMap<EServiceCode, List<Shipment>>();
	private final List<Map<ICIFSpecification, String>> m_entriesList = new ArrayList<Map<ICIFSpecification, String>>();

	// ------------------------------------------------------------- //

	private final EndOfTheDayReport m_report;

	// Details from report:
	private final boolean m_alreadyReceived;
	private final boolean m_demoVersion;
	private final boolean m_storeDeletedParcels;
	private final ECountryCode m_countryCode;
	private final int m_serviceCenter;
	private final int m_billingCenter;
	private final int m_cargoNetID;

	private boolean m_abroadShippingAllowed = false;
	
	private boolean m_specialHandling = false;
	
	/**
	 * Returns null for a country without a manager, and for Serbia when the report or its user
	 * profile is null. Any other country also needs both, because the constructor reads the
	 * profile.
	 */
	public static AbstractCIFManager getInstance(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion,
			boolean storeDeletedParcels) {
		switch (countryCode) {
		case SLOVAKIA:
			return new CIFManager_SK_V10(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
		case HUNGARY:
			return new CIFManager_HU_V6(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);

		case SERBIA:
			if (report != null && report.getUserProfile() != null) {
				if (report.getUserProfile().getFeatureVehicleSelection()) {
					// Single shipment mode manager
					return new CIFManager_RS_SingleShipment_V10(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
				} else {
					// Default Serbian mode manager
					return new CIFManager_RS_V10(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
				}
			} else
				return null;

		case BOSNIA:
			return new CIFManager_BA_V10(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
		case MONTENEGRO:
			return new CIFManager_ME_V6(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
		}
		return null;
	}

	/**
	 * The report and its user profile must be non-null. Parsing happens here, so entries exist as
	 * soon as the instance is built.
	 */
	public AbstractCIFManager(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
		m_report = report;
		m_cargoNetID = report.getUserProfile().getCargoNetID();
		m_countryCode = countryCode;
		m_serviceCenter = serviceCenter;
		m_billingCenter = billingCenter;
		m_demoVersion = demoVersion;
		m_storeDeletedParcels = storeDeletedParcels;

		// Check to see if the report has already been received previously
		if (isStandaloneToolCall() == false && AppUtils.isServer() == true && AppConfiguration.getInstance().isDebugMode() == false) {
			// The duplicate check runs only on the server, outside the standalone tool and outside
			// debug mode. Everywhere else the report is always treated as new.
			String uniqueServerUID = getReport().getUserProfile().getUniqueServerUID();
			Calendar deliveryTimestamp = getReport().getDeliveryTimestamp();
			int reportUID = DBHandlerEOBD.getReportUID(uniqueServerUID, deliveryTimestamp);
			// A report UID of 0 means no earlier delivery with this server UID and timestamp was
			// found.
			m_alreadyReceived = (reportUID != 0);
		}
        else
        {
            m_alreadyReceived = false;
        }

		// If the EOBD isn't already received we should parse now
		if (!m_alreadyReceived) {
			final UserProfile profile = report.getUserProfile();
			this.setAbroadShippingAllowed(profile.getAbroadShippingAllowed());
			// This changes the country code on the report's own user profile, not on a copy held
			// by the manager.
			if (this.isAbroadShippingAllowed() == false) {
				// Without abroad shipping the profile takes the manager's country code
				profile.setCountryCode(countryCode.name());
			}
			parseReport();
		}
    }

	/**
	 * Given a path and an arbitrary filename, this will just save the string as a CIF file in CP1250
	 * charset.
	 */
	public static File saveCIF(File dir, String filename, String cifFileContent) throws IOException {
		File cifFile = new File(dir, filename);
		FileUtils.writeStringToFile(cifFile, cifFileContent, CODEPAGE.getCharsetID());
		return cifFile;
	}

	/**
	 * Generates a cif file from the Report, takes parameters of current instance.
	 * This saves the file separately in the given folder and returns the file it saved
	 */
	public File saveCIF(File dir, ECIFFormat extension, boolean hasHeader) throws IOException {
		final String fileName = createFileName(extension);
		// The header is always written in the demo version or in debug mode, whatever hasHeader
		// says.
		final String cifFileContent = getCIF(extension, isDemoVersion() || AppConfiguration.getInstance().isDebugMode() ? true : hasHeader);

		return AbstractCIFManager.saveCIF(dir, fileName, cifFileContent);
	}

	private String createFileName(ECIFFormat extension) {
		final Date eodTimestamp = getReport().getPrintTimestamp().getTime();

		final int cargoNetID = getReport().getUserProfile().getCargoNetID();

		return createFileName(eodTimestamp, cargoNetID, extension);
	}

	public static String createFileName(EndOfTheDayReport eod, ECIFFormat extension) {
		final Date eodTimestamp = eod.getPrintTimestamp().getTime();

		final int cargoNetID = eod.getUserProfile().getCargoNetID();
		return createFileName(eodTimestamp, cargoNetID, extension);
	}

	public final String getCIFVersionFormatted() {
		return String.format("VERSION=%d", getCIFVersion());
	}

	public abstract int getCIFVersion();

	/**
	 * The branch follows the configured default country code, not this manager's country code.
	 */
	private static String createFileName(Date eodTimestamp, int cargoNetID, ECIFFormat extension) {

		// For Serbia and Bosnia the name is made unique by adding seconds to the
		// time stamp when a name was already handed out recently.

		if (AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SERBIA || AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.BOSNIA)
			return createUniqueFileName(eodTimestamp, cargoNetID, extension);
		else {
			// The name starts with a dot. The timestamp gives yymmdd-HHMMSS, and the cargoNet ID
			// is zero-padded to six digits, so 42 becomes 000042.
			return String.format(CIF_FILENAME_FORMAT, eodTimestamp, cargoNetID, extension.getExtension());
		}
	}

	/**
	 * Synchronized so that concurrent callers never receive the same name. Names are shared across
	 * all instances through the static map.
	 */
	private synchronized static String createUniqueFileName(Date eodTimestamp, int cargoNetID, ECIFFormat extension) {
		// Before creating the name, clean up names that are older than 30s

		// The clean up method will only execute if there are more than 3 stored
		// names in CIF_NAMES_HASH

		// The CIF_NAMES_HASH consists of pairs <filename, time the name was handed out>
		if (CIF_NAMES_HASH.size() > 3) {
			// The stored date is the time the name was handed out, so a name is kept for 30 s
			// however long ago the report was printed.
			final Date lowTresholdDate = new Date(System.currentTimeMillis() - 30 * 1000);
			final List<String> toRemove = new ArrayList<String>();
			for (String key : CIF_NAMES_HASH.keySet()) {
				final Date date = CIF_NAMES_HASH.get(key);
				if (date.before(lowTresholdDate)) {
					toRemove.add(key);
				}
			}

			// Remove names/date pairs
			for (String key : toRemove) {
				CIF_NAMES_HASH.remove(key);
			}
		}

		// Start with file name without the added second
		String name = String.format(CIF_FILENAME_FORMAT, eodTimestamp, cargoNetID, extension.getExtension());

		if (CIF_NAMES_HASH.containsKey(name)) {
			// Name already handed out, vary the time stamp
			int secondsAdded = 1;

			// If names for +0 s and +1 s are taken, the +2 s name is returned. The loop ends
			// because the map holds finitely many names.
			while (true) {
				// Add one more second to the time stamp
				Date newTimeStamp = new Date(eodTimestamp.getTime() + 1000 * secondsAdded);
				name = String.format(CIF_FILENAME_FORMAT, newTimeStamp, cargoNetID, extension.getExtension());

				if (!CIF_NAMES_HASH.containsKey(name)) {
					// The time the name is handed out is stored, so pruning treats every variant
					// the same.
					CIF_NAMES_HASH.put(name, new Date());
					return name;
				}
				// Continue until unique name is generated
				secondsAdded++;
			}
		}

		// File is new, add to names
		CIF_NAMES_HASH.put(name, new Date());
		return name;
	}

	/**
	 * Gets the version of the setting from either the standalone tool call or
	 * the configuration.
	 */
	protected boolean isSetCIFExcludeInvalidatedShipments() {
		// The standalone tool always excludes invalidated shipments, whatever the configuration
		// says.
		if (AppConfiguration.STANDALONE_TOOL_CALL) {
			return true;
		}
		return AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments();
	}

	/**
	 * Generates all the entries, from the shipments array in the report.
	 */
	protected void parseReport() {

		// This counts every shipment in the report, including the invalidated and merged ones
		// skipped below.
		setTotalShipments(getReport().getShipmentArray().length);

		// Clean up after last parsing
		purgePostprocessingQueue();

		for (Shipment shipment : getReport().getShipmentArray()) {

			if (isSetCIFExcludeInvalidatedShipments() && shipment.getInvalidated()) {
				// Shipment was invalidated and invalidated shipments are excluded
				// Skip shipment
			} else if (shipment.getMergedSlave()) {
				// Skip shipment, it was merged into another one
			} else {
				// ---------------------------- Order type -------------------------- //
				boolean pickup_order = false;
				// Pickup detection uses the configured default country. With Slovakia as default,
				// every shipment is handled as a regular one.
				if (AppConfiguration.getInstance().getDefaultCountryCode() != ECountryCode.SLOVAKIA) {
					for (ShipmentService service : shipment.getShipmentServicesArray()) {
						final EServiceCode nextServiceCode = EServiceCode.getValueOfSafely(service.getServiceCode());
						switch (nextServiceCode) {
						case PICKUP_ORDER_LOCAL:
						case PICKUP_ORDER:
							pickup_order = true;
							break;
						}
					}
				} else {
					pickup_order = false;
				}

				// ---------------------------- Collis type (simple or none) -------------------------- //
				int collisNr = shipment.getNumberOfCollis();
				// Colli totals include pickup shipments but not skipped shipments.
				setTotalNumberOfCollis(getTotalNumberOfCollis() + collisNr);
				if (!pickup_order) {
					int totalPacketsNumber = shipment.getPacketsArray().length;
					if (collisNr > 1) {
						// Number of collis differs from the number of packets
						if (totalPacketsNumber != collisNr) {
							
							if (isStoreDeletedParcelsSet()){
								
								int numberOfCollisInvalidated = 0;
								for (Packet parcel : shipment.getPacketsArray())
								{
									if (parcel.getInvalidated())
									{
										numberOfCollisInvalidated += 1;	
									}

								}
							
								// Entry with record code "0" for the invalidated parcels, followed by one entry per invalidated parcel
								createEntry(shipment, "0", null, numberOfCollisInvalidated, numberOfCollisInvalidated);
								for (Packet parcel : shipment.getPacketsArray()) {
									
									if (parcel.getInvalidated()) {
										createEntry(shipment, null, parcel, 1, numberOfCollisInvalidated);
									}
								}
							}
							// The valid group uses the declared colli count, not the number of
							// valid parcels.
							createEntry(shipment, "0", null, collisNr, collisNr);
							for (Packet parcel : shipment.getPacketsArray()) {

								if (!parcel.getInvalidated()) {
									// One entry per valid parcel of this shipment
									createEntry(shipment, null, parcel, 1, collisNr);
								}
							}
						}
						else {
							createEntry(shipment, "0", null, collisNr, collisNr);
							for (Packet parcel : shipment.getPacketsArray()) {

								if (!parcel.getInvalidated()) {
									// One entry per valid parcel of this shipment
									createEntry(shipment, null, parcel, 1, collisNr);
								}
							}
						}
					} else {
						// Shipments with at most one colli get parcel entries only, with no "0"
						// entry.
						if (totalPacketsNumber != collisNr) {
							if (isStoreDeletedParcelsSet()){
								
								for (Packet parcel : shipment.getPacketsArray()) {

									if (parcel.getInvalidated()) {
										// There are invalid parcels, for single parcel shipment
										createEntry(shipment, null, parcel, 1, collisNr);
									}
								}
							}
							for (Packet parcel : shipment.getPacketsArray()) {

								if (!parcel.getInvalidated()) {
									// One entry per valid parcel of this shipment
									createEntry(shipment, null, parcel, 1, collisNr);
								}
							}
						}
						else {
							for (Packet parcel : shipment.getPacketsArray()) {

								if (!parcel.getInvalidated()) {
									// One entry per valid parcel of this shipment
									createEntry(shipment, null, parcel, 1, collisNr);
								}
							}
						}
						
					}
				} else {
					// A pickup shipment uses an empty entry type rather than "0".
					createEntry(shipment, "", null, collisNr, collisNr);
					// No parcel entries are added for a pickup shipment
				}
				// ------------------------------------------------------------------------------- //
			}
		}
	}

	public abstract String getCIF(ECIFFormat extension, boolean withHeader);

	/**
	 * Creates a CIF entry for the shipment or one of its parcels.
	 * 
	 * @param shipment
	 * @param entryType
	 * @param parcel
	 * @param collis
	 * @param totalCollis
	 */
	protected abstract void createEntry(Shipment shipment, String entryType, Packet parcel, int collis, int totalCollis);

	/**
	 * Returns a cleaned up string for the CIF entry. For Serbian and Bosnian CIFs
	 * the string is also converted from Cyrillic to Latin.
	 * 
	 * NB! This method is internal for the CIF managers only
	 */
	protected final String _internalCleanupString(String string) {
		// For Serbia and Bosnia the string is cleaned before the Cyrillic-to-Latin conversion.
		if ((getCountryCode() == ECountryCode.SERBIA) || (getCountryCode() == ECountryCode.BOSNIA)) {
			// --------------------------- SERBIA, Bosnia ---------------------------------- //
			string = StringUtils.cleanUpString(string);
			return StringUtils.convertCyrillicToLatin_RS(string);
		} else {
			if (getCountryCode() == ECountryCode.SLOVAKIA) {
				// --------------------------- SLOVAKIA ---------------------------------- //
				//Replace all characters that are not allowed to appear in data on CIF records
				string = StringUtils.cleanUpString(string);
				string = string.replace('~', ' '); // Replace the tilde with a space
				string = string.replace('|', ' '); // Replace vertical line with
				// space
				string = string.replace('\\', ' '); // Replace backslash with
				// space
				string = string.replace('\t', ' '); // Replace tab with a space
				string = string.replace('&', '_'); // Replace ampersand with an underscore
				// Every replacement maps one character to one character, so the string length does
				// not change.
				string = string.replace(';', ',');
				return string;
				// -------------------------------------------------------------------------- //
			} else {
				return StringUtils.cleanUpString(string);
			}
		}
	}

	
	/**
	 * Same rules as the one-argument version, with the length limit applied during cleanup. The
	 * later single-character replacements keep the string within maxLength.
	 */
	protected final String _internalCleanupString(String string, final int maxLength) {
		if ((getCountryCode() == ECountryCode.SERBIA) || (getCountryCode() == ECountryCode.BOSNIA)) {
			// --------------------------- SERBIA, Bosnia ---------------------------------- //
			string = StringUtils.cleanUpString(string, maxLength);
			return StringUtils.convertCyrillicToLatin_RS(string);
		} else {
			if (getCountryCode() == ECountryCode.SLOVAKIA) {
				// --------------------------- SLOVAKIA ---------------------------------- //
				//Replace all characters that are not allowed to appear in data on CIF records
				string = StringUtils.cleanUpString(string, maxLength);
				string = string.replace('~', ' '); // Replace the tilde with a space
				string = string.replace('|', ' '); // Replace vertical line with
				// space
				string = string.replace('\\', ' '); // Replace backslash with
				// space
				string = string.replace('\t', ' '); // Replace tab with a space
				string = string.replace('&', '_'); // Replace ampersand with an underscore
				string = string.replace(';', ',');
				return string;
				// -------------------------------------------------------------------------- //
			} else {
				return StringUtils.cleanUpString(string, maxLength);
			}
		}
	}

	
	protected String formatPhoneNr(String phoneNumber) {
		// A null or empty number gives EMPTY. A whitespace-only number still goes through trimming
		// and cleanup.
		if ((phoneNumber == null) || (phoneNumber.length() == 0)) {
			return EMPTY;
		}
		phoneNumber = phoneNumber.trim();
		return StringUtils.cleanUpString(phoneNumber);
	}

	/**
	 * Only the character at the given position is overwritten. For example, "---" with position 1
	 * and setOn gives "-+-". A position outside the string returns an unchanged copy.
	 */
	protected String modifySurchargeList(String surchargeList, int position, boolean setOn) {
		// Empty if no surcharge list
		if (surchargeList == null) {
			return EMPTY;
		}

		final StringBuffer surchargeListSB = new StringBuffer();
		for (int i = 0; i < surchargeList.length(); i++) {
			if (i == position) {
				surchargeListSB.append((setOn ? '+' : '-'));
			} else {
				surchargeListSB.append(surchargeList.charAt(i));
			}
		}
		return surchargeListSB.toString();
	}

	public boolean isReportAlreadyReceived() {
		return m_alreadyReceived;
	}

	public void putShipmentForPostprocessingByService(EServiceCode serviceCode, Shipment shipment) {
		// Each service keeps at most one copy of a shipment, as judged by equals.
		List<Shipment> shipmentList = m_postprocessingShipmentsMap.get(serviceCode);
		if (shipmentList == null) {
			// No shipments queued for this service, add as a new service and a
			// new shipment to it
			shipmentList = new ArrayList<Shipment>();
			m_postprocessingShipmentsMap.put(serviceCode, shipmentList);
			shipmentList.add(shipment);
		} else if (!shipmentList.contains(shipment)) {
			// Only add shipments that are not already queued for this service
			shipmentList.add(shipment);
		}
	}

	/**
	 * Called at the start of parseReport, so queues never carry over from an earlier parse.
	 */
	public void purgePostprocessingQueue() {
		m_postprocessingShipmentsMap.clear();
	}

	public List<Shipment> getPostprocessingQueueForService(EServiceCode serviceCode) {
		final List<Shipment> shipmentList = m_postprocessingShipmentsMap.get(serviceCode);
		// A queued service returns its live list, so changes to it affect the queue. An unqueued
		// service returns a new empty list, and adding to that list queues nothing.
		return shipmentList == null ? new ArrayList<Shipment>() : shipmentList;
	}

	public int getPostprocessingQueueLength(EServiceCode serviceCode) {
		final List<Shipment> shipmentList = m_postprocessingShipmentsMap.get(serviceCode);
		return shipmentList == null ? 0 : shipmentList.size();
	}

	public ECountryCode getCountryCode() {
		return m_countryCode;
	}

	public int getServiceCenter() {
		return m_serviceCenter;
	}

	public int getBillingCenter() {
		return m_billingCenter;
	}

	public boolean isStandaloneToolCall() {
		return AppConfiguration.STANDALONE_TOOL_CALL;
	}

	public boolean isDemoVersion() {
		return m_demoVersion;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Map<ICIFSpecification, String>> getEntriesList() {
		return m_entriesList;
	}

	private void setAbroadShippingAllowed(boolean abroadShippingAllowed) {
		m_abroadShippingAllowed = abroadShippingAllowed;
	}

	public boolean isAbroadShippingAllowed() {
		return m_abroadShippingAllowed;
	}

	public int getCargoNetID() {
		return m_cargoNetID;
	}

	public EndOfTheDayReport getReport() {
		return m_report;
	}

	protected void setTotalShipments(int totalShipments) {
		m_totalShipments = totalShipments;
	}

	public int getTotalShipments() {
		return m_totalShipments;
	}

	protected void setTotalNumberOfCollis(int totalNumberOfCollis) {
		m_totalNumberOfCollis = totalNumberOfCollis;
	}

	public int getTotalNumberOfCollis() {
		return m_totalNumberOfCollis;
	}

	protected boolean isStoreDeletedParcelsSet() {
		return m_storeDeletedParcels;
	}

	public void setSpecialHandling(boolean specialHandling) {
		this.m_specialHandling = specialHandling;
	}

	public boolean isSpecialHandling() {
		return m_specialHandling;
	}

}
