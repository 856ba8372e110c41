package rs.cynelin.expedit.datamodel.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks and normalizes postal codes against a fixed per-country descriptor table.
 */
public class PostalCodeFormat {

	/**
	 * Runs of whitespace, vertical tab or hyphen count as one separator, e.g. "11 000" or
	 * "1100-0".
	 */
	private static final String SPACES_PATTERN = "[ \\t\\n\\f\\r\\x0B-]+";

	private final ECountryCode m_countryCode;    
	private static final Map<ECountryCode, PostalCodeFormatDescriptor> PATTERN_MAP = new HashMap<ECountryCode, PostalCodeFormatDescriptor>();
	static {
		// format poštanskog koda: SERBIA [1-3]xxxx, MONTENEGRO 8xxxx
		// Numeric, vrednost u intervalu [10000, 99999]
		PATTERN_MAP.put(
				ECountryCode.SERBIA, 
				new PostalCodeFormatDescriptor(true, 10000, 99999, "[1-3]{1}[0-9]{4}", false));
		PATTERN_MAP.put(
				ECountryCode.MONTENEGRO, 
				new PostalCodeFormatDescriptor(true, 10000, 99999, "[8]{1}[0-9]{4}", false));

		// format poštanskog koda: Bosna i Hercegovina
		// Numericki, vrednost u nekom razumnom intervalu, NEMA vodece nule
		PATTERN_MAP.put(
				ECountryCode.BOSNIA, 
				new PostalCodeFormatDescriptor(true, 10000, 99999, "[1-9]{1}[0-9]{4}", false));

		// format poštanskog koda: Slovacka
		// Numericki, vrednost u nekom razumnom intervalu, ima vodece nule!
		PATTERN_MAP.put(
				ECountryCode.SLOVAKIA, 
				new PostalCodeFormatDescriptor(true, 1000, 99999, null, true));

		// format poštanskog koda: Austrija
		// Numericki, vrednost u nekom razumnom intervalu
		PATTERN_MAP.put(
				ECountryCode.AUSTRIA, 
				new PostalCodeFormatDescriptor(true, 1000, 9999, null, false));

		// format poštanskog koda: Belgija
		// Numericki, vrednost u nekom razumnom intervalu
		PATTERN_MAP.put(
				ECountryCode.BELGIUM, 
				new PostalCodeFormatDescriptor(true, 1000, 9999, null, false));

		// format poštanskog koda: Madjarska
		// Numericki, vrednost u nekom razumnom intervalu
		PATTERN_MAP.put(
				ECountryCode.HUNGARY, 
				new PostalCodeFormatDescriptor(true, 1000, 9999, null, false));

		// format poštanskog koda: Luksemburg
		// Numericki, vrednost u nekom razumnom intervalu
		PATTERN_MAP.put(
				ECountryCode.LUXEMBOURG, 
				new PostalCodeFormatDescriptor(true, 1000, 9999, null, false));

		// format poštanskog koda: Holandija
		PATTERN_MAP.put(
				ECountryCode.NETHERLANDS, 
				new PostalCodeFormatDescriptor(false, 0, 0, "[0-9]{4}[a-zA-Z]{2}", true));

		// format poštanskog koda: Portugal
		PATTERN_MAP.put(
				ECountryCode.PORTUGAL, 
				new PostalCodeFormatDescriptor(true, 1000, 9999999, null, false));

		// format poštanskog koda: Slovenija
		PATTERN_MAP.put(
				ECountryCode.SLOVENIA, 
				new PostalCodeFormatDescriptor(true, 1000, 9999, null, false));

		// format poštanskog koda: Ceska
		PATTERN_MAP.put(
				ECountryCode.CHECH_REPUBLIC, 
				new PostalCodeFormatDescriptor(true, 10000, 99999, null, true));

		// format poštanskog koda: Nemacka
		PATTERN_MAP.put(
				ECountryCode.GERMANY, 
				new PostalCodeFormatDescriptor(true, 1000, 99999, null, false));

		// format poštanskog koda: Spanija
		PATTERN_MAP.put(
				ECountryCode.SPAIN, 
				new PostalCodeFormatDescriptor(true, 1000, 99999, null, false));

		// format poštanskog koda: Francuska
		PATTERN_MAP.put(
				ECountryCode.FRANCE, 
				new PostalCodeFormatDescriptor(true, 1000, 99999, null, false));

		// format poštanskog koda: Hrvatska
		PATTERN_MAP.put(
				ECountryCode.CROATIA, 
				new PostalCodeFormatDescriptor(true, 10000, 99999, null, false));

		// format poštanskog koda: Bulgaria
		PATTERN_MAP.put(
				ECountryCode.BULGARIA, 
				new PostalCodeFormatDescriptor(true, 1000, 9999, null, false));

		// format poštanskog koda: Irska
		PATTERN_MAP.put(
				ECountryCode.IRELAND, 
				new PostalCodeFormatDescriptor(true, 1, 99999, null, false));

		// format poštanskog koda: Italija
		PATTERN_MAP.put(
				ECountryCode.ITALY, 
				new PostalCodeFormatDescriptor(true, 1, 99999, null, false));

		// format poštanskog koda: Poljska
		PATTERN_MAP.put(
				ECountryCode.POLAND, 
				new PostalCodeFormatDescriptor(true, 1, 99999, null, true));

		// format poštanskog koda: Romania
		PATTERN_MAP.put(
				ECountryCode.ROMANIA, 
				new PostalCodeFormatDescriptor(true, 10000, 999999, null, true));

		// format poštanskog koda: Velika britanija
		PATTERN_MAP.put(
				ECountryCode.GREAT_BRITAIN, 
				new PostalCodeFormatDescriptor(false, 0, 0, "\\w{5,7}", true));

	}

