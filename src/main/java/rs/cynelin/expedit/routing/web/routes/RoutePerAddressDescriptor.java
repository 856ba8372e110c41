/*
 * Describes one address (raw text, postal code, city) together with the route used for it. Each
 * descriptor always has a default route fixed at construction and may also hold a web route that
 * overrides it until it is cleared. getRoute picks between the two. Identity for equals and
 * hashCode rests only on a case-insensitive key built from the address fields, so the routes never
 * affect equality.
 */
package rs.cynelin.expedit.routing.web.routes;

public class RoutePerAddressDescriptor {

    private final String m_rawAddress;

    private final int m_postalCode;

    private final String m_city;

    private final Route m_defaultRoute;

    /**
     * Null means no web route is set, so getRoute falls back to the default.
     */
    private Route m_webRoute = null;

    private final String m_hash;

    public RoutePerAddressDescriptor(String rawAddress, int postalCode, String city, String defaultCenter, int defaultRoute){
        m_rawAddress = rawAddress;
        m_postalCode = postalCode;
        m_city = city;
        m_defaultRoute = new Route(defaultCenter, defaultRoute, true);

        // rawAddress and city must be non-null or toUpperCase throws; for example "Main 5", 11000,
        // "Novi Sad" gives "MAIN 5011000NOVI SAD", the postal code zero-padded to six digits.
        m_hash = String.format("%s%06d%s", m_rawAddress.toUpperCase(), m_postalCode, m_city.toUpperCase());
    }

    public String getRawAddress() {
        return m_rawAddress;
    }

    public int getPostalCode() {
        return m_postalCode;
    }

    public String getCity() {
        return m_city;
    }

    public final Route getDefaultRoute(){
        return m_defaultRoute;
    }

    public final Route getRoute(){
        // A web route, when present, wins over the default route.
        return isWebRouteSet() ? m_webRoute : m_defaultRoute;
    }

    public void forceDefaultRoute(){
        this.m_webRoute = null;
    }

    public void setWebRoute(String routeCenter, int route){
        this.m_webRoute = new Route(routeCenter, route, false);
    }

    public boolean isWebRouteSet(){
        return m_webRoute != null;
    }

    public String getHash(){
        return m_hash;
    }

    /**
     * Two descriptors for the same address in different letter case are equal even if their web
     * routes differ.
     */
    public boolean equals(Object obj){
        if(obj instanceof RoutePerAddressDescriptor){
            return this.getHash().equals(((RoutePerAddressDescriptor) obj).getHash());
        }else{
            return false;
        }
    }

    public int hashCode(){
        return m_hash.hashCode();
    }
}
