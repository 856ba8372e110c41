/*
 * Lists the supported countries, each with a numeric code, a two-letter abbreviation, a language
 * or language_country code, a localized name taken from Messages, postal-code rules and a
 * currency. The four static lookups scan values() in declaration order and return the first match.
 * When nothing matches they return _UNDEFINED rather than null, so callers get a non-null constant
 * but must check for _UNDEFINED themselves. All data is fixed when the enum class loads.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum ECountryCode {

	/**
	 * Fallback returned by every lookup when nothing matches; its numeric code 0 is also matched
	 * directly, and its currency is null, so getCurrency() on it yields null.
	 */
	_UNDEFINED( 0, "XX", "xx", Messages.ECountryCode_UNDEFINED, true, false, 4, 4, null ),
	AUSTRIA( 40, "AT", "de_AT", Messages.ECountryCode_AT, true, false, 4, 4, ECurrencyCode.EUR ),
	SLOVAKIA( 703, "SK", "sk", Messages.ECountryCode_SK, true, false, 5, 5, ECurrencyCode.EUR ),
	CHECH_REPUBLIC( 203, "CZ", "cs", Messages.ECountryCode_CZ, true, false, 5, 5, ECurrencyCode.CZK ),
	/**
	 * Only GREAT_BRITAIN and NETHERLANDS allow letters in postal codes, and only they have
	 * different min and max lengths (5..7 and 4..6).
	 */
	GREAT_BRITAIN( 826, "GB", "en", Messages.ECountryCode_GB, true, true, 5, 7, ECurrencyCode.GBP ),
	GERMANY( 276, "DE", "de", Messages.ECountryCode_DE, true, false, 5, 5, ECurrencyCode.EUR ),
	HUNGARY( 348, "HU", "hu", Messages.ECountryCode_HU, true, false, 4, 4, ECurrencyCode.HUF ),
	POLAND( 616, "PL", "pl", Messages.ECountryCode_PL, true, false, 5, 5, ECurrencyCode.PLN ),
	ROMANIA( 642, "RO", "ro", Messages.ECountryCode_RO, true, false, 6, 6, ECurrencyCode.RON ),
	SLOVENIA( 705, "SI", "sl", Messages.ECountryCode_SI, true, false, 4, 4, ECurrencyCode.EUR ),
	SWITZERLAND( 756, "CH", "de_CH", Messages.ECountryCode_CH, true, false, 4, 4, ECurrencyCode.CHF ),
	BELGIUM( 56, "BE", "fr_BE", Messages.ECountryCode_BE, true, false, 4, 4, ECurrencyCode.EUR ),
	NETHERLANDS( 528, "NL", "nl", Messages.ECountryCode_NL, true, true, 4, 6, ECurrencyCode.EUR ),
	SPAIN( 724, "ES", "es", Messages.ECountryCode_ES, true, false, 5, 5, ECurrencyCode.EUR ),
	PORTUGAL( 620, "PT", "pt", Messages.ECountryCode_PT, true, false, 4, 4, ECurrencyCode.EUR ),
	FRANCE( 250, "FR", "fr", Messages.ECountryCode_FR, true, false, 5, 5, ECurrencyCode.EUR ),
	LUXEMBOURG( 442, "LU", "fr_LU", Messages.ECountryCode_LU, true, false, 4, 4, ECurrencyCode.EUR ),
	ITALY( 380, "IT", "it", Messages.ECountryCode_IT, true, false, 5, 5, ECurrencyCode.EUR ),
	DENMARK( 208, "DK", "da", Messages.ECountryCode_DK, true, false, 4, 4, ECurrencyCode.DKK ),
	/**
	 * The only country flagged as having no postal codes; its length limits are therefore 0 and 0.
	 */
	IRELAND( 372, "IE", "en", Messages.ECountryCode_IE, false, false, 0, 0, ECurrencyCode.EUR ),
	SERBIA( 688, "RS", "sr", Messages.ECountryCode_RS, true, false, 5, 5, ECurrencyCode.RSD ),
	MALTA( 470, "MT", "mt", Messages.ECountryCode_MT, true, false, 4, 4, ECurrencyCode.EUR ),
	ESTONIA( 233, "EE", "et", Messages.ECountryCode_EE, true, false, 5, 5, ECurrencyCode.EUR ),
	LATVIA( 428, "LV", "lv", Messages.ECountryCode_LV, true, false, 4, 4, ECurrencyCode.LVL ),
	LITHUANIA( 440, "LT", "lt", Messages.ECountryCode_LT, true, false, 5, 5, ECurrencyCode.LTL ),
	FINLAND( 246, "FI", "fi", Messages.ECountryCode_FI, true, false, 5, 5, ECurrencyCode.EUR ),
	SWEDEN( 752, "SE", "sv", Messages.ECountryCode_SE, true, false, 5, 5, ECurrencyCode.SEK ),
	CROATIA( 191, "HR", "hr", Messages.ECountryCode_HR, true, false, 5, 5, ECurrencyCode.HRK ),
	BOSNIA( 70, "BA", "ba", Messages.ECountryCode_BA, true, false, 5, 5, ECurrencyCode.BAM ),
	MONTENEGRO( 499, "ME", "sr_ME", Messages.ECountryCode_ME, true, false, 5, 5, ECurrencyCode.EUR ),
	BULGARIA( 100, "BG", "bg", Messages.ECountryCode_BG, true, false, 4, 4, ECurrencyCode.BGN );

	/**
	 * Argument order: numeric code, abbreviation, language code, localized name, has-postal-codes
	 * flag, alphanumeric flag, min length, max length, currency.
	 */
	ECountryCode( int numericCountryCode, String coutryCodeAbbrev, String osgiLanguageCode, String countryName, boolean hasPostalCodes, boolean isPostalCodeAlphanumeric, int postalCodeMinLength, int postalCodeMaxLength, ECurrencyCode currency ) {
		// -- fields
		m_numericCountryCode = numericCountryCode;
		m_countryCodeAbbrev = coutryCodeAbbrev;
		m_osgiLanguageCode = osgiLanguageCode;
		m_countryName = countryName;
		m_hasPostalCodes = hasPostalCodes;
		m_isPostalCodeAlphanumeric = isPostalCodeAlphanumeric;
		m_postalCodeMinLength = postalCodeMinLength;
		m_postalCodeMaxLength = postalCodeMaxLength;
		m_currency = currency;
	}

	public String getCountryCodeAbbrev() {
		return m_countryCodeAbbrev;
	}

	public String getCountryName() {
		return m_countryName;
	}

	public boolean countryHasPostalCodes() {
		return m_hasPostalCodes;
	}

	public boolean isPostalCodeAlphanumeric() {
		return m_isPostalCodeAlphanumeric;
	}

	public int getPostalCodeMinLength() {
		return m_postalCodeMinLength;
	}

	public int getPostalCodeMaxLength() {
		return m_postalCodeMaxLength;
	}

	/**
	 * Matches the constant name exactly and case-sensitively, not the localized name. For example
	 * "GERMANY" gives GERMANY, while "germany", null or an unknown name make valueOf throw, and
	 * the catch returns _UNDEFINED.
	 */
	public static ECountryCode getValueOfSafely( String countryName ) {
		try {
			return ECountryCode.valueOf( countryName );
		} catch( final Exception e ) {
			return ECountryCode._UNDEFINED;
		}
	}

	/**
	 * Case-insensitive match on the constant name, so "germany" gives GERMANY; a null argument
	 * never equals a name and ends at _UNDEFINED.
	 */
	public static ECountryCode getCountryByLongCode( String countryLongCode ) {
		for( final ECountryCode c : ECountryCode.values() ) {
			if( c.name().equalsIgnoreCase( countryLongCode ) ) {
				return c;
			}
		}
		return ECountryCode._UNDEFINED;
	}

	/**
	 * Case-insensitive match on the two-letter abbreviation, so "gb" gives GREAT_BRITAIN; "xx"
	 * matches _UNDEFINED itself.
	 */
	public static ECountryCode getCountryByAbbrevCode( String countryAbbrevCode ) {
		for( final ECountryCode c : ECountryCode.values() ) {
			if( c.getCountryCodeAbbrev().equalsIgnoreCase( countryAbbrevCode ) ) {
				return c;
			}
		}
		return ECountryCode._UNDEFINED;
	}

	/**
	 * Passing 0 and passing an unlisted code both return _UNDEFINED, so the result cannot tell
	 * them apart; e.g. 688 gives SERBIA.
	 */
	public static ECountryCode getCountryByNumericCode( int countryCode ) {
		for( final ECountryCode c : ECountryCode.values() ) {
			if( c.getNumericCountryCode() == countryCode ) {
				return c;
			}
		}
		return ECountryCode._UNDEFINED;
	}

	public int getNumericCountryCode() {
		return m_numericCountryCode;
	}

	public ECurrencyCode getCurrency() {
		return m_currency;
	}

	/**
	 * Holds either a bare language such as "de" or a language_country pair such as "de_AT", so
	 * callers must accept both forms.
	 */
	public String getOsgiLanguageCode() {
		return m_osgiLanguageCode;
	}

	// -- data members
	private final String m_countryCodeAbbrev;
	private final String m_countryName;
	private final boolean m_hasPostalCodes;
	private final boolean m_isPostalCodeAlphanumeric;
	/**
	 * Min and max are equal for fixed-length postal codes and both 0 when the country has none.
	 */
	private final int m_postalCodeMinLength;
	private final int m_postalCodeMaxLength;
	private final int m_numericCountryCode;
	private final ECurrencyCode m_currency;
	private final String m_osgiLanguageCode;
}