	/**
	 * Only countries present in the table are accepted; any other country throws
	 * IllegalArgumentException.
	 */
	public PostalCodeFormat(ECountryCode countryCode) {
		if( ! PATTERN_MAP.containsKey(countryCode)) {
			throw new IllegalArgumentException( "[PCF001] Zip codes pattern not defined for " + countryCode.getCountryCodeAbbrev() );
		}
		m_countryCode = countryCode;
	}

	/**
	 * Separators are removed first; numeric codes must parse, lie in [min, max] and match the
	 * pattern if one exists. For Serbia "011000" parses to 11000 but fails the five-digit pattern.
	 */
	public boolean isFormatCorrect( String postalCode ) {
		// -- a little prep...
		String code = postalCode.replaceAll(SPACES_PATTERN, "");

		PostalCodeFormatDescriptor descriptor = PATTERN_MAP.get(getCountryCode());
		if (descriptor.isNumeric()) {
			try {
				int i = Integer.parseInt(code);
				if(i<descriptor.getMinNumericValue() || i>descriptor.getMaxNumericValue())
					return false;
				if(! descriptor.hasPattern() ) 
					return true;

				return descriptor.getPattern().matcher(code).matches();
			} catch (NumberFormatException numberFormatException) {
				// Letters or a value beyond int range fail parsing and count as a wrong format.
				return false;
			}
		}			
		else {
			// A non-numeric format with no pattern accepts any code.
			if(descriptor.hasPattern())
				return descriptor.getPattern().matcher(code).matches();
		}
		return true;
	}

	public boolean isCodeNumeric(){
		return PATTERN_MAP.get(getCountryCode()).isNumeric();
	}


	/**
	 * When spaces are allowed each separator run becomes one space, otherwise it is removed; the
	 * result is upper-cased, e.g. Netherlands "1234--ab" gives "1234 AB".
	 */
	public String format( String postalCode ) {
		PostalCodeFormatDescriptor descriptor = PATTERN_MAP.get(getCountryCode());
		if (descriptor.isSpacesAllowed()) {
			return postalCode.replaceAll(SPACES_PATTERN, " ").toUpperCase();
		}			
		else {
			return postalCode.replaceAll(SPACES_PATTERN, "").toUpperCase();
		}
	}

	public ECountryCode getCountryCode() {
		return m_countryCode;
	}
}
