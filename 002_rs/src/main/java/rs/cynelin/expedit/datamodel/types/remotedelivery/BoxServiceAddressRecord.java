/*
 * Describes one box service location, with its address, status, coordinates, display text and
 * working days. All values are set in the constructor and are then only read through getters; the
 * short constructor delegates with no working days. During construction the coordinates are
 * normalised, and a display string is derived when none is given.
 */
package rs.cynelin.expedit.datamodel.types.remotedelivery;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class BoxServiceAddressRecord {

	private final String m_code;
	private final String m_title;
	private final String m_postalCodeVirtual;
	private final String m_postalCode;
	private final String m_displayFormat;
	private final String m_address;
	private final String m_city;
	private final String m_status;
	private String m_latitude 		= "";
	private String m_longitude 		= "";
	private final ECountryCode m_countryCode;

	/**
	 * Filled by copying the elements of the constructor argument, so later changes to the caller's
	 * list do not show here.
	 */
	private final List<String> m_workingDaysFormatted = new ArrayList<String>();
	
	public BoxServiceAddressRecord(	final ECountryCode countryCode, 
									final String code, 
									final String title, 
									final String postalCodeVirtual, 
									final String postalCode, 
									final String address, 
									final String city,
									final String displayFormat,
									final String status,
									final String latitude,
									final String longitude) {
		
		this(countryCode, code, title, postalCodeVirtual, postalCode, address, city, displayFormat, status, latitude, longitude, null);		
	}
	
	public BoxServiceAddressRecord(	final ECountryCode countryCode, 
			final String code, 
			final String title, 
			final String postalCodeVirtual, 
			final String postalCode, 
			final String address, 
			final String city,
			final String displayFormat,
			final String status,
			final String latitude,
			final String longitude,
			final List<String> workingDaysFormatted) {
		
		m_countryCode = countryCode;
		m_code = code;
		m_title = title;
		m_postalCodeVirtual = postalCodeVirtual;
		m_postalCode = postalCode;
		m_address = address;
		m_city = city;
		m_status = status;
		if ( workingDaysFormatted != null ) {
			m_workingDaysFormatted.addAll(workingDaysFormatted);
		}
		
		// Both coordinates are parsed and re-rendered with Double.toString, so a parsed 44.80 is
		// stored as "44.8". A NaN result leaves only that coordinate empty, while a
		// NumberFormatException empties both.
		try {
			
			final double lat = CommonUtils.parseDouble(latitude);
			final double lon = CommonUtils.parseDouble(longitude);
			
			m_latitude = Double.isNaN(lat) ? "" : Double.toString(lat);
			m_longitude = Double.isNaN(lon) ? "" : Double.toString(lon);
		}
		catch(final NumberFormatException nfe) {
			m_latitude = "";
			m_longitude = "";
		}
		
		// The default relies on the fields above already being assigned. For code "B12", address
		// "Main 5", postal code "11000" and city "City" it gives "B12 - Main 5, 11000 City".
		if ( displayFormat == null ) {
			m_displayFormat = String.format("%s - %s, %s %s", getCode(), getAddress(), getPostalCode(), getCity());
		}
		else {
			m_displayFormat = displayFormat;
		}
	}
	
	public String getCode() {
		return m_code;
	}

	public String getTitle() {
		return m_title;
	}

	public String getPostalCodeVirtual() {
		return m_postalCodeVirtual;
	}

	public String getPostalCode() {
		return m_postalCode;
	}

	public String getDisplayFormat() {
		return m_displayFormat;
	}

	public String getAddress() {
		return m_address;
	}

	public String getCity() {
		return m_city;
	}

	public String getStatus() {
		return m_status;
	}
	
	public String getLatitude() {
		return m_latitude;
	}

	public String getLongitude() {
		return m_longitude;
	}

	public ECountryCode getCountryCode() {
		return m_countryCode;
	}

	/**
	 * Returns a new array on each call, so callers cannot change the stored list through it.
	 */
	public String[] getWorkingDaysFormatted() {
		return m_workingDaysFormatted.toArray(new String[]{});
	}
	
}
