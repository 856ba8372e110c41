/*
 * Holds one country's postal-code rules: whether the code must parse as an integer within
 * inclusive minimum and maximum bounds, an optional regex compiled once here, and whether spaces
 * are kept when formatting.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.regex.Pattern;

public class PostalCodeFormatDescriptor {
	private final boolean m_isNumeric;
	private final int m_minNumericValue;
	private final int m_maxNumericValue;
	private final Pattern m_pattern;
	private final boolean m_spacesAllowed;
	
	public PostalCodeFormatDescriptor(boolean isNumeric, int minNumericValue, int maxNumericValue, String pattern, boolean spacesAllowed ){
		m_isNumeric = isNumeric;
		m_minNumericValue = minNumericValue;
		m_maxNumericValue = maxNumericValue;
		m_spacesAllowed = spacesAllowed;
		// A null pattern leaves m_pattern null, so hasPattern reports false and callers skip
		// matching.
		if (pattern != null)
			m_pattern = Pattern.compile(pattern);
		else 
			m_pattern = null;
	}

	public boolean isNumeric() {
		return m_isNumeric;
	}

	public int getMinNumericValue() {
		return m_minNumericValue;
	}

	public int getMaxNumericValue() {
		return m_maxNumericValue;
	}

	public boolean hasPattern() {
		if (m_pattern != null)
			return true;
		return false;
	}
	
	public Pattern getPattern() {
		return m_pattern;
	}

	public boolean isSpacesAllowed() {
		return m_spacesAllowed;
	}
}
