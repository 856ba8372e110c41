package rs.cynelin.expedit.common.logger;

import rs.cynelin.expedit.common.i18n.Messages;

/**
 * Enumeration with predefined supported log entry types. 
 */
public enum ELogEntryType {
    INFO(Messages._INFORMATION, 1),
    WARNING(Messages._WARNING, 2),
    ERROR(Messages._ERROR, 3),
    /**
     * This shares level 3 and its label with ERROR, so getTypeByNumericValue(3) returns ERROR,
     * which is declared first.
     */
    EXCEPTION(Messages._ERROR, 3),
    /**
     * Level 0 is the lowest level even though DEBUG is declared last.
     */
    DEBUG(Messages._DEBUG, 0);
    
    private final String m_typeName;
    private final int m_logLevel;

    /**
     * Constructor.
     * @param typeName Type label.
     * @param logLevel Log level of this entry type.
     */
    ELogEntryType(String typeName, int logLevel) {
        m_typeName = typeName;
        m_logLevel = logLevel;
    }
    
    /**
     * Returns type label.
     * 
     * @return Type label.
     */
    public String getTypeLabel() {
        return m_typeName;
    }
    
    /**
     * Returns log level of this entry type.
     * 
     * @return Log level.
     */
    public int getLogLevel() {
        return m_logLevel;
    }
    
    /**
     * Returns the first log entry type having the given log level.
     * 
     * @param value Numeric log level value.
     * 
     * @return Log entry type or <code>null</code> if none found for given value.
     */
    public static ELogEntryType getTypeByNumericValue(int value) {
        // The scan runs in declaration order and returns the first match; a level such as 4 or -1
        // returns null.
        for (ELogEntryType val : values()) {
            if (val.getLogLevel() == value) {
                return val;
            }
        }
        return null;
    }
}
