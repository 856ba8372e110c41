/*
 * Holds routes for international destinations, each giving the delivery center and tour for one
 * country, and keeps a static per-country cache of them loaded from the InternationalRoute table.
 * The first lookup, or the first after reset, queries the rows whose validity window contains the
 * current time and fills the cache; later lookups read the map only. Lookups return null for a
 * country without a cached route.
 */
package rs.cynelin.expedit.datamodel.types;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

public class InternationalRoute {
    private final int m_UID;
    private final ECountryCode m_countryCode;
    private final int m_deliveryCenter;
    private final int m_deliveryTour;

    /**
     * Shared, unsynchronized cache keyed by country; an empty map is read as not yet loaded, so if
     * the query yields no usable rows it runs again on every lookup.
     */
    private final static Map<ECountryCode, InternationalRoute> m_intlRoutesMap = new HashMap<ECountryCode, InternationalRoute>();

    public InternationalRoute(int UID,
    			ECountryCode countryCode,
		        int deliveryCenter,
		        int deliveryTour ) {
    	m_UID = UID;
    	m_countryCode = countryCode;
        m_deliveryCenter = deliveryCenter;
        m_deliveryTour = deliveryTour;
    }

    private static final Map<ECountryCode, InternationalRoute> getInternationalRoutes() {
        if (m_intlRoutesMap.size() == 0) {
            Connection connection = null;
            Statement statement = null;
            try {
                connection = DataSourceManager.getConnection();
                statement = connection.createStatement();
                final String statementString =
                    "SELECT UID, destinationCountryCode, destinationCenter, destinationTour "+
                    "FROM InternationalRoute "+
                    " WHERE valid_from < CURRENT_TIMESTAMP AND valid_to > CURRENT_TIMESTAMP";

                statement.execute(statementString);

                final ResultSet resultSet = statement.getResultSet();
                while (resultSet.next()) {
                	final int uid = resultSet.getInt(1);
                    final ECountryCode destinationCountryCode = ECountryCode.getCountryByNumericCode(resultSet.getInt(2));
                    
                    // Rows whose numeric code maps to no known country are dropped rather than
                    // stored under the undefined key.
                    if (destinationCountryCode == ECountryCode._UNDEFINED) {
                    	// not valid
                    	continue;
                    }
                    final int destinationCenter = resultSet.getInt(3);
                    // A tour of 0 or less falls back to the country's numeric code, so a row with
                    // tour 0 gets that code itself as its tour.
                    final int destinationTour = resultSet.getInt(4) <= 0?destinationCountryCode.getNumericCountryCode():resultSet.getInt(4);
                    final InternationalRoute route = 
                        new InternationalRoute(uid, destinationCountryCode, destinationCenter, destinationTour);
                    
                    // If several valid rows name the same country, the one read last replaces the
                    // earlier ones.
                    m_intlRoutesMap.put(destinationCountryCode, route);
                }
                statement.close();
            }
            catch (final SQLException se) {
                // Errors are only logged; rows read before the failure stay cached and the map is
                // returned as it is.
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

        return m_intlRoutesMap;
    }

    /**
     * Empties the cache so the next lookup reloads it from the database.
     */
    public static void reset() {
        m_intlRoutesMap.clear();
    }

    public static InternationalRoute getInternationalRoute(ECountryCode countryCode) {
        return InternationalRoute.getInternationalRoutes().get(countryCode);
    }

    public int getUID()        		             { return m_UID; }
    public ECountryCode getCountryCode()         { return m_countryCode; }
    public int getDeliveryCenter()               { return m_deliveryCenter; }
    public int getDeliveryTour()                 { return m_deliveryTour; }  
}
