/*
 * Names the two repository update modes.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EUpdateRepositoryMode {
    ORDINAL, DISTRIBUTED;

    /**
     * Null or an unknown name yields DISTRIBUTED, because valueOf throws for both.
     */
    public static EUpdateRepositoryMode getValueOfSafely(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return DISTRIBUTED;
        }

    }

}
