/*
 * Enumerates the two auto-import shipment methods, each carrying a label returned by getLabelText.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EAutoImportShipmentMethod implements EEnumLabel {

    CIF(""), PROFILE("");
    
    private final String m_label;
            
    private EAutoImportShipmentMethod(String label) {
        this.m_label = label;
    }

    /**
     * valueOf throws for an unknown name or for null; both cases fall back to CIF.
     */
    public static EAutoImportShipmentMethod getValueOfSafely(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return CIF;
        }
    }
    
    @Override
    public String getLabelText() {
        return m_label;
    }

    @Override
    public String getEnumName() {
        return this.name();
    }
}
