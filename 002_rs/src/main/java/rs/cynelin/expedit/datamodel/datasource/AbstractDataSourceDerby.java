/*
 * Manages the life cycle of an application database reached through JDBC: subclasses supply raw
 * connections and script folders, and this class creates the EXPEDIT schema from bundled scripts,
 * bulk-loads the postal code and local service registers from UNL resources, and picks incremental
 * update scripts by version or time markers. The flags GENERAL_ERROR and IS_DATASOURCE_INITIALIZED
 * are shared by nearly every method: an error flag set by any failure makes later work return
 * early until it is reset, and the initialized flag caches the schema check. Updates need a fixed
 * order: isDataSourceInitialized, then isDataSourceUpdateAvailable, which fills m_sqlUpdates, then
 * updateDataSource, which runs that list.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EUNLPlzrField;
import rs.cynelin.expedit.datamodel.types.EUNLSvczField;
import rs.cynelin.expedit.datamodel.types.IUNLField;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Abstract base whose subclasses start and stop the database and hand out connections; the schema
 * creation, register loading and update logic here all go through those connection methods.
 */
public abstract class AbstractDataSourceDerby implements IDataSource {

	/**
	 * Schema name used by CREATE SCHEMA, by both SET SCHEMA statements and by the catalog lookup
	 * in isDataSourceInitialized.
	 */
	public static final String DB_SCHEMA = "EXPEDIT";
	
	/**
	 * Parses the VALID_FROM and VALID_TO texts of both UNL readers as eight digits of year, month
	 * and day; one static instance is shared by both loaders.
	 */
	private static final SimpleDateFormat PLZR_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Sticky failure flag: set by setDataSourceErrorOccured and cleared only by
	 * resetDataSourceErrorFlag. While it is set, getConnection throws and the init, load and
	 * update methods return at once.
	 */
	private boolean GENERAL_ERROR = false;
	/**
	 * Becomes true only in isDataSourceInitialized after the schema is found; once true, that
	 * method skips the catalog query.
	 */
	private boolean IS_DATASOURCE_INITIALIZED = false;
	private boolean IS_DATASOURCE_RUNNING = false;
	/**
	 * Set by subclasses through setAnotherDataSourceInstanceIsRunning and never cleared in this
	 * class.
	 */
	private boolean ANOTHER_INSTANCE_IS_RUNNING = false;
	/**
	 * Pending update commands: appended by isDataSourceUpdateAvailable and run by
	 * updateDataSource. It is emptied only on the early-return and error paths of
	 * isDataSourceUpdateAvailable.
	 */
	private final List<String> m_sqlUpdates = new ArrayList<String>();

	protected AbstractDataSourceDerby() {
	}

	abstract public void startDataSource();
	abstract public void stopDataSource();
	/**
	 * Connection with no schema set; getConnection and the schema check build on it.
	 */
	abstract protected Connection getRawConnection() throws SQLException;
	abstract public Connection getNonTransactionalConnection() throws SQLException;
	/**
	 * Folder holding createDatabase.sql.
	 */
	abstract protected String getFolderPathCreateDB();
	/**
	 * Folder holding init.sql, updateCommon.sql and update.sql.
	 */
	abstract protected String getFolderPathInitDB();

	@Override
	public void resetDataSourceErrorFlag() {
		GENERAL_ERROR = false;
	}
	

	@Override
	public Connection getConnection() throws SQLException {
		// Checked before opening anything, so no connection is handed out after a recorded
		// failure.
		if (GENERAL_ERROR) {
			throw new SQLException(Messages.DataSourceManager_9);
		}
		final Connection connection = getRawConnection();
		// Explicitly specify default schema while execute query
		Statement statement = connection.createStatement();
		// Makes unqualified names such as PostalCode and LocalServices resolve inside EXPEDIT for
		// every caller of this method.
		statement.execute(String.format("SET SCHEMA '%s'", DB_SCHEMA));
		statement.close();
		return connection;
	}

