package rs.cynelin.expedit.datamodel;

/**
 * <p>Enumeration <code>EMultiReportCriteria</code> lists the criteria available for multi reports.</p>
 */
public enum EMultiReportCriteria {

    NONE,
    VEHICLE,
    CIF_AND_TIF;

    /**
     * Returns unlocalized name of this criterion.
     * 
     * @return Unlocalized criterion name.
     */
    public String getEnumName() {
        return name();
    }

    /**
     * Returns criterion instance from the given name. If given name is not valid for this enumeration <code>NONE</code> is
     * returned.
     * 
     * @param value Criterion name.
     * @return Criterion instance.
     */
    public static EMultiReportCriteria getValueOfSafely(String value) {
        if (value == null) {
            return NONE;
        }
        try {
            return valueOf(value);
        } catch (Exception ex) {
            return NONE;
        }
    }
}
