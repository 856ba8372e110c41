package rs.cynelin.expedit.datamodel.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.datamodel.datasource.DataSourceCommand;

/**
 * Helpers for JDBC work: closing connections, calendars from SQL timestamps, SQL literals,
 * generated INSERT/UPDATE statements and reading SQL script files.
 */
public class SQLUtils {

	/** Date format of SQL date literals, e.g. DATE('2014-01-31'). */
	public static final SimpleDateFormat SQL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	/** Marker line prefix in SQL scripts, see {@link DataSourceCommand}. */
	private static final String MARKER_PREFIX = "--@";

	/**
	 * Closes the connection, ignoring a null connection and any error.
	 */
	public static void closeQuietly(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// ignored
			}
		}
	}

	/**
	 * Rolls back the open transaction, if auto-commit is off, and closes the connection, ignoring
	 * a null connection and any error.
	 */
	public static void rollbackAndCloseQuietly(Connection connection) {
		if (connection != null) {
			try {
				if (!connection.getAutoCommit()) {
					connection.rollback();
				}
			} catch (SQLException e) {
				// ignored
			}
			closeQuietly(connection);
		}
	}

	/**
	 * @return a calendar set to now
	 */
	public static Calendar createCalendar() {
		return new GregorianCalendar();
	}

	/**
	 * @param millis milliseconds since the epoch
	 * @return a calendar set to that time
	 */
	public static Calendar createCalendar(long millis) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	/**
	 * @param timestamp a SQL timestamp, may be null (SQL NULL)
	 * @return a calendar set to that time, or null for a null timestamp
	 */
	public static Calendar createCalendar(Timestamp timestamp) {
		return timestamp == null ? null : createCalendar(timestamp.getTime());
	}

	/**
	 * @return the placeholder for a missing date: a calendar set to the epoch (0 ms)
	 */
	public static Calendar createNullCalendar() {
		return createCalendar(0L);
	}

	/**
	 * @param value text to use in SQL
	 * @return the text as a SQL string literal: quoted, with single quotes doubled
	 */
	public static String escapeString(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Prepares INSERT INTO table(columns) VALUES(?, ...) with the map's keys as columns, in map
	 * order, and binds the values. The statement returns the generated keys.
	 */
	public static PreparedStatement prepareInsertStatement(Connection connection, String tableName, Map<String, Object> params) throws SQLException {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (String column : params.keySet()) {
			columns.append(columns.length() > 0 ? "," : "").append(column);
			values.append(values.length() > 0 ? ",?" : "?");
		}
		String sql = String.format("INSERT INTO %s(%s) VALUES(%s)", tableName, columns, values);
		PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		setParameters(statement, params);
		return statement;
	}

	/**
	 * Prepares UPDATE table SET column=?, ... WHERE keyField=? with the map's keys as columns, in
	 * map order, and binds the values and the key value.
	 */
	public static PreparedStatement prepareUpdateStatement(Connection connection, String tableName, String keyField, int keyValue, Map<String, Object> params) throws SQLException {
		StringBuilder columns = new StringBuilder();
		for (String column : params.keySet()) {
			columns.append(columns.length() > 0 ? "," : "").append(column).append("=?");
		}
		String sql = String.format("UPDATE %s SET %s WHERE %s=?", tableName, columns, keyField);
		PreparedStatement statement = connection.prepareStatement(sql);
		setParameters(statement, params);
		statement.setInt(params.size() + 1, keyValue);
		return statement;
	}

	/**
	 * Binds the map values from parameter 1 on: null as SQL NULL, a Calendar as a timestamp, an
	 * enum as its name, a Character as its code, anything else as it is.
	 */
	private static void setParameters(PreparedStatement statement, Map<String, Object> params) throws SQLException {
		int index = 1;
		for (Object value : params.values()) {
			if (value == null) {
				statement.setNull(index, statement.getParameterMetaData().getParameterType(index));
			} else if (value instanceof Calendar) {
				statement.setTimestamp(index, new Timestamp(((Calendar) value).getTimeInMillis()));
			} else if (value instanceof Enum) {
				statement.setString(index, ((Enum<?>) value).name());
			} else if (value instanceof Character) {
				statement.setInt(index, ((Character) value).charValue());
			} else {
				statement.setObject(index, value);
			}
			index++;
		}
	}

	/**
	 * Reads a SQL script in the syntax described at {@link DataSourceCommand} and closes the
	 * stream.
	 *
	 * @param inputStream the script, UTF-8; null (a missing script) gives an empty list
	 * @return the statements and markers in file order
	 */
	public static List<DataSourceCommand> readSqlFile(InputStream inputStream) throws IOException {
		List<DataSourceCommand> commands = new ArrayList<DataSourceCommand>();
		if (inputStream == null) {
			return commands;
		}
		StringBuilder statement = new StringBuilder();
		// The open quote character, 0 outside quotes.
		char quote = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				DataSourceCommand marker = quote == 0 ? readMarker(line.trim()) : null;
				if (marker != null) {
					addStatement(commands, statement);
					commands.add(marker);
					continue;
				}
				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					if (quote != 0) {
						// A doubled quote closes and opens again.
						if (c == quote) {
							quote = 0;
						}
						statement.append(c);
					} else if (line.startsWith("--", i)) {
						break;
					} else if (c == ';') {
						addStatement(commands, statement);
					} else {
						if (c == '\'' || c == '"') {
							quote = c;
						}
						statement.append(c);
					}
				}
				statement.append('\n');
			}
		} finally {
			reader.close();
		}
		addStatement(commands, statement);
		return commands;
	}

	/**
	 * @return the marker of a trimmed "--@EXPEDIT value" or "--@EXPEDIT_VERSION value" line, else
	 *         null
	 */
	private static DataSourceCommand readMarker(String line) {
		if (!line.startsWith(MARKER_PREFIX)) {
			return null;
		}
		String[] parts = line.substring(MARKER_PREFIX.length()).split("\\s+", 2);
		String value = parts.length > 1 ? parts[1].trim() : "";
		if (DataSourceCommand.TYPE.EXPEDIT.name().equals(parts[0])) {
			return new DataSourceCommand(DataSourceCommand.TYPE.EXPEDIT, value);
		}
		if (DataSourceCommand.TYPE.EXPEDIT_VERSION.name().equals(parts[0])) {
			return new DataSourceCommand(DataSourceCommand.TYPE.EXPEDIT_VERSION, value);
		}
		return null;
	}

	/**
	 * Adds the collected text as a SQL command unless it is blank, and clears it.
	 */
	private static void addStatement(List<DataSourceCommand> commands, StringBuilder statement) {
		String sql = statement.toString().trim();
		if (sql.length() > 0) {
			commands.add(new DataSourceCommand(DataSourceCommand.TYPE.SQL, sql));
		}
		statement.setLength(0);
	}

}
