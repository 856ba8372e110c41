/*
 * Maps notification channels to integer service codes 0..3; getValueOfSafely turns null or unknown
 * names into NONE.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ENotificationType {

	NONE( 0 ),
	EMAIL( 1 ),
	GSM( 2 ),
	BOTH( 3 );

	ENotificationType( int serviceCode ) {
		m_serviceCode = serviceCode;
	}

	public int getServiceCode() {
		return m_serviceCode;
	}

	public static ENotificationType getValueOfSafely( String value ) {
		try {
			return valueOf( value );
		} catch( final Exception e ) {
			return ENotificationType.NONE;
		}
	}

	// -- data members
	private final int m_serviceCode;
}
