package rs.cynelin.expedit.datamodel.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * Map of dynamic postal code to city mapping set for special customers.
 * Each entry maps a masked postal code/city to the postal code/city shown instead,
 * so this table may handle a simple automatic fix operation.
 */
public class PostalCodeMasquerade {
	
	/**
	 * Per customer, each key is the stored masked code and its value is the code shown instead.
	 * Lookups compare only city and postal code strings, so the other PostalCode fields in these
	 * entries do not affect matching.
	 */
	private static final Map<ECustomer, Map<PostalCode, PostalCode>> MASQUERADE_MAP = new HashMap<ECustomer, Map<PostalCode, PostalCode>>();
	
	static {

		// CITY EXPRESS SERBIA
		Map<PostalCode, PostalCode> mapCityExpressSerbia = new HashMap<PostalCode, PostalCode>();
			mapCityExpressSerbia.put(new PostalCode(0, "11000", null, "BEOGRAD-010", null, null, 0, 0), new PostalCode(0, "11000", null, "BEOGRAD", null, null, 0, 0));
		MASQUERADE_MAP.put(ECustomer.CITY_EXPRESS_SERBIA, mapCityExpressSerbia);

	}
	

	/**
	 * Check if the given (in parameter) ZIP/CITY has an opposite masquerade adapt entry.
	 */
	public static boolean isMasked(final PostalCode postalCode) {		
		// A customer with no map never has masked codes.
		final Map<PostalCode, PostalCode> map = MASQUERADE_MAP.get(AppConfiguration.getInstance().getCustomer());

		if(map != null) {
			for(final PostalCode key : map.keySet()) {
	            // there is opposite mask conversion
				if(key.getCity().equals(postalCode.getCity()) && key.getPostalCode().equals(postalCode.getPostalCode())) {
	                return true;
	            }
	        }
		}
		return false;
	}

	
	/**
	 * Reverse lookup: given a shown code, returns every masked code mapped to it, resolved through
	 * getMaskedPostalCode. Duplicates are dropped by equals. Returns null, not an empty array,
	 * when nothing matches.
	 */
	public static PostalCode[] getMaskReplacements(final PostalCode postalCode) {		
		final Map<PostalCode, PostalCode> map = MASQUERADE_MAP.get(AppConfiguration.getInstance().getCustomer());
		
		if(map != null) {
			final List<PostalCode> list = new ArrayList<PostalCode>();
			for(final PostalCode key : map.keySet()) {
				PostalCode code = map.get(key);
				if (code != null && code.getCity().equals(postalCode.getCity()) && code.getPostalCode().equals(postalCode.getPostalCode())) {
					PostalCode codeReal = PostalCode.getMaskedPostalCode(key.getPostalCode(), key.getCity());
					if (codeReal != null && !list.contains(codeReal)) {
						list.add(codeReal);
					}
				}	
	        }
			if (list.size() > 0) {
				return list.toArray(new PostalCode[list.size()]);
			}			
		}
		return null;
	}
}
