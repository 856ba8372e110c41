/*
 * Provides the Derby datasource logic shared by concrete subclasses, which supply raw connections,
 * script folder paths and start/stop. A GENERAL_ERROR flag, set through setDataSourceErrorOccured,
 * makes most later operations return early or throw until resetDataSourceErrorFlag clears it.
 * initDataSource creates the schema and runs the creation and init scripts. It then loads postal
 * codes and local services from bundled UNL resources and stores the running version.
 * isDataSourceUpdateAvailable must run before updateDataSource, because it fills m_sqlUpdates with
 * update-script statements newer than the stored version or date, and updateDataSource executes
 * that list. Each register loader empties its table and refills it from a reader, taking column
 * order from the field enum.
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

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
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EUNLDeliveryDaysField;
import rs.cynelin.expedit.datamodel.types.EUNLInternationalRoutingField;
import rs.cynelin.expedit.datamodel.types.EUNLPlzrField;
import rs.cynelin.expedit.datamodel.types.EUNLSvczField;
import rs.cynelin.expedit.datamodel.types.IUNLField;
import rs.cynelin.expedit.datamodel.types.InternationalRoute;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.UNLDeliveryDaysReader;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Derby datasource functionality common for all datasource usage scenarios.
 */
public abstract class AbstractDataSourceDerby implements IDataSource {
    /** Application database/datasource schema name */
    public static final String DB_SCHEMA = "EXPEDIT";
    /** Date format for postal/local service data. */
    private static final SimpleDateFormat PLZR_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------
	/** General datasource error flag. */
	private boolean GENERAL_ERROR = false;
	/** If datasource is initialized; i.e. if Expedit is "installed" on the database. */
	private boolean IS_DATASOURCE_INITIALIZED = false;
	/** If datasource & related components are running. */
	private boolean IS_DATASOURCE_RUNNING = false;
	/** If another instance of datasource is running. */
	private boolean ANOTHER_INSTANCE_IS_RUNNING = false;
	
	/** Prepared SQL commands for update. */
	private final List<String> m_sqlUpdates = new ArrayList<String>();


