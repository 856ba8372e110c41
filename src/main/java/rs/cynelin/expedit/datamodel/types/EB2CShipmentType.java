/*
 * Lists B2C shipment types, each with a localized label and a three-letter code, and turns free
 * text into a type.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EB2CShipmentType {

    STANDARD(Messages._LBL_STANDARD, "STD"),                //$NON-NLS-1$
    HEAVY(Messages._LBL_HEAVY_SHIPMENT_ABBR, "HVY"),      //$NON-NLS-1$
    HEAVY2(Messages._LBL_TOO_HEAVY_SHIPMENT_ABBR, "HV2"),   //$NON-NLS-1$
    BULKY(Messages._LBL_BULKY_SHIPMENT_ABBR, "BLK"),      //$NON-NLS-1$
    OVERSIZED(Messages._LBL_OVERSIZED_SHIPMENT_ABBR, "OSZ"),  //$NON-NLS-1$
    SPECIAL(Messages._LBL_SPECIAL_SHIPMENT_ABBR, "SPC"),     //$NON-NLS-1$
    PALETTE(Messages._LBL_PALETTE_SHIPMENT_ABBR, "PLT");
    
    private final String m_label;
    
    private final String m_code;
    
    private EB2CShipmentType(String label, String code) {
        m_label = label;
        m_code = code;
    }

    /**
     * Matches only the exact constant name. Any other input, including null, yields STANDARD.
     */
    public static EB2CShipmentType getValueOfSafely(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return STANDARD;
        }
    }
    
    /**
     * Trims the input, then tests each constant in declaration order against its name, label and
     * code, ignoring case, and returns the first hit. Null input, no match, or any exception in
     * the loop gives null. Example: " hvy " trims to "hvy", which matches HEAVY's code "HVY".
     */
    public static EB2CShipmentType classifyValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            String val = value.trim();
            for (EB2CShipmentType e : EB2CShipmentType.values()) {
                boolean found = e.name().equalsIgnoreCase(val)
                                || e.getLabel().equalsIgnoreCase(val)
                                || e.getCode().equalsIgnoreCase(val);
                if (found) {
                    return e;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    
    public String getLabel() {
        return m_label;
    }

    public String getCode() {
        return m_code;
    }
}
