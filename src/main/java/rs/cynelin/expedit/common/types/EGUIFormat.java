/*
 * Window size presets, each holding a minimum and a default width and height; getValueOfSafely
 * falls back to STATIC_NORMAL.
 */
package rs.cynelin.expedit.common.types;

public enum EGUIFormat {
	
	STATIC_NORMAL(1100, 850, 1100, 850),
	/**
	 * The argument order is min width, min height, default width, default height, so narrow can
	 * shrink to 640x640 but opens at 950x850.
	 */
	STATIC_NARROW(640, 640, 950, 850);
	
	private final int m_guiMinWidth;
	private final int m_guiMinHeight;
	private final int m_guiDefaultWidth;
	private final int m_guiDefaultHeight;
	
	EGUIFormat(int guiMinWidth, int guiMinHeight, int guiDefaultWidth, int guiDefaultHeight) {
		this.m_guiMinWidth = guiMinWidth;
		this.m_guiMinHeight = guiMinHeight;
		this.m_guiDefaultWidth = guiDefaultWidth;
		this.m_guiDefaultHeight = guiDefaultHeight;
	}
	
	public int getMinWidth() {
		return m_guiMinWidth;
	}
	
	public int getMinHeight() {
		return m_guiMinHeight;
	}
	
	public int getDefaultWidth() {
		return m_guiDefaultWidth;
	}

	public int getDefaultHeight() {
		return m_guiDefaultHeight;
	}

	public static EGUIFormat getValueOfSafely(String value) {
		try {
			return EGUIFormat.valueOf(value);
		} catch (Exception e) {
			// Null or unmatched names, e.g. "static_narrow", yield STATIC_NORMAL.
			return EGUIFormat.STATIC_NORMAL;
		}
	}

}
