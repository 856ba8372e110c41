/*
 * Lists two connectivity modes, each with a label from getLabelText and a short description.
 * getValueOfSafely turns an unknown or null name into NONE.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EConnectivityType implements EEnumLabel {

    NONE(Messages.EConnectivityType_0, Messages.EDeliveryMethod_1), PERMANENT(Messages.EConnectivityType_1, Messages.EDeliveryMethod_0);
    
    private final String m_label;
    
    private final String m_shortDescription;
            
    private EConnectivityType(String label, String shortDescription) {
        this.m_label = label;
        this.m_shortDescription = shortDescription;
    }

    @Override
    public String getLabelText() {
        return m_label;
    }

    @Override
    public String getEnumName() {
        return this.name();
    }

    public String getShortDescription() {
        return m_shortDescription;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null; both are caught here.
     */
    public static EConnectivityType getValueOfSafely(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return NONE;
        }
    }

    
}
