package rs.cynelin.expedit.common.logger;

import rs.cynelin.expedit.common.i18n.Messages;

/**
 * Interface representing a generic logging utility that logs message of
 * multiple domains throughout the system.
 */
public interface ISysLogger {
    
    /**
     * Interface fields are implicitly public static final. This value is read from Messages when
     * the interface initialises. Implementations pass it to String.format with a Calendar, the
     * type name and the message, so its specifiers must accept those three.
     */
    static final String FORMAT = Messages.ISysLogger_MESSAGE_FORMAT;
    /**
     * This is the platform separator, for example "\r\n" on Windows and "\n" on Unix-like systems,
     * so files written on different platforms differ in line endings.
     */
    static final String END_OF_LINE = System.getProperty("line.separator");
    
    /**
     * Selects whether debug is set or not.
     * 
     * @param debugMode Whether debug mode should be set or not.
     */
    void setDebugMode(boolean debugMode);
    
    /**
     * Logs the debug entry.
     * 
     * @param source Origin of the message, can be <code>null</code>.
     * @param key Message key text.
     * @param value Message value text.
     */
    void logDebugInfo(String source, String key, String value);

    /**
     * Log operation an INFO message type.
     * 
     * @param message Message to be logged.
     */
    void logInfo(String message);
    
    /**
     * Log operation an INFO message type.
     * 
     * @param message Message to be logged.
     * @param fileOnly Whether to log only to file without sending to database. 
     */
    void logInfo(String message, boolean fileOnly);
    
    /**
     * Log operation a WARNING message type.
     * 
     * @param message Message to be logged.
     */
    void logWarning(String message);
    
    /**
     * Log operation a WARNING message type.
     * 
     * @param message Message to be logged.
     * @param fileOnly Whether to log only to file without sending to database.
     */
    void logWarning(String message, boolean fileOnly);
    
    /**
     * Log operation an ERROR message type.
     * 
     * @param message Message to be logged.
     */
    void logError(String message);
    
    /**
     * Log operation an ERROR message type.
     * 
     * @param message Message to be logged.
     * @param fileOnly Whether to log only to file without sending to database.
     */
    void logError(String message, boolean fileOnly);
    
    /**
     * Log operation an EXCEPTION message type.
     * 
     * @param exception Exception to be logged.
     */
    void logException(Throwable exception);

}