	@Override
	public final boolean isDataSourceInitialized() {
		// A recorded error makes this report false even when the schema exists.
		if (GENERAL_ERROR) {
			return false;
		}
		if (IS_DATASOURCE_INITIALIZED) {
			return true;
		}
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = getRawConnection();
			stmt = conn.createStatement();
			String sql = String.format("SELECT * FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = '%s'", DB_SCHEMA); 
			ResultSet query = stmt.executeQuery(sql);
			// Any row means the schema exists. No row leaves the flag false, so the next call
			// queries the catalog again.
			if (query.next()) {
				IS_DATASOURCE_INITIALIZED = true;
			}
			stmt.close();
		} catch (SQLException e) {
			// A failed query is treated as not initialized and also sets the sticky error flag.
			IS_DATASOURCE_INITIALIZED = false;
			setDataSourceErrorOccured(e);
		} finally {
			if (conn != null) {
				try { conn.close(); } catch (SQLException e) {}
			}
		}
		return IS_DATASOURCE_INITIALIZED;
	}
	
	@Override
	public final void initDataSource() {
		// With ticks -1, subTicks in the overload becomes -1 / 4 = 0 through integer division.
		initDataSource(new NullProgressMonitor(), -1);
	}

	@Override
	final public void initDataSource(final IProgressMonitor monitor, final int ticks) {
		// Returns when the schema is already known to exist or an error is recorded.
		if (GENERAL_ERROR || IS_DATASOURCE_INITIALIZED) {
			return;
		}
		List<String[]> sqlFilesList = new ArrayList<String[]>();
		
		// Each entry holds a progress label and a resource path. The creation script is listed
		// first, so init.sql runs against tables that already exist.
		sqlFilesList.add(new String[] { Messages.DataSourceManager_12, getFolderPathCreateDB() + "/createDatabase.sql" });
		sqlFilesList.add(new String[] { Messages.DataSourceManager_14, getFolderPathInitDB() + "/init.sql" });
		
		Connection conn = null;
		// Two extra parts for postal codes and local services
		final int subTicks = ticks / (2 + sqlFilesList.size()); 
		try {
			conn = getRawConnection();
			Statement stmt = conn.createStatement();
			// On a database that already has this schema the statement fails, the catch sets the
			// error flag and the later loading steps return early.
			stmt.execute(String.format("CREATE SCHEMA \"%s\"", DB_SCHEMA));
			// Unqualified names in the scripts that follow are then created inside EXPEDIT.
			stmt.execute(String.format("SET SCHEMA \"%s\"", DB_SCHEMA));
			//
			// CREATE EXPEDIT SCHEMA IN DATABASE 
			//
			SubProgressMonitor subProgressMonitor;
			for (String[] entry : sqlFilesList) {
				subProgressMonitor = new SubProgressMonitor(monitor, subTicks);
				InputStream inputStream = WorkspaceUtils.getCommonResourceStream(entry[1]);
				final List<DataSourceCommand> sqlCommands = SQLUtils.readSqlFile(inputStream);
				subProgressMonitor.beginTask("", sqlCommands.size());
				subProgressMonitor.subTask(entry[0]);
				//
				// EXECUTE SQL SCRIPT COMMAND BY COMMAND
				//
				for (DataSourceCommand command : sqlCommands) {
					// Setup scripts may hold only plain SQL. A version or time marker aborts setup
					// with an SQLException, which sets the error flag.
					if (!DataSourceCommand.TYPE.SQL.equals(command.getType())) {
						throw new SQLException(String.format(Messages.AbstractDataSourceDerby_2, entry[1], command.getType().name(), command.getCommand()));
					}
					if (AppConfiguration.getInstance().isDebugMode()) {
						AppUtils.getLogger().logInfo(command.getCommand(), true);
					}
					// Commands run one by one on a single statement, in file order.
					stmt.execute(command.getCommand());
					subProgressMonitor.worked(1);
				}
				subProgressMonitor.done();
			}
			stmt.close();
			conn.close();
			WorkspaceUtils.initLocation();
		} catch (SQLException e) {
			// Any failure, SQL or otherwise, sets the sticky flag, so the register loads below
			// return without work.
			setDataSourceErrorOccured(e);
		} catch (Exception e) {
			setDataSourceErrorOccured(e);
		} finally {
			if (conn != null) {
				try { conn.close(); } catch (SQLException e) {}
			}
		}
		//
		// INITIALIZE POSTAL CODES
		//
		initPostalCodes(monitor, subTicks);
		// Each loader checks the error flag itself, so these calls are made even after a failed
		// script.
		initLocalServices(monitor, subTicks);
		//
		// Store SYSSQLUPDATE_VERSION in SYSVARS table
		//
		Map<SYSVARS, String> sysVars = new HashMap<SYSVARS, String>();
		// Records the running application version as the last applied update, so a later
		// isDataSourceUpdateAvailable collects only the markers above it.
		sysVars.put(SYSVARS.SYSSQLUPDATE_VERSION, AppUtils.getVersionAsString(false));
		DBHandlerSysVars.saveVars(sysVars);
		
		monitor.done();
	}
	
	@Override
	final public void initPostalCodes(final IProgressMonitor monitor, int ticks) {
		// A recorded error skips reading the resource.
		if (GENERAL_ERROR) { return; }

		UNLPlzrReader plzrReader = null;
		try {
			// The reader takes in the whole file before the stream is closed, and its entries stay
			// in memory for the insert pass.
			InputStream inputStream = WorkspaceUtils.getCommonResourceStream("/resources/plz/plzr_1.unl");
			plzrReader = new UNLPlzrReader(inputStream);
			
			AppUtils.getLogger().logDebugInfo(getClass().getCanonicalName(), "ZIPS TOTAL", Integer.toString(plzrReader.getEntries().size()));

			// Filter out zips with complex routes
			plzrReader.excludeComplexRoutes();

			AppUtils.getLogger().logDebugInfo(getClass().getCanonicalName(), "ZIPS FILTERED", Integer.toString(plzrReader.getEntries().size()));

			inputStream.close();
		} catch (IOException e) {
			setDataSourceErrorOccured(e);
		} catch (ExpeditException e) {
			setDataSourceErrorOccured(e);
		}
		
		// The reader is null only when reading failed, and the error flag is already set in that
		// case.
		if (plzrReader != null) {
			initPostalCodes(plzrReader, monitor, ticks);
		}
	}
	
	@Override
	final public void initPostalCodes(final UNLPlzrReader plzrReader, final IProgressMonitor monitor, int ticks) {
		// Timing starts here, and the finally block prints it in debug mode whether the load
		// succeeded or not.
		if (GENERAL_ERROR) { return; }
		final long timeMillisStart = System.currentTimeMillis();
		Connection conn = null;
		try {
			// Uses getConnection so that the table names resolve into EXPEDIT and a recorded error
			// ends the load at once.
			conn = getConnection();
			// Get columns from UNLPlzr source (Interface with source DB content)
			StringBuffer sbPlzr1 = new StringBuffer(); 
			StringBuffer sbPlzr2 = new StringBuffer();
			// Columns come from the enum fields that have a database name, in declaration order.
			// The row loop walks the same order, so placeholder positions match; three mapped
			// fields give "a,b,c" and "?,?,?".
			for (EUNLPlzrField fld : EUNLPlzrField.values()) {
				String dbFieldName = fld.getDBFieldName();
				if (dbFieldName != null) {
					sbPlzr1.append(dbFieldName).append(',');
					sbPlzr2.append('?').append(',');
				}
			}
			// Drops the trailing comma. At least one field must map to a column, or setLength(-1)
			// throws and the generic catch sets the error flag.
			sbPlzr1.setLength(sbPlzr1.length() - 1);
			sbPlzr2.setLength(sbPlzr2.length() - 1);
			final String insertSQL = String.format("INSERT INTO PostalCode(%s) VALUES(%s)", sbPlzr1.toString(), sbPlzr2.toString()); 
			Statement stmt = conn.createStatement();
			try {
				// The index is dropped before the bulk load and rebuilt afterwards. A missing
				// index, as on a first load, is only logged.
				stmt.execute("DROP INDEX PostalCodeIndex");
			} catch (Exception e) {
				AppUtils.getLogger().logWarning("SQL Index PostalCodeIndex not found, will be recreated.");
			}
			// Clear table if some data already INSERTED
			stmt.executeUpdate("DELETE FROM PostalCode");
			// Prepare insert statement
			PreparedStatement pStmt = conn.prepareStatement(insertSQL);
			// Initialize subProgressMonitor
			GregorianCalendar calendar = new GregorianCalendar();
			// The sub-monitor counts one unit per entry.
			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, ticks);
			subProgressMonitor.beginTask("", plzrReader.getEntries().size());
			subProgressMonitor.subTask(Messages.DataSourceManager_24);
			// Rows are sent in batches; 4500 entries run batches at 2000 and 4000, then the last
			// 500 after the loop.
			final int batchSize = 2000;
			int count = 0;
			// True while rows have been added since the last executeBatch. With exactly 4000
			// entries it ends false, and the final call is skipped.
			boolean batchWaiting = true;
			for (Map<IUNLField, String> entry : plzrReader.getEntries()) {
				pStmt.clearParameters();
				int pos = 1;
				for (EUNLPlzrField fld : EUNLPlzrField.values()) {
					String dbFieldName = fld.getDBFieldName();
					if (dbFieldName == null) { continue; }
					// Text fields are bound as read, dates are parsed and the cutoff is turned
					// into a time. Every other mapped field must be an integer, or
					// NumberFormatException ends the load in the generic catch.
					switch (fld) {
					case COUNTRY_PFX:
					case ZIP:
					case SYNONYM:
					case CITY: {
						pStmt.setString(pos++, entry.get(fld)); break;
					}
					case DELIVERY_CENTER: {
						pStmt.setString(pos++, entry.get(fld)); break;
					}
					case VALID_FROM: 
					case VALID_TO: {
						// A malformed date throws ParseException, which also ends the whole load
						// through the generic catch.
						Date date = PLZR_DATE_FORMAT.parse(entry.get(fld));
						pStmt.setTimestamp(pos++, new Timestamp(date.getTime()));
						break;
					}
					case CUTOFF_TIME: {
						// Value counts quarter hours after midnight (e.g. 06 -> 1 hour and 30 min)
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, (Integer.parseInt(entry.get(fld)) * 15));
						calendar.set(Calendar.SECOND, 0);
						final Time time = new java.sql.Time(calendar.getTime().getTime());
						pStmt.setTime(pos++, time);
						break;
					}
					default: {
						int intVal = Integer.parseInt(entry.get(fld));
						pStmt.setInt(pos++, intVal);
						break;
					}
					}
				}
				pStmt.addBatch();
				batchWaiting = true;
				// Every 2000th row flushes the queued batch.
				if (++count % batchSize == 0) {
					pStmt.executeBatch();
					batchWaiting = false;
				}
				subProgressMonitor.worked(1);
			}
			if (batchWaiting) {
				pStmt.executeBatch();
			}
			subProgressMonitor.done();
			pStmt.close();
			// Recreate index for POSTAL_CODES
			stmt.execute("CREATE INDEX PostalCodeIndex ON PostalCode(country_pfx ASC, zip_code ASC, synonym  ASC, city ASC)");
			// Only for the Bosnia default country: every row gets zone_ba 2, then the listed zip
			// codes get 1.
			if (AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.BOSNIA) {
				stmt.execute("update postalcode set zone_ba=2");
				stmt.execute("update postalcode set zone_ba=1 where zip_code in ('71000','72000','74000','75000','77000','78000','78101','78102','78104','78106','78107','78109','78110','78111','78112','78113','78114','78117','78118','88000')");
			}
			stmt.close();
			conn.close();
		} catch (SQLException e) {
			setDataSourceErrorOccured(e);
		} catch (Exception e) {
			setDataSourceErrorOccured(e);
		} finally {
			if (conn != null) {
				// Closes the connection again on failure paths; a second close after the close in
				// the try block is ignored.
				try { conn.close(); } catch (SQLException e) {}
			}
			if (AppConfiguration.getInstance().isDebugMode()) {
				final long timeMillisEnd = System.currentTimeMillis();
				System.out.println("INIT POSTAL CODES TIME (ms): " + (timeMillisEnd - timeMillisStart));
			}
		}
	}

	@Override
	public boolean isLocalServicesInitialized() {
		// A requested reinitialization forces false, so the caller reloads. Otherwise the answer
		// is whether the table has at least one row.
		if (!AppConfiguration.getInstance().isReinitializePostalCodesSet() && 
			isRegisterTableInitialized("LocalServices")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPostalCodesTableInitialized() {
		if (!AppConfiguration.getInstance().isReinitializePostalCodesSet() && 
			isRegisterTableInitialized("PostalCode")) { 
			return true;
		}
		return false;
	}

	/**
	 * Returns true only for a positive row count. A missing table or a failed connection sets the
	 * error flag and returns false.
	 */
	private final boolean isRegisterTableInitialized(String tableName) {
		Connection conn = null;
		try {
			conn = getConnection();
			Statement statement = conn.createStatement();
			// The table name is put into the SQL text as given; the callers pass fixed names.
			String checkSQL = String.format("SELECT COUNT(*) FROM %s", tableName);
			ResultSet query = statement.executeQuery(checkSQL);
			if (query.next()) {
				if (query.getInt(1) > 0) {
					statement.close();
					return true;
				}
				statement.close();
				return false;
			}
			// Strange no results
			setDataSourceErrorOccured(null);
			statement.close();
		} catch (SQLException e) {
			setDataSourceErrorOccured(e);
		} catch (Exception e) {
			setDataSourceErrorOccured(e);
		} finally {
			if (conn != null) {
				try { conn.close(); } catch (SQLException e) {}
			}
		}
		return false;
	}

	@Override
	final public void initLocalServices(final IProgressMonitor monitor, int ticks) {
		// Same flow as the postal code overload, without filtering or entry-count logging.
		if (GENERAL_ERROR) { return; }

		UNLSvczReader svczReader = null;
		try {
			InputStream inputStream = WorkspaceUtils.getCommonResourceStream("/resources/plz/svcz_1.unl");
			svczReader = new UNLSvczReader(inputStream);

			inputStream.close();
		} catch (IOException e) {
			setDataSourceErrorOccured(e);
		} catch (ExpeditException e) {
			setDataSourceErrorOccured(e);
		}
		
		// The reader is null only after a read failure, which has already set the error flag.
		if (svczReader != null) {
			initLocalServices(svczReader, monitor, ticks);
		}
	}
	
	@Override
	final public void initLocalServices(final UNLSvczReader svczReader, final IProgressMonitor monitor, int ticks) {
		if (GENERAL_ERROR) { return; }
		Connection conn = null;
		try {
			conn = getConnection();
			// Get columns from UNLSvczReader source (Interface with source DB content)
			StringBuffer sbPlzr1 = new StringBuffer(); 
			StringBuffer sbPlzr2 = new StringBuffer();
			// Builds the column and placeholder lists the same way as for postal codes; the row
			// loop must keep this enum order.
			for (EUNLSvczField fld : EUNLSvczField.values()) {
				final String dbFieldName = fld.getDBFieldName();
				if (dbFieldName != null) {
					sbPlzr1.append(dbFieldName).append(',');
					sbPlzr2.append('?').append(',');
				}
			}
			sbPlzr1.setLength(sbPlzr1.length() - 1);
			sbPlzr2.setLength(sbPlzr2.length() - 1);
			final String insertSQL = String.format("INSERT INTO LocalServices(%s) VALUES(%s)", sbPlzr1.toString(), sbPlzr2.toString()); 
			Statement stmt = conn.createStatement();
			try {
				// Dropped before the load and rebuilt after it; a missing index is only logged.
				stmt.execute("DROP INDEX LocalServicesIndex");
			} catch (Exception e) {
				AppUtils.getLogger().logWarning("SQL Index LocalServicesIndex not found, will be recreated.");
			}
			// Clear table if some data already INSERTED
			stmt.executeUpdate("DELETE FROM LocalServices");
			// Prepare insert statement
			PreparedStatement pStmt = conn.prepareStatement(insertSQL);
			// Initialize subProgressMonitor
			final SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, ticks);
			subProgressMonitor.beginTask("", svczReader.getEntries().size());
			subProgressMonitor.subTask(Messages.AbstractDataSourceDerby_3);
			for (Map<IUNLField, String> entry : svczReader.getEntries()) {
				pStmt.clearParameters();
				int pos = 1;
				for (EUNLSvczField fld : EUNLSvczField.values()) {
					final String dbFieldName = fld.getDBFieldName();
					if (dbFieldName == null) { continue; }
					// Text fields are bound as read and dates are parsed. Any other mapped field
					// must parse as an integer, or the load ends in the generic catch.
					switch (fld) {
					case COUNTRY_PFX:
					case ZIP:
					case SYNONYM:
					case INDEX: {
						pStmt.setString(pos++, entry.get(fld)); break;
					}
					case VALID_FROM: 
					case VALID_TO: {
						Date date = PLZR_DATE_FORMAT.parse(entry.get(fld));
						pStmt.setTimestamp(pos++, new Timestamp(date.getTime()));
						break;
					}
					default: {
						int intVal = Integer.parseInt(entry.get(fld));
						pStmt.setInt(pos++, intVal);
						break;
					}
					}
				}
				// One round trip per row.
				pStmt.executeUpdate();
				subProgressMonitor.worked(1);
			}
			subProgressMonitor.done();
			pStmt.close();
			// Recreate index for LocalServices
			stmt.execute("CREATE INDEX LocalServicesIndex ON LocalServices(country_pfx ASC, zip_code ASC, synonym  ASC)");
			stmt.close();
			conn.close();
		} catch (SQLException e) {
			setDataSourceErrorOccured(e);
		} catch (Exception e) {
			setDataSourceErrorOccured(e);
		} finally {
			if (conn != null) {
				try { conn.close(); } catch (SQLException e) {}
			}
		}
	}

	/**
	 * Checks if database requires update<br/> 
	 * Stores SQL commands to inner structure
	 * @return true if there are some SQL statements to be applied to database
	 */
	@Override
	public boolean isDataSourceUpdateAvailable() {
		// Requires the initialized flag, which only isDataSourceInitialized sets, so that check
		// must come first.
		if (GENERAL_ERROR || !IS_DATASOURCE_INITIALIZED) {
			m_sqlUpdates.clear();
			return false;
		}
		// The common file is read first and its commands come first in the list.
		final String updateFileCommon = getFolderPathInitDB() + "/updateCommon.sql";
		final String updateFileCustomized = getFolderPathInitDB() + "/update.sql";
		//
		// Get SYSSQLUPDATE_VERSION variable from SYSVARS table
		//
		String sysLastUpdateVersion = DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATE_VERSION);
		// Strip ".qualifier" suffix
		if (sysLastUpdateVersion != null && sysLastUpdateVersion.toLowerCase().endsWith(".qualifier")) {
			// Removes the ten characters of ".qualifier", so "2.3.1.qualifier" becomes "2.3.1".
			sysLastUpdateVersion = sysLastUpdateVersion.substring(0, sysLastUpdateVersion.length() - 10);
		}
		//
		// Get SYSSQLUPDATETIME variable from SYSVARS table
		//
		String sysLastUpdateDate = DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATETIME);
		// A stored version counts only when it is not blank; the same holds for the stored update
		// time below.
		boolean versionBasedUpdateReady = (sysLastUpdateVersion != null && sysLastUpdateVersion.trim().length() > 0);
		boolean dateBasedUpdateReady = (sysLastUpdateDate != null && sysLastUpdateDate.trim().length() > 0);
		// Default reference version is the running application version.
		Version lastUpdateVersion = AppUtils.getVersion();
		long sysLastUpdate = 0;
		// The version stored in SYSVARS takes precedence. The update time is used only when no
		// version is stored. With neither stored, the updates from version 1.0.0 on are collected.
		if (!versionBasedUpdateReady && dateBasedUpdateReady) {
			if (dateBasedUpdateReady) { 
				try {
					// The numeric value is the reference for time markers; the second parse only
					// formats it for the log. If parseLong fails, sysLastUpdate stays 0 and every
					// time marker qualifies.
					sysLastUpdate = Long.parseLong(sysLastUpdateDate);
					Date date = new SimpleDateFormat("yyyyMMddHHmm").parse(sysLastUpdateDate);
					String string = DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(date);
					AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AbstractDataSourceDerby_4, string), true);
				} catch (ParseException e) {
					AppUtils.getLogger().logInfo(String.format("*** CAUNTION *** %s: %s", Messages.AbstractDataSourceDerby_4, sysLastUpdateDate), true);
				} catch (NumberFormatException e) {
					AppUtils.getLogger().logInfo(String.format("*** CAUNTION *** %s: %s", Messages.AbstractDataSourceDerby_4, sysLastUpdateDate), true);
				}
			}
		} else {
			if (versionBasedUpdateReady) {
				try {
					// If the stored version cannot be parsed, the running application version is
					// kept. Only markers above it then qualify.
					lastUpdateVersion = new Version(sysLastUpdateVersion);
				} catch (IllegalArgumentException e) {
					AppUtils.getLogger().logInfo(String.format("*** CAUNTION *** %s: %s ***", Messages.AbstractDataSourceDerby_4, sysLastUpdateVersion), true);
				}
			} else {
				// With neither value stored, version 1.0.0 is the reference, so only markers above
				// 1.0.0 qualify.
				lastUpdateVersion = new Version(1,0,0);
				versionBasedUpdateReady = true;
			}
			AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AbstractDataSourceDerby_4, lastUpdateVersion.toString()), true);
		}
		// Names the file that failed in the warning below: 0 is the common file, 1 the product
		// file.
		int phase = 0;
		try {
			//
			// 1. Common updates for Expedit products
			//
			List<String> sqlCommandsCommon = getSQLCommands(updateFileCommon, versionBasedUpdateReady, dateBasedUpdateReady, sysLastUpdate, lastUpdateVersion);
			m_sqlUpdates.addAll(sqlCommandsCommon);
			//
			// 2. Product customized updates for Expedit products
			//
			phase++;
			List<String> sqlCommandsCustomized = getSQLCommands(updateFileCustomized, versionBasedUpdateReady, dateBasedUpdateReady, sysLastUpdate, lastUpdateVersion);
			m_sqlUpdates.addAll(sqlCommandsCustomized);
			// Returns true when either file gave at least one command.
			if (m_sqlUpdates.size() > 0) {
				return true;
			}
		} catch (NumberFormatException e) {
			// A NumberFormatException, such as one from a non-numeric time marker, lands here.
			// Both catches drop the whole list, including commands already taken from the first
			// file.
			Logger.getAnonymousLogger().log(Level.WARNING, String.format(Messages.DataSourceDerbyEmbedded_2, (phase == 0 ? "updateCommon.sql" : "update.sql")));
			m_sqlUpdates.clear();
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			m_sqlUpdates.clear();
		}
		return false;
	}

	/**
	 * Returns the texts of the SQL commands that come after the first qualifying marker. Version
	 * mode looks only at EXPEDIT_VERSION markers and date mode only at EXPEDIT markers.
	 */
	private List<String> getSQLCommands(String sqlResource, boolean versionBasedUpdateReady, boolean dateBasedUpdateReady, long sysLastUpdate, Version lastUpdateVersion) throws IOException, NumberFormatException {
		List<String> sqlStrings = new ArrayList<String>();
		InputStream resourceStream = WorkspaceUtils.getCommonResourceStream(sqlResource);
		List<DataSourceCommand> rawCommands = SQLUtils.readSqlFile(resourceStream);
		// An empty script gives an empty list.
		if (rawCommands.size() == 0) { 
			return sqlStrings; 
		}
		//
		// Collect SQL commands following the first marker newer than the last update
		//
		boolean startFound = false;
		for (DataSourceCommand dataSourceCommand : rawCommands) {
			if (versionBasedUpdateReady) {
				if (DataSourceCommand.TYPE.EXPEDIT_VERSION.equals(dataSourceCommand.getType())) {
					// A malformed version marker throws IllegalArgumentException, which the
					// caller's generic catch handles by dropping all updates.
					Version sqlCommandVersion = new Version(dataSourceCommand.getCommand());
					if (!startFound) {
						// Markers must appear in ascending order, because once one qualifies every
						// later SQL command is kept whatever the later markers say. A version
						// marker equal to the stored version does not qualify, so the commands of
						// the last applied version are not collected again.
						startFound = (lastUpdateVersion.compareTo(sqlCommandVersion) < 0);
					}
				}
				// With stored 2.1.0 and markers 2.0.0, 2.1.0 and 2.2.0, only the SQL after 2.2.0
				// is kept.
				if (startFound && DataSourceCommand.TYPE.SQL.equals(dataSourceCommand.getType())) {
					sqlStrings.add(dataSourceCommand.getCommand());
				}
			} else if (dateBasedUpdateReady) {
				if (DataSourceCommand.TYPE.EXPEDIT.equals(dataSourceCommand.getType())) {
					// Time markers are compared as numbers and must be strictly greater than the
					// stored value; with stored 1000, a marker of 1000 does not qualify and 1001
					// does.
					long updateDate = Long.parseLong(dataSourceCommand.getCommand());
					if (!startFound) {
						startFound = (sysLastUpdate < updateDate);
					}
				}
				if (startFound && DataSourceCommand.TYPE.SQL.equals(dataSourceCommand.getType())) {
					sqlStrings.add(dataSourceCommand.getCommand());
				}
			}
		}
		return sqlStrings;
	}
	
	/**
	 * Updates existing application database
	 */
	@Override
	final public void updateDataSource() {
		// Ticks of -1 go to a monitor that ignores progress.
		updateDataSource(new NullProgressMonitor(), -1);
	}

	/**
	 * Updates existing application database
	 * @param monitor
	 * @param ticks
	 */
	@Override
	final public void updateDataSource(final IProgressMonitor monitor, final int ticks) {
		if (GENERAL_ERROR || !IS_DATASOURCE_INITIALIZED) {
			return;
		}
		// Nothing runs unless isDataSourceUpdateAvailable collected commands beforehand.
		if (m_sqlUpdates.size() == 0) {
			return;
		}
		Connection conn = null;
		Statement stmt = null;
		
		AppUtils.getLogger().logInfo(Messages.DataSourceDerbyEmbedded_3, true);
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, ticks);
			subProgressMonitor.beginTask(Messages.DataSourceDerbyEmbedded_3, m_sqlUpdates.size());
			subProgressMonitor.subTask(Messages.DataSourceDerbyEmbedded_3);

			// A failing command is logged and skipped, and the remaining commands still run;
			// progress counts only the commands that succeeded.
			for (String sql : m_sqlUpdates) {
				try {
					AppUtils.getLogger().logInfo(sql, true);
					stmt.execute(sql);
					subProgressMonitor.worked(1);
				} catch (SQLException e) {
					AppUtils.getLogger().logError(e.getMessage());
				}
			}
			subProgressMonitor.done();
			stmt.close();
			conn.close();
			//
			// Set last version to SYSTEM table
			//
			DBHandlerSysVars.saveVar(SYSVARS.SYSSQLUPDATE_VERSION, AppUtils.getVersion().toString());
		} catch (SQLException e) {
			AppUtils.getLogger().logException(e);
		} finally {
			if (conn != null) {
				try { conn.close(); } catch (SQLException e) { };
			}
		}
		// Reads the stored value back just to log the version now recorded.
		final String val = DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATE_VERSION);
		if (val != null && val.trim().length() > 0) {
			try {
				Version updateVersion = new Version(val);
				AppUtils.getLogger().logInfo(String.format("(UPD) %s: %s", Messages.AbstractDataSourceDerby_4, updateVersion.toString()), true);
			} catch (IllegalArgumentException e) {
				AppUtils.getLogger().logInfo(String.format("(UPD) *** CAUNTION *** %s: %s ***", Messages.AbstractDataSourceDerby_4, val), true);
			}
		} else {
			AppUtils.getLogger().logInfo(String.format("(UPD) *** CAUNTION *** %s: %s", Messages.AbstractDataSourceDerby_4, "---"), true);
		}
	}

	@Override
	public void setDataSourceErrorOccured(Throwable throwable) {
		// The flag is set even when no throwable is given; only the logging depends on it.
		GENERAL_ERROR = true;
		if (throwable != null) {
			AppUtils.getLogger().logException(throwable);
		}
	}

	@Override
	public boolean isDataSourceErrorOccured() {
		return GENERAL_ERROR;
	}

	@Override
	public boolean isDataSourceRunning() {
		return IS_DATASOURCE_RUNNING;
	}

	/**
	 * Subclasses call this on finding another running instance; callers read it through
	 * isAnotherDataSourceInstanceIsRunning.
	 */
	protected void setAnotherDataSourceInstanceIsRunning() {
		ANOTHER_INSTANCE_IS_RUNNING = true;
	}

	@Override
	public boolean isAnotherDataSourceInstanceIsRunning() {
		return ANOTHER_INSTANCE_IS_RUNNING;
	}
	
	/**
	 * Subclasses report their started or stopped state here, and isDataSourceRunning returns it.
	 */
	protected void setDataSourceRunning(boolean isDataSourceRunning) {
		IS_DATASOURCE_RUNNING = isDataSourceRunning;
	}
}
