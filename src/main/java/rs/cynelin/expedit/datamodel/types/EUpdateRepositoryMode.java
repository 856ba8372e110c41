package rs.cynelin.expedit.datamodel.types;

public enum EUpdateRepositoryMode {
    ORDINAL, DISTRIBUTED;

    /**
     * Null and unknown names fall back to DISTRIBUTED; valueOf(null) throws NullPointerException,
     * which the catch takes.
     */
    public static EUpdateRepositoryMode getValueOfSafely(String backupDataMode) {
        try {
            return valueOf(backupDataMode);
        } catch (Exception e) {
            return DISTRIBUTED;
        }

    }

}
