/*
 * Represents a postal code with its city, subarea code, pickup deadline, service center, route
 * number and zone, plus per-code flags for local delivery services. A static cache loads all
 * currently valid codes once from the PostalCode and LocalServices tables, sorts masked codes into
 * a separate list on configured clients, and builds lookup maps keyed by a normalized zip-and-city
 * string. The static getPostalCode variants read those maps with optional fallbacks, and reset
 * drops and reloads everything. The cache is shared static state with no synchronization.
 */
package rs.cynelin.expedit.datamodel.types;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.routing.IServiceCenter;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.routing.simple.RoutingTable;

public class PostalCode {
    /**
     * Unmasked codes in query order: by zip, synonym, then city. An empty list is read as not yet
     * loaded.
     */
    private final static List<PostalCode> m_postalCodes = new ArrayList<PostalCode>();
    private final static List<PostalCode> m_maskedPostalCodes = new ArrayList<PostalCode>();
    /**
     * Built from the two lists on the first map lookup and keyed by _createKey, so lookups ignore
     * case and whatever StringUtils.unicodeToAscii folds. When two codes share zip and city, the
     * later one in query order wins, which is the one with the highest synonym.
     */
    private final static Map<String, PostalCode> m_postalCodesMap = new HashMap<String, PostalCode>();
    private final static Map<String, PostalCode> m_maskedPostalCodesMap = new HashMap<String, PostalCode>();

    /**
     * Services without an entry count as enabled; see isLocalServiceEnabled.
     */
    private final Map<EServiceCode, Boolean> m_localServicesMap = new HashMap<EServiceCode, Boolean>();

    private final int m_UID;
    private final String m_postalCode;
    private final String m_subareaCode;
    private final String m_city;
    /**
     * Only the time of day is meaningful; the date part is the day the object was built.
     */
    private final Calendar m_pickupDeadlineTime;

    private static final String PLZCITY_FORMAT = "%s %s"; //$NON-NLS-1N$
        
    private final IServiceCenter m_serviceCenter;
    private final int m_routeNr;
    private final int m_zone_ba;

    public PostalCode(int UID, String postalCode, String subareaCode, String city,
                      Calendar pickupTime, IServiceCenter serviceCenter, int routeNr,
                      int zone_ba) {
        m_UID = UID;
        m_postalCode = postalCode;
        m_subareaCode = subareaCode;
        m_city = city;
        m_zone_ba = zone_ba;
        
        // Takes today's date and copies only hour, minute and second; a null pickup time means
        // 23:59:59. Milliseconds keep the value from the moment of creation.
        m_pickupDeadlineTime = new GregorianCalendar();
        m_pickupDeadlineTime.set(Calendar.HOUR_OF_DAY, pickupTime == null ? 23 : pickupTime.get(Calendar.HOUR_OF_DAY));
        m_pickupDeadlineTime.set(Calendar.MINUTE,      pickupTime == null ? 59 : pickupTime.get(Calendar.MINUTE));
        m_pickupDeadlineTime.set(Calendar.SECOND,      pickupTime == null ? 59 : pickupTime.get(Calendar.SECOND));

        m_serviceCenter = serviceCenter;
        m_routeNr = routeNr;
    }

    private void setLocalService(EServiceCode serviceCode, boolean enabled) {
    	m_localServicesMap.put(serviceCode, enabled);
    }
    
    public boolean isLocalServiceEnabled(EServiceCode serviceCode) {
    	Boolean value = m_localServicesMap.get(serviceCode);
    	// A service never set for this code reports enabled, so a code built with the constructor
    	// alone allows every service.
    	return (value == null ? true : value.booleanValue());
    }

    public int getUID()              	      { return m_UID; }
    public String getPostalCode()             { return m_postalCode; }
    public String getSubareaCode()            { return m_subareaCode; }
    public String getCity()                   { return m_city; }
    public Calendar getPickupDeadlineTime() { return m_pickupDeadlineTime; }

