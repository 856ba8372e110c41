/*
 * Implements ISysLogger by printing directly to the console. Info and debug messages go to
 * standard output; warnings, errors and exceptions go to standard error. Messages print without a
 * timestamp or FORMAT. The fileOnly flag is ignored, since there is neither a file nor a database.
 * Debug entries appear only after setDebugMode(true).
 */
package rs.cynelin.expedit.common.logger;

public class ConsoleLogger implements ISysLogger {
	private boolean m_debugMode = false;

	@Override
	public void setDebugMode(boolean debugMode) {
		// The banner prints only when the mode actually changes.
		if (m_debugMode != debugMode) {
			m_debugMode = debugMode;
			System.out.println("************************************");
			System.out.println(new StringBuilder("DEBUG MODE: ").append(debugMode? "ON" : "OFF").toString());
			System.out.println("************************************");
		}
	}
	
	public boolean isDebugMode() {
		return m_debugMode;
	}
	
	@Override
	public void logDebugInfo(Class<?> source, String key, String value) {
		if (isDebugMode()) {
			if (source != null) {
				System.out.println(String.format("%s (%s) - %s: %s", ELogEntryType.DEBUG.name(), source.getCanonicalName(), key, value));
			}
			else {
				System.out.println(String.format("%s - %s: %s", ELogEntryType.DEBUG.name(), key, value));
			}
		}
	}

	@Override
	public void logInfo(String message) {
		System.out.println(message);
	}
	
	@Override
	public void logInfo(String message, boolean fileOnly) {
		// fileOnly has no meaning here, so the call simply delegates.
		logInfo(message);
	}
	
	@Override
	public void logWarning(String message) {
		System.err.println(message);
	}
	
	@Override
	public void logWarning(String message, boolean fileOnly) {
		logWarning(message);
	}

	@Override
	public void logError(String message) {
		System.err.println(message);
	}

	@Override
	public void logError(String message, boolean fileOnly) {
		logError(message);
	}

	@Override
	public void logException(Throwable exception) {
		System.err.println(exception.getMessage());
		// The no-argument printStackTrace writes to standard error, after the message line.
		exception.printStackTrace();
	}

}
