/*
 * Defines cash-on-delivery payment options, each with a label and an integer code, and converts
 * codes or names back to constants, falling back to DEFAULT_NATIONAL.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum ECashOnDeliveryPaymentOption implements ELabel {

	/**
	 * The label is fixed at class initialization: the in-cash text when the default country is
	 * SLOVAKIA, otherwise the bank-transfer text.
	 */
	DEFAULT_NATIONAL		((AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA)?Messages._LBL_IN_CASH:Messages._LBL_OVER_BANK_TRANSFER,					0),

	VIAMO					(Messages._LBL_VIAMO,							3),
	CREDIT_CARD				(Messages._LBL_CREDIT_CARD,						4),
	COD_RETURN_CASH_CRC		(Messages._LBL_IN_CASH,							5);

	private final int m_numericValue;
	public int getNumericValue() {	return m_numericValue; }

	private final String m_labelText;

	private ECashOnDeliveryPaymentOption(String labelText, int numericValue) {
		m_labelText = labelText;
		m_numericValue = numericValue;
	}
	
    /**
     * The codes are 0, 3, 4 and 5, so any other number, such as 1, returns DEFAULT_NATIONAL.
     */
    public static ECashOnDeliveryPaymentOption getValueByNumericCode(int numericValue){
    	for(ECashOnDeliveryPaymentOption c:ECashOnDeliveryPaymentOption.values()) {
    		if (c.getNumericValue() == numericValue) {
    			return c;
    		}
    	}
    	
    	return DEFAULT_NATIONAL;
    }


	/**
	 * Null returns the default without logging, while an unknown name is logged as an error before
	 * the same default is returned.
	 */
	public static ECashOnDeliveryPaymentOption getValueOfSafely(String value) {

		try {
			if (value == null) {
				return DEFAULT_NATIONAL;
			}
			return valueOf(value);
		}
		catch (Exception e) {
			AppUtils.getLogger().logError(e.getMessage(), true);
			return DEFAULT_NATIONAL;
		}
	}

	@Override
	public String getLabelText() {
		return m_labelText;
	}
}
