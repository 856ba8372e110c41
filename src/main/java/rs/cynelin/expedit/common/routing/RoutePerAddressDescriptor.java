/*
 * Binds one address to a fixed CNET default route and to optional per-courier-type web routes that
 * override it. setWebRoute adds overrides, forceDefaultRoute and forceDefaultRoutesAll remove
 * them, and getRoute reads the effective route, falling back to the default. Equality and hashing
 * follow only the address hash, so the routes held do not affect identity.
 */
package rs.cynelin.expedit.common.routing;

import java.util.HashMap;
import java.util.Map;

public class RoutePerAddressDescriptor {

	final private RouteAddress m_routeAddress;
	final private Route m_defaultRoute;
	/**
	 * Holds at most one override per courier type; an absent key means the default route applies.
	 */
	private Map<ERouteCourierType, Route> m_webRoutes = new HashMap<ERouteCourierType, Route>();

	public RoutePerAddressDescriptor(
		final String rawAddress,
		final int postalCode,
		final String city,
		final boolean isParcelShop,
		final String defaultCenter,
		final int defaultCenterNumber,
		final int defaultRouteNumber) {
		m_routeAddress = new RouteAddress(rawAddress, postalCode, city, isParcelShop);
		m_defaultRoute = new Route(defaultCenter, defaultCenterNumber, defaultRouteNumber, ERoutingMethod.CNET_DEFAULT);
	}

	public String getRawAddress() {
		return m_routeAddress.getRawAddress();
	}

	public int getPostalCode() {
		return m_routeAddress.getPostalCode();
	}

	public String getCity() {
		return m_routeAddress.getCity();
	}

	public boolean isParcelShopAddress() {
		return m_routeAddress.isParcelShop();
	}

	public final Route getDefaultRoute() {
		return m_defaultRoute;
	}

	/**
	 * Returns the override for the courier type, or the default route when none is stored, so the
	 * result is never null.
	 */
	public final Route getRoute(final ERouteCourierType routeCourierType) {
		final Route route = m_webRoutes.get(routeCourierType);

		return route != null
			? route
			: m_defaultRoute;
	}

	public void forceDefaultRoutesAll() {
		m_webRoutes.clear();
	}

	public void forceDefaultRoute(final ERouteCourierType routeCourierType) {
		m_webRoutes.remove(routeCourierType);
	}

	public void setWebRoute(final Route route) {
		if (route != null) {
			// A later route with the same courier type replaces the earlier one, and a null route
			// is ignored.
			m_webRoutes.put(route.getRouteCourierType(), route);
		}
	}

	public boolean isWebRouteSet(final ERouteCourierType routeCourierType) {
		if (m_webRoutes.get(routeCourierType) != null) {
			return true;
		}
		return false;
	}

	public String getHash() {
		return m_routeAddress.getHash();
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof RoutePerAddressDescriptor) {
			return getHash().equals(
				((RoutePerAddressDescriptor) other).getHash());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getHash().hashCode();
	}
}
