package rs.cynelin.expedit.common.routing;

/**
 * All route fields are fixed at construction except the geo coordinates, which stay 0 until set.
 */
public class Route {

	/**
	 * Center identifier
	 */
	private final String m_center;

	/**
	 * Center number
	 */
	private final int m_centerNumber;

	/** 
	 * Route number<br>
	 * If <b>dummy</b> route, this value is '0'  
	 */
	private final int m_routeNumber;

	/**
	 * This route is default route as it comes from CNET defaults ?
	 */
	private final boolean m_cnetDefaultRoute;

	/**
	 * Origin of routing
	 */
	private final ERoutingMethod m_routingMethod;

	/** Courier type on this route */
	private final ERouteCourierType m_routeCourierType;

	/** Level at which routing was made */
	private final ERouteLevelType m_routeLevelType;

	/** East/West geographic data */
	private double m_geoLongitude = 0;

	/** North/South geographic data */
	private double m_geoLatitude = 0;

	/**
	 * Simple constructor
	 * 
	 * @param center
	 * @param centerNumber
	 * @param routeNumber
	 * @param routingMethod
	 *            CNET/CIF method
	 */
	public Route(final String center, final int centerNumber, final int routeNumber,
			final ERoutingMethod routingMethod) {
		m_center = center;
		m_centerNumber = centerNumber;
		m_routeNumber = routeNumber;
		m_routingMethod = routingMethod;
		// Derived from the method, so any route built with CNET_DEFAULT is flagged as a CNET
		// default route.
		m_cnetDefaultRoute = routingMethod == ERoutingMethod.CNET_DEFAULT;

		// Standard assignation
		m_routeCourierType = ERouteCourierType.VEHICLE;
		// Without explicit types the courier type is VEHICLE and the level is _UNDEFINED.
		m_routeLevelType = ERouteLevelType._UNDEFINED;
	}

	/**
	 * Full constructor with all defining parameters
	 * 
	 * @param center
	 * @param centerNumber
	 * @param routeNumber
	 * @param routingMethod
	 *            CNET/CIF method
	 * @param routeCourierType
	 * @param routeLevelType
	 */
	public Route(final String center, final int centerNumber, final int routeNumber,
			final ERoutingMethod routingMethod, final ERouteCourierType routeCourierType,
			final ERouteLevelType routeLevelType) {
		m_center = center;
		m_centerNumber = centerNumber;
		m_routeNumber = routeNumber;
		m_routingMethod = routingMethod;
		m_cnetDefaultRoute = routingMethod == ERoutingMethod.CNET_DEFAULT;

		// Defining properties
		m_routeCourierType = routeCourierType;
		m_routeLevelType = routeLevelType;
	}

	public String getCenter() {
		return m_center;
	}

	public int getCenterNumber() {
		return m_centerNumber;
	}

	public int getRouteNumber() {
		return m_routeNumber;
	}

	public boolean isCnetDefaultRoute() {
		return m_cnetDefaultRoute;
	}

	public ERoutingMethod getRoutingMethod() {
		return m_routingMethod;
	}

	public ERouteCourierType getRouteCourierType() {
		return m_routeCourierType;
	}

	public ERouteLevelType getRouteLevelType() {
		return m_routeLevelType;
	}

	public void setGeoLongitude(final double geoLongitude) {
		m_geoLongitude = geoLongitude;
	}

	public double getGeoLongitude() {
		return m_geoLongitude;
	}

	public void setGeoLatitude(final double geoLatitude) {
		m_geoLatitude = geoLatitude;
	}

	public double getGeoLatitude() {
		return m_geoLatitude;
	}

	@Override
	public String toString() {
		// Example: center "X", number 1, route 5 gives "X[1]-5
		// [CNET_DEFAULT][VEHICLE][_UNDEFINED][Lat/Lon 0.000000/0.000000]"; the decimal separator
		// follows the default locale.
		return String.format("%s[%d]-%d [%s][%s][%s][Lat/Lon %.6f/%.6f]", getCenter(), getCenterNumber(),
				getRouteNumber(), getRoutingMethod().name(), getRouteCourierType().name(),
				getRouteLevelType().name(), getGeoLatitude(), getGeoLongitude());
	}

	/**
	 * Creates dummy route (unassigned)
	 * 
	 * @return Dummy route provider
	 */
	public static Route DUMMY_ROUTE( ) {
		// Returns a new instance on each call, because the geo setters make routes mutable.
		return new Route("", 0, 0, ERoutingMethod.CNET_DEFAULT);
	}

	/**
	 * Is provided route a dummy route (means, not properly assigned)<br>
	 * <p>
	 * Route is considered dummy when:<br>
	 * <ul>
	 * <li>route is null, or
	 * <li>center is empty string and route number is zero or negative
	 * </ul>
	 * </p>
	 * 
	 * @param route
	 * @return true if route is dummy
	 */
	public static boolean IS_DUMMY_ROUTE(final Route route) {
		if (route == null) {
			return true;
		}
		// A non-null route counts as dummy only with both an empty center and a zero or negative
		// route number.
		if (route.getCenter().length() == 0 && route.getRouteNumber() <= 0) {
			return true;
		}
		return false;
	}
}
