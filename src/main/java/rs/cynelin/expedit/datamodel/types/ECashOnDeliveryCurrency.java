/*
 * Defines cash-on-delivery currencies with integer codes 0 to 2 and converts codes or names back
 * to constants, with NATIONAL as the fallback.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.common.AppUtils;

public enum ECashOnDeliveryCurrency {
	NATIONAL				(0),
	EUR						(1),
	DESTINATION_COUNTRY		(2);

	private final int m_numericValue;
	public int getNumericValue() {	return m_numericValue; }

	private ECashOnDeliveryCurrency(int numericValue) {
			m_numericValue = numericValue;
	}

	/**
	 * Scans values() in order; a code outside 0 to 2, such as 3, returns NATIONAL.
	 */
	public static ECashOnDeliveryCurrency getValueByNumericCode(int numericValue){
    	for(ECashOnDeliveryCurrency c:ECashOnDeliveryCurrency.values()) {
    		if (c.getNumericValue() == numericValue) {
    			return c;
    		}
    	}

    	return NATIONAL;    	
    }


	/**
	 * Null returns NATIONAL without logging, while an unknown name is logged as an error first.
	 */
	public static ECashOnDeliveryCurrency getValueOfSafely(String value) {

		try {
			if (value == null) {
				return NATIONAL;
			}
			return valueOf(value);
		}
		catch (Exception e) {
			AppUtils.getLogger().logError(e.getMessage(), true);
			return NATIONAL;
		}
	}
}
