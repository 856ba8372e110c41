package rs.cynelin.expedit.common.logger;

/**
 * Class representing a logger that is doing nothing.
 */
public class NullLogger implements ISysLogger {

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#setDebugMode(boolean)
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logDebugInfo(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void logDebugInfo(String source, String key, String value) {
        
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logInfo(java.lang.String)
     */
    @Override
    public void logInfo(String message) {
        
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logInfo(java.lang.String, boolean)
     */
    @Override
    public void logInfo(String message, boolean fileOnly) {
        
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logWarning(java.lang.String)
     */
    @Override
    public void logWarning(String message) {

    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logWarning(java.lang.String, boolean)
     */
    @Override
    public void logWarning(String message, boolean fileOnly) {

    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logError(java.lang.String)
     */
    @Override
    public void logError(String message) {
        
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logError(java.lang.String, boolean)
     */
    @Override
    public void logError(String message, boolean fileOnly) {
        
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logException(java.lang.Throwable)
     */
    @Override
    public void logException(Throwable exception) {
        
    }

}
