/*
 * Enumerates backup schedules, daily or weekly on logout; each constant holds a label from
 * Messages and reports it and its name through EEnumLabel.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EBackupDataTime implements EEnumLabel {

	DAILY_ON_LOGOUT		(Messages.BackupDesc_Daily),
	WEEKLY_ON_LOGOUT	(Messages.BackupDesc_Weekly);

	private final String m_label;

	private EBackupDataTime(String label) {
		m_label = label;
	}

	@Override
	public String getLabelText() {

		return m_label;
	}

	@Override
	public String getEnumName () {
		// The constant name, e.g. "WEEKLY_ON_LOGOUT", round-trips through getValueOfSafely to the
		// same constant.
		return name();
	}

	/**
	 * A null or unknown name falls back to DAILY_ON_LOGOUT instead of throwing.
	 */
	public static EBackupDataTime getValueOfSafely (String value) {
		try {
			return valueOf(value);
		}
		catch (Exception e) {
			return DAILY_ON_LOGOUT;
		}
	}

}
