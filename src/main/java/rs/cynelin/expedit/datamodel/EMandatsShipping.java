package rs.cynelin.expedit.datamodel;

import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;

/**
 * Shipping mandates with their codes.
 */
public enum EMandatsShipping implements EEnumLabel {
	
	/**
	 * Constructor order is code, abroad flag, description, which differs from the field order.
	 * Only code 2 allows abroad shipping.
	 */
	NATIONAL				(1, false	, Messages.EMandatsShipping_NATIONAL),
	NATIONAL_INTERNATIONAL  (2, true	, Messages.EMandatsShipping_NATIONAL_INTERNATIONAL),
	;

	/* **************************************************************************
	 *                      ---===[ CLASS DATA MEMBERS ]===---
	 * *************************************************************************/

	private final int m_mandatCode;
	private final String m_description;
	private final boolean m_abroadShippingAllowed;

	
	/* **************************************************************************
	 *                  ---===[ CONSTRUCTOR AND INITIALIZER ]===---
	 * *************************************************************************/

	private EMandatsShipping(int mandatCode, boolean abroadShippingAllowed, String description) {
		m_mandatCode = mandatCode;
		m_abroadShippingAllowed = abroadShippingAllowed;
		m_description = description;
	}

	/* **************************************************************************
	 *                  ---===[ METHODS AND ACCESSORS ]===---
	 * *************************************************************************/
	
	public int getMandatCode() {
		return m_mandatCode;
	}

	public String getDescription() {
		return m_description;
	}
	
	@Override
	public String getLabelText() {
		// The code is zero-padded to three digits. For example, 2 is shown as "002 - " followed by
		// the description.
		return String.format("%03d - %s", getMandatCode(), getDescription());
	}
	
	@Override
	public String getEnumName() {
		return name();
	}
	
	/**
	 * Returns the enum instance whose name matches <code>value</code>.
	 * If <code>value</code> is null or no instance matches it,
	 * <code>NATIONAL</code> is returned.
	 * 
	 * @param value The name of the enum instance to get.
	 * @return Returns the enum instance matching the <code>value</code>
	 *         or <code>NATIONAL</code>.
	 */
	public static EMandatsShipping getValueOfSafely(String value) {
		// Null is handled before valueOf, which would otherwise throw. Unknown or differently
		// cased names also give NATIONAL.
		if(value == null) { return NATIONAL; }
		try {
			return EMandatsShipping.valueOf(value);
		} catch (Exception e) {}
		return NATIONAL;
	}
	
	/**
	 * Returns enum instance matching the given code, or <code>NATIONAL</code> if none matches.
	 * 
	 * @param code An Integer value representing the code of the wanted enum instance.
	 * @return Returns the enum instance matching the <code>code</code>.
	 */
	public static EMandatsShipping getValueByCode(int code) {
		// This is a linear scan in declaration order, so if codes repeat, the first match wins. An
		// unknown code gives NATIONAL.
		for(EMandatsShipping mdt : values()) { 
			if(mdt.getMandatCode() == code) { return mdt; }
		}
		return NATIONAL;
	}
	
	/**
	 * Checks if the abroad shipping has been allowed by the mandat. 
	 * 
	 * @return true if the abroad shippings have been allowed.
	 */
	public boolean isAbroadShippingAllowed() {
		return m_abroadShippingAllowed;
	}	
	
	
}
