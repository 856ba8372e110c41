package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

/**
 * System variables kept in the SysVars table (varname = SYSVARS name, varval = text). Each method
 * takes its own connection; SQL errors are logged, not thrown.
 */
public final class DBHandlerSysVars {

	private DBHandlerSysVars() {
	}

	/**
	 * @return the stored value, or null when the variable is not stored or cannot be read
	 */
	public static String getSysVar(SYSVARS var) {
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			PreparedStatement statement = connection.prepareStatement("SELECT varval FROM SysVars WHERE varname=?");
			statement.setString(1, var.name());
			ResultSet resultSet = statement.executeQuery();
			String value = resultSet.next() ? resultSet.getString(1) : null;
			statement.close();
			return value;
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
			return null;
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}

	/**
	 * Stores the value, replacing any stored one.
	 */
	public static void saveVar(SYSVARS var, String value) {
		saveVars(Collections.singletonMap(var, value));
	}

	/**
	 * Stores each value, replacing any stored one, in one transaction.
	 */
	public static void saveVars(Map<SYSVARS, String> vars) {
		Connection connection = null;
		try {
			connection = DataSourceManager.getConnection();
			connection.setAutoCommit(false);
			PreparedStatement update = connection.prepareStatement("UPDATE SysVars SET varval=? WHERE varname=?");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO SysVars(varname, varval) VALUES(?, ?)");
			for (Map.Entry<SYSVARS, String> entry : vars.entrySet()) {
				update.setString(1, entry.getValue());
				update.setString(2, entry.getKey().name());
				if (update.executeUpdate() == 0) {
					insert.setString(1, entry.getKey().name());
					insert.setString(2, entry.getValue());
					insert.executeUpdate();
				}
			}
			update.close();
			insert.close();
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}

}
