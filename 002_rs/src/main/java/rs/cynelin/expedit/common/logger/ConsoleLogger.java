package rs.cynelin.expedit.common.logger;

/**
 * Class used as a system logger output device representing the system console.
 */
public class ConsoleLogger implements ISysLogger {

    /**
     * Nothing here reaches a file or database: info and debug go to System.out, warnings, errors
     * and exceptions to System.err.
     */
    private boolean m_debugMode = false;

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#setDebugMode(boolean)
     */
    public void setDebugMode(boolean debugMode) {
        // The banner is printed only when the mode actually changes.
        if (m_debugMode != debugMode) {
            m_debugMode = debugMode;
            System.out.println("************************************");
            System.out.println("DEBUG MODE: "+(debugMode ? "ON" : "OFF"));
            System.out.println("************************************");
        }
    }
    
    /**
     * Returns whether debug mode is set or not.
     * 
     * @return Whether debug mode is set or not.
     */
    public boolean isDebugMode() {
        return m_debugMode;
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logDebugInfo(java.lang.String, java.lang.String, java.lang.String)
     */
    public void logDebugInfo(String source, String key, String value) {
        // Debug lines are dropped unless debug mode is on. A null source omits the parenthesised
        // part.
        if (isDebugMode()) {
            if (source != null) {
                System.out.println(String.format("%s (%s) - %s: %s", ELogEntryType.DEBUG.name(), source, key, value));
            } else {
                System.out.println(String.format("%s - %s: %s", ELogEntryType.DEBUG.name(), key, value));
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logInfo(java.lang.String)
     */
    public void logInfo(String message) {
        System.out.println(message);
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logInfo(java.lang.String, boolean)
     */
    public void logInfo(String message, boolean fileOnly) {
        // There is no file or database here, so fileOnly does not change the output.
        logInfo(message);
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logWarning(java.lang.String)
     */
    public void logWarning(String message) {
        System.err.println(message);
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logWarning(java.lang.String, boolean)
     */
    public void logWarning(String message, boolean fileOnly) {
        logWarning(message);
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logError(java.lang.String)
     */
    public void logError(String message) {
        System.err.println(message);
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logError(java.lang.String, boolean)
     */
    public void logError(String message, boolean fileOnly) {
        logError(message);
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logException(java.lang.Throwable)
     */
    public void logException(Throwable exception) {
        System.err.println(exception.getMessage());
        // The stack trace also goes to System.err, just after the message line.
        exception.printStackTrace();
    }

}
