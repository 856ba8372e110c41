/*
 * Every ISysLogger method is empty. Calls are accepted and discarded, nothing is stored or
 * written, and setDebugMode has no effect.
 */
package rs.cynelin.expedit.common.logger;

public class NullLogger implements ISysLogger {

	@Override
	public void setDebugMode(boolean debugMode) {
	}
	
	@Override
	public void logDebugInfo(Class<?> source, String key, String value) {
	}

	@Override
	public void logInfo(String message) {
	}
	
	@Override
	public void logInfo(String message, boolean fileOnly) {
	}
	
	@Override
	public void logWarning(String message) {
	}
	
	@Override
	public void logWarning(String message, boolean fileOnly) {
	}
	
	@Override
	public void logError(String message) {
	}
	
	@Override
	public void logError(String message, boolean fileOnly) {
	}

	@Override
	public void logException(Throwable exception) {
	}

}