    /**
     * Loads on the first call only, while the list is empty; the inner join means a code with no
     * currently valid LocalServices row is not loaded. Returns the shared list itself.
     */
    public static final List<PostalCode> getPostalCodes() {
        if (m_postalCodes.size() == 0) {
            Connection connection = null;
            Statement statement = null;
            try {
                connection = DataSourceManager.getConnection();
                
                statement = connection.createStatement();

                final String statementString =
                    "SELECT P.UID, P.zip_code, P.synonym, P.city, P.pickup_deadline, P.delivery_center, P.route_number, p.zone_ba, L.services "+
                    "FROM PostalCode P, LocalServices L "+
                    " WHERE P.country_pfx = L.country_pfx AND P.zip_code = L.zip_code AND P.synonym = L.synonym "+
                    " AND P.valid_from < CURRENT_TIMESTAMP AND P.valid_to > CURRENT_TIMESTAMP AND L.valid_from < CURRENT_TIMESTAMP AND L.valid_to > CURRENT_TIMESTAMP "+
                    " ORDER BY P.zip_code ASC, P.synonym ASC, P.city ASC";
                
                statement.execute(statementString);
                
                final ResultSet resultSet = statement.getResultSet();
                while (resultSet.next()) {
                    final int uid = resultSet.getInt(1);
                    final String zipCode = resultSet.getString(2);
                    final String subareaCode = resultSet.getString(3);
                    final String city = resultSet.getString(4);
                    final Time pickupTime = resultSet.getTime(5);
                    final String serviceCenter = resultSet.getString(6);
                    final int routeNr =  resultSet.getInt(7);
                    final int zone_ba =  resultSet.getInt(8);
                    final String services =  resultSet.getString(9);

                    // The service center is resolved by name through RoutingTable while rows are
                    // read.
                    IServiceCenter center = RoutingTable.getServiceCenter(serviceCenter);
                    PostalCode postalCode = new PostalCode(uid, zipCode, subareaCode, city,
                                                           pickupTime == null ? null : SQLUtils.createCalendar(pickupTime.getTime()), center, routeNr, zone_ba);
                    
                    // Local services: one character per service, '+' means enabled
                    
                    if (AppUtils.isClient()
                        && WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
                        // services: 1st UNTIL_1300, 2nd UNTIL_2100
                        postalCode.setLocalService(EServiceCode.UNTIL_1300, Boolean.valueOf(services.substring(0, 1).equals("+")));
                        postalCode.setLocalService(EServiceCode.UNTIL_2100, Boolean.valueOf(services.substring(1, 2).equals("+")));
                    }
                    else {
                        // services: 1st UNTIL_2100, 2nd UNTIL_1300
                        postalCode.setLocalService(EServiceCode.UNTIL_2100, Boolean.valueOf(services.substring(0, 1).equals("+")));
                        postalCode.setLocalService(EServiceCode.UNTIL_1300, Boolean.valueOf(services.substring(1, 2).equals("+")));
                    }

                    // The string's length decides which later flags it carries. Example "++-+":
                    // length 4, so Saturday is off, XP before is on and XP after is forced off.
                    // Any other length reads everything from index 2 as one flag, true only if
                    // that rest is exactly "+".
                    if (services.length() == 5) {
                        postalCode.setLocalService(EServiceCode.DELIVERY_ON_SATURDAY,  Boolean.valueOf(services.substring(2, 3).equals("+")));
                        postalCode.setLocalService(EServiceCode.EXPRESS_XP_BEFORE,  Boolean.valueOf(services.substring(3, 4).equals("+")));
                        postalCode.setLocalService(EServiceCode.EXPRESS_XP_AFTER,  Boolean.valueOf(services.substring(4).equals("+")));
                    }
                    else if (services.length() == 4) {
                        postalCode.setLocalService(EServiceCode.DELIVERY_ON_SATURDAY,  Boolean.valueOf(services.substring(2, 3).equals("+")));
                        postalCode.setLocalService(EServiceCode.EXPRESS_XP_BEFORE,  Boolean.valueOf(services.substring(3).equals("+")));
                        postalCode.setLocalService(EServiceCode.EXPRESS_XP_AFTER,  false);
                    }
                    else {
                        postalCode.setLocalService(EServiceCode.DELIVERY_ON_SATURDAY,  Boolean.valueOf(services.substring(2).equals("+")));
                        postalCode.setLocalService(EServiceCode.EXPRESS_XP_BEFORE,  false);
                        postalCode.setLocalService(EServiceCode.EXPRESS_XP_AFTER,  false);
                    }

                    // On a client configured for CITY_EXPRESS_SERBIA, codes that
                    // PostalCodeMasquerade.isMasked reports go only to the masked list, out of
                    // reach of getPostalCodes and getPostalCodeObject.
                    if (AppUtils.isClient()
                        && WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
                        if (PostalCodeMasquerade.isMasked(postalCode)) {
                            m_maskedPostalCodes.add(postalCode);
                        }
                        else {
                            m_postalCodes.add(postalCode);
                        }
                    }
                    else {
                        m_postalCodes.add(postalCode);
                    }
                }
                statement.close();
            }
            catch (final SQLException se) {
                // A failed load empties both lists so the next call retries instead of keeping a
                // partial set.
                m_postalCodes.clear();
                m_maskedPostalCodes.clear();
                AppUtils.getLogger().logException(se);
            }
            finally {
                if (statement != null)
                    try {
                        statement.close();
                    }
                    catch (final SQLException e) {
                        // ignore
                    }
                if (connection != null)
                    try {
                        connection.close();
                    }
                    catch (final SQLException e) {
                        // ignore
                    }
            }
        }

        return m_postalCodes;
    }

