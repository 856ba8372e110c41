package rs.cynelin.expedit.datamodel.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Validates and normalizes postal codes for one country. A country with no descriptor in
 * PATTERN_MAP cannot get an instance, so every later lookup by getCountryCode() finds an entry.
 */
public class PostalCodeFormat {
	
	/**
	 * Matches space, tab, newline, form feed, carriage return and vertical tab. Other Unicode
	 * spaces are not stripped or collapsed.
	 */
	private static final String SPACES_PATTERN = "[ \\t\\n\\f\\r\\x0B]+";	// regex for horizontal and vertical whitespaces

	private final ECountryCode m_countryCode;
	
	private static final Map<ECountryCode, PostalCodeFormatDescriptor> PATTERN_MAP = new HashMap<ECountryCode, PostalCodeFormatDescriptor>();



	// POSTAL CODE PATTERNS PER COUNTRY
	static {
			// For numeric entries, the min/max range is checked on the parsed int and the pattern
			// on the digit string. Leading zeros therefore only matter to the pattern: for Italy,
			// "00100" parses to 100 and passes.
			PATTERN_MAP.put(ECountryCode.SERBIA,			new PostalCodeFormatDescriptor(true, 10000, 99999, "[1-3]{1}[0-9]{4}", false));						// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.MONTENEGRO,		new PostalCodeFormatDescriptor(true, 10000, 99999, "[8]{1}[0-9]{4}", false));						// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.BOSNIA,			new PostalCodeFormatDescriptor(true, 10000, 99999, "[1-9]{1}[0-9]{4}", false));					// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.SLOVAKIA,			new PostalCodeFormatDescriptor(true, 1000,  99999, null, true));
			PATTERN_MAP.put(ECountryCode.AUSTRIA,			new PostalCodeFormatDescriptor(true, 1000,  9999,  null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.BELGIUM,			new PostalCodeFormatDescriptor(true, 1000,  9999,  null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.HUNGARY,			new PostalCodeFormatDescriptor(true, 1000,  9999,  null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.LUXEMBOURG,		new PostalCodeFormatDescriptor(true, 1000,  9999,  null, false));									// no space allowed = false/nsa
			// Non-numeric entries carry a 0/0 range that is never read, because the range check
			// runs only when isNumeric is true.
			PATTERN_MAP.put(ECountryCode.NETHERLANDS,		new PostalCodeFormatDescriptor(false, 0,    0,     "[0-9]{4}[a-zA-Z]{2}", true));				// no numeric / yes space allowed = true/sa
			PATTERN_MAP.put(ECountryCode.PORTUGAL,			new PostalCodeFormatDescriptor(true, 1000,  9999999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.SLOVENIA,			new PostalCodeFormatDescriptor(true, 1000,  9999,  null, false));
			PATTERN_MAP.put(ECountryCode.CHECH_REPUBLIC,	new PostalCodeFormatDescriptor(true, 10000, 99999, null, true));
			PATTERN_MAP.put(ECountryCode.GERMANY,			new PostalCodeFormatDescriptor(true, 1000,  99999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.SPAIN,				new PostalCodeFormatDescriptor(true, 1000,  99999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.FRANCE,			new PostalCodeFormatDescriptor(true, 1000,  99999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.CROATIA,			new PostalCodeFormatDescriptor(true, 10000, 99999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.BULGARIA,			new PostalCodeFormatDescriptor(true, 1000,  9999,  null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.IRELAND,			new PostalCodeFormatDescriptor(false, 0,    0,     "\\w{7,7}", true));			// no numeric / yes space allowed = true/sa
			PATTERN_MAP.put(ECountryCode.ITALY,				new PostalCodeFormatDescriptor(true, 1,     99999, null, false));								// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.POLAND,			new PostalCodeFormatDescriptor(true, 1,     99999, null, true));
			PATTERN_MAP.put(ECountryCode.ROMANIA,			new PostalCodeFormatDescriptor(true, 10000, 999999, null, true));
			PATTERN_MAP.put(ECountryCode.GREAT_BRITAIN,		new PostalCodeFormatDescriptor(false, 0,    0,     "\\w{5,7}", true));			// no numeric / yes space allowed = true/sa
			PATTERN_MAP.put(ECountryCode.MALTA, 			new PostalCodeFormatDescriptor(false, 0,    0,     "\\w{5,7}", true));			// no numeric / yes space allowed = true/sa
			PATTERN_MAP.put(ECountryCode.DENMARK,			new PostalCodeFormatDescriptor(true, 1000,  9999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.FINLAND,			new PostalCodeFormatDescriptor(true, 1,     99999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.SWEDEN,			new PostalCodeFormatDescriptor(true, 1,     99999, null, true));
			PATTERN_MAP.put(ECountryCode.ESTONIA,			new PostalCodeFormatDescriptor(true, 1,     99999, null, false));									// no space allowed = false/nsa
			PATTERN_MAP.put(ECountryCode.LATVIA,			new PostalCodeFormatDescriptor(true, 1,     9999,  null, false));									// LV-1000 = 1000/nsa
			PATTERN_MAP.put(ECountryCode.LITHUANIA,			new PostalCodeFormatDescriptor(true, 1,     99999, null, false));									// LT-12345 = 12345/nsa
			PATTERN_MAP.put(ECountryCode.SWITZERLAND,		new PostalCodeFormatDescriptor(true, 1000,  9999,  null, false));									// CH-1000 = 1000/nsa
	}



	/**
	 * A null country fails containsKey and then throws NullPointerException while building the
	 * message.
	 */
	public PostalCodeFormat(ECountryCode countryCode) {
		if (!PATTERN_MAP.containsKey(countryCode)){
			throw new IllegalArgumentException("[PCF001] Zip codes pattern not defined for " + countryCode.getCountryCodeAbbrev());
		}

		m_countryCode = countryCode;
	}
	
	/**
	 * Whitespace is removed before any check. An empty or all-space code fails every numeric entry
	 * and every pattern in the table. A null code throws NullPointerException.
	 */
	public boolean isFormatCorrect(String postalCode) {	
		
		// remove all the whitespaces before validation
		String code = postalCode.replaceAll(SPACES_PATTERN, "");								
		PostalCodeFormatDescriptor pcDescriptor = PATTERN_MAP.get(getCountryCode());

		// postal code is numeric
		if(pcDescriptor.isNumeric()) {	
			
			int formattedCode = 0;

			// Letters, an empty string and values beyond the int range all end here as an invalid
			// code.
			try {
				formattedCode = Integer.parseInt(code);
			} catch (NumberFormatException e) {
				return false;
			}

			// out of possible zip code range
			if(formattedCode < pcDescriptor.getMinNumericValue() ||
					formattedCode > pcDescriptor.getMaxNumericValue()) {
				return false;
			} else if (!pcDescriptor.hasPattern()){
				// inside a possible zip code range and no pattern
				return true;
			} else {
				// Matched against the whitespace-free string, so "01000" is rejected by a pattern
				// requiring a leading 1-3 even where the range allows it.
				return pcDescriptor.getPattern().matcher(code).matches();
			}
		} 
		
		// postal code is not numeric
		if(pcDescriptor.hasPattern()) {
			return pcDescriptor.getPattern().matcher(code).matches();
		}

		// postal code is not numeric and pattern does not exist
		return true;
	}

	
	public boolean isCodeNumeric() {		
		return PATTERN_MAP.get(getCountryCode()).isNumeric();
	}
	
	
	/**
	 * This does not validate. Where spaces are allowed, each run collapses to one space, and
	 * leading or trailing runs are kept as a single space. Uppercasing uses the default locale.
	 */
	public String format(String postalCode) {
		PostalCodeFormatDescriptor pcDescriptor = PATTERN_MAP.get(getCountryCode());

		if(pcDescriptor.isSpacesAllowed()){		// some countries allow spaces inside postal code, so, replace any consecutive number of whitespaces with the single whitespace only
			return postalCode.replaceAll(SPACES_PATTERN, " ").toUpperCase();
		} else {				// other countries never allow spaces, so remove them
			return postalCode.replaceAll(SPACES_PATTERN, "").toUpperCase();
		}
	}
	
	
	public ECountryCode getCountryCode() {
		return m_countryCode;
	}

}