    // -------------------------------------------------------------------------
    // Constructor(s)
    // -------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	protected AbstractDataSourceDerby() {
	}

    // -------------------------------------------------------------------------
    // Datasource abstract methods
    // -------------------------------------------------------------------------
    @Override
    public abstract void startDataSource();
    @Override
    public abstract void stopDataSource();

    /**
     * Returns Derby connection to associated DB.
     *
     * @return Connection object
     * @throws SQLException
     */
    protected abstract Connection getRawConnection() throws SQLException;

    /**
     * The logical connection of a new pooled connection. Closing it, or an error on it, closes the
     * physical connection too, so none stays open.
     */
    protected static Connection getLogicalConnection(final PooledConnection pc) throws SQLException {
        // The listener is attached before getConnection is called, so a close or error event on
        // the returned logical handle reaches it; both handlers close the pooled connection
        // itself.
        pc.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closePooledConnection(pc);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
                closePooledConnection(pc);
            }
        });
        return pc.getConnection();
    }

    /**
     * Close failures are logged rather than rethrown because the callers are event-listener
     * methods, which cannot throw SQLException.
     */
    private static void closePooledConnection(PooledConnection pc) {
        try {
            pc.close();
        } catch (SQLException ex) {
            AppUtils.getLogger().logError(ex.getMessage(), true);
        }
    }

    /**
     * Returns non-transactional connection to be used for operations
     * which require non-transactional use, such as introspective SQLs (m-d, ResultMetaData ...).
     *
     * @return Underlying non-transactional connection
     * @throws SQLException
     */
    @Override
    public abstract Connection getNonTransactionalConnection() throws SQLException;

    /**
     * Returns path at which the DB creation script is located.
     */
    protected abstract String getFolderPathCreateDB();

    /**
     * Returns path at which the DB init and update scripts are located.
     */
    protected abstract String getFolderPathInitDB();

    // -------------------------------------------------------------------------
    // General info methods
    // -------------------------------------------------------------------------
    @Override
    public void resetDataSourceErrorFlag() {
        // Only the error flag is cleared; IS_DATASOURCE_INITIALIZED and any prepared update
        // commands keep their values.
        GENERAL_ERROR = false;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Once an error is recorded, every connection request fails until resetDataSourceErrorFlag
        // runs; the register loaders and the update path all open connections here.
        if (GENERAL_ERROR) {
            throw new SQLException(Messages.DataSourceManager_9);
        }

		Connection connection = getRawConnection();

        /* Set schema for general use. */
		Statement statement = connection.createStatement();
		// Setting the schema on each connection lets callers use unqualified table names such as
		// PostalCode. Raw connections skip this step, which is why initDataSource sets the schema
		// itself and isDataSourceInitialized queries SYS.SYSSCHEMAS by name.
		statement.execute(String.format("SET SCHEMA '%s'", DB_SCHEMA));
		statement.close();

		return connection;
    }

    /**
     * Determines and sets if the application database is initialized.
     */
    @Override
    public final boolean isDataSourceInitialized() {
        // With an error pending, the datasource reports itself uninitialized without touching the
        // database.
        if (GENERAL_ERROR) {
            return false;
        }

        // Only a positive result is cached. After the schema has been found once, no further query
        // runs; a negative result is checked again on every call.
        if (IS_DATASOURCE_INITIALIZED) {
            return true;
        }

        Connection conn = null;
        Statement stmt = null;

        try {
            // A raw connection is used because this check has to work before the application
            // schema exists.
            conn = getRawConnection();
            stmt = conn.createStatement();

            // The stored schema name is compared exactly. initDataSource creates the schema with a
            // quoted identifier, which keeps the upper-case DB_SCHEMA as written, so the two
            // match.
            String sql = String.format("SELECT * FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = '%s'", DB_SCHEMA);
            ResultSet query = stmt.executeQuery(sql);

            /* DB is initialized if schema with given name is present. */
            if (query.next()) {
                IS_DATASOURCE_INITIALIZED = true;
            }

            stmt.close();
        }
        catch (SQLException e) {
            // A failed check both marks the datasource uninitialized and sets the error flag, so
            // later calls return false from the first test without querying.
            IS_DATASOURCE_INITIALIZED = false;
			setDataSourceErrorOccured(e);
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException e) {
                    ;
                }
            }
        }

        return IS_DATASOURCE_INITIALIZED;
    }


    // -------------------------------------------------------------------------
    // Initialization methods
    // -------------------------------------------------------------------------
        @Override
    public final void initDataSource() {
        // With -1 ticks, subTicks in the overload is -1 / 4, which Java truncates to 0, so each
        // sub-monitor of the null monitor gets zero ticks.
        initDataSource(new NullProgressMonitor() /* no monitoring */, -1/*ticks*/);
    }

    @Override
    public final void initDataSource(IProgressMonitor monitor, int ticks) {
        // IS_DATASOURCE_INITIALIZED is set only by isDataSourceInitialized, so whether this runs
        // depends on that check having been made; this method does not set the flag itself.
        if (GENERAL_ERROR || IS_DATASOURCE_INITIALIZED) {
            return;
        }

        /* SQL resource files. */
        List<String[]> sqlFilesList = new ArrayList<String[]>();
		// Each entry pairs a progress label with a script path. The list order is the execution
		// order, so the creation script runs before init.sql.
		sqlFilesList.add(new String[] {Messages.DataSourceManager_12, getFolderPathCreateDB() + "/createDatabase.sql" });
		sqlFilesList.add(new String[] {Messages.DataSourceManager_14, getFolderPathInitDB() + "/init.sql" });


        Connection conn = null;

        // The ticks are split into equal shares for the two scripts, the postal-code load and the
        // local-service load, four shares in all. For example, 100 ticks give 25 each, and integer
        // division drops any remainder, so 10 ticks give 2 each.
        int subTicks = ticks / (2 + sqlFilesList.size());

		try {
            conn = getRawConnection();
            // One statement serves the schema creation, every script command and the column
            // addition. It runs on a raw connection, so the schema is created and then set
            // explicitly before the scripts run.
            Statement stmt = conn.createStatement();

            // create application schema
            stmt.execute(String.format("CREATE SCHEMA \"%s\"", DB_SCHEMA));

            // sets the default schema for this db access pattern
            stmt.execute(String.format("SET SCHEMA \"%s\"", DB_SCHEMA));

            // DB initialization
            for (String[] entry : sqlFilesList) {
				// Each script gets its own sub-monitor worth subTicks of the caller's monitor.
				SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, subTicks);
				InputStream inputStream = WorkspaceUtils.getCommonResourceStream(entry[1]);
				List<DataSourceCommand> sqlCommands = SQLUtils.readSqlFile(inputStream);

		        // The sub-monitor counts commands, so each executed command advances the caller's
		        // monitor by subTicks divided by the script's command count.
		        subProgressMonitor.beginTask("", sqlCommands.size());
		        subProgressMonitor.subTask(entry[0]);

		        for (DataSourceCommand command : sqlCommands) {
		            // Creation and init scripts may contain only plain SQL commands. A version or
		            // date marker raises an SQLException naming the file, type and command. The
		            // catch below records it as an error, so the postal-code and local-service
		            // loaders then return at once.
		            if (!DataSourceCommand.TYPE.SQL.equals(command.getType())) {
		                throw new SQLException(String.format(Messages.AbstractDataSourceDerby_2, entry[1], command.getType().name(), command.getCommand()));
		            }

		            // In debug mode every script command is logged before it executes, so the log
		            // shows the command that failed.
		            if(AppConfiguration.getInstance().isDebugMode()){
		                AppUtils.getLogger().logInfo(command.getCommand(), true);
		            }
		            stmt.execute(command.getCommand());
		            subProgressMonitor.worked(1);
		        }

		        subProgressMonitor.done();
			}

            // add missing column
            try {
                // This runs after both scripts so that the Shipment table exists. The DEFAULT 0
                // gives any rows already present a value for the NOT NULL column.
                stmt.execute("ALTER TABLE Shipment ADD COLUMN customRouteNr INTEGER NOT NULL DEFAULT 0");}
            catch (Exception e) {
                // ignored, the column may already exist
            }

			stmt.close();
            conn.close();

            /* Create and init Home folder content. */
            WorkspaceUtils.initLocation();
        }
        catch (SQLException e) {
			setDataSourceErrorOccured(e);
        }
        catch (Exception e) {
			// Any other exception from reading scripts or preparing the workspace location is
			// recorded the same way. The register loads that follow open their own connections and
			// return immediately when the flag is set.
			setDataSourceErrorOccured(e);
        }
        finally {
            if (conn != null) {
                try {
                	// The normal path has already closed the connection at the end of the try
                	// block, so isClosed keeps the close from running twice.
                	if (!conn.isClosed()) {
                        conn.close();
                	}
                }
                catch (SQLException e) {
                    ;
                }
            }
        }

        /* Init postal codes. */
        initPostalCodes(monitor, subTicks);

        /* Init local services. */
        initLocalServices(monitor, subTicks);

        /* Save current update version */
        Map<SYSVARS, String> sysVars = new HashMap<SYSVARS, String>();
        // The stored version becomes the baseline that isDataSourceUpdateAvailable compares
        // update-script markers against, so a freshly built database starts from the running
        // version rather than replaying older update blocks.
        sysVars.put(SYSVARS.SYSSQLUPDATE_VERSION, AppUtils.getVersionAsString(true, false));
        DBHandlerSysVars.saveVars(sysVars);

		// The caller's monitor is finished here, after all sub-monitors created from it.
		monitor.done();
    }

    @Override
    public final void initPostalCodes(IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

        /* Get PLZR data. */
        UNLPlzrReader plzrReader = null;
        try {
			InputStream inputStream = WorkspaceUtils.getCommonResourceStream("/resources/plz/plzr_1.unl");
			plzrReader = new UNLPlzrReader(inputStream);
			// The entry count is logged before and after excludeComplexRoutes, so the debug log
			// shows how many rows the filter removed.
			AppUtils.getLogger().logDebugInfo(getClass(), "ZIPS TOTAL", Integer.toString(plzrReader.getEntries().size()));

			/* Remove complex routes. */
			plzrReader.excludeComplexRoutes();

			AppUtils.getLogger().logDebugInfo(getClass(), "ZIPS FILTERED", Integer.toString(plzrReader.getEntries().size()));

			/* Close the resource stream. */
			inputStream.close();
		}
        catch (IOException e) {
			setDataSourceErrorOccured(e);
		}
        catch (ExpeditException e) {
			setDataSourceErrorOccured(e);
		}

        /* Init postal codes. */
        if (plzrReader != null) {
            // A reader is handed on only when it was built. The overload checks the error flag
            // again, so a reader built before a later failure in the try block is not loaded.
            initPostalCodes(plzrReader, monitor, ticks);
        }
    }

    @Override
    public final void initPostalCodes(UNLPlzrReader plzrReader, IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

		// The start time feeds the debug timing printed in the finally block, so the figure covers
		// failed loads too.
		long timeMillisStart = System.currentTimeMillis();
        Connection conn = null;
		try {
            conn = getConnection();

            /* PLZR insert statement. */
            StringBuffer sbColumns = new StringBuffer();
            StringBuffer sbPlaceholders = new StringBuffer();
            // Columns come from the enum fields that have a DB name, in enum order, and the
            // parameter loop below walks values() in the same order, so positions line up. For
            // example, fields named a, none, b produce "a,b" and "?,?", and the second field is
            // skipped in both loops.
            for (EUNLPlzrField fld : EUNLPlzrField.values()) {
            	String dbFieldName = fld.getDBFieldName();
				if (dbFieldName != null) {
	            	sbColumns.append(dbFieldName).append(',');
	            	sbPlaceholders.append('?').append(',');
            	}
            }
            // This removes the trailing commas. If no field had a DB name, the length would become
            // -1 and setLength would throw, which the catch below records as an error.
            sbColumns.setLength(sbColumns.length() - 1);
            sbPlaceholders.setLength(sbPlaceholders.length() - 1);
    		String insertSQL = String.format("INSERT INTO PostalCode(%s) VALUES(%s)", sbColumns.toString(), sbPlaceholders.toString());

    		Statement stmt = conn.createStatement();
			/* Leave index creation to the end for performance reasons. */
			try {
				stmt.execute("DROP INDEX PostalCodeIndex");
			}
			catch (Exception e) {
				AppUtils.getLogger().logWarning("SQL Index PostalCodeIndex not found, will be recreated.");
			}
			// Every row is deleted before the reload, so afterwards the table holds only the
			// reader's entries.
			stmt.executeUpdate("DELETE FROM PostalCode");
			PreparedStatement pStmt = conn.prepareStatement(insertSQL);
		    // One calendar is reused for every cutoff time. It is created with the current date
		    // and time, and only hour, minute and second are overwritten, so each Time value
		    // carries today's date part.
		    GregorianCalendar calendar = new GregorianCalendar();

			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, ticks);
			subProgressMonitor.beginTask("", plzrReader.getEntries().size());
			subProgressMonitor.subTask(Messages.DataSourceManager_24);

			/* Rows are inserted in batches. */
			int batchSize = 2000;
			// batchWaiting records whether rows were added since the last executeBatch. With 4500
			// entries, batches run at 2000 and 4000 and the last 500 rows go out after the loop.
			// With exactly 4000 entries the flag is false after the final flush, so no extra call
			// is made. With no entries the flag stays true and an empty batch is executed.
			int count = 0;
			boolean batchWaiting = true;
            for (Map<IUNLField, String> entry : plzrReader.getEntries()) {
            	// Parameters are cleared for each row, so no value can carry over from the
            	// previous entry.
            	pStmt.clearParameters();
            	int pos = 1;
            	for (EUNLPlzrField fld : EUNLPlzrField.values()) {
                	String dbFieldName = fld.getDBFieldName();
    				if (dbFieldName != null) {
                    	// The field decides the JDBC type. Text fields are bound as strings,
                    	// validity dates as timestamps, the cutoff as a time, and every other
                    	// mapped field as an int.
                    	switch (fld) {
    						case ZIP:
							case COUNTRY_PFX:
							case SYNONYM:
							case CITY:
								pStmt.setString(pos++, entry.get(fld));
								break;

							case VALID_FROM:
								// PLZR_DATE_FORMAT uses the default time zone, so a yyyyMMdd value
								// becomes local midnight at the start of that day.
								Date dateFrom = PLZR_DATE_FORMAT.parse(entry.get(fld));

								/* No timezone/hour/minute/sec offset. */
								long millisFrom = dateFrom.getTime();
								pStmt.setTimestamp(pos++, new Timestamp(millisFrom));
								break;

							case VALID_TO:
								// Local midnight of the given day plus 86,400,000 ms minus 1 gives
								// 23:59:59.999 of the same day, so a range whose from-day and
								// to-day are equal still covers that whole day.
								Date dateTo = PLZR_DATE_FORMAT.parse(entry.get(fld));

								/* End of day: midnight next day - 1ms. */
								long millisTo = dateTo.getTime() + 86400000L - 1;
								pStmt.setTimestamp(pos++, new Timestamp(millisTo));
								break;

							case DELIVERY_CENTER:
								pStmt.setString(pos++, entry.get(fld));
								break;

							case CUTOFF_TIME:
	                            calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
	                            // The source value counts quarter hours from midnight. The
	                            // calendar is lenient by default, so minutes above 59 roll into
	                            // hours: a value of 70 gives 1050 minutes, which is 17:30.
	                            calendar.set(GregorianCalendar.MINUTE, Integer.parseInt(entry.get(fld)) * 15);
	                            calendar.set(GregorianCalendar.SECOND, 0);
								Time time = new Time(calendar.getTime().getTime());
								pStmt.setTime(pos++, time);
								break;

							default:
								// A non-numeric or empty value throws NumberFormatException. The
								// catch below records it as a datasource error, and batches
								// already executed stay in the table.
								int intVal = Integer.parseInt(entry.get(fld));
								pStmt.setInt(pos++, intVal);
								break;
                    	}
    				}
            	}

            	// Rows are queued rather than executed one by one; the flag is set again after
            	// each add, so a partial final batch is flushed after the loop.
            	pStmt.addBatch();
            	batchWaiting = true;

	            count++;
				// Every 2000th row flushes the batch; for example, row 2000 triggers the first
				// executeBatch and row 4000 the second.
				if (count % batchSize == 0) {
					pStmt.executeBatch();
					batchWaiting = false;
				}

				subProgressMonitor.worked(1);
            }

			// This sends the rows left over since the last flush.
			if (batchWaiting) {
				pStmt.executeBatch();
			}

            subProgressMonitor.done();
            // After the statement is closed, PostalCodeIndex is recreated over the lookup columns
            // once all rows are in place.
            pStmt.close();

            /* Index creation, no subtasks. */
			stmt.execute("CREATE INDEX PostalCodeIndex ON PostalCode(country_pfx ASC, zip_code ASC, synonym  ASC, city ASC, valid_from ASC, valid_to ASC)");

			/* Additional Bosnia-specific update. */
	        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
				// Under that customer configuration every row first gets zone_ba 2, and then the
				// listed codes are set to 1. The order matters, because the blanket update would
				// overwrite the specific one if it ran second.
				stmt.execute("update postalcode set zone_ba=2");
				stmt.execute("update postalcode set zone_ba=1 where zip_code in ('71000','72000','74000','75000','77000','78000','78101','78102','78104','78106','78107','78109','78110','78111','78112','78113','78114','78117','78118','88000')");
	        }

			stmt.close();
        }
        catch (SQLException e) {
			setDataSourceErrorOccured(e);
        }
        catch (Exception e) {
			setDataSourceErrorOccured(e);
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException e) {
                    ;
                }
            }

            // Elapsed time is printed to standard output only in debug mode. The print sits in
            // finally, so it also appears after a failed load.
            if(AppConfiguration.getInstance().isDebugMode()){
        		long timeMillisEnd = System.currentTimeMillis();
        		System.out.println("INIT POSTAL CODES TIME (ms): " + (timeMillisEnd - timeMillisStart));
            }
        }
    }

    // -------------------------------------------------------------------------
    // Local services methods
    // -------------------------------------------------------------------------
    @Override
    public boolean isLocalServicesInitialized() {
        /* Init if table is empty or DB reinitialization is forced by configuration parameters. */
        if ((AppConfiguration.getInstance().isReinitializePostalCodesSet()) ||
        	(!isRegisterTableInitialized("LocalServices"))) {
            // The configuration's reinitialize flag forces false even for a filled table.
            // isRegisterTableInitialized also returns false on any error, so a failed count reads
            // as not initialized.
            return false;
        }

        return true;
    }

    @Override
    public boolean isPostalCodesTableInitialized() {
        /* Init if table is empty or DB reinitialization is forced by configuration parameters. */
        if ((AppConfiguration.getInstance().isReinitializePostalCodesSet()) ||
        	(!isRegisterTableInitialized("PostalCode"))) {
            // This uses the same reinitialize flag as local services, so one setting forces both
            // tables to reload.
            return false;
        }

        return true;
    }

    @Override
    public boolean isDeliveryDaysTableInitialized() {
    	// The DeliveryDays table is counted only when the workspace is configured for that
    	// customer constant; for any other configuration the method reports initialized without
    	// querying.
    	if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
            return isRegisterTableInitialized("DeliveryDays");
    	}
    	return true;
    }

    /**
     * Counts the table's rows and returns true only for a positive count. Any exception, including
     * a missing table, sets the general error flag and yields false. tableName is formatted
     * directly into the SQL, so it must be one of the fixed table names used above.
     */
    private final boolean isRegisterTableInitialized(String tableName) {
        Connection conn = null;
		try {
            conn = getConnection();
            Statement statement = conn.createStatement();
            String checkSQL = String.format("SELECT COUNT(*) FROM %s", tableName);
            ResultSet query = statement.executeQuery(checkSQL);
            if (query.next()) {
            	if (query.getInt(1) > 0) {
            		statement.close();
            		return true;
            	}
            	else {
            		statement.close();
            		return false;
            	}
            }
            // COUNT(*) returns one row in standard SQL, so getting here means no row came back.
            // This is treated as an error with nothing to log.
            setDataSourceErrorOccured(null);
            statement.close();
        }
        catch (SQLException e) {
			setDataSourceErrorOccured(e);
        }
        catch (Exception e) {
			setDataSourceErrorOccured(e);
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException e) {
                    ;
                }
            }
        }

        return false;
    }

    @Override
    public final void initLocalServices(IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

        /* Get SVCZ data. */
        UNLSvczReader svczReader = null;
        try {
			InputStream inputStream = WorkspaceUtils.getCommonResourceStream("/resources/plz/svcz_1.unl");
			// Unlike the postal-code path, no route filter is applied, and every entry the reader
			// produced is loaded.
			svczReader = new UNLSvczReader(inputStream);

			/* Close the resource stream. */
			inputStream.close();
		}
        catch (IOException e) {
			setDataSourceErrorOccured(e);
		}
        catch (ExpeditException e) {
			setDataSourceErrorOccured(e);
		}

        /* Init local services. */
        if (svczReader != null) {
            initLocalServices(svczReader, monitor, ticks);
        }
    }

    @Override
    public final void initLocalServices(UNLSvczReader svczReader, IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

        Connection conn = null;
		try {
            // The column list and placeholders are built by the same enum-order rule as the
            // postal-code loader, and the parameter loop below must follow it.
            conn = getConnection();

            /* SVCZ insert statement. */
            StringBuffer sbColumns = new StringBuffer();
            StringBuffer sbPlaceholders = new StringBuffer();
            for (EUNLSvczField fld : EUNLSvczField.values()) {
            	String dbFieldName = fld.getDBFieldName();
				if (dbFieldName != null) {
	            	sbColumns.append(dbFieldName).append(',');
	            	sbPlaceholders.append('?').append(',');
            	}
            }
            sbColumns.setLength(sbColumns.length() - 1);
            sbPlaceholders.setLength(sbPlaceholders.length() - 1);
    		String insertSQL = String.format("INSERT INTO LocalServices(%s) VALUES(%s)", sbColumns.toString(), sbPlaceholders.toString());

    		Statement stmt = conn.createStatement();
			/* Leave index creation to the end for performance reasons. */
			try {
				stmt.execute("DROP INDEX LocalServicesIndex");
			}
			catch (Exception e) {
				AppUtils.getLogger().logWarning("SQL Index LocalServicesIndex not found, will be recreated.");
			}
			// The table is emptied before inserting, so the load replaces its contents rather than
			// merging with them.
			stmt.executeUpdate("DELETE FROM LocalServices");
			PreparedStatement pStmt = conn.prepareStatement(insertSQL);

			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, ticks);
			subProgressMonitor.beginTask("", svczReader.getEntries().size());
			subProgressMonitor.subTask(Messages.AbstractDataSourceDerby_3);

            for (Map<IUNLField, String> entry : svczReader.getEntries()) {
            	pStmt.clearParameters();
            	int pos = 1;
            	for (EUNLSvczField fld : EUNLSvczField.values()) {
                	String dbFieldName = fld.getDBFieldName();
    				if (dbFieldName != null) {
                    	switch (fld) {
    						case ZIP:
							case COUNTRY_PFX:
							case SYNONYM:
							case INDEX:
								pStmt.setString(pos++, entry.get(fld));
								break;

							case VALID_FROM:
								Date dateFrom = PLZR_DATE_FORMAT.parse(entry.get(fld));

								/* No timezone/hour/minute/sec offset. */
								long millisFrom = dateFrom.getTime();
								pStmt.setTimestamp(pos++, new Timestamp(millisFrom));
								break;

							case VALID_TO:
								Date dateTo = PLZR_DATE_FORMAT.parse(entry.get(fld));

								/* End of day: midnight next day - 1ms. */
								long millisTo = dateTo.getTime() + 86400000L - 1;
								pStmt.setTimestamp(pos++, new Timestamp(millisTo));
								break;

							default:
								int intVal = Integer.parseInt(entry.get(fld));
								pStmt.setInt(pos++, intVal);
								break;
                    	}
    				}
            	}

            	// Each row is executed on its own rather than batched, so a failure stops the load
            	// with earlier rows already inserted.
            	pStmt.executeUpdate();
				subProgressMonitor.worked(1);
            }

            subProgressMonitor.done();
            // LocalServicesIndex is then recreated over country, zip, synonym and validity columns
            // once the data is in.
            pStmt.close();

            /* Index creation, no subtasks. */
			stmt.execute("CREATE INDEX LocalServicesIndex ON LocalServices(country_pfx ASC, zip_code ASC, synonym  ASC, valid_from ASC, valid_to ASC)");

			stmt.close();
        }
        catch (SQLException e) {
			setDataSourceErrorOccured(e);
        }
        catch (Exception e) {
			setDataSourceErrorOccured(e);
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException e) {
                    ;
                }
            }
        }
    }

    @Override
    public boolean isInternationalRoutingInitialized() {
        // The InternationalRoute table matters only for that customer configuration. For any other
        // configuration this reports initialized without a query.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
	        /* Init if table is empty or DB reinitialization is forced by configuration parameters. */
	        if ((AppConfiguration.getInstance().isReinitializePostalCodesSet()) ||
	        	(!isRegisterTableInitialized("InternationalRoute"))) {
	            return false;
	        }

	        return true;
        }
        else {
        	return true;
        }
    }

    @Override
    public void initInternationalRouting(IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

        /* Get international routing. */
        UNLInternationalRoutingReader reader = null;
        try {
			// The reader is built from the bundled routing resource, and the stream is closed once
			// the reader has consumed it.
			InputStream inputStream = WorkspaceUtils.getCommonResourceStream("/resources/plz/lanx_1.unl");
			reader = new UNLInternationalRoutingReader(inputStream);

			/* Close the resource stream. */
			inputStream.close();
		}
        catch (IOException e) {
			setDataSourceErrorOccured(e);
		}
        catch (ExpeditException e) {
			setDataSourceErrorOccured(e);
		}

        /* Init international routing. */
        if (reader != null) {
            initInternationalRouting(reader, monitor, ticks);
        }
    }

    @Override
    public void initInternationalRouting(UNLInternationalRoutingReader internationalRoutingReader, IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

        Connection conn = null;
		try {
            conn = getConnection();

            /* International routing insert statement. */
            StringBuffer sbColumns = new StringBuffer();
            StringBuffer sbPlaceholders = new StringBuffer();
            for (EUNLInternationalRoutingField fld : EUNLInternationalRoutingField.values()) {
            	String dbFieldName = fld.getDBFieldName();
				if (dbFieldName != null) {
	            	sbColumns.append(dbFieldName).append(',');
	            	sbPlaceholders.append('?').append(',');
            	}
            }
            sbColumns.setLength(sbColumns.length() - 1);
            sbPlaceholders.setLength(sbPlaceholders.length() - 1);
    		String insertSQL = String.format("INSERT INTO InternationalRoute(%s) VALUES(%s)", sbColumns.toString(), sbPlaceholders.toString());

    		Statement stmt = conn.createStatement();
			// The table is fully replaced on every load; no index drop precedes these inserts.
			stmt.executeUpdate("DELETE FROM InternationalRoute");
			// The insert is prepared once and reused for every entry, with its parameters cleared
			// per row.
			PreparedStatement pStmt = conn.prepareStatement(insertSQL);

			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, ticks);
			subProgressMonitor.beginTask("", internationalRoutingReader.getEntries().size());
			subProgressMonitor.subTask(Messages.AbstractDataSourceDerby_3);

            for (Map<IUNLField, String> entry : internationalRoutingReader.getEntries()) {
            	pStmt.clearParameters();
            	int pos = 1;
            	for (EUNLInternationalRoutingField fld : EUNLInternationalRoutingField.values()) {
                	String dbFieldName = fld.getDBFieldName();
    				if (dbFieldName != null) {
                    	switch (fld) {
							case VALID_FROM:
								Date dateFrom = PLZR_DATE_FORMAT.parse(entry.get(fld));

								/* No timezone/hour/minute/sec offset. */
								long millisFrom = dateFrom.getTime();
								pStmt.setTimestamp(pos++, new Timestamp(millisFrom));
								break;

							case VALID_TO:
								Date dateTo = PLZR_DATE_FORMAT.parse(entry.get(fld));

								/* End of day: midnight next day - 1ms. */
								long millisTo = dateTo.getTime() + 86400000L - 1;
								pStmt.setTimestamp(pos++, new Timestamp(millisTo));
								break;

							case DESTINATION_CENTER:
								// The first three characters are dropped and the rest is parsed as
								// an int; for example, "ABC012" becomes "012" and then 12. A value
								// shorter than three characters throws, and the catch below
								// records it as an error.
								int intValDC = Integer.parseInt((entry.get(fld).substring(3)));
								pStmt.setInt(pos++, intValDC);
								break;
							default:
								int intVal = Integer.parseInt(entry.get(fld));
								pStmt.setInt(pos++, intVal);
								break;
                    	}
    				}
            	}

            	pStmt.executeUpdate();
				subProgressMonitor.worked(1);
            }

            subProgressMonitor.done();
            pStmt.close();

			stmt.close();
			// This is reached only when every row was inserted; any earlier failure skips the
			// reset.
			InternationalRoute.reset(); // reset cached entries
        }
        catch (SQLException e) {
			setDataSourceErrorOccured(e);
        }
        catch (Exception e) {
			setDataSourceErrorOccured(e);
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException e) {
                    ;
                }
            }
        }
    }

    @Override
	public void initDeliveryDays(IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

        /* Get delivery days data. */
        UNLDeliveryDaysReader reader = null;
        try {
			InputStream inputStream = WorkspaceUtils.getCommonResourceStream("/resources/plz/deliveryDaysByZIP.unl");
			reader = new UNLDeliveryDaysReader(inputStream);

			/* Close the resource stream. */
			inputStream.close();
		}
        catch (IOException e) {
			setDataSourceErrorOccured(e);
		}
        catch (ExpeditException e) {
			setDataSourceErrorOccured(e);
		}

        /* Init delivery days. */
        if (reader != null) {
            initDeliveryDays(reader, monitor, ticks);
        }
    }

    @Override
    public void initDeliveryDays(UNLDeliveryDaysReader delyDaysReader, IProgressMonitor monitor, int ticks) {
        if (GENERAL_ERROR) {
			return;
		}

        Connection conn = null;
		try {
            conn = getConnection();

            /* Delivery days insert statement. */
            StringBuffer sbColumns = new StringBuffer();
            StringBuffer sbPlaceholders = new StringBuffer();
            for (EUNLDeliveryDaysField fld : EUNLDeliveryDaysField.values()) {
            	String dbFieldName = fld.getDBFieldName();
				if (dbFieldName != null) {
	            	sbColumns.append(dbFieldName).append(',');
	            	sbPlaceholders.append('?').append(',');
            	}
            }
            sbColumns.setLength(sbColumns.length() - 1);
            sbPlaceholders.setLength(sbPlaceholders.length() - 1);
    		String insertSQL = String.format("INSERT INTO DeliveryDays(%s) VALUES(%s)", sbColumns.toString(), sbPlaceholders.toString());

    		Statement stmt = conn.createStatement();
			stmt.executeUpdate("DELETE FROM DeliveryDays");
			PreparedStatement pStmt = conn.prepareStatement(insertSQL);

			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, ticks);
			subProgressMonitor.beginTask("", delyDaysReader.getEntries().size());
			subProgressMonitor.subTask(Messages.AbstractDataSourceDerby_3);

            for (Map<IUNLField, String> entry : delyDaysReader.getEntries()) {
            	pStmt.clearParameters();
            	int pos = 1;
            	for (EUNLDeliveryDaysField fld : EUNLDeliveryDaysField.values()) {
                	String dbFieldName = fld.getDBFieldName();
    				if (dbFieldName != null) {
                    	switch (fld) {
							// ZIP_CODE is stored as text. Every other mapped field is a numeric
							// flag stored as a boolean that is true for any value above zero, so
							// "1" gives true while "0" and "-1" give false.
							case ZIP_CODE:
								pStmt.setString(pos++, entry.get(fld));
								break;
							default:
								int intVal = Integer.parseInt(entry.get(fld));
								pStmt.setBoolean(pos++, intVal>0);
								break;
                    	}
    				}
            	}

            	pStmt.executeUpdate();
				subProgressMonitor.worked(1);
            }

            subProgressMonitor.done();
            pStmt.close();
			stmt.close();
			// The connection is closed here and again in finally. A second close on an already
			// closed JDBC connection has no effect.
			conn.close();
        }
        catch (SQLException e) {
			setDataSourceErrorOccured(e);
        }
        catch (Exception e) {
			setDataSourceErrorOccured(e);
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException e) {
                    ;
                }
            }
        }

    }

    // -------------------------------------------------------------------------
    // Update methods
    // -------------------------------------------------------------------------
    @Override
    public boolean isDataSourceUpdateAvailable() {
        /* DS must be properly initialized and in consistent state. */
        if (GENERAL_ERROR || !IS_DATASOURCE_INITIALIZED) {
        	// Without a consistent, initialized datasource, any commands left from an earlier call
        	// are dropped so that updateDataSource finds nothing to run.
        	m_sqlUpdates.clear();
            return false;
        }

        /* Update scripts. */
        String updateFileCommon = getFolderPathInitDB() + "/updateCommon.sql";
        String updateFileCustomized = getFolderPathInitDB() + "/update.sql";

        /* DB update type/cycle. */
		String sysLastUpdateVersion = DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATE_VERSION);
		// The ".qualifier" suffix is ten characters long, so a stored "1.2.3.qualifier" becomes
		// "1.2.3". The match ignores case, but the cut is made on the original text.
		if (sysLastUpdateVersion != null && sysLastUpdateVersion.toLowerCase().endsWith(".qualifier")) {
			sysLastUpdateVersion = sysLastUpdateVersion.substring(0, sysLastUpdateVersion.length() - 10);
		}
		String sysLastUpdateDate = DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATETIME);

		// Blank values count as absent, so a stored empty or whitespace-only version enables
		// neither path.
		boolean versionBasedUpdateReady = sysLastUpdateVersion != null && sysLastUpdateVersion.trim().length() > 0;
		boolean dateBasedUpdateReady = sysLastUpdateDate != null && sysLastUpdateDate.trim().length() > 0;

		/* Version/qualifier or date supposed. */
		Version lastUpdateVersion = AppUtils.getVersion();
		if (lastUpdateVersion.getQualifier().equalsIgnoreCase("qualifier")) {
			lastUpdateVersion = new Version(lastUpdateVersion.getMajor(), lastUpdateVersion.getMinor(), lastUpdateVersion.getMicro());
		}

        /* Check version or date based cycle. */
		long sysLastUpdate = 0;
		// The version-based path is taken when a version is stored, and also when neither a
		// version nor a date is stored. In that second case the baseline becomes 1.0.0, so every
		// block after the 1.0.0 marker is selected. The date-based path is used only when a
		// date is stored without a version.
		if (versionBasedUpdateReady || !dateBasedUpdateReady) {

			if (versionBasedUpdateReady) {
				/* Some value is returned. */
				try {
					lastUpdateVersion = new Version(sysLastUpdateVersion);
				}
				catch(IllegalArgumentException e) {
					// On a malformed stored version the running version stays the baseline, so
					// only blocks newer than the running version are selected; the raw text is
					// logged for inspection.
					AppUtils.getLogger().logInfo(String.format("*** CAUTION *** %s: %s ***", Messages.AbstractDataSourceDerby_4, sysLastUpdateVersion), true);
				}
			}
			else {
				/* Table is empty. */
				lastUpdateVersion = new Version(1, 0, 0);
				// Setting the flag makes getSQLCommands take its version branch, which it tests
				// before the date branch.
				versionBasedUpdateReady = true;
			}

    		AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AbstractDataSourceDerby_4, lastUpdateVersion.toString()), true);
		}
		else {
			/* Date based update. */
			if (dateBasedUpdateReady) {
				try {
					// The stored value must parse both as a long and as yyyyMMddHHmm. The long is
					// what getSQLCommands compares with date markers, and twelve digits running
					// from year down to minute sort numerically in time order.
					sysLastUpdate = Long.parseLong(sysLastUpdateDate);
					Date date = new SimpleDateFormat("yyyyMMddHHmm").parse(sysLastUpdateDate);
					String string = DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(date);
	        		AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AbstractDataSourceDerby_4, string), true);
				}
				catch (ParseException e) {
					// parseLong had already succeeded here, so that number remains the baseline
					// even though it is not a valid date.
					AppUtils.getLogger().logInfo(String.format("*** CAUTION *** %s: %s", Messages.AbstractDataSourceDerby_4, sysLastUpdateDate), true);
				}
				catch (NumberFormatException e) {
					// sysLastUpdate stays 0 here, so any positive date marker starts the selection
					// and every date-marked block is returned.
					AppUtils.getLogger().logInfo(String.format("*** CAUTION *** %s: %s", Messages.AbstractDataSourceDerby_4, sysLastUpdateDate), true);
				}
			}
		}

		// phase tells the warning which script failed: 0 while updateCommon.sql is read and 1
		// while update.sql is read.
		int phase = 0;
		try {

			List<String> sqlCommandsCommon = getSQLCommands(updateFileCommon, versionBasedUpdateReady, dateBasedUpdateReady, sysLastUpdate, lastUpdateVersion);
			m_sqlUpdates.addAll(sqlCommandsCommon);

			phase++;

			List<String> sqlCommandsCustomized = getSQLCommands(updateFileCustomized, versionBasedUpdateReady, dateBasedUpdateReady, sysLastUpdate, lastUpdateVersion);
			m_sqlUpdates.addAll(sqlCommandsCustomized);

			// Updates are reported only when at least one SQL command was selected from the two
			// scripts together.
			if (m_sqlUpdates.size() > 0) {
				return true;
			}

			return false;
    	}
    	catch (NumberFormatException e) {
            // A NumberFormatException from parsing a marker clears the list, so commands already
            // taken from the common script are not run either.
            Logger.getAnonymousLogger().log(Level.WARNING, String.format(Messages.DataSourceDerbyEmbedded_2, phase == 0 ? "updateCommon.sql" : "update.sql"));
            m_sqlUpdates.clear();
    	}
    	catch (Exception e) {
    		// Any other failure, such as an unreadable script, is logged and likewise leaves
    		// nothing pending.
    		AppUtils.getLogger().logException(e);
            m_sqlUpdates.clear();
    	}

        return false;
    }

	/**
	 * Reads the script as typed commands and returns the SQL commands that come after the first
	 * marker newer than the baseline. The version branch wins when both flags are set; the date
	 * branch reads EXPEDIT markers; with neither flag set nothing is returned. An empty script
	 * yields an empty list.
	 */
	private List<String> getSQLCommands(String sqlResource, boolean versionBasedUpdateReady, boolean dateBasedUpdateReady, long sysLastUpdate, Version lastUpdateVersion) throws IOException, NumberFormatException {
		List<String> sqlStrings = new ArrayList<String>();
		InputStream resourceStream = WorkspaceUtils.getCommonResourceStream(sqlResource);
		List<DataSourceCommand> rawCommands = SQLUtils.readSqlFile(resourceStream);
		if (rawCommands.size() == 0) {
			return sqlStrings;
		}

		boolean startFound = false;
		for (DataSourceCommand dataSourceCommand : rawCommands) {
	        if (versionBasedUpdateReady) {
	        	if (DataSourceCommand.TYPE.EXPEDIT_VERSION.equals(dataSourceCommand.getType())) {
					Version sqlCommandVersion = new Version(dataSourceCommand.getCommand());
					/* Start at the first block whose version is newer than the last update. */
					if (!startFound) {
						// The start point is the first version marker that is newer than the
						// stored version, and once found it stays set, so every later SQL block is
						// included too. For example, with a stored 2.1.0 and markers 2.0.0, 2.1.0
						// and 2.2.0, only the statements of the 2.2.0 block are returned. SQL lines
						// before the start point are never returned.
						startFound = lastUpdateVersion.compareTo(sqlCommandVersion) < 0;
					}
				}

	        	// Version markers themselves are never returned; only SQL commands are, once the
	        	// start has been found.
	        	if (startFound && DataSourceCommand.TYPE.SQL.equals(dataSourceCommand.getType())) {
					sqlStrings.add(dataSourceCommand.getCommand());
				}
			}
			else if (dateBasedUpdateReady) {
	        	if (DataSourceCommand.TYPE.EXPEDIT.equals(dataSourceCommand.getType())) {
					long updateDate = Long.parseLong(dataSourceCommand.getCommand());
					/* If equal date, start with next SQL block. */
					if (!startFound) {
						// The comparison is strict. With a stored value of 5 and markers 4, 5 and
						// 6, selection starts only at marker 6, and everything after it is
						// returned.
						startFound = sysLastUpdate < updateDate;
					}
				}

	        	if (startFound && DataSourceCommand.TYPE.SQL.equals(dataSourceCommand.getType())) {
					sqlStrings.add(dataSourceCommand.getCommand());
				}
			}
		}

		return sqlStrings;
	}

	@Override
	public final void updateDataSource() {
		// The null monitor and -1 ticks let this run without progress reporting, the same way the
		// no-argument initDataSource does.
		updateDataSource(new NullProgressMonitor() /* no monitoring */, -1/*ticks*/);
	}

	@Override
	public final void updateDataSource(IProgressMonitor monitor, int ticks) {
		/* DS must be properly initialized and in consistent state. */
		if (GENERAL_ERROR || !IS_DATASOURCE_INITIALIZED) {
			return;
		}

		// Commands come only from a preceding isDataSourceUpdateAvailable call; without one the
		// list is empty and nothing runs.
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

			// A failing command is logged and the loop moves on to the next. The failed command
			// does not advance the monitor.
			for (String sql : m_sqlUpdates) {
				try {
					AppUtils.getLogger().logInfo(sql, true);
					stmt.execute(sql);
					subProgressMonitor.worked(1);
				}
				catch (SQLException e) {
					/* Log it only. */
					AppUtils.getLogger().logError(e.getMessage());
				}
			}

			subProgressMonitor.done();
			stmt.close();
	        // After the connection closes, the running version is saved as the new baseline, so
	        // the next availability check selects only blocks newer than it. Commands that failed
	        // above are not selected again.
	        conn.close();

	    	/* Save current update version */
	    	DBHandlerSysVars.saveVar(SYSVARS.SYSSQLUPDATE_VERSION, AppUtils.getVersion().toString());
	    }
	    catch (SQLException e) {
	    	// An SQLException from opening the connection or creating the statement skips both the
	    	// loop and the version save. It is logged but does not set the general error flag.
	    	AppUtils.getLogger().logException(e);
	    }
	    finally {
	        if (conn != null) {
	            try {
	                conn.close();
	            }
	            catch (SQLException e) {
	                ;
	            }
	        }
	    }

		// The stored version is read back so that the log shows what was actually persisted, not
		// what was meant to be saved.
		String val = DBHandlerSysVars.getSysVar(SYSVARS.SYSSQLUPDATE_VERSION);
		if (val != null && val.trim().length() > 0) {
			/* Some value is returned. */
			try {
				Version updateVersion = new Version(val);
	    		AppUtils.getLogger().logInfo(String.format("(UPD) %s: %s", Messages.AbstractDataSourceDerby_4, updateVersion.toString()), true);
			}
			catch(IllegalArgumentException e) {
				AppUtils.getLogger().logInfo(String.format("(UPD) *** CAUTION *** %s: %s ***", Messages.AbstractDataSourceDerby_4, val), true);
			}
		}
		else {
			// "---" stands in the log when no version is stored at all.
			AppUtils.getLogger().logInfo(String.format("(UPD) *** CAUTION *** %s: %s", Messages.AbstractDataSourceDerby_4, "---"), true);
		}
	}

    // -------------------------------------------------------------------------
    // Status methods
    // -------------------------------------------------------------------------
	@Override
	public void setDataSourceErrorOccured(Throwable throwable) {
		// The flag is set even for a null throwable, as isRegisterTableInitialized passes; only a
		// non-null one is logged.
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
	 * Only subclasses set this flag, and this class never clears it.
	 */
	protected void setAnotherDataSourceInstanceIsRunning() {
		ANOTHER_INSTANCE_IS_RUNNING = true;
	}

	@Override
	public boolean isAnotherDataSourceInstanceIsRunning() {
		return ANOTHER_INSTANCE_IS_RUNNING;
	}

	/**
	 * Subclasses report their running state here, and this class only reads it back through
	 * isDataSourceRunning.
	 */
	protected void setDataSourceRunning(boolean isDataSourceRunning) {
		IS_DATASOURCE_RUNNING = isDataSourceRunning;
	}

}
