package rs.cynelin.expedit.common.logger;

import rs.cynelin.expedit.common.i18n.Messages;

/**
 * Contract shared by the file/database, console and no-op loggers.
 */
public interface ISysLogger {
	//Message has timestamp and severity level
	String FORMAT = Messages.ISysLogger_MESSAGE_FORMAT;
	/**
	 * This is the platform line separator, so file line endings follow the host OS.
	 */
	String END_OF_LINE = System.getProperty("line.separator");
	
	/**
	 * Sets debug logging mode for this logger. If set to true,
	 * calling {@link ISysLogger#logDebugInfo(Class, String, String)}
	 * will have effect on log content. By default it is turned off.
	 */
	void setDebugMode(boolean debugMode);
	
	/**
	 * Logs specified information if this logger is in debug mode.
	 * Calling this method when {@link AbstractSysLogger#isDebugMode()} 
	 * returns false will have no effect on log content.
	 * @param source Source class that requested logging
	 * @param key Key to identify a particular message
	 * @param value Message text
	 */
	void logDebugInfo(Class<?> source, String key, String value);
	
	/**
	 * Logs a message with severity level: INFORMATIONAL.
	 * @param message Text message to log.
	 */
	void logInfo(String message);
	
	/**
	 * Logs a message with severity level: INFORMATIONAL.
	 * If <code>fileOnly</code> is set to false this method will log
	 * to DB otherwise only to text file.
	 * @param message Text message to log.
	 * @param fileOnly whether to log only to text file
	 */
	void logInfo(String message, boolean fileOnly);
	
	/**
	 * Logs a message with severity level: WARNING.
	 * @param message Text message to log.
	 */
	void logWarning(String message);
	
	/**
	 * Logs a message with severity level: WARNING.
	 * If <code>fileOnly</code> is set to false this method will log
	 * to DB otherwise only to text file.
	 * @param message Text message to log.
	 * @param fileOnly whether to log only to text file
	 */
	void logWarning(String message, boolean fileOnly);
	
	/**
	 * Logs a message with severity level: ERROR.
	 * @param message Text message to log.
	 */
	void logError(String message);
	
	/**
	 * Logs a message with severity level: ERROR.
	 * If <code>fileOnly</code> is set to false this method will log
	 * to DB otherwise only to text file.
	 * @param message Text message to log.
	 * @param fileOnly whether to log only to text file
	 */
	void logError(String message, boolean fileOnly);
	
	/**
	 * Logs a exception throwable.
	 * @param exception Exception throwable to log.
	 */
	void logException(Throwable exception);

}
