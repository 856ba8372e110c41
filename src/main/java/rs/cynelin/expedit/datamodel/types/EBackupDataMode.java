/*
 * Defines the full and incremental backup modes with display labels and enum names for label-based
 * lists.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EBackupDataMode implements EEnumLabel {

	FULL		(Messages.BackupModeFull),
	INCREMENTAL	(Messages.BackupModeIncremental);

	private final String m_label;

	private EBackupDataMode(String label) {
		m_label = label;
	}

	@Override
	public String getLabelText() {

		return m_label;
	}

	@Override
	public String getEnumName () {
		return name();
	}

	/**
	 * Null or an unknown name makes valueOf throw, and the catch returns FULL.
	 */
	public static EBackupDataMode getValueOfSafely (String backupDataMode) {
		try {
			return valueOf(backupDataMode);
		}
		catch (Exception e) {
			return FULL;
		}
	}

}
