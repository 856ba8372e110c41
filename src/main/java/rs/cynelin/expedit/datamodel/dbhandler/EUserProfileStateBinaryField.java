/*
 * Maps each of five user profile state flags to the database field name it is stored under, which
 * getDbFieldName returns.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

public enum EUserProfileStateBinaryField {

	CONFIRMED("confirmed"),
	BLOCKED("blocked"),
	CAN_INSTALL_UPDATES("canInstallUpdates"),
	CAN_PERFORM_SEAL("canPerformSeal"),
	DELIVERED_TO_CLIENT("deliveredToClient");
	
	private final String m_dbFieldName;
	
	private EUserProfileStateBinaryField(final String dbFieldName) {
		m_dbFieldName = dbFieldName;
	}
	
	public String getDbFieldName() {
		return m_dbFieldName;
	}
}
