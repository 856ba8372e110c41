/*
 * Defines export file formats, each pairing a field separator character with a file extension.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ECIFFormat {
	CSV (';', "csv"),
	UNL ('|', "unl"),
	TXT ('\t',"txt");

	private final char m_separator;
	private final String m_extension;

	private ECIFFormat (char separator, String extension) {
		m_separator = separator;
		m_extension = extension;
	}

	public char getSeparator () {
		return m_separator;
	}

	public String getExtension () {
		return m_extension;
	}

	/**
	 * Null and unknown names both return CSV, whose separator is ';'.
	 */
	public static ECIFFormat getValueOfSafely(String value) {

		try {
			if (value == null) {
				return CSV;
			}
			return ECIFFormat.valueOf(value);
		} catch(Exception e) {
		}
		return CSV;
	}
}
