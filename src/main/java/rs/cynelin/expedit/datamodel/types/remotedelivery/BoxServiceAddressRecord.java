/*
 * Holds one box-service pickup location: its country, code, title, postal codes, address, city,
 * status, photo code, coordinates and working-day texts. All values are fixed in the constructor,
 * which also fills in the gaps. The photo code falls back to the location code. Coordinates are
 * parsed and re-rendered as strings, or left empty. A display line is built when none is given.
 * Callers then only read values through the getters.
 */
package rs.cynelin.expedit.datamodel.types.remotedelivery;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class BoxServiceAddressRecord {
	private final String						m_code;
	private final String						m_title;
	private final String						m_postalCodeVirtual;
	private final String						m_postalCode;
	private final String						m_displayFormat;
	private final String						m_address;
	private final String						m_city;
	private final String						m_status;
	private final String						m_objectPhotoCode;
	/**
	 * Coordinates are kept as text, and the constructor always overwrites them; an empty string
	 * means no usable value was supplied.
	 */
	private String								m_latitude							= "";

	private String								m_longitude							= "";

	private final ECountryCode					m_countryCode;

	/**
	 * The record keeps its own list, so later changes to the caller's list do not reach it.
	 */
	private final List<String>					m_workingDaysFormatted				= new ArrayList<>();

	public BoxServiceAddressRecord(final ECountryCode countryCode, final String code, final String title, final String postalCodeVirtual,
			final String postalCode, final String address, final String city, final String displayFormat, final String status,
			final String objectPhotoCode, final String latitude, final String longitude) {
		// Passing null for the working days leaves the record's list empty.
		this(countryCode, code, title, postalCodeVirtual, postalCode, address, city, displayFormat, status, objectPhotoCode, latitude, longitude, null);

	}

	public BoxServiceAddressRecord(final ECountryCode countryCode, final String code, final String title, final String postalCodeVirtual,
			final String postalCode, final String address, final String city, final String displayFormat, final String status,
			final String objectPhotoCode, final String latitude, final String longitude, final List<String> workingDaysFormatted) {

		m_countryCode = countryCode;
		m_code = code;
		m_title = title;
		m_postalCodeVirtual = postalCodeVirtual;
		m_postalCode = postalCode;
		m_address = address;
		m_city = city;
		m_status = status;
		m_objectPhotoCode = objectPhotoCode == null ? code : objectPhotoCode;

		// Null is allowed here and simply means no working days.
		if (workingDaysFormatted != null) {
			m_workingDaysFormatted.addAll(workingDaysFormatted);
		}

		// Both values are parsed before either field is set, so an exception from either one
		// blanks both coordinates, while a NaN blanks only its own. A value parsed as 45 is stored
		// as "45.0".
		try {
			final double lat = CommonUtils.parseDouble(latitude);
			final double lon = CommonUtils.parseDouble(longitude);
			m_latitude = Double.isNaN(lat) ? "" : Double.toString(lat);
			m_longitude = Double.isNaN(lon) ? "" : Double.toString(lon);
		} catch (final NumberFormatException e) {
			m_latitude = "";
			m_longitude = "";
		}

		// This must run after the fields above are set, because it reads them through the getters.
		// For example, code A1, address Main 5, postal code 11000 and city Beograd give "A1 - Main
		// 5, 11000 Beograd". String.format prints any null part as "null".
		if (displayFormat == null) {
			m_displayFormat = String.format("%s - %s, %s %s", getCode(), getAddress(), getPostalCode(), getCity());
		} else {
			m_displayFormat = displayFormat;
		}
	}

	/**
	 * Getter for code.
	 *
	 * @return the code
	 */
	public String getCode() {
		return m_code;
	}

	/**
	 * Getter for title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return m_title;
	}

	/**
	 * Getter for postalCodeVirtual.
	 *
	 * @return the postalCodeVirtual
	 */
	public String getPostalCodeVirtual() {
		return m_postalCodeVirtual;
	}

	/**
	 * Getter for postalCode.
	 *
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return m_postalCode;
	}

	/**
	 * Getter for displayFormat.
	 *
	 * @return the displayFormat
	 */
	public String getDisplayFormat() {
		return m_displayFormat;
	}

	/**
	 * Getter for address.
	 *
	 * @return the address
	 */
	public String getAddress() {
		return m_address;
	}

	/**
	 * Getter for city.
	 *
	 * @return the city
	 */
	public String getCity() {
		return m_city;
	}

	/**
	 * Getter for status.
	 *
	 * @return the status
	 */
	public String getStatus() {
		return m_status;
	}

	/**
	 * Getter for latitude.
	 *
	 * @return the latitude
	 */
	public String getLatitude() {
		return m_latitude;
	}

	/**
	 * Getter for longitude.
	 *
	 * @return the longitude
	 */
	public String getLongitude() {
		return m_longitude;
	}

	/**
	 * Getter for countryCode.
	 *
	 * @return the countryCode
	 */
	public ECountryCode getCountryCode() {
		return m_countryCode;
	}

	/**
	 * Each call returns a new array, so changing the result never alters the record.
	 */
	public String[] getWorkingDaysFormatted() {
		return m_workingDaysFormatted.toArray(new String[] {});
	}

	/**
	 * Getter for objectPhotoCode.
	 *
	 * @return the objectPhotoCode
	 */
	public String getObjectPhotoCode() {
		return m_objectPhotoCode;
	}
}
