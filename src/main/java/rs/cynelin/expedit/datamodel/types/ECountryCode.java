package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The Enum ECountryCode.
 */
public enum ECountryCode {

	/** The undefined. */
	_UNDEFINED(0, "XX", "xx", Messages.ECountryCode_UNDEFINED, true, false, 4, 4, null),
	
	/** The austria. */
	AUSTRIA(40, "AT", "de_AT", Messages.ECountryCode_AT, true, false, 4, 4, ECurrencyCode.EUR),
	
	/** The slovakia. */
	SLOVAKIA(703, "SK", "sk", Messages.ECountryCode_SK, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The chech republic. */
	CHECH_REPUBLIC(203, "CZ", "cs", Messages.ECountryCode_CZ, true, false, 5, 5, ECurrencyCode.CZK),
	
	/** The great britain. */
	GREAT_BRITAIN(826, "GB", "en", Messages.ECountryCode_GB, true, true, 5, 7, ECurrencyCode.GBP),
	
	/** The germany. */
	GERMANY(276, "DE", "de", Messages.ECountryCode_DE, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The hungary. */
	HUNGARY(348, "HU", "hu", Messages.ECountryCode_HU, true, false, 4, 4, ECurrencyCode.HUF),
	
	/** The poland. */
	POLAND(616, "PL", "pl", Messages.ECountryCode_PL, true, false, 5, 5, ECurrencyCode.PLN),
	
	/** The romania. */
	ROMANIA(642, "RO", "ro", Messages.ECountryCode_RO, true, false, 6, 6, ECurrencyCode.RON),
	
	/** The slovenia. */
	SLOVENIA(705, "SI", "sl", Messages.ECountryCode_SI, true, false, 4, 4, ECurrencyCode.EUR),
	
	/** The switzerland. */
	SWITZERLAND(756, "CH", "de_CH", Messages.ECountryCode_CH, true, false, 4, 4,  ECurrencyCode.CHF),
	
	/** The belgium. */
	BELGIUM(56, "BE", "fr_BE", Messages.ECountryCode_BE, true, false, 4, 4, ECurrencyCode.EUR),
	
	/** The netherlands. */
	NETHERLANDS(528, "NL", "nl", Messages.ECountryCode_NL, true, true, 4, 6, ECurrencyCode.EUR),
	
	/** The spain. */
	SPAIN(724, "ES", "es", Messages.ECountryCode_ES, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The portugal. */
	PORTUGAL(620, "PT", "pt", Messages.ECountryCode_PT, true, false, 4, 4, ECurrencyCode.EUR),
	
	/** The france. */
	FRANCE(250, "FR", "fr", Messages.ECountryCode_FR, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The luxembourg. */
	LUXEMBOURG(442, "LU", "fr_LU", Messages.ECountryCode_LU, true, false, 4, 4, ECurrencyCode.EUR),
	
	/** The italy. */
	ITALY(380, "IT", "it", Messages.ECountryCode_IT, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The denmark. */
	DENMARK(208, "DK", "da", Messages.ECountryCode_DK, true, false, 4, 4, ECurrencyCode.DKK),
	
	/** The ireland. */
	IRELAND(372, "IE", "en", Messages.ECountryCode_IE, true, true, 7, 7, ECurrencyCode.EUR),	

	/** The serbia. */
	SERBIA(688, "RS", "sr", Messages.ECountryCode_RS, true, false, 5, 5, ECurrencyCode.RSD),
	
	/** The malta. */
	MALTA(470, "MT", "mt", Messages.ECountryCode_MT, true, false, 4, 4, ECurrencyCode.EUR),
	
	/** The estonia. */
	ESTONIA(233, "EE", "et", Messages.ECountryCode_EE, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The latvia. */
	LATVIA(428, "LV", "lv", Messages.ECountryCode_LV, true, false, 4, 4, ECurrencyCode.LVL),
	
	/** The lithuania. */
	LITHUANIA(440, "LT", "lt", Messages.ECountryCode_LT, true, false, 5, 5, ECurrencyCode.LTL),
	
	/** The finland. */
	FINLAND(246, "FI", "fi", Messages.ECountryCode_FI, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The sweden. */
	SWEDEN(752, "SE", "sv", Messages.ECountryCode_SE, true, false, 5, 5, ECurrencyCode.SEK),
	
	/** The croatia. */
	CROATIA(191, "HR", "hr", Messages.ECountryCode_HR, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The bosnia. */
	BOSNIA(70, "BA", "ba", Messages.ECountryCode_BA, true, false, 5, 5, ECurrencyCode.BAM),
	
	/** The montenegro. */
	MONTENEGRO(499, "ME", "sr_ME", Messages.ECountryCode_ME, true, false, 5, 5, ECurrencyCode.EUR),
	
	/** The Bulgaria. */
	BULGARIA(100, "BG", "bg", Messages.ECountryCode_BG, true, false, 4, 4, ECurrencyCode.BGN),
	
	;
	
	/** The m_country code abbrev. */
	private final String m_countryCodeAbbrev;
	
	/** The m_country name. */
	private final String m_countryName;
	
	/** The m_has postal codes. */
	private final boolean m_hasPostalCodes;
	
	/** The m_is postal code alphanumeric. */
	private final boolean m_isPostalCodeAlphanumeric;
	
	/** The m_postal code min length. */
	private final int m_postalCodeMinLength;
	
	/** The m_postal code max length. */
	private final int m_postalCodeMaxLength;

	/** The m_numeric country code. */
	private final int m_numericCountryCode;
	
	/** The m_currency. */
	private final ECurrencyCode m_currency;
	
	/** The m_osgi language code. */
	private final String m_osgiLanguageCode;
	
	
	/**
	 * Instantiates a new e country code.
	 *
	 * @param numericCountryCode the numeric country code
	 * @param countryCodeAbbrev the country code abbrev
	 * @param osgiLanguageCode the osgi language code
	 * @param countryName the country name
	 * @param hasPostalCodes the has postal codes
	 * @param isPostalCodeAlphanumeric the is postal code alphanumeric
	 * @param postalCodeMinLength the postal code min length
	 * @param postalCodeMaxLength the postal code max length
	 * @param currency the currency
	 */
	private ECountryCode(final int numericCountryCode, final String countryCodeAbbrev, final String osgiLanguageCode, final String countryName, final boolean hasPostalCodes, final boolean isPostalCodeAlphanumeric,
			final int postalCodeMinLength, final int postalCodeMaxLength, final ECurrencyCode currency) {
		// Arguments arrive in the order numeric code, two-letter abbreviation, OSGi language code,
		// name label, postal-code flags, minimum and maximum postal length, currency; the
		// constants above must follow this order.
		m_numericCountryCode = numericCountryCode;
		m_countryCodeAbbrev = countryCodeAbbrev;
		m_osgiLanguageCode = osgiLanguageCode;
		m_countryName = countryName;
		m_hasPostalCodes = hasPostalCodes;
		m_isPostalCodeAlphanumeric = isPostalCodeAlphanumeric;
		// Equal bounds mean a fixed length, e.g. GERMANY 5 and 5; GREAT_BRITAIN allows 5 to 7 and
		// NETHERLANDS 4 to 6, and both are flagged alphanumeric.
		m_postalCodeMinLength = postalCodeMinLength;
		m_postalCodeMaxLength = postalCodeMaxLength;
		m_currency = currency;
	}
	
	/**
	 * Gets the country code abbrev.
	 *
	 * @return the country code abbrev
	 */
	final public String getCountryCodeAbbrev() {
		return m_countryCodeAbbrev;
	}
	
	/**
	 * Gets the country name.
	 *
	 * @return the country name
	 */
	final public String getCountryName() {
		return m_countryName;
	}

	/**
	 * Country has postal codes.
	 *
	 * @return true, if successful
	 */
	final public boolean countryHasPostalCodes() {
		return m_hasPostalCodes;
	}
	
	/**
	 * Checks if is postal code alphanumeric.
	 *
	 * @return true, if is postal code alphanumeric
	 */
	final public boolean isPostalCodeAlphanumeric() {
		return m_isPostalCodeAlphanumeric;
	}
	
	/**
	 * Gets the postal code min length.
	 *
	 * @return the postal code min length
	 */
	final public int getPostalCodeMinLength() {
		return m_postalCodeMinLength;
	}
	
	/**
	 * Gets the postal code max length.
	 *
	 * @return the postal code max length
	 */
	final public int getPostalCodeMaxLength() {
		return m_postalCodeMaxLength;
	}
	
	/**
	 * Gets the value of safely.
	 * Get country code by country name safely. If subject is not found we  return  _UNDEFINED value.
	 *
	 * @param countryName the country name
	 * @return the value of safely
	 */
	public static ECountryCode getValueOfSafely(final String countryName) {
		try {
			// valueOf needs the exact constant name, case included, e.g. "GERMANY". A null or
			// unknown name throws, and the exception is turned into _UNDEFINED.
			return ECountryCode.valueOf(countryName);
		}
		catch (Exception ex) {
			return ECountryCode._UNDEFINED;
		}
	}

	/**
	 * Gets the country by long code.
	 *
	 * @param countryLongCode the country long code
	 * @return the country by long code
	 */
	public static ECountryCode getCountryByLongCode(final String countryLongCode) {
		// Like getValueOfSafely but ignores case, so "germany" also yields GERMANY. A null
		// argument never matches and gives _UNDEFINED.
		for (final ECountryCode c : ECountryCode.values()) {
			if (c.name().equalsIgnoreCase(countryLongCode)) {
				return c;
			}
		}
		return ECountryCode._UNDEFINED;
	}

	/**
	 * Gets the country by abbrev code.
	 *
	 * @param countryAbbrevCode the country abbrev code
	 * @return the country by abbrev code
	 */
	public static ECountryCode getCountryByAbbrevCode(final String countryAbbrevCode) {
		// Matches the two-letter code ignoring case, so "de" yields GERMANY. "XX" returns
		// _UNDEFINED itself, the same result as no match.
		for (final ECountryCode c : ECountryCode.values()) {
			if (c.getCountryCodeAbbrev().equalsIgnoreCase(countryAbbrevCode)) {
				return c;
			}
		}
		return ECountryCode._UNDEFINED;
	}

	/**
	 * Gets the country by numeric code.
	 *
	 * @param countryCode the country code
	 * @return the country by numeric code
	 */
	public static ECountryCode getCountryByNumericCode(final int countryCode) {
		// The first match in declaration order wins; 0 yields _UNDEFINED, which is declared first
		// with code 0. The comparison goes through getNumericCountryCode, so its workspace
		// override applies here too.
		for (final ECountryCode c : ECountryCode.values()) {
			if (c.getNumericCountryCode() == countryCode) {
				return c;
			}
		}
		return ECountryCode._UNDEFINED;
	}

	/**
	 * @return the numericCountryCode
	 */
	public int getNumericCountryCode() {
		// Workspaces configured for the B2C partner in Serbia always use the code 381 for Serbia.
		if (this == SERBIA && WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
			return 381;
		}
		return this.m_numericCountryCode;
	}

	/**
	 * Null only for _UNDEFINED; every other constant has a currency.
	 */
	public ECurrencyCode getCurrency() {
		return m_currency;
	}

	/**
	 * Language code with an optional country part, as in "de_AT". It is not unique: GREAT_BRITAIN
	 * and IRELAND both use "en".
	 */
	public String getOsgiLanguageCode() {
		return m_osgiLanguageCode;
	}
	

}
