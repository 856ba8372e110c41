/*
 * Immutable value pairing a routing center name with a route number and a flag telling whether it
 * is an address's default route rather than a web-set one.
 */
package rs.cynelin.expedit.routing.web.routes;

public class Route {

    private final String m_center;

    private final int m_route;

    private final boolean m_cnetDefaultRoute;

    public Route(String center, int route, boolean cnetDefaultRoute){
        m_center = center;
        m_route = route;
        m_cnetDefaultRoute = cnetDefaultRoute;
    }

    public String getCenter() {
        return m_center;
    }

    public int getRoute() {
        return m_route;
    }

    public boolean isCnetDefaultRoute(){
        return m_cnetDefaultRoute;
    }
}
