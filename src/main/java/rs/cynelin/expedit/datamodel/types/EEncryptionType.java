/*
 * Lists the encoding modes; getValueOfSafely turns a null or unknown name into NONE.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EEncryptionType {

	NONE, BASE64;

	public static EEncryptionType getValueOfSafely( String value ) {
		try {
			return valueOf( value );
		} catch( final Exception e ) {
			return EEncryptionType.NONE;
		}
	}
}
