/*
 * Turns an end-of-day report into TIF entries and writes them to a file. The constructor first
 * checks whether the report is already stored. This check runs only on a server outside debug and
 * standalone mode. Only if the report is new does the constructor run parseReport, which walks
 * shipments and their parcels and passes each kept parcel to the subclass's createEntry. The
 * subclass renders the result through getTIF, and saveTIF writes that text under a name built from
 * the report's print timestamp and cargo net ID. For some customer configurations, names are made
 * unique through a static, synchronized registry shared by all instances.
 */
package rs.cynelin.expedit.exchange.tif;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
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
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public abstract class AbstractTIFManager {
	
	public static final ECodePage CODEPAGE = ECodePage.CP1250;
	/**
	 * Argument 1 is the timestamp, giving yymmdd-HHMMSS; argument 2 is the cargo net ID
	 * zero-padded to six digits, so 42 becomes 000042; argument 3 is the extension, and the name
	 * starts with a dot.
	 */
	private static final String TIF_FILENAME_FORMAT = ".tif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d.%3$s";
	protected static final String EOL = "\r\n";
	protected static final char REPLACEMENT = ',';
	protected static final String EMPTY = "";
	/**
	 * Set by parseReport to the length of the shipment array, including shipments it later skips.
	 */
	private int m_totalShipments = 0;
	/**
	 * Summed by parseReport over kept shipments only.
	 */
	private int m_totalNumberOfCollis = 0;
	/**
	 * Shared by all instances and touched only inside the synchronized createUniqueFileName. It
	 * maps each name handed out to the time it was issued.
	 */
	private static Hashtable<String, Date> TIF_NAMES_HASH = new Hashtable<String, Date>();
	/**
	 * Shipments queued per service code, each at most once; parseReport clears it before creating
	 * entries.
	 */
	private final Map<EServiceCode, List<Shipment>> m_postprocessingShipmentsMap = new HashMap<EServiceCode, List<Shipment>>();
	private final List<Map<ITIFSpecification, String>> m_entriesList = new ArrayList<Map<ITIFSpecification, String>>();
	private final EndOfTheDayReport m_report;
	private final boolean m_alreadyReceived;
	private final boolean m_demoVersion;
	private final ECountryCode m_countryCode;
	private final int m_serviceCenter;
	private final int m_billingCenter;
	private final int m_cargoNetID;
	private boolean m_abroadShippingAllowed = false;
	private boolean m_specialHandling = false;


	/**
	 * Returns a V03 manager only for Serbia, and only when the report and its user profile are
	 * present; any other case returns null, so callers must check.
	 */
	public static AbstractTIFManager getInstance(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion) {
		switch (countryCode) {
		case SERBIA:
			if (report != null && report.getUserProfile() != null) {
				return new TIFManager_RS_V03(report, countryCode, serviceCenter, billingCenter, demoVersion);
			}
		}
		return null;
	}

	public AbstractTIFManager(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion) {
		super();
		m_report = report;
		// The profile is read before any check, so report and its user profile must not be null
		// here.
		m_cargoNetID = report.getUserProfile().getCargoNetID();
		m_countryCode = countryCode;
		m_serviceCenter = serviceCenter;
		m_billingCenter = billingCenter;
		m_demoVersion = demoVersion;

		// Report already exists ? Don't allow duplicate reception in any case !
		if (!isStandaloneToolCall() && AppUtils.isServer() && !AppConfiguration.getInstance().isDebugMode()) {
			String uniqueServerUID = getReport().getUserProfile().getUniqueServerUID();
			Calendar deliveryTimestamp = getReport().getDeliveryTimestamp();
			int reportUID = DBHandlerEOBD.getReportUID(uniqueServerUID, deliveryTimestamp);
			// A nonzero UID from the database for this server UID and delivery timestamp means the
			// report was stored before.
			m_alreadyReceived = !(reportUID == 0);
		} else
			m_alreadyReceived = false;
		// Generate TIF content if the report has not been already received
		if (!m_alreadyReceived) {
			UserProfile profile = report.getUserProfile();
			setAbroadShippingAllowed(profile.getAbroadShippingAllowed());
			// Without abroad shipping, the profile's country code is overwritten with this
			// manager's country, which changes the report object the caller passed in.
			if (!isAbroadShippingAllowed())
				profile.setCountryCode(countryCode.name());
			// An already received report is never parsed, so its entries list stays empty and both
			// totals stay zero.
			parseReport();
		}
	}

	public static File saveTIF(File folder, String fileName, String tifFileContent) throws IOException {
		File file = new File(folder, fileName);
		// Overwrites any existing file of that name and encodes the text with CODEPAGE's charset.
		FileUtils.writeStringToFile(file, tifFileContent, CODEPAGE.getCharsetID());
		return file;
	}

	public File saveTIF(File folder, ECIFFormat extension, boolean withHeader) throws IOException {
		String fileName = createFileName(extension);
		// Demo and debug mode always include the header, whatever withHeader says.
		String tifFileContent = getTIF(extension, isDemoVersion() || AppConfiguration.getInstance().isDebugMode() ? true : withHeader);
		return saveTIF(folder, fileName, tifFileContent);
	}

	private String createFileName(ECIFFormat extension) {
		Date time = getReport().getPrintTimestamp().getTime();
		int netID = getReport().getUserProfile().getCargoNetID();
		return createFileName(time, netID, extension);
	}

	/**
	 * Static form for callers without a manager instance; it goes through the same naming,
	 * including the unique-name registry.
	 */
	public static String createFileName(EndOfTheDayReport report, ECIFFormat extension) {
		Date time = report.getPrintTimestamp().getTime();
		int netID = report.getUserProfile().getCargoNetID();
		return createFileName(time, netID, extension);
	}

	public final String getTIFVersionFormatted() {
		return String.format("VERSION=%d", getTIFVersion());
	}
	
	/**
	 * Returns the TIF version.
	 */
	public abstract int getTIFVersion();

	private static String createFileName(Date reportDateTime, int cargoNetID, ECIFFormat extension) {
		// CS or BS ? Then use collision-free file names
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			return createUniqueFileName(reportDateTime, cargoNetID, extension);
		}

		// Here no registry is used, so two reports with the same second and net ID get the same
		// name.
		return String.format(TIF_FILENAME_FORMAT, reportDateTime, cargoNetID, extension.getExtension());
	}

	/**
	 * Creates a file name following the TIF file naming pattern, resolving collisions with
	 * names handed out earlier.
	 */
	private static synchronized String createUniqueFileName(Date reportDateTime, int cargoNetID, ECIFFormat extension) {
		// First step: clear file names issued more than 30 seconds ago
		if (TIF_NAMES_HASH.size() > 3) {
			// Cleanup runs only once more than three names are stored, and drops names issued over
			// 30 seconds ago by wall clock, after which such a name can be issued again.
			Date lowTresholdDate = new Date(System.currentTimeMillis() - 30 * 1000);
			// Keys are gathered first and removed afterwards, because removing through the
			// Hashtable while iterating its key set would throw ConcurrentModificationException.
			List<String> toRemove = new ArrayList<String>();
			for (String key : TIF_NAMES_HASH.keySet()) {
				if (TIF_NAMES_HASH.get(key).before(lowTresholdDate)) {
					toRemove.add(key);
				}
			}
			// Remove all obsolete names found
			for (String key : toRemove) {
				TIF_NAMES_HASH.remove(key);
			}
		}

		String name = String.format(TIF_FILENAME_FORMAT, reportDateTime, cargoNetID, extension.getExtension());
		// Current file name already exists ? Then calculate next one.
		if (TIF_NAMES_HASH.containsKey(name)) {
			// Shift the timestamp part of the name by whole seconds until a free name is found
			int n = 1;
			while (true) {
				// Example: if the name for second 00 is taken, n=1 tries second 01, then n=2 tries
				// second 02, until a free name appears; the caller's date is not changed.
				Date possibleTifFileNameDate = new Date(reportDateTime.getTime() + 1000 * n);
				name = String.format(TIF_FILENAME_FORMAT, possibleTifFileNameDate, cargoNetID, extension.getExtension());
				if (!TIF_NAMES_HASH.containsKey(name)) {
					// Store the name with its issue time, which drives the cleanup above
					TIF_NAMES_HASH.put(name, new Date());
					return name;
				}
				n++;
			}
		} else {
			// Store the name with its issue time, which drives the cleanup above
			TIF_NAMES_HASH.put(name, new Date());
			return name;
		}
	}

	/**
	 * Standalone tool calls always exclude invalidated shipments; otherwise the application
	 * setting decides.
	 */
	protected boolean isSetTIFExcludeInvalidatedShipments() {
		if (AppConfiguration.STANDALONE_TOOL_CALL)
			return true;
		return AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments();
	}

	protected void parseReport() {
		setTotalShipments(getReport().getShipmentArray().length);
		// Clears the postprocessing queue before any createEntry call of this parse.
		purgePostprocessingQueue();
		int numberOfCollis;
		for (Shipment shipment : getReport().getShipmentArray()) {
			if (isSetTIFExcludeInvalidatedShipments() && shipment.getInvalidated())
				continue;
			// Skip merged-slave shipments
			if (shipment.getMergedSlave())
				continue;
			numberOfCollis = shipment.getNumberOfCollis();
			setTotalNumberOfCollis(getTotalNumberOfCollis() + numberOfCollis);
			// Every valid parcel of a shipment with collis produces an entry; shipments without
			// collis add nothing.
			if (numberOfCollis > 0) {
				for (Packet parcel : shipment.getPacketsArray()) {
					// Invalidated parcels are always skipped, regardless of the shipment exclusion
					// setting.
					if (parcel.getInvalidated())
						continue;
					createEntry(shipment, parcel);
				}
			}
		}
	}

	public abstract String getTIF(ECIFFormat format, boolean header);

	protected abstract void createEntry(Shipment shipment, Packet parcel);

	/**
	 * Serbia and Bosnia get cleanup plus Cyrillic to Latin conversion. Slovakia gets cleanup plus
	 * replacement of ~, |, backslash and tab by spaces, & by _ and ; by a comma. Any other country
	 * gets cleanup only.
	 */
	protected final String _internalCleanupString(String string) {
		if (getCountryCode() == ECountryCode.SERBIA || getCountryCode() == ECountryCode.BOSNIA) {
			String cleanString = StringUtils.cleanUpString(string);
			return StringUtils.convertCyrillicToLatin_RS(cleanString);
		}
		// conversion for Slovakia
		else if (getCountryCode() == ECountryCode.SLOVAKIA) {
			String stringSK = StringUtils.cleanUpString(string);
			stringSK = stringSK.replace('~', ' ');
			stringSK = stringSK.replace('|', ' ');
			stringSK = stringSK.replace('\\', ' ');
			stringSK = stringSK.replace('\t', ' ');
			stringSK = stringSK.replace('&', '_');
			stringSK = stringSK.replace(';', ',');

			return stringSK;
		}
		return StringUtils.cleanUpString(string);
	}

	/**
	 * Same country rules as the one-argument form, with the length limit applied inside
	 * cleanUpString before the Slovak replacements, which swap single characters and so keep the
	 * length.
	 */
	protected final String _internalCleanupString(String string, int maxLength) {
		if (getCountryCode() == ECountryCode.SERBIA || getCountryCode() == ECountryCode.BOSNIA) {
			String cleanString = StringUtils.cleanUpString(string, maxLength);
			return StringUtils.convertCyrillicToLatin_RS(cleanString);
		}
		// conversion for Slovakia
		else if (getCountryCode() == ECountryCode.SLOVAKIA) {
			String stringSK = StringUtils.cleanUpString(string, maxLength);
			stringSK = stringSK.replace('~', ' ');
			stringSK = stringSK.replace('|', ' ');
			stringSK = stringSK.replace('\\', ' ');
			stringSK = stringSK.replace('\t', ' ');
			stringSK = stringSK.replace('&', '_');
			stringSK = stringSK.replace(';', ',');

			return stringSK;
		}
		return StringUtils.cleanUpString(string, maxLength);
	}
	
	protected String formatPhoneNr(String number) {
		// Null or empty input gives EMPTY; otherwise the number is trimmed and then cleaned.
		if (number == null || number.length() == 0)
			return EMPTY;
		return StringUtils.cleanUpString(number.trim());
	}
	
	/**
	 * Replaces the character at position with + or -, e.g. "+-+" at position 1 with activate gives
	 * "+++". A position outside the string leaves it unchanged, and null gives EMPTY.
	 */
	protected String modifySurchargeList(String currentSurchargeList, int position, boolean activate) {
		if (currentSurchargeList == null)
			return EMPTY;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < currentSurchargeList.length(); i++) {
			if (i == position) {
				sb.append(activate ? '+' : '-');
			} else {
				sb.append(currentSurchargeList.charAt(i));
			}
		}
		return sb.toString();
	}
	
	public boolean isReportAlreadyReceived() {
		return m_alreadyReceived;
	}
	
	public void putShipmentForPostprocessingByService(EServiceCode serviceCode, Shipment shipment) {
		List<Shipment> list = m_postprocessingShipmentsMap.get(serviceCode);
		if (list == null) {
			List<Shipment> newList = new ArrayList<Shipment>();
			m_postprocessingShipmentsMap.put(serviceCode, newList);
			newList.add(shipment);
		} else {
			// Duplicates are found with contains, so equal shipments are queued only once per
			// service.
			if (list.contains(shipment))
				return;
			list.add(shipment);
		}
	}
	
	public void purgePostprocessingQueue() {
		m_postprocessingShipmentsMap.clear();
	}
	
	public List<Shipment> getPostprocessingQueueForService(EServiceCode serviceCode) {
		List<Shipment> list = m_postprocessingShipmentsMap.get(serviceCode);
		// For an unknown service, returns a fresh empty list that is not stored, so adding to it
		// queues nothing; for a known service, returns the live list.
		return list == null ? new ArrayList<Shipment>() : list;
	}
	
	public int getPostprocessingQueueLength(EServiceCode serviceCode) {
		List<Shipment> list = m_postprocessingShipmentsMap.get(serviceCode);
		return list == null ? 0 : list.size();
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
		// Reads the static application flag, so it is the same for every instance.
		return AppConfiguration.STANDALONE_TOOL_CALL;
	}

	public boolean isDemoVersion() {
		return m_demoVersion;
	}

	public List<Map<ITIFSpecification, String>> getEntriesList() {
		// Returns the internal list itself, so changes by callers affect this manager's entries.
		return m_entriesList;
	}

	private void setAbroadShippingAllowed(boolean abroadShippingAllowed) {
		this.m_abroadShippingAllowed = abroadShippingAllowed;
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
		this.m_totalShipments = totalShipments;
	}

	public int getTotalShipments() {
		return m_totalShipments;
	}

	protected void setTotalNumberOfCollis(int totalNumberOfCollis) {
		this.m_totalNumberOfCollis = totalNumberOfCollis;
	}

	public int getTotalNumberOfCollis() {
		return m_totalNumberOfCollis;
	}

	public void setSpecialHandling(boolean specialHandling) {
		m_specialHandling = specialHandling;
	}

	public boolean isSpecialHandling() {
		return m_specialHandling;
	}

}
