/*
 * Names timestamp kinds with a numeric database identifier, where _NO_TIMESTAMP carries -1.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ENetTimestampIdentifier {

	_NO_TIMESTAMP( -1 ),

	/**
	 * These three share identifier 1, so getID() alone cannot tell them apart.
	 */
	TIMESTAMP_SHIPMENT( 1 ),
	TIMESTAMP_ADDRESSBOOK( 1 ),
	TIMESTAMP_TRKSERIES( 1 ),
	;

	private ENetTimestampIdentifier( int dbIdentifier ) {
		m_dbID = dbIdentifier;
	}

	public int getID() {
		return m_dbID;
	}

	// -- data members
	private final int m_dbID;
}
