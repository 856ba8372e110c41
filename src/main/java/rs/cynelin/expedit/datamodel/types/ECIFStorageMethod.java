/*
 * Names where CIF data is stored; getValueOfSafely turns an unknown or null name into NONE.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ECIFStorageMethod {

    NONE, LOCAL, FTP;
            
    public static ECIFStorageMethod getValueOfSafely(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return NONE;
        }
    }
    
}
