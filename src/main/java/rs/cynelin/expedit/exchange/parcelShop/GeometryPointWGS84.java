/*
 * Holds a fixed longitude/latitude pair, with longitude first, as read from the coordinate arrays
 * parsed in ParcelShop.
 */
package rs.cynelin.expedit.exchange.parcelShop;

public class GeometryPointWGS84 {
	
	private final double m_longitude;
	private final double m_latitude;
	
	public GeometryPointWGS84(double longitude, double latitude) {
		m_longitude = longitude;
		m_latitude = latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public double getLatitude() {
		return m_latitude;
	}

	public boolean isValid() {
		// NaN, zero or negative on either axis fails the check; e.g. (20.4, -1.0) is invalid.
		if (Double.isNaN(getLongitude()) || Double.isNaN(getLatitude()) || getLongitude() <= 0 || getLatitude() <= 0)
			return false;
		
		return true;
	}
}
