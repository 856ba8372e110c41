/*
 * Exposes localised strings as public static fields that are filled from a properties resource
 * bundle when the class is initialised. NLS assigns each bundle entry to the field whose name
 * equals the entry's key, so renaming a field requires renaming its key in the bundle too.
 */
package rs.cynelin.expedit.common.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle, written in dotted package form.
	 */
	private static final String BUNDLE_NAME = "rs.cynelin.expedit.common.i18n.messages"; //$NON-NLS-1$
	public static String _DEBUG;
	public static String _ERROR;
	public static String _INFORMATION;
	public static String _WARNING;
	public static String _VERSION;
	public static String ISysLogger_MESSAGE_FORMAT;
	public static String AbstractSysLogger_1;
	public static String DatamatrixScanProcessor_0;
	public static String DatamatrixScanProcessor_1;
	public static String DateTime_ddMMHHmm;
	public static String DateTime_ddMMyyyy;
	public static String DateTime_ddMMyyyyHHmm;
	public static String DateTime_ddMMyyyyHHmmss;
	public static String TTS_INIT;
	public static String TTS_ENTY;
	public static String TTS_TOUR;
	public static String TTS_DELY;
	public static String TTS_PICK;
	public static String TTS_STCK;
	public static String TTS_AUSL;
	public static String TTS_DEPO;
	public static String TTS_ADRU;
	public static String TTS_TIME;
	public static String TTS_NOTF;
	public static String TTS_REFU;
	public static String TTS_RCVU;
	public static String TTS_NIGD;
	public static String TTS_ABST;
	public static String TTS_VACA;
	public static String TTS_RETS;
	public static String Common_AsciiLowercase;
	public static String Common_LettersLowercase;
	public static String Common_LettersLowercaseToASCII;
	public static String TTS_PCKP;
	public static String TTS_DELP;
	public static String TTS_PCKF;
	public static String TTS_DELF;

	/**
	 * Runs once at class load. Until it has run, every message field is null, so callers see
	 * values only after first touching this class.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
