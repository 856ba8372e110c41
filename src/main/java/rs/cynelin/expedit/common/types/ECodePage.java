package rs.cynelin.expedit.common.types;

import java.nio.charset.Charset;

/**
 * Code pages of the program's files and messages (CIF/TIF files, .eit files, .unl resources,
 * import profiles, mail). The name stored in import profiles is the constant's name.
 */
public enum ECodePage {
	CP1250("windows-1250"),
	CP1252("windows-1252"),
	UTF8("UTF-8");

	private final String m_charsetID;

	private ECodePage(String charsetID) {
		m_charsetID = charsetID;
	}

	/**
	 * The charset's MIME name, as used in mail headers and XML declarations.
	 */
	public String getCharsetID() {
		return m_charsetID;
	}

	public Charset getCharset() {
		return Charset.forName(m_charsetID);
	}

	/**
	 * A null or unknown name gives CP1250, the code page of new import profiles.
	 */
	public static ECodePage getValueOfSafely(String value) {
		try {
			return ECodePage.valueOf(value);
		} catch (Exception e) {}
		return ECodePage.CP1250;
	}
}
