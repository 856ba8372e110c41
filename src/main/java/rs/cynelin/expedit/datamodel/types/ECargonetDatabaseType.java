/*
 * Defines database types, each with a display label and a JDBC driver class name, and parses
 * stored names with INFORMIX as the fallback.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ECargonetDatabaseType implements EEnumLabel {

	MS_ACCESS   ("Microsoft Access",	"sun.jdbc.odbc.JdbcOdbcDriver"),
	INFORMIX    ("Informix",			"com.informix.jdbc.IfxDriver");

	private final String m_label;
	private final String m_driverName;

	private ECargonetDatabaseType(String label, String driverName) {
		m_label = label;
		m_driverName = driverName;
	}

	@Override
	public String getLabelText() {
		return m_label;
	}

	@Override
	public String getEnumName() {
		return name();
	}

	public String getDriverName() {
		return m_driverName;
	}

	/**
	 * Null or an unknown name returns INFORMIX, never MS_ACCESS.
	 */
	public static ECargonetDatabaseType getValueOfSafely (String value) {
		try {
			return valueOf(value);
		}
		catch (Exception e) {
			return INFORMIX;
		}
	}

}
