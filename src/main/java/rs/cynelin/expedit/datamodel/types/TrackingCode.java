/*
 * Pairs a service center with a parcel number and keeps a validity flag that each constructor and
 * setCenter recompute, so the flag never lags the fields; the parcel number is fixed after
 * construction.
 */
package rs.cynelin.expedit.datamodel.types;

/*
 * center:  3 cifre = numerele 001 .. 999
 * CNUMBER: 8 cifre = numerele 00 000 001.. 99 999 999
 * 
 */
public class TrackingCode {

	private int m_center;
	private final int m_parcelNumber;
	
	private boolean m_isValid = false;
	
	
	public TrackingCode(final int center, final int parcelNumber) {
		m_center = center;
		m_parcelNumber = parcelNumber;
		
		checkValidity();
	}
	
	public TrackingCode(final String center, final String parcelNumber) {
		int _center = 0;
		int _parcelNumber = 0;
		
		try {
			_center = Integer.parseInt(center);
			_parcelNumber = Integer.parseInt(parcelNumber);
		
		} catch (final Exception e) {
			_center = 0;
			_parcelNumber = 0;
		}
		
		m_center = _center;
		m_parcelNumber = _parcelNumber;
		
		checkValidity();
	}
	
	
	private void checkValidity() {
		m_isValid = (m_center > 0 && m_center < 1000) && (m_parcelNumber >= 1 && m_parcelNumber < 100000000);
	}
	
	public boolean isValid() {
		return m_isValid;
	}
	
	public void setCenter(final int center) {
		m_center = center;
		
		checkValidity();
	}
	
	public int getCenter() {
		return m_center;
	}
	
	
	public String getCenterAsString() {
		// Pads with zeros, so center 7 gives "007"; values above 999 print wider.
		return String.format("%03d", m_center);
	}
	
	public int getParcelNumber() {
		return m_parcelNumber;
	}
	
	
	public String getParcelNumberAsString() {
		return String.format("%08d", m_parcelNumber);
	}
}
