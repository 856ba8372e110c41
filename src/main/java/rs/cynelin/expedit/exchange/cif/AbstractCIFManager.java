/*
 * Turns an end-of-day report into per-customer export files and writes them to disk. getInstance
 * picks a concrete subclass from the descriptor's customer. The constructor can skip a report the
 * server already holds, may overwrite the profile's country code, then runs parseReport, which
 * walks the shipments and hands each output line to the subclass's createEntry. saveCIF then
 * builds a file name, asks the subclass for the text through getCIF, and writes it in the code
 * page charset. A static table of issued names, shared by all instances, keeps some customers'
 * file names from repeating within a short window.
 */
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
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public abstract class AbstractCIFManager {

    /**
     * Uses the standard Formatter syntax: argument 1 is a date shown as yyMMdd-HHmmss, argument 2
     * is an int zero-padded to six digits, and argument 3 is a string suffix. A net ID of 42 gives
     * "000042", and a time of 10:15:30 gives "101530".
     */
    public static final String EOBD_FILENAME_FORMAT        = "eobd-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d-%3$s.eit";
    /**
     * Takes the same date and padded-number parts as EOBD_FILENAME_FORMAT, but has no third
     * argument and a fixed xml extension.
     */
    public static final String EOBDCONTENT_FILENAME_FORMAT = "eobd-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d.xml";

    public static final ECodePage CODEPAGE_CARGONET        = ECodePage.CP1250;

    /**
     * Gives a name that starts with a dot, then the date, time and six-digit net ID, with argument
     * 3 as the extension taken from ECIFFormat.
     */
    private static  final String CIF_FILENAME_FORMAT       = ".cif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d.%3$s";
    /**
     * Like CIF_FILENAME_FORMAT, but puts the user hex ID as argument 3 before the extension, which
     * becomes argument 4.
     */
    private static  final String CIF_FILENAME_FORMAT_R440  = ".cif-%1$ty%1$tm%1$td-%1$tH%1$tM%1$tS-%2$06d-%3$s.%4$s";

    protected static final String EOL = "\r\n";
    protected static final char   REPLACEMENT = ',';
    protected static final String EMPTY = "";

    /**
     * m_totalShipments is set from the full shipment array, so it also counts shipments that
     * parseReport later skips. m_totalNumberOfCollis only sums the shipments that are not skipped.
     */
    private int                    m_totalShipments                = 0;
    private int                    m_totalNumberOfCollis           = 0;

    /**
     * Static, so it is shared by every instance. It maps each issued file name to the wall-clock
     * time it was issued, and is only read or changed inside the class-locked
     * createUniqueFileName.
     */
    private static Hashtable<String, Date> CIF_NAMES_HASH         = new Hashtable<String, Date>();
    
    /**
     * Its charset is what saveCIF uses to encode the file; subclasses may override it.
     */
    protected ECodePage getCodePage() {
        return CODEPAGE_CARGONET;
    }

    /**
     * Filled per service code through putShipmentForPostprocessingByService and cleared at the
     * start of each parseReport.
     */
    private final Map<EServiceCode, List<Shipment>> m_postprocessingShipmentsMap = new HashMap<EServiceCode, List<Shipment>>();
    /**
     * Each map is one output line keyed by specification field. getEntriesList returns this same
     * list object.
     */
    private final List<Map<ICIFSpecification, String>> m_entriesList = new ArrayList<Map<ICIFSpecification, String>>();

    private final EndOfTheDayReport 			   m_report;
    private final CIFManagerDescriptor             m_cifManagerDescriptor;

    /**
     * When true, parseReport never ran, so no entries exist and the totals stay 0.
     */
    private final boolean                          m_alreadyReceived;
    private final int                              m_cargoNetID;
    /**
     * Set from the user profile only when the report was not already received; otherwise it keeps
     * false.
     */
    private boolean                                m_abroadShippingAllowed           = false;
    private boolean                                m_specialHandling                 = false;

    private final ServiceCenterResolver            m_centerResolver                  = new ServiceCenterResolver();

    protected boolean                              m_wrongServiceCenterWarningReported = false;

    /**
     * Returns null for a null descriptor, for a customer not listed, or for CITY_EXPRESS_SERBIA
     * when the report or its profile is null. Other customers do not check the report here, so a
     * null report fails inside the constructor with a NullPointerException.
     */
    public static AbstractCIFManager getInstance(EndOfTheDayReport report, CIFManagerDescriptor cifManagerDescriptor) {

        if (cifManagerDescriptor == null) {
            return null;
        }

        switch (cifManagerDescriptor.getCustomer()) {
            case CITY_EXPRESS_SERBIA :
                if (report == null || report.getUserProfile() == null) {
                    return null;
                }
                if (report.getUserProfile().getFeatureVehicleSelection()) {
                    // This has to happen before construction, because the constructor runs
                    // parseReport, which reads the flag. It also changes the descriptor object the
                    // caller passed in.
                    cifManagerDescriptor.setStoreDeletedParcels(false);
                    return new CIFManager_RS_SingleShipment_V11(report, cifManagerDescriptor);
                }
                return new CIFManager_RS_V11(report, cifManagerDescriptor);
            case B2C_PARTNER_SERBIA :
                return new CIFManager_B2C_V1(report, cifManagerDescriptor);
            case EXPRESS_ONE_MONTENEGRO:
                return new CIFManager_ME_V6(report, cifManagerDescriptor);
            case EXPRESS_ONE_BOSNIA:
                return new CIFManager_BA_V11(report, cifManagerDescriptor);
            case SPS_SLOVAKIA:
                return new CIFManager_SK_V11(report, cifManagerDescriptor);                
            default:
                return null;
        }
    }

    /**
     * Field initializers have run by the time this body starts, so the entries list and the queue
     * map already exist when parseReport runs here, before any subclass constructor body.
     */
    public AbstractCIFManager(EndOfTheDayReport report, CIFManagerDescriptor cifManagerDescriptor) {

        this.m_report = report;
        // Dereferences the report and its profile, so either being null throws here.
        this.m_cargoNetID = report.getUserProfile().getCargoNetID();
        this.m_cifManagerDescriptor = cifManagerDescriptor;

        // The duplicate lookup only runs on a server, outside standalone tool calls and debug
        // mode. Everywhere else a report is always treated as new.
        if (isStandaloneToolCall() == false && AppUtils.isServer() == true && AppConfiguration.getInstance().isDebugMode() == false) {

            // ako smo na serveru, pogledaj da li je vec opslovljen
            String uniqueServerUID = getReport().getUserProfile().getUniqueServerUID();
            Calendar deliveryTimestamp = getReport().getDeliveryTimestamp();
            int reportUID = DBHandlerEOBD.getReportUID(uniqueServerUID, deliveryTimestamp);

            // A UID of 0 means no stored report matches this server UID and delivery timestamp.
            this.m_alreadyReceived = (reportUID != 0);
        }
        else {
            this.m_alreadyReceived = false;
        }

        if (!m_alreadyReceived) {

            // utvrdi da li je prekogranicno iz report -a
            UserProfile profile = report.getUserProfile();
            this.setAbroadShippingAllowed(profile.getAbroadShippingAllowed());

            if (!this.isAbroadShippingAllowed()) {
                // Writes the descriptor country's enum name into the shared profile object, so
                // later readers of the profile see the new value.
                profile.setCountryCode(this.m_cifManagerDescriptor.getCountryCode().name());
            }

            parseReport();
        }
    }

    /**
     * The older form: its values are kept in a descriptor, whose customer stays _UNDEFINED.
     */
    public AbstractCIFManager(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
        this(report, new CIFManagerDescriptor(countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels));
    }

    /**
     * The name is created before the content, so the name is recorded in the static table even if
     * building or writing the content fails.
     */
    public File saveCIF(File folder, ECIFFormat extension, boolean withHeader) throws IOException {

        String fileName = createFileName(extension);
        // The caller's withHeader only counts in a non-demo, non-debug run; otherwise the header
        // is always included. For example, a demo version called with withHeader false still gets
        // a header.
        String cifFileContent = getCIF(extension, !this.isDemoVersion() && !AppConfiguration.getInstance().isDebugMode() ? withHeader : true);
        // write the file
        File file = new File(folder, fileName);
        // FileUtils replaces any file of the same name in the folder.
        FileUtils.writeStringToFile(file, cifFileContent, getCodePage().getCharsetID());
        return file;
    }

    /**
     * Takes the first ten characters of the server UID, reads them as a decimal int and returns
     * that in hex; "0000000255" gives "ff". A UID shorter than ten characters, non-digits, or a
     * value above 2147483647 throws, and the fallback is used.
     */
    private String getUserHexID() {

        try {
            final String uuid = getReport().getUserProfile().getUniqueServerUID().substring(0, 10);
            final int uuidInt = Integer.parseInt(uuid);
            return Integer.toHexString(uuidInt);

        } catch (Exception e) {

            AppUtils.getLogger().logError(new StringBuilder("[ACIFM001] ").append(e.getMessage()).toString(), true);

            // fallback
            return Long.toHexString(Math.round(Math.random() * 0xffff));
        }
    }

	/**
	 * A null report takes the random fallback directly, without logging.
	 */
	public static String getUserHexID(EndOfTheDayReport report) {

        try {

        	if(report == null)
            	return Long.toHexString(Math.round(Math.random() * 0xffff));

			final String uuid = report.getUserProfile().getUniqueServerUID().substring(0, 10);
            final int uuidInt = Integer.parseInt(uuid);
            return Integer.toHexString(uuidInt);

        } catch (Exception e) {

            AppUtils.getLogger().logError(new StringBuilder("[ACIFM002] ").append(e.getMessage()).toString(), true);

            // fallback
            return Long.toHexString(Math.round(Math.random() * 0xffff));
        }
    }
    
    /**
     * Uses the print timestamp for the name, while the constructor's duplicate check uses the
     * delivery timestamp.
     */
    private String createFileName(ECIFFormat extension) {

        final Date time = getReport().getPrintTimestamp().getTime();
        final int netID = getReport().getUserProfile().getCargoNetID();
        return createFileName(time, netID, this.getUserHexID(), extension);
    }
    
    /**
     * The report must not be null: getPrintTimestamp is called before getUserHexID's own null
     * check can be reached.
     */
    public static String createFileName(EndOfTheDayReport report, ECIFFormat extension) {
        final Date time = report.getPrintTimestamp().getTime();
        final int netID = report.getUserProfile().getCargoNetID();
        return createFileName(time, netID, AbstractCIFManager.getUserHexID(report), extension);
	}
    
    /**
     * A version of 11 gives "VERSION=11".
     */
    public final String getCIFVersionFormatted() {
        return String.format("VERSION=%d",getCIFVersion());
    }

    public abstract int getCIFVersion();

    /**
     * The customer checks run in order and the first match wins. City Express and SPS get unique
     * names that carry the hex ID, Bosnia gets unique names without it, and every other customer
     * gets the plain format. Plain names are neither checked against the table nor recorded in it.
     */
    private static String createFileName(Date reportDateTime, int cargoNetID, String userHexUID, ECIFFormat extension) {

        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
            return createUniqueFileName(reportDateTime, cargoNetID, userHexUID, extension);
        }
        else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            return createUniqueFileName(reportDateTime, cargoNetID, userHexUID, extension);
        }
        else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
            return createUniqueFileName(reportDateTime, cargoNetID, null, extension);
        }
        else {
            
            // Two reports with the same print second and net ID get the same name here.
            return String.format(CIF_FILENAME_FORMAT, reportDateTime, cargoNetID, extension.getExtension());
        }
    }

    /**
     * Creates a file name not yet handed out; on a clash the time part is
     * moved forward one second at a time.
     */
    private static synchronized String createUniqueFileName(Date reportDateTime, int cargoNetID, String userHexUID, ECIFFormat extension) {

    	// Pruning runs only once more than three names are held. It then drops every name whose
    	// stored issue time is more than 30 seconds before the current clock.
    	if(CIF_NAMES_HASH.size() > 3) {
    		// With pruning, a name only counts as taken for about 30 seconds after it was issued.
    		// After that it can be handed out again.
    		final Date lowTresholdDate = new Date(System.currentTimeMillis() - 30000);
    		List<String> toRemove = new ArrayList<String>();
    		for(String key : CIF_NAMES_HASH.keySet()) {
    			
    			if(CIF_NAMES_HASH.get(key).before(lowTresholdDate)) {
    				toRemove.add(key);
    			}
    		}
    		
    		for(String key : toRemove) {
    			CIF_NAMES_HASH.remove(key);
    		}
    	}
    	
    	// A null hex ID selects the short format; only the Bosnia path passes null.
    	if(userHexUID == null) {
    		
            String name = String.format(CIF_FILENAME_FORMAT, reportDateTime, cargoNetID, extension.getExtension());
            if(CIF_NAMES_HASH.containsKey(name)) {
                // i is the offset in seconds from the report time, so the first retry is
                // reportDateTime plus 1000 ms.
                long i = 1;
                Date date = null;
                while(true) {
                    // On a clash the time part moves forward one second per attempt, and the
                    // stored value is the issue time. If the name for 10:15:30 is
                    // taken, 10:15:31 is tried next, then 10:15:32, and so on until a free name is
                    // found.
                    date = new Date(reportDateTime.getTime() + 1000 * i);
                    name = String.format(CIF_FILENAME_FORMAT, date, cargoNetID, extension.getExtension());
                    if(!CIF_NAMES_HASH.containsKey(name)) {
                        CIF_NAMES_HASH.put(name, new Date());
                        return name;
                    }
                    i++;
                }
            }
            else {
                CIF_NAMES_HASH.put(name, new Date());
                return name;
            }
    	}
    	else {
            // Follows the same clash steps as above, but with the hex ID in the name. Net ID 42,
            // hex "ff" and time 10:15:30 give a name ending in "101530-000042-ff." plus the
            // extension.
            String name = String.format(CIF_FILENAME_FORMAT_R440, reportDateTime, cargoNetID, userHexUID, extension.getExtension());
            if(CIF_NAMES_HASH.containsKey(name)) {
                long i = 1;
                Date date = null;
                while(true) {
                    date = new Date(reportDateTime.getTime() + 1000 * i);
                    name = String.format(CIF_FILENAME_FORMAT_R440, date, cargoNetID, userHexUID, extension.getExtension());
                    if(!CIF_NAMES_HASH.containsKey(name)) {
                        CIF_NAMES_HASH.put(name, new Date());
                        return name;
                    }
                    i++;
                }
            }
            else {
                CIF_NAMES_HASH.put(name, new Date());
                return name;
            }
    	}
    }

    /**
     * Standalone tool calls always exclude invalidated shipments; otherwise the application
     * configuration decides.
     */
    protected boolean isSetCIFExcludeInvalidatedShipments() {
        if (AppConfiguration.STANDALONE_TOOL_CALL) {
            return true;
        }
        return AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments();
    }

    /**
     * Any entries are produced only through createEntry, in report order, one shipment at a time.
     */
    protected void parseReport() {

        setTotalShipments(getReport().getShipmentArray().length);
        // The queue must be empty before subclasses fill it again for this report.
        purgePostprocessingQueue();

        boolean isPickup;

        for (Shipment shipment : getReport().getShipmentArray()) {

            // Skipped shipments add nothing to the parcel total and get no entries.
            if (isSetCIFExcludeInvalidatedShipments() && shipment.getInvalidated()) {
                continue;
            }
            else if (shipment.getMergedSlave()) {
                continue;
            }

            isPickup = false;
            // Pickup detection only runs for customers other than B2C and SPS, so for those two
            // every shipment goes down the parcel path.
            if (!(WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))) {
                // obradjuj pickup ako nismo B2C
                for (ShipmentService service : shipment.getShipmentServicesArray()) {

                    final EServiceCode code = EServiceCode.getValueOfSafely(service.getServiceCode());
                    // A single PICKUP_ORDER or PICKUP_ORDER_LOCAL service marks the whole shipment
                    // as a pickup.
                    switch (code) {
                        case PICKUP_ORDER_LOCAL:
                        case PICKUP_ORDER:
                            isPickup = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            int numberOfCollis = 0;
            // B2C and SPS count the packets that are not invalidated. Other customers use the
            // shipment's stored count, which need not match the array length.
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
                for (Packet p : shipment.getPacketsArray()) {
                    if (!p.getInvalidated()) {
                        numberOfCollis++;
                    }
                }
            }
            else {
                numberOfCollis = shipment.getNumberOfCollis();
            }

            // Pickups are added to the total too, even though they get no per-parcel lines.
            setTotalNumberOfCollis(getTotalNumberOfCollis() + numberOfCollis);

            if (!isPickup) {

                // This length also counts invalidated packets, so comparing it with numberOfCollis
                // shows whether some were removed.
                final int totalPacketsNumber = shipment.getPacketsArray().length; // uzmi u obzir i deleted parcele

                // For more than one parcel, a summary line with "0" as packagesTotal is written,
                // then one line per parcel. For example, with B2C, 3 packets of which 1 is
                // invalidated, and deleted parcels stored, numberOfCollis is 2. That gives a
                // summary line (1,1), the invalidated parcel (1,1), a summary line (2,2), and two
                // valid parcels (1,2).
                if (numberOfCollis > 1) {

                    if (totalPacketsNumber != numberOfCollis) {
                        // najpre daj glavnu liniju ("0" kao ukupan broj pakovanja),
                        // pa zatim po jednu liniju za svako pakovanje

                        if (isStoreDeletedParcelsSet()) {
                            // najpre ubaci sve deleted parcele
                            int numberOfCollisInvalidated = 0;
                            for (Packet parcel : shipment.getPacketsArray()) {
                                if (parcel.getInvalidated()) {
                                    numberOfCollisInvalidated++;
                                }
                            }
                            this.createEntry(shipment, "0", null, numberOfCollisInvalidated, numberOfCollisInvalidated);
                            for (Packet parcel : shipment.getPacketsArray()) {
                                // sve deleted parcele
                                if (parcel.getInvalidated()) {
                                    createEntry(shipment, null, parcel, 1, numberOfCollisInvalidated); // ukljucujuci i deleted parcele
                                }
                            }
                        }

                        this.createEntry(shipment, "0", null, numberOfCollis, numberOfCollis);
                        for (Packet parcel : shipment.getPacketsArray()) {
                            // sve ostali nisu deleted parcele
                            if (!parcel.getInvalidated()) {
                                createEntry(shipment, null, parcel, 1, numberOfCollis); // ne ukljucujuci i deleted parcele
                            }
                        }
                    }
                    else {
                        // With equal counts there is one summary line and the valid parcels. Where
                        // the count comes from the shipment, invalidated packets can still be
                        // present here and get no line.
                        this.createEntry(shipment, "0", null, numberOfCollis, numberOfCollis);
                        for (Packet parcel : shipment.getPacketsArray()) {
                            if (!parcel.getInvalidated()) {
                                createEntry(shipment, null, parcel, 1, numberOfCollis); // ne ukljucujuci i deleted parcele
                            }
                        }
                    }
                }
                else {

                    // With one parcel or none there is no summary line. Stored invalidated parcels
                    // get numberOfCollis as their total here, not the invalidated count used in
                    // the multi-parcel branch. For example, 2 packets with 1 invalidated give two
                    // lines, each (1,1).
                    if (totalPacketsNumber != numberOfCollis) {

                        // verovatno jedan ili nijedan i onda je razlika u pravoj validnoj i deleted parcel
                        if (isStoreDeletedParcelsSet()) {
                            for (Packet parcel : shipment.getPacketsArray()) {
                                // sve deleted parcele
                                if (parcel.getInvalidated()) {
                                    createEntry(shipment, null, parcel, 1, numberOfCollis); // ukljucujuci i deleted parcele
                                }
                            }
                        }

                        // sve ostali nisu deleted parcele
                        for (Packet parcel : shipment.getPacketsArray()) {
                            if (!parcel.getInvalidated()) {
                                createEntry(shipment, null, parcel, 1, numberOfCollis); // ne ukljucujuci i deleted parcele
                            }
                        }
                    }
                    else {
                        // sve ostali nisu deleted parcele
                        for (Packet parcel : shipment.getPacketsArray()) {
                            if (!parcel.getInvalidated()) {
                                createEntry(shipment, null, parcel, 1, numberOfCollis); // ne ukljucujuci i deleted parcele
                            }
                        }
                    }
                }
            }
            else {

                // for pickups just use empty string for number of packages entry
                this.createEntry(shipment, EMPTY, null, numberOfCollis, numberOfCollis);
            }
        }
    }

    /**
     * Returns the whole file text that saveCIF writes; includeFileHeader decides whether the
     * header goes first.
     */
    public abstract String getCIF(ECIFFormat format, boolean includeFileHeader);

    /**
     * packagesTotal is "0" for a summary line, EMPTY for a pickup and null for a parcel line;
     * parcel is null exactly when packagesTotal is not null. packagesRelatedToAll is the count
     * that the line's group refers to.
     */
    protected abstract void createEntry(Shipment shipment, String packagesTotal, Packet parcel, int packagesRelated, int packagesRelatedToAll);

    /**
     * 
     * @param string
     *            original string
     * @return cleaned string
     */
    protected final String _internalCleanupString(String string) {

        // The country comes from the descriptor, not from the profile code that the constructor
        // may overwrite.
        if ((getCountryCode() == ECountryCode.SERBIA)
                || (getCountryCode() == ECountryCode.BOSNIA)) {
            String cleanString = StringUtils.cleanUpString(string);
            // transliterate if needed
            return StringUtils.convertCyrillicToLatin_RS(cleanString);
        }

        if(getCountryCode() == ECountryCode.SLOVAKIA){
            String stringSK = StringUtils.cleanUpString(string);
             // Runs after the general clean-up, so these swaps apply to text that is already
             // cleaned. Each swap replaces one character with one character, so the length does
             // not change.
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
     * 
     * @param string
     *            original string
     * @param maxLength
     *            max length of string
     * @return cleaned string
     */

    protected final String _internalCleanupString(String string, int maxLength) {
        if ((getCountryCode() == ECountryCode.SERBIA)
                || (getCountryCode() == ECountryCode.BOSNIA)) {
            // The length limit is applied before transliteration and before the Slovak swaps; the
            // Slovak swaps keep the length within maxLength.
            String cleanString = StringUtils.cleanUpString(string, maxLength);
            // transliterate if needed
            return StringUtils.convertCyrillicToLatin_RS(cleanString);
        }
        
        if(getCountryCode() == ECountryCode.SLOVAKIA){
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

    /**
     * Null or empty input gives "". Otherwise the number is trimmed before clean-up, so one made
     * only of spaces is cleaned as an empty string.
     */
    protected String formatPhoneNr(String number) {
        if (number == null || number.length() == 0) {
            return "";
        }

        return StringUtils.cleanUpString(number.trim());
    }

    /**
     * Each character is copied, except the one at position, which becomes '+' when activate is
     * true and '-' otherwise. "--+-" with position 1 and activate true gives "-++-". A position
     * outside the string returns an unchanged copy, and null gives "".
     */
    protected String modifySurchargeList(String currentSurchargeList, int position, boolean activate) {

        if (currentSurchargeList == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < currentSurchargeList.length(); i++) {
            if (i == position) {
                sb.append((activate ? '+' : '-'));
            }
            else {
                sb.append(currentSurchargeList.charAt(i));
            }

        }

        return sb.toString();
    }

    public boolean isReportAlreadyReceived() {
        return this.m_alreadyReceived;
    }

    /**
     * A shipment is stored at most once per service code, as decided by the list's contains check.
     */
    public void putShipmentForPostprocessingByService(EServiceCode serviceCode, Shipment shipment) {

        List<Shipment> list = m_postprocessingShipmentsMap.get(serviceCode);
        if (list == null) {
            List<Shipment> newList = new ArrayList<Shipment>();
            m_postprocessingShipmentsMap.put(serviceCode, newList);
            newList.add(shipment);
        }
        else if (!list.contains(shipment)) {
            list.add(shipment);
        }
    }

    public void purgePostprocessingQueue() {
        m_postprocessingShipmentsMap.clear();
    }

    public List<Shipment> getPostprocessingQueueForService(EServiceCode serviceCode) {
        List<Shipment> list = m_postprocessingShipmentsMap.get(serviceCode);
        // The stored list itself is returned when one exists. When none exists, the new empty list
        // is not put in the map, so adding to it registers nothing.
        return list == null ? new ArrayList<Shipment>() : list;
    }

    public int getPostprocessingQueueLength(EServiceCode serviceCode) {
        List<Shipment> list = m_postprocessingShipmentsMap.get(serviceCode);
        return list == null ? 0 : list.size();
    }

    public ECountryCode getCountryCode() {
        return this.m_cifManagerDescriptor.getCountryCode();
    }

    public ECustomer getCustomer() {
        return this.m_cifManagerDescriptor.getCustomer();
    }

    public int getServiceCenter() {
        return this.m_cifManagerDescriptor.getServiceCenter();
    }

    public int getBillingCenter() {
        return this.m_cifManagerDescriptor.getBillingCenter();
    }

    /**
     * Reads the static application flag, so its value is the same for all instances.
     */
    public boolean isStandaloneToolCall() {
        return AppConfiguration.STANDALONE_TOOL_CALL;
    }

    public boolean isDemoVersion() {
        return this.m_cifManagerDescriptor.isDemoVersion();
    }

    /**
     * Returns the live list that the subclasses' entries go into, not a copy.
     */
    public List<Map<ICIFSpecification, String>> getEntriesList() {
        return this.m_entriesList;
    }

    private void setAbroadShippingAllowed(boolean abroadShippingAllowed) {
        this.m_abroadShippingAllowed = abroadShippingAllowed;
    }

    public boolean isAbroadShippingAllowed() {
        return this.m_abroadShippingAllowed;
    }

    public int getCargoNetID() {
        return this.m_cargoNetID;
    }

    public EndOfTheDayReport getReport() {
        return this.m_report;
    }

    /**
     * @param totalShipments
     *            the totalShipments to set
     */
    protected void setTotalShipments(int totalShipments) {
        this.m_totalShipments = totalShipments;
    }

    /**
     * @return the totalShipments
     */
    public int getTotalShipments() {
        return this.m_totalShipments;
    }

    /**
     * @param totalNumberOfCollis
     *            the totalNumberOfCollis to set
     */
    protected void setTotalNumberOfCollis(int totalNumberOfCollis) {
        this.m_totalNumberOfCollis = totalNumberOfCollis;
    }

    /**
     * @return the totalNumberOfCollis
     */
    public int getTotalNumberOfCollis() {
        return this.m_totalNumberOfCollis;
    }

    /**
     * Read by parseReport to decide whether invalidated parcels get their own lines.
     */
    protected boolean isStoreDeletedParcelsSet() {
        return this.m_cifManagerDescriptor.isStoreDeletedParcels();
    }

    public void setSpecialHandling(boolean specialHandling) {
        this.m_specialHandling = specialHandling;
    }

    public boolean isSpecialHandling() {
        return this.m_specialHandling;
    }

    public boolean isPostProcessingTask() {
        return this.m_cifManagerDescriptor.isPostProcessingTask();
    }

    /**
     * Each manager has its own resolver, created together with the instance.
     */
    protected ServiceCenterResolver getCenterResolver() {
        return this.m_centerResolver;
    }
}