    private static Map<String, PostalCode> getPostalCodesMap() {
        // Both maps are built only while the main map is empty, so the masked map is filled in the
        // same pass; if no unmasked code exists, this runs again on every lookup.
        if (m_postalCodesMap.size() == 0) {
            getPostalCodes();

            for (PostalCode pc: m_postalCodes) {
                m_postalCodesMap.put(_createKey(pc.getPostalCode(), pc.getCity()), pc);
            }
            for (PostalCode pc: m_maskedPostalCodes) {
                m_maskedPostalCodesMap.put(_createKey(pc.getPostalCode(), pc.getCity()), pc);
            }
        }

        return m_postalCodesMap;
    }

    private static Map<String, PostalCode> getMaskedPostalCodesMap() {
        getPostalCodesMap(); // builds both maps when not yet built
        return m_maskedPostalCodesMap;
    }

    /**
     * Key for zip and city: "1234" and "Town" format to "1234 Town" before ASCII conversion and
     * upper-casing.
     */
    private static String _createKey(String postalCode, String city) {
        final String entry = String.format(PLZCITY_FORMAT, postalCode, city);
        return StringUtils.unicodeToAscii(entry, true, false).toUpperCase();
    }

    /**
     * Expects a string already in PLZCITY_FORMAT, as from getPostalCodeCityFormatted, so it
     * normalizes to the same key as the two-argument form.
     */
    private static String _createKey(String postalCodeCityFormatted) {
        return StringUtils.unicodeToAscii(postalCodeCityFormatted, true, false).toUpperCase();
    }

    /**
     * Clears every cache and reloads at once rather than on the next lookup.
     */
    public static void reset() {
        m_postalCodesMap.clear();
        m_maskedPostalCodesMap.clear();
        m_postalCodes.clear();
        m_maskedPostalCodes.clear();

        getPostalCodesMap(); // populate lists and maps
    }

    public String getPostalCodeCityFormatted() {
        return String.format(PLZCITY_FORMAT, this.getPostalCode(), this.getCity());
    }

    public static String getPostalCodeCityFormatted(String postalCode, String city) {
        return String.format(PLZCITY_FORMAT, postalCode, city);
    }

    /**
     * Slovak workspaces get one retry with a leading zero: "1234" with city "Town" is looked up
     * again as "01234 Town", and that result is returned even if null.
     */
    public static PostalCode getPostalCode(String postalCode, String city) {
        // 1st (exact) try
        final String entry = _createKey(postalCode, city);
        PostalCode code = getPostalCodesMap().get(entry);

        // 2nd (prepend 0 to ZIP code) try
        if (code ==  null && WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
        	final String entry2 = _createKey("0" + postalCode, city);
        	return getPostalCodesMap().get(entry2);
        }
        return code;
    }

    /**
     * Looks up masked codes only, with the exact normalized key and no fallback; outside
     * CITY_EXPRESS_SERBIA clients the masked list stays empty, so this returns null.
     */
    public static PostalCode getMaskedPostalCode(String postalCode, String city) {
        // 1st (exact) try
        final String entry = _createKey(postalCode, city);
        // Relies on the masked map, which is built together with the main map on first use.
        return getMaskedPostalCodesMap().get(entry);
    }

    /**
     * With applyAutofix, a miss on zip and city falls back to the first unmasked code with the
     * same zip in any city; the leading-zero retry does not apply here. Without it, the call
     * delegates to the two-argument form.
     */
    public static PostalCode getPostalCode(String postalCode, String city, boolean applyAutofix) {
        if (applyAutofix)
        {
            // 1st (exact) try
            final String entry = _createKey(postalCode, city);
            PostalCode code = getPostalCodesMap().get(entry);
            if (code == null) {
                // 2nd try
                code = PostalCode.getPostalCodeObject(postalCode);
            }
            return code;
        }
        else { 
            return PostalCode.getPostalCode(postalCode, city);
        }
    }

    /**
     * Looks up a string already formatted as zip and city, normalized like the map keys, with no
     * fallback.
     */
    public static PostalCode getPostalCode(String postalCodeCityFormatted) {
        final String entry = _createKey(postalCodeCityFormatted);
        return getPostalCodesMap().get(entry);
    }

    /**
     * Linear scan of the unmasked list comparing zip only, ignoring case; the first match in query
     * order wins, which is the lowest synonym, then city, for that zip. Returns null when none
     * matches.
     */
    public static PostalCode getPostalCodeObject(String postalCode) {
        for (final PostalCode pc : getPostalCodes()) {
            if (pc.getPostalCode().equalsIgnoreCase(postalCode)) {
                return pc;
            }
        }

        return null;
    }

    public IServiceCenter getServiceCenter() {
        return m_serviceCenter;
    }

    public int getRouteNr() {
        return m_routeNr;
    }

    public int getZone_ba() {
        return m_zone_ba;
    }
}
