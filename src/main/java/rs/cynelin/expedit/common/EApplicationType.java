package rs.cynelin.expedit.common;

/**
 * Kinds of application the program runs as, each with the title its log files start with.
 */
public enum EApplicationType {
	CLIENT("Client"),
	SERVER("Server"),
	SERVICE("Service"),
	SERVICE_REPLICA("Service replica"),
	DB_ANALYZER("Database analyzer");

	private final String m_applicationTitle;

	private EApplicationType(String applicationTitle) {
		m_applicationTitle = applicationTitle;
	}

	public String getApplicationTitle() {
		return m_applicationTitle;
	}
}
