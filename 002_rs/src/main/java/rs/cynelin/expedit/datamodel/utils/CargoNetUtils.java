/*
 * Builds the numeric tracking code and the longer multifunctional barcode string for a shipment.
 * Static helpers zero-pad the parts and compute a mod-10 check digit. The tracking code is the
 * land (3 digits), the service center (3), the packet number (8) and a service digit chosen by the
 * configured default country, followed by that check digit. An instance binds one shipment and
 * user profile, reads the receiver's postal codes and the shipment's services, and caches the
 * summed service value after its first computation.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.Customer;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

public final class CargoNetUtils {

	private final Shipment m_shipment;
	private final UserProfile m_userProfile;
	
	/**
	 * Integer.MIN_VALUE marks the service sum as not yet computed.
	 */
	private int m_servicesInteger 				= Integer.MIN_VALUE;
	/**
	 * Supplies the fifteenth digit of the tracking code, looked up by the configured default
	 * country.
	 */
	private static final Map<ECountryCode, Integer> SERVICE_CODE_MAP	= new HashMap<ECountryCode, Integer>();
	
	static {
		SERVICE_CODE_MAP.put(ECountryCode.SERBIA, 			0);
		SERVICE_CODE_MAP.put(ECountryCode.MONTENEGRO, 		1);
		SERVICE_CODE_MAP.put(ECountryCode.BOSNIA, 			1);
		SERVICE_CODE_MAP.put(ECountryCode.SLOVAKIA, 		1);
		SERVICE_CODE_MAP.put(ECountryCode.HUNGARY, 			1);
	}
	
	public CargoNetUtils(final Shipment shipment, final UserProfile userProfile) {
		m_shipment = shipment;
		m_userProfile = userProfile;
	}
	
	public static final String getPacketGlobalOrdinalNr(final int packetNumber) {
		return getTrackingCodeBase(packetNumber);
	}
	
	public static final String getTrackingCodeCenterFormatted(final int trackingCodeCenter) {
		return String.format("%03d", trackingCodeCenter);
	}
	
	/**
	 * Pads to eight digits, so 42 becomes "00000042"; longer numbers are not cut.
	 */
	public static final String getTrackingCodeBase(final int packetNumber) {		
		return String.format("%08d", packetNumber);
	}
	
	/**
	 * For land 688, center 1, packet 42 and service digit 0, the base is "688001000000420" with
	 * check digit 5. This gives "6880010000004205", or "688 001 00000042 05" with spaces.
	 */
	public static final String getTrackingCodePreview(final int landNumber, final int serviceCenter, final int packetNumber, final boolean withSpaces) {
		
		String packetNr = String.format("%03d%03d%08d%01d", landNumber, serviceCenter, packetNumber, getServiceCode());
		
		if ( withSpaces ) {		
			return String.format("%03d %03d %08d %01d%01d", landNumber, serviceCenter, packetNumber, getServiceCode() , getChecksum(packetNr));
		}
		else {
			return String.format("%s%d", packetNr, getChecksum(packetNr));
		}		
	}
	
	public final String getTrackingCodeComplete(final int landNumber, final int serviceCenter, final int packetNumber) {
	
		String packetNr = String.format("%03d%03d%08d%01d", landNumber, serviceCenter, packetNumber, getServiceCode());
		return String.format("%s%d", packetNr, getChecksum(packetNr));
		
	}
	
	/**
	 * The result is "~", ten postal/area digits, a three-digit country, the sixteen-character
	 * tracking code and a four-digit service sum. With a Serbian default configuration, both the
	 * country and the land inside the tracking code are forced to 688.
	 */
	public final String getMultifunctionalCode(final int landNumber, final int serviceCenter, final int packetNumber) {
		
		final Customer receiver			= m_shipment.getReceiver();
		String postalAndAreaCode;
		int destinationCountryCode = landNumber;
		final String postalCode			= receiver.getPostalCode();
		final String postalCodeWithSuffix 	= receiver.getPostalCodeWithSuffix();
		
		// The seven-digit zero-padded postal code plus "000" is used when abroad shipping is
		// allowed or the suffix form equals the postal code, so "11000" becomes "0011000000".
		if ( m_userProfile.getAbroadShippingAllowed() || postalCode.equalsIgnoreCase(postalCodeWithSuffix) ) {
			postalAndAreaCode = String.format("%7s", postalCode).replace(' ', '0') + "000";
		}
		else {
			
			if ( ECountryCode.SLOVAKIA.equals(AppConfiguration.getInstance().getDefaultCountryCode()) ) {
				
				// Compared as numbers, so "01234" and "1234" count as equal. Non-numeric codes
				// throw NumberFormatException, and an empty suffix counts as 0.
				final int plz = Integer.parseInt(postalCode);
				final int plzs = "".equals(postalCodeWithSuffix) ? 0 : Integer.parseInt(postalCodeWithSuffix);
				
				if ( plz == plzs ) {
					postalAndAreaCode 	= String.format("%7s", postalCode).replace(' ', '0') + "000";
				}
				else {
					
					if ( plzs == 0 ) {
						postalAndAreaCode 	= String.format("%7s", postalCode).replace(' ', '0') + "000";
					}
					else {
						postalAndAreaCode 	= String.format("%10s", postalCodeWithSuffix).replace(' ', '0');
						  
					}
				}
			}
			else {
				if ( "".equals(postalCodeWithSuffix) ) {
					postalAndAreaCode 	= String.format("%7s", postalCode).replace(' ', '0') + "000";
				}
				else {
					postalAndAreaCode 	= String.format("%10s", postalCodeWithSuffix).replace(' ', '0');
					  
				}
			}
			
		}
		
		// When abroad shipping is allowed, the destination country comes from the receiver instead
		// of landNumber.
		if ( m_userProfile.getAbroadShippingAllowed() ) {
			
			final ECountryCode countryCode = ECountryCode.getValueOfSafely(receiver.getCountryCode());
			destinationCountryCode = countryCode.getNumericCountryCode();
		}
		
		String code;
		if ( ECountryCode.SERBIA == AppConfiguration.getInstance().getDefaultCountryCode() ) {
			code = String.format("~%s%03d%s%04d", postalAndAreaCode, 688, getTrackingCodeComplete(688, serviceCenter, packetNumber), getServicesInteger());
		}
		else {
			code = String.format("~%s%03d%s%04d", postalAndAreaCode, destinationCountryCode, getTrackingCodeComplete(landNumber, serviceCenter, packetNumber), getServicesInteger());
		}
		
		return code;
	}
	
	/**
	 * Computed once per instance. The multicolli value is added only when there is more than one
	 * colli, and MULTICOLLI or CARGO_NOSERVICE entries are skipped so they do not add again.
	 */
	private int getServicesInteger() {
		
		if ( m_servicesInteger == Integer.MIN_VALUE ) {
			
			int value = 0;			
			
			if ( m_shipment.getNumberOfCollis() > 1 ) {
				value += EServiceCode.MULTICOLLI.getMultifuncValue();
			}
			
			for(final ShipmentService service : m_shipment.getShipmentServicesArray() ) {
				
				final EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());
				if ( EServiceCode.MULTICOLLI.equals(serviceCode) || EServiceCode.CARGO_NOSERVICE.equals(serviceCode) ) {
					continue;
				}
				else {
					value += serviceCode.getMultifuncValue();
				}
			}
			
			m_servicesInteger = value;
		}
		
		return m_servicesInteger;
	}
		
	private static int getServiceCode() {		
		return SERVICE_CODE_MAP.get(AppConfiguration.getInstance().getDefaultCountryCode());
	}
		
	// Mod-10 check digit: digits at even indexes are weighted 3, the others 1
	public static final int getChecksum(final String numString) { 
		
		int loop;
		int odds 			= 0;
		int evens 			= 0; 
		final boolean oddLength	= numString.length() % 2 != 0;
		
		for (loop = 0;loop < numString.length() - 1;loop += 2) { 
			
			odds 	+= Integer.parseInt(numString.substring(loop, loop + 1));
			evens 	+= Integer.parseInt(numString.substring(loop + 1, loop + 2));
		}
		
		if ( oddLength ) {
			odds += Integer.parseInt(numString.substring(numString.length() - 1));
		}
				
		// For "688001000000420", the even-index digits sum to 18 and the odd-index digits to 11,
		// so (10 - (11 + 54) % 10) % 10 = 5. The outer % 10 turns a result of 10 into 0, and an
		// empty string yields 0.
		return(10 - (evens + (odds * 3)) % 10) % 10 ; 
	}
	
}
