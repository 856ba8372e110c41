/*
 * Checks that SQLUtils.readSqlFile splits a script into commands in their order: marker lines
 * become EXPEDIT and EXPEDIT_VERSION commands and each statement becomes an SQL command without
 * its closing semicolon.
 */
package rs.cynelin.expedit.datamodel.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.datasource.DataSourceCommand;
import rs.cynelin.expedit.datamodel.datasource.DataSourceCommand.TYPE;

/** readSqlFile on an update script of the kind AbstractDataSourceDerby runs. */
public class SQLUtilsTest {

	/**
	 * The script mixes a plain comment line, two markers, a statement over three lines with a
	 * trailing comment, and a string literal that holds a semicolon, a doubled quote and a double
	 * dash.
	 */
	private static final String SCRIPT = "-- Database updates\n"
			+ "--@EXPEDIT 201401011200\n"
			+ "CREATE TABLE Note (\n"
			+ "  id INTEGER NOT NULL, -- key\n"
			+ "  text VARCHAR(50));\n"
			+ "--@EXPEDIT_VERSION 2.1.0\n"
			+ "INSERT INTO Note VALUES (1, 'Niš; it''s -- here');\n"
			+ "UPDATE Note SET text = 'Đ' WHERE id = 1;\n";

	@Test
	public void readsStatementsAndMarkersInOrder() throws Exception {
		List<DataSourceCommand> commands = SQLUtils.readSqlFile(new ByteArrayInputStream(SCRIPT.getBytes(StandardCharsets.UTF_8)));
		// Five commands from two markers and three statements; the plain comment line at the top
		// yields none.
		assertEquals(5, commands.size());
		assertCommand(commands.get(0), TYPE.EXPEDIT, "201401011200");
		// The trailing comment is cut off but the space before it and the line breaks are kept,
		// and the closing semicolon is dropped.
		assertCommand(commands.get(1), TYPE.SQL, "CREATE TABLE Note (\n  id INTEGER NOT NULL, \n  text VARCHAR(50))");
		assertCommand(commands.get(2), TYPE.EXPEDIT_VERSION, "2.1.0");
		// The semicolon, the doubled quote and the double dash inside quotes are left as they are,
		// so they are not taken as a statement end or a comment.
		assertCommand(commands.get(3), TYPE.SQL, "INSERT INTO Note VALUES (1, 'Niš; it''s -- here')");
		assertCommand(commands.get(4), TYPE.SQL, "UPDATE Note SET text = 'Đ' WHERE id = 1");
	}

	private static void assertCommand(DataSourceCommand command, TYPE type, String text) {
		assertEquals(type, command.getType());
		assertEquals(text, command.getCommand());
	}
}
