/*
 * Binds the exchange message bundle to static String fields through NLS when the class first
 * loads.
 */
package rs.cynelin.expedit.exchange.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "rs.cynelin.expedit.exchange.i18n.messages"; //$NON-NLS-1$

	/**
	 * NLS sets this from the bundle key with exactly this name.
	 */
	public static String CIFManager_62;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
