/*
 * Lists pallet types, each with a localized label from Messages and a one-letter abbreviation. No
 * method looks a type up from its abbreviation.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EPaletteType {

	COMMON( Messages.PALETTETYPE_COMMON, "C" ),
	EURO( Messages.PALETTETYPE_EURO, "E" ),
	THERMO( Messages.PALETTETYPE_THERMO, "T" );

	EPaletteType( String label, String abbreviation ) {
		m_label = label;
		m_abbreviation = abbreviation;
	}

	public String getLabel() {
		return m_label;
	}

	public String getAbbreviation() {
		return m_abbreviation;
	}

	// -- data members
	private final String m_label;
	private final String m_abbreviation;
}
