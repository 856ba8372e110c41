package rs.cynelin.expedit.datamodel;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

import e10.UserLicence;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.datamodel.datasource.DataSourceCommand;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestPlatform;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * The embedded database of the records tests ({@link TestDatabase#embedded()}) with DataProvider
 * loaded for a client, as a class rule; users saved through DataProvider and queries to read
 * results back. After the class it puts back the application type, data source type, licence and
 * DataProvider profile it found, and stops the database if it started it.
 */
public final class RecordsDatabase extends ExternalResource {

	private EApplicationType m_applicationType;
	private DataSourceType m_dataSourceType;
	private UserProfile m_userProfile;
	private UserLicence m_userLicence;
	private boolean m_startedHere;

	/** Starts (and on first use installs) the embedded database as a client; the demo licence holds. */
	@Override
	protected void before() throws Exception {
		TestPlatform.start();
		m_applicationType = AppUtils.getApplicationType();
		m_dataSourceType = DataSourceManager.getDataSourceType();
		m_userProfile = DataProvider.getInstance().getUserProfile();
		DataSourceManager.setDataSourceType(DataSourceType.DERBY_EMBEDDED);
		IDataSource source = DataSourceManager.getDataSource();
		source.resetDataSourceErrorFlag();
		m_startedHere = !source.isDataSourceRunning();
		TestDatabase.embedded();
		m_userLicence = DataProvider.getInstance().getUserLicence();
		DataProvider.getInstance().setUserLicence(null);
		DataProvider.getInstance().loadHandlersAll(DataProvider.getSystemProfile());
	}

	/** Puts back what {@link #before()} found. */
	@Override
	protected void after() {
		DataProvider provider = DataProvider.getInstance();
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		provider.loadHandlersAll(m_userProfile != null ? m_userProfile : DataProvider.getSystemProfile());
		provider.setUserLicence(m_userLicence);
		AppUtils.setApplicationType(m_applicationType);
		if (m_startedHere)
			DataSourceManager.getDataSource().stopDataSource();
		DataSourceManager.setDataSourceType(m_dataSourceType);
	}

	/**
	 * A new confirmed client profile ({@link TestRecords#userProfile()} with a name and cargoNet ID
	 * of its own), saved through the handler DataProvider gives for it; its uniqueServerUID is the
	 * one the save makes.
	 */
	public static UserProfile saveUser(String name, int cargoNetID) {
		UserProfile user = TestRecords.userProfile();
		user.setName(name);
		user.setDisplayName(name);
		user.setCargoNetID(cargoNetID);
		user.setUniqueServerUID("");
		user.setConfirmed(true);
		user.setUserGroupName("FULL_CLIENT");
		DBResponse response = DataProvider.getInstance().getRecordDBHandler(user).saveRecord(user);
		assertTrue(response.getMessage(), response.isOK());
		return user;
	}

	/** A name no earlier run has used in this database. */
	public static String unique(String prefix) {
		return prefix + " " + Long.toString(System.nanoTime(), 36);
	}

	/** The first row of the query, column by column (a CLOB as its text); null without a row. */
	public static List<Object> row(String sql, Object... params) throws Exception {
		Connection connection = DataSourceManager.getConnection();
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				statement.setObject(i + 1, params[i]);
			ResultSet resultSet = statement.executeQuery();
			List<Object> row = null;
			if (resultSet.next()) {
				row = new ArrayList<Object>();
				for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
					row.add(resultSet.getMetaData().getColumnType(i) == Types.CLOB ? resultSet.getString(i) : resultSet.getObject(i));
			}
			statement.close();
			return row;
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}

	/** The first column of the first row of the query, null without a row. */
	public static Object value(String sql, Object... params) throws Exception {
		List<Object> row = row(sql, params);
		return row == null ? null : row.get(0);
	}

	/** COUNT(*) of the query. */
	public static int count(String sql, Object... params) throws Exception {
		return ((Number) value(sql, params)).intValue();
	}

	/**
	 * The server's service and billing option catalogue (the Service and BillingOption rows of the
	 * server install script), added once to the client database for the server-side tests.
	 */
	public static void addServerCatalogue() throws Exception {
		if (count("SELECT COUNT(*) FROM BillingOption") > 0)
			return;
		InputStream in = WorkspaceUtils.getCommonResourceStream("/resources/datasource/derby/server/init.sql");
		Connection connection = DataSourceManager.getConnection();
		try {
			Statement statement = connection.createStatement();
			for (DataSourceCommand command : SQLUtils.readSqlFile(in)) {
				String sql = command.getCommand();
				if (sql.contains("INSERT INTO Service ") || sql.contains("INSERT INTO BillingOption "))
					statement.execute(sql);
			}
		} finally {
			SQLUtils.closeQuietly(connection);
		}
	}
}
