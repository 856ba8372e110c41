package rs.cynelin.expedit.datamodel.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * The MySQL data source on MariaDB (Debian's mariadb-server on localhost:3306, prepared by the
 * README's test steps and .ci/run with the database and user the class names).
 */
public class DataSourceMySQLNetworkServerTest {

	@Test
	public void connectionRunsAQueryInTheNamedDatabase() throws Exception {
		IDataSource dataSource = DataSourceMySQLNetworkServer.getInstance();
		Connection connection;
		try {
			connection = dataSource.getConnection();
		} catch (SQLException e) {
			throw new AssertionError("MariaDB is needed on localhost:3306 with database '" + dataSource.getDatabaseName()
					+ "' and user root (the README's test prerequisites, .ci/run): " + e.getMessage(), e);
		}
		try {
			ResultSet resultSet = connection.createStatement().executeQuery("SELECT DATABASE(), CURRENT_USER(), 6 * 7");
			assertTrue(resultSet.next());
			assertEquals(dataSource.getDatabaseName(), resultSet.getString(1));
			assertTrue(resultSet.getString(2), resultSet.getString(2).startsWith("root@"));
			assertEquals(42, resultSet.getInt(3));
		} finally {
			connection.close();
		}
	}
}
