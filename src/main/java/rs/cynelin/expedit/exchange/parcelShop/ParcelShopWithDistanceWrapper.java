/*
 * Pairs a parsed parcel shop with the distance values the service reports for it. An unset
 * distance stays -1 and the formatted text stays empty.
 */
package rs.cynelin.expedit.exchange.parcelShop;

public class ParcelShopWithDistanceWrapper {
	
	private int m_distance = -1;
	private String m_distanceFormatted = "";
	private ParcelShop m_parcelShop = null;

	public void setDistance(int distance) {
		m_distance = distance;
	}
	
	public int getDistance() {
		return m_distance;
	}
	
	public void setDistanceFormatted(String distanceFormatted) {
		m_distanceFormatted = distanceFormatted;
	}

	public String getDistanceFormatted() {
		return m_distanceFormatted;
	}
	
	public void setParcelShop(ParcelShop parcelShop) {
		m_parcelShop = parcelShop;
	}

	public ParcelShop getParcelShop() {
		return m_parcelShop;
	}
	
}
