/*
 * Maps a customer's one-character status identifiers to constants, with _UNDEFINED as the
 * fallback.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ECNCustomerStatus {
                
    ON_INVOICE("-"), CASH_ONLY("$"), BLOCKED("+"), _UNDEFINED("_UNDEFINED");
    
    private final String m_identifier;
    
    private ECNCustomerStatus(String identifier) {
        this.m_identifier = identifier;
    }
    
    public String getIdentifier() {
        return m_identifier;
    }
    
    /**
     * Compares identifiers ignoring case, so "_undefined" also maps to _UNDEFINED. A null or
     * unmatched identifier gives _UNDEFINED, because equalsIgnoreCase(null) is false.
     */
    public static ECNCustomerStatus getValueSafely(String identifier) {
        try {
            for (ECNCustomerStatus status : ECNCustomerStatus.values()) {
                if (status.getIdentifier().equalsIgnoreCase(identifier)) {
                    return status;
                }
            }
            return ECNCustomerStatus._UNDEFINED;
        } catch (Exception e) {
            return ECNCustomerStatus._UNDEFINED;
        }
    }
}
