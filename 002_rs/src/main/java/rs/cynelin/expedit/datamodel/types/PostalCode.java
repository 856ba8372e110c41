/*
 * Loads postal-code rows joined with their local-service flags from the database into a static
 * cache on first use, and answers lookups against it. getPostalCodes fills the shared list, and
 * getPostalCodesMap builds a key index from that list by calling it first. Lookups use a "zip
 * city" key passed through StringUtils.unicodeToAscii and upper-cased, with a Slovak leading-zero
 * retry or a zip-only fallback on a miss. Each instance also carries its pickup deadline, service
 * center, route number and zone.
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
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.routing.simple.RoutingTable;

public class PostalCode {
	private final int       m_UID;
	private final String    m_postalCode;
	private final String    m_subareaCode;
	private final String    m_city;

	private final Calendar 	m_pickupDeadlineTime;
	
	/**
	 * Only flags set during loading are stored; isLocalServiceEnabled treats any code missing here
	 * as enabled.
	 */
	private final Map<EServiceCode, Boolean> m_localServicesMap = new HashMap<EServiceCode, Boolean>();
	/**
	 * Shared by every caller; empty means not loaded, so a failed or row-less load is attempted
	 * again on the next call.
	 */
	private static final List<PostalCode> m_postalCodes = new ArrayList<PostalCode>();
	/**
	 * Built from m_postalCodes on first lookup; rows with the same zip and city overwrite earlier
	 * ones, so with the query's ordering the row with the highest synonym wins.
	 */
	private static final Map<String, PostalCode> m_postalCodesMap = new HashMap<String, PostalCode>();
	private static final String PLZCITY_FORMAT = "%s %s";
	
	private final IServiceCenter m_serviceCenter;
	private final int m_routeNr;
	private final int m_zone_ba;
	
	public PostalCode(final int UID, final String postalCode, final String subareaCode, final String city, Calendar pickupTime, IServiceCenter serviceCenter, int routeNr, int zone_ba) {
		m_UID             = UID;
		m_postalCode      = postalCode;
		m_subareaCode     = subareaCode;
		m_city            = city;
		m_zone_ba		  = zone_ba;
		
		// Starts from the current date and time and copies only hour, minute and second from
		// pickupTime, so the deadline falls on the day the object was built and keeps the current
		// instant's milliseconds.
		m_pickupDeadlineTime = new GregorianCalendar();
		m_pickupDeadlineTime.set(Calendar.HOUR_OF_DAY, pickupTime.get(Calendar.HOUR_OF_DAY));
		m_pickupDeadlineTime.set(Calendar.MINUTE, pickupTime.get(Calendar.MINUTE));
		m_pickupDeadlineTime.set(Calendar.SECOND, pickupTime.get(Calendar.SECOND));
		m_serviceCenter = serviceCenter;
		m_routeNr = routeNr;
	}

	private void setLocalService( EServiceCode serviceCode, boolean enabled ) {
		m_localServicesMap.put(serviceCode, enabled);
	}

	public boolean isLocalServiceEnabled( EServiceCode serviceCode ) {
		Boolean value = m_localServicesMap.get( serviceCode );
		if ( value != null ) return value;
		return true;
	}

	public int getUID() {
		return m_UID;
	}

	public String getPostalCode() {
		return m_postalCode;
	}

	public String getSubareaCode() {
		return m_subareaCode;
	}

	public String getCity() {
		return m_city;
	}

	public Calendar getPickupDeadlineTime() {
		return m_pickupDeadlineTime;
	}

	final public static List<PostalCode> getPostalCodes() {
		// An empty list triggers a database load; once rows are present this method does not query
		// again.
		if ( m_postalCodes.size() == 0 ) {
			Connection connection = null;
			Statement statement = null;
			try {
				connection = DataSourceManager.getConnection();
				statement = connection.createStatement();
				// Inner join on country prefix, zip and synonym, so a postal code with no
				// LocalServices row is not loaded.
				statement.execute("SELECT P.UID, P.zip_code, P.synonym, P.city, P.pickup_deadline, P.delivery_center, P.route_number, p.zone_ba, L.services FROM PostalCode P, LocalServices L WHERE P.country_pfx = L.country_pfx AND P.zip_code = L.zip_code AND P.synonym = L.synonym ORDER BY P.zip_code ASC, P.synonym ASC, P.city ASC");
				ResultSet resultSet = statement.getResultSet();
				while ( resultSet.next() ) {
					int uid        = resultSet.getInt(1);
					String zipCode = resultSet.getString(2);
					String subareaCode = resultSet.getString(3);
					String city    = resultSet.getString(4);
					Time time      = resultSet.getTime(5);
					String serviceCenter = resultSet.getString(6);
					int routeNr = resultSet.getInt(7);
					int zone_ba = resultSet.getInt(8);
					String services = resultSet.getString(9);

					IServiceCenter center = RoutingTable.getServiceCenter(serviceCenter);

					PostalCode postalCode = new PostalCode(
							uid,
							zipCode,
							subareaCode,
							city,
							SQLUtils.createCalendar(time.getTime()),
							center,
							routeNr,
							zone_ba);

					// Local Services flagovi
					// EServiceCode.UNTIL_1300
					postalCode.setLocalService( EServiceCode.UNTIL_1300, services.substring(0, 1).equals( "+" ) );
					// EServiceCode.UNTIL_2100
					postalCode.setLocalService( EServiceCode.UNTIL_2100, services.substring(1, 2).equals( "+" ) );
					// EServiceCode.EXPRESS_XP
					if ( services.length() == 5 ) {
						// Positions in services are 0 UNTIL_1300, 1 UNTIL_2100, 2 Saturday
						// delivery, 3 express before, 4 express after, with '+' meaning enabled.
						postalCode.setLocalService( EServiceCode.DELIVERY_ON_SATURDAY, services.substring(2, 3).equals( "+" ));
						postalCode.setLocalService( EServiceCode.EXPRESS_XP_BEFORE, services.substring(3, 4).equals( "+" ));
						postalCode.setLocalService( EServiceCode.EXPRESS_XP_AFTER, services.substring(4).equals( "+" ));
					}
					else if ( services.length() == 4 ) {
						// Example "++-+" gives 1300 and 2100 on, Saturday off, express-before on
						// and express-after off.
						postalCode.setLocalService( EServiceCode.DELIVERY_ON_SATURDAY, services.substring(2, 3).equals( "+" ) );
						postalCode.setLocalService( EServiceCode.EXPRESS_XP_BEFORE, services.substring(3).equals( "+" ));
						postalCode.setLocalService( EServiceCode.EXPRESS_XP_AFTER, false );
					}
					else {
						// Any other length reads everything from index 2 onward as the Saturday
						// flag, so it is on only when that remainder is exactly "+"; both express
						// flags are off.
						postalCode.setLocalService( EServiceCode.DELIVERY_ON_SATURDAY, services.substring(2).equals( "+" ));
						postalCode.setLocalService( EServiceCode.EXPRESS_XP_BEFORE, false );
						postalCode.setLocalService( EServiceCode.EXPRESS_XP_AFTER, false );
					}
					m_postalCodes.add( postalCode );
				}
				statement.close();
			}
			catch(SQLException se) {
				// Rows already added before the failure are discarded, leaving the list empty so
				// the next call reloads from scratch.
				m_postalCodes.clear();
				AppUtils.getLogger().logException(se);
			}
			finally {
				if( statement != null) {
					try {
						statement.close();
					}
					catch(SQLException e){}
				}
				if( connection != null) {
					try {
						connection.close();
					}
					catch(SQLException e){}
				}
			}
		}
		return m_postalCodes;
	}

	private static Map<String, PostalCode> getPostalCodesMap() {
		if( m_postalCodesMap.size() == 0 ) {
			// Napuni mapu
			List<PostalCode> postalCodes = getPostalCodes();
			for( PostalCode pc : postalCodes) {
				m_postalCodesMap.put(_createKey(pc.getPostalCode(), pc.getCity()), pc);
			}
		}
		return m_postalCodesMap;
	}

	private static String _createKey(String postalCode, String city ) {
		// For "11000" and "Beograd" the formatted "11000 Beograd" goes through unicodeToAscii and
		// is upper-cased; every lookup must build its key the same way to hit the map.
		String entry = String.format( PLZCITY_FORMAT, postalCode, city );
		// skini dijakritike
		return StringUtils.unicodeToAscii( entry, true, false ).toUpperCase();
	}

	/**
	 * Same normalisation for a string already in "zip city" form, so getPostalCode(String) matches
	 * only text laid out as PLZCITY_FORMAT produces, with one space between zip and city.
	 */
	private static String _createKey(String postalCodeCityFormatted ) {
		// skini dijakritike
		return StringUtils.unicodeToAscii(postalCodeCityFormatted, true, false ).toUpperCase();
	}

	public String getPostalCodeCityFormatted() {
		String entry = String.format( PLZCITY_FORMAT, getPostalCode(), getCity() );
		return entry;
	}

	public static String getPostalCodeCityFormatted(final String postalCode, final String city) {
		String entry = String.format( PLZCITY_FORMAT, postalCode, city );
		return entry;
	}

	public static PostalCode getPostalCode(final String postalCode, final String city) {
		String entry = _createKey( postalCode, city );
		PostalCode code = getPostalCodesMap().get( entry );
		if( code == null ) {
			// Only under the Slovakia default, a miss retries with a leading zero, so "1101" is
			// looked up as "01101" with the same city; the retry's result, possibly null, is
			// returned.
			if( AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA ) { //autofix za Slovacku! (ne pravi gresku u unos, ali pretrazi autofixovani format u bazi)
				String entry2 = _createKey( "0" + postalCode, city );
				PostalCode code2 =getPostalCodesMap().get( entry2 );
				return code2;
			}
		}
		return code;
	}

	/**
	 * With autofix, an exact miss falls back to the first loaded row whose zip matches ignoring
	 * case, whatever its city; the Slovak leading-zero retry is not tried on this path.
	 */
	public static PostalCode getPostalCode(final String postalCode, final String city, boolean applyAutofix ) {
		if( ! applyAutofix ) {
			return getPostalCode( postalCode, city );
		}
		else {
			String entry = _createKey( postalCode, city );
			PostalCode code = getPostalCodesMap().get(entry);
			if (code != null) return code;
			return getPostalCodeObject(postalCode);
		}
	}
	
	public static PostalCode getPostalCode(final String postalCodeCityFormatted) {
		String entry = _createKey( postalCodeCityFormatted );
		return getPostalCodesMap().get(entry);
	}

	/**
	 * Linear scan of the loaded list, so the first match in zip, synonym, city order is returned,
	 * or null when none matches.
	 */
	public static PostalCode getPostalCodeObject(String postalCode) {
		for(PostalCode pc: getPostalCodes() ) {
			if( pc.getPostalCode().equalsIgnoreCase(postalCode) ) return pc;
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
