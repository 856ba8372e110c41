package rs.cynelin.expedit.datamodel.dbhandler;

/**
 * The answer of a database handler call: its type, a message for the user and, for a saved
 * record, the record's UID. Only the type OK counts as success; a warning stops a save just as an
 * error does.
 */
public class DBResponse {

	/**
	 * Kinds of database handler answers.
	 */
	public enum EDBResponseType {
		/** The call succeeded. */
		OK,
		/** The call was refused, e.g. the record is read-only or already printed. */
		WARNING,
		/** The call failed. */
		ERROR;
	}

	private final EDBResponseType m_type;
	private final String m_message;
	private final Integer m_recordUID;

	/**
	 * Creates an answer without a record UID.
	 *
	 * @param type the kind of answer
	 * @param message the message for the user
	 */
	public DBResponse(EDBResponseType type, String message) {
		this(type, message, null);
	}

	private DBResponse(EDBResponseType type, String message, Integer recordUID) {
		m_type = type;
		m_message = message;
		m_recordUID = recordUID;
	}

	/**
	 * @return a successful answer without a record UID
	 */
	public static DBResponse OK() {
		return OK(null);
	}

	/**
	 * @param recordUID the UID of the saved record, or null
	 * @return a successful answer carrying the record UID
	 */
	public static DBResponse OK(Integer recordUID) {
		return new DBResponse(EDBResponseType.OK, null, recordUID);
	}

	/**
	 * @return true only for the type OK
	 */
	public boolean isOK() {
		return m_type == EDBResponseType.OK;
	}

	/**
	 * @return the message, null for OK
	 */
	public String getMessage() {
		return m_message;
	}

	/**
	 * @return the UID of the saved record, 0 when the answer carries none
	 */
	public int getRecordUID() {
		return m_recordUID == null ? 0 : m_recordUID.intValue();
	}

}
