package rs.cynelin.expedit.datamodel.datasource;

/**
 * One command of a SQL script, as {@link rs.cynelin.expedit.datamodel.utils.SQLUtils#readSqlFile}
 * reads it: a SQL statement or an update marker.
 * <p>
 * Script syntax (UTF-8 text):
 * <ul>
 * <li>A statement ends with <code>;</code> and may span several lines; the <code>;</code> is not
 * part of the command. A <code>;</code> inside '...' or "..." does not end a statement ('' inside
 * a string is a quote).</li>
 * <li><code>--</code> outside quotes starts a comment up to the end of the line. Block comments
 * are not supported.</li>
 * <li>A line <code>--@EXPEDIT_VERSION x.y.z</code> marks the SQL that follows as the update to
 * that version (an OSGi version, e.g. <code>--@EXPEDIT_VERSION 2.1.0</code>): type
 * {@link TYPE#EXPEDIT_VERSION}, command "2.1.0".</li>
 * <li>A line <code>--@EXPEDIT yyyyMMddHHmm</code> marks the SQL that follows as the update of that
 * date (deprecated date based updates, e.g. <code>--@EXPEDIT 201401011200</code>): type
 * {@link TYPE#EXPEDIT}, command "201401011200".</li>
 * <li>A marker line, like the end of the file, also ends a statement left without
 * <code>;</code>. Markers go only in the update scripts, in ascending order; the create and init
 * scripts hold statements only.</li>
 * </ul>
 * Example:
 *
 * <pre>
 * --@EXPEDIT_VERSION 2.1.0
 * -- parcels get a weight
 * ALTER TABLE Packet ADD COLUMN weight DOUBLE DEFAULT 0;
 * </pre>
 */
public class DataSourceCommand {

	/**
	 * Kinds of script commands.
	 */
	public enum TYPE {
		/** A SQL statement. */
		SQL,
		/** A date marker; the command is a yyyyMMddHHmm number. */
		EXPEDIT,
		/** A version marker; the command is an OSGi version string. */
		EXPEDIT_VERSION;
	}

	private final TYPE m_type;
	private final String m_command;

	/**
	 * @param type the kind of command
	 * @param command the statement text or the marker value
	 */
	public DataSourceCommand(TYPE type, String command) {
		m_type = type;
		m_command = command;
	}

	/**
	 * @return the kind of command
	 */
	public TYPE getType() {
		return m_type;
	}

	/**
	 * @return the statement text (without the ending ;) or the marker value
	 */
	public String getCommand() {
		return m_command;
	}

}
