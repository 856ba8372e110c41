package rs.cynelin.expedit.datamodel.types;

/**
 * The Enum ECustomer is used to recognize the customer to which the software branch belongs.
 * 
 * Each customer defines:
 * 
 * 	-the country segment the customer belongs to ({@link #getCountryCode()})
 * 
 * 	-the customer segment short code ({@link #getCustomerIdentifierShort()})
 * 
 * 	-the default language code of the customer ({@link #getCustomerDefaultLanguageCode()})
 * 
 * 	-whether it is a demo customer ({@link #isDemoCustomer()})
 * 
 */
public enum ECustomer {

	/**
	 * Arguments are country, short customer identifier, default language code and demo flag. The
	 * short identifiers are all different.
	 */
	CYNELIN_SERBIA(ECountryCode.SERBIA, "ASRS", "sr_AS", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	CITY_EXPRESS_SERBIA(ECountryCode.SERBIA, "CERS", "sr_CE", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
	/** 
	 * Shared Serbian version for B2C partner.
	 */
	B2C_PARTNER_SERBIA(ECountryCode.SERBIA, "B2CS", "sr_BC", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	EXPRESS_ONE_MONTENEGRO(ECountryCode.MONTENEGRO, "EOME", "sr_ME", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	EXPRESS_ONE_BOSNIA(ECountryCode.BOSNIA, "EOBH", "ba_EO", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	SPS_SLOVAKIA(ECountryCode.SLOVAKIA, "SPSS", "sk_SP", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	/**
	 * Demo customers are not tied to a country and use ECountryCode._UNDEFINED.
	 */
	DEMO_ENGLISH(ECountryCode._UNDEFINED, "DEMOEN", "en_DM", true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	DEMO_SERBIAN(ECountryCode._UNDEFINED, "DEMORS", "sr_DM", true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The fallback is flagged as a demo customer, so an unrecognized customer name makes
	 * isDemoCustomer return true.
	 */
	_UNDEFINED(ECountryCode._UNDEFINED, "XXXX", "en", true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	
	;
	
	private final ECountryCode m_countryCode;
	private final String m_customerIdentifierShort;
	private final String m_customerDefaultLanguageCode;
	private final boolean m_isDemoCustomer;
	
	private ECustomer(final ECountryCode countryCode, final String customerIdentifierShort, final String customerDefaultLanguageCode, final boolean isDemoCustomer) {
		this.m_countryCode = countryCode;
		this.m_customerIdentifierShort = customerIdentifierShort;
		this.m_customerDefaultLanguageCode = customerDefaultLanguageCode;
		this.m_isDemoCustomer = isDemoCustomer;
	}

	/**
	 * Get customer enumeration safely. Runtime errors are supressed and _UNDEFINED is returned if string name
	 * doesn't correspond to one of members of ECustomer enumeration.
	 * 
	 * @param customer the customer
	 * @return the value of safely
	 */
	public static ECustomer getValueOfSafely(String customer) {
		try {
			// valueOf is case-sensitive; null, wrong case or unknown names throw, and the
			// exception is turned into _UNDEFINED.
			return ECustomer.valueOf(customer);
		}
		catch (Exception ex) {
			return ECustomer._UNDEFINED;
		}
	}
	
	/**
	 * Returns country code in which is defined customer segment.
	 * Example: SERBIA
	 */
	public ECountryCode getCountryCode() {
		return this.m_countryCode;
	}

	/**
	 * Returns short customer ID.
	 * Example: "ASRS"
	 */
	public String getCustomerIdentifierShort() {
		return this.m_customerIdentifierShort;
	}
	
	/**
	 * Gets the customer default language code.
	 *
	 * @return the customer default language code
	 */
	public String getCustomerDefaultLanguageCode() {
		return m_customerDefaultLanguageCode;
	}
	
	/**
	 * Is demo customer.
	 *
	 * @return true, if is demo customer
	 */
	public boolean isDemoCustomer() {
		return m_isDemoCustomer;
	}	
}
