/*
 * Resolves folders under the Eclipse workspace (instance location), such as the database, export,
 * backups and dated eobd folders, and runs maintenance on the embedded database through JDBC:
 * backup, table compression and retention cleanup. It also reads and writes per-user workspace
 * configuration profiles kept in one encrypted file in the workspace root, and turns an older
 * plain XML file into the encrypted form when it finds one. Most folder getters log a failure and
 * return null instead of throwing, so callers must check for null. The chosen backups folder is
 * static state shared by all callers. isCloneInstance compares the paths that initLocation stored
 * as system variables, so it can only detect anything after initLocation has run.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.AbstractRecordType;
import e10.CollectionInfo;
import e10.RecordCollection;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;
import e10.WorkspaceConfigurationProfilesSet;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.logger.ISysLogger;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.common.utils.OSUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.ExpeditPropertiesConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPrinterMediaTray;

/**
 * Static helpers only; the private constructor prevents instantiation.
 */
public final class WorkspaceUtils {

	public static final String DEFAULT_BACKUP_FOLDER_RELATIVE = "backup";
	/**
	 * Used for dated folder and backup names: a four-digit year, then zero-padded month and day,
	 * separated by hyphens, so names sort in date order.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	private static final String DB_FOLDER_RELATIVE = "data";
	private static final String USERDATA_FOLDER_RELATIVE = "export";
	private static final String EOBD_FOLDER_RELATIVE = "eobd";
	private static final String WORKSPACE_CONFIGURATION_FILE_ENCRYPTED = "workspaceConfiguration.eit";
	private static final String WORKSPACE_CONFIGURATION_FILE_UNENCRYPTED = "workspaceConfiguration.xml";
	/**
	 * Null until setBackupsFolder is given an existing directory or getBackupsFolder first
	 * resolves the default.
	 */
	private static File BACKUPS_FOLDER = null;

	private WorkspaceUtils() {
	}

	/**
	 * With backwardCompatible true and one of the four listed customers configured, the default
	 * country's abbreviation is returned instead of the customer identifier. In every other case
	 * the customer identifier is returned.
	 */
	public static String getCustomerShortCode(boolean backwardCompatible) {
		if (backwardCompatible) {
			// Passing a null country makes isConfiguredFor compare the customer alone.
			if (isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)
					|| isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)
					|| isConfiguredFor(null, ECustomer.EXPRESS_ONE_MONTENEGRO)
					|| isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
				return AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev();
			}
			return AppConfiguration.getInstance().getCustomer().getCustomerIdentifierShort();
		}
		return AppConfiguration.getInstance().getCustomer().getCustomerIdentifierShort();
	}

	/**
	 * A non-null customer takes precedence and countryCode is then ignored. The country is only
	 * compared when customer is null, and both null gives false. Enum constants are compared by
	 * identity against the application configuration.
	 */
	public static boolean isConfiguredFor(final ECountryCode countryCode, final ECustomer customer) {
		if (customer == null) {
			if (countryCode == null) {
				return false;
			}
			if (countryCode == AppConfiguration.getInstance().getDefaultCountryCode()) {
				return true;
			}
		} else {
			if (customer == AppConfiguration.getInstance().getCustomer()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves fileName inside the install location's data area. Returns null when the file is
	 * absent, and also on any failure, which is logged, so null does not tell the two cases apart.
	 */
	public static ExpeditPropertiesConfiguration loadPropertiesFromFile(String fileName) {
		try {
			Location location = Platform.getInstallLocation();
			URL settingsURL = location.getDataArea(fileName);
			URI fileConfigurationURI = FileUtils.toURI(settingsURL);
			File fileConfigurationFile = new File(fileConfigurationURI);
			// Checking existence first makes a missing file yield null rather than a load
			// exception.
			if (!fileConfigurationFile.exists()) {
				return null;
			}
			ExpeditPropertiesConfiguration fileConfiguration = new ExpeditPropertiesConfiguration();
			fileConfiguration.load(settingsURL);
			return fileConfiguration;
		} catch (Exception ex) {
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}

	/**
	 * Looks up path in the shared resources bundle and returns null when the bundle has no such
	 * entry. The caller owns the opened stream and must close it.
	 */
	public static final InputStream getCommonResourceStream(String path) throws IOException {
		URL resourceURL = Platform.getBundle("rs.cynelin.expedit.common.resources").getResource(path);
		if (resourceURL != null) {
			return resourceURL.openStream();
		}
		return null;
	}

	/**
	 * Same lookup as getCommonResourceStream, but in the server resources bundle.
	 */
	public static final InputStream getServerResourceStream(String path) throws IOException {
		URL resourceURL = Platform.getBundle("rs.cynelin.expedit.server.resources").getResource(path);
		if (resourceURL != null) {
			return resourceURL.openStream();
		}
		return null;
	}

	public static final boolean databasesFolderExists() {
		return getDatabasesFolder().exists();
	}

	/**
	 * mkdirs returns false when the folder already exists, so false does not by itself mean
	 * failure.
	 */
	public static final boolean createDatabasesFolder() {
		return getDatabasesFolder().mkdirs();
	}

	/**
	 * Builds the export folder path without creating it. Returns null when the workspace root
	 * cannot be resolved.
	 */
	public static final File getAllUsersDataFolder() {
		try {
			return new File(getWorkspaceRootFolder(), USERDATA_FOLDER_RELATIVE);
		} catch (ExpeditException ex) {
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}

	/**
	 * Returns, and creates if needed, the eobd subfolder named for the given day. The result of
	 * mkdirs is not checked, and any exception is logged and turned into null.
	 */
	public static final File getEOBDFolder(final Date date) {
		try {
			File eobdRootFolder = new File(getWorkspaceRootFolder(), EOBD_FOLDER_RELATIVE);
			File dayFolder = new File(eobdRootFolder, DATE_FORMAT.format(date));
			if (!dayFolder.exists()) {
				dayFolder.mkdirs();
			}
			return dayFolder;
		} catch (Exception ex) {
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}

	/**
	 * Same day-folder scheme as getEOBDFolder, but under a root folder supplied by the caller
	 * instead of the workspace.
	 */
	public static final File getCIFFolder(final File cifRootFolder, final Date date) {
		try {
			File dayFolder = new File(cifRootFolder, DATE_FORMAT.format(date));
			if (!dayFolder.exists()) {
				dayFolder.mkdirs();
			}
			return dayFolder;
		} catch (Exception ex) {
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}

	/**
	 * Get absolute path of /workspace/data folder which holds the database
	 */
	public static final File getDatabasesFolder() {
		try {
			// Only the path is built here; createDatabasesFolder is what creates the folder on
			// disk.
			File dbRootFolder = new File(getWorkspaceRootFolder(), DB_FOLDER_RELATIVE);
			return dbRootFolder;
		} catch (ExpeditException ex) {
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}

	/**
	 * A folder that is not an existing directory is silently ignored, and the previous choice
	 * stays in place.
	 */
	public static final void setBackupsFolder(final File folder) {
		if (folder.isDirectory()) {
			BACKUPS_FOLDER = folder;
		}
	}

	/**
	 * The directory check runs on each call, so a custom folder that has been removed falls back
	 * to workspace/backup. The default is neither created nor cached as valid, so it is
	 * re-resolved on every call until it exists, and it may be null.
	 */
	public static final File getBackupsFolder() {
		if (BACKUPS_FOLDER == null || !BACKUPS_FOLDER.isDirectory()) {
			BACKUPS_FOLDER = getDefaultBackupsFolder();
		}
		return BACKUPS_FOLDER;
	}

	private static final File getDefaultBackupsFolder() {
		try {
			return new File(getWorkspaceRootFolder(), DEFAULT_BACKUP_FOLDER_RELATIVE);
		} catch (ExpeditException ex) {
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}

	public static final File getSystemTempFolder() {
		try {
			// If the property is unset, new File(null) throws NullPointerException, which is
			// caught, logged and turned into null.
			String tempPath = System.getProperty("java.io.tmpdir");
			return new File(tempPath);
		} catch (NullPointerException ex) {
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}

	/**
	 * Get root workspace folder
	 */
	public static final File getWorkspaceRootFolder() throws ExpeditException {
		// Fails with ExpeditException when no instance location is set or its URL cannot become a
		// URI. Every workspace-relative getter relies on this method.
		Location instanceLocation = Platform.getInstanceLocation();
		if (instanceLocation == null) {
			throw new ExpeditException("Undefined workspace location.");
		} else {
			try {
				return new File(FileUtils.toURI(instanceLocation.getURL()));
			} catch (URISyntaxException e) {
				throw new ExpeditException("Workspace URI mailformed exception.");
			}
		}
	}

	/**
	 * Get absolute path of root workspace folder, or of the current directory
	 * if the workspace folder cannot be resolved
	 */
	public static final String getRootFolderQuiet() {
		try {
			File rootFolder = WorkspaceUtils.getWorkspaceRootFolder();
			return rootFolder.getAbsolutePath();
		} catch (Exception ex) {
			AppUtils.getLogger().logException(ex);
			// The fallback "." resolves against the JVM working directory.
			File file = new File(".");
			return file.getAbsolutePath();
		}
	}

	/**
	 * Store current workspace path, database path, volume name and time as
	 * system variables
	 */
	public static void initLocation() {
		Map<SYSVARS, String> map = new HashMap<SYSVARS, String>();
		map.put(SYSVARS.SYSPATH, getRootFolderQuiet());
		// SYSDBPATH and SYSVOL are the values isCloneInstance later compares against the current
		// environment.
		map.put(SYSVARS.SYSDBPATH, getDatabasesFolder().getAbsolutePath());
		try {
			// If the volume name cannot be read, SYSVOL is left out of the map and the other
			// variables are still saved.
			map.put(SYSVARS.SYSVOL, OSUtils.getVolumeName());
		} catch (IOException ex) {
			AppUtils.getLogger().logException(ex);
		}
		map.put(SYSVARS.SYSTIME, Long.toString(System.currentTimeMillis()));
		DBHandlerSysVars.saveVars(map);
	}

	public static String backUpDatabase(Connection conn) throws SQLException {
		// The backup target is the backups folder plus today's date, so two backups on the same
		// day use the same directory name.
		String dbBackupFullPath = getBackupsFolder().getAbsolutePath() + File.separator
				+ DATE_FORMAT.format(Calendar.getInstance().getTime());
		// SYSCS_BACKUP_DATABASE copies the database into the given directory. The statement is
		// closed in finally, and any SQLException propagates to the caller.
		CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
		try {
			cs.setString(1, dbBackupFullPath);
			cs.execute();
		} finally {
			cs.close();
		}
		return dbBackupFullPath;
	}

	/**
	 * Compresses the listed tables in schema EXPEDIT one at a time. A failure on one table is
	 * logged and the loop moves on to the next.
	 */
	public static void vacuumDatabase(Connection conn) throws SQLException {
		AppUtils.getLogger().logInfo("Vacuuming database started.", true);

		List<String> tables = new ArrayList<String>();
		tables.add("EventsLog");
		tables.add("UserProfile");
		tables.add("EOBDReport");
		tables.add("TrackingSerie");

		CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
		for (String table : tables) {
			try {
				cs.clearParameters();
				cs.setString(1, "EXPEDIT");
				// Table names are upper-cased because the procedure matches stored identifiers,
				// and unquoted SQL identifiers are stored in upper case.
				cs.setString(2, table.toUpperCase());
				// A non-zero third argument selects the procedure's sequential mode.
				cs.setShort(3, (short) 1);
				cs.execute();
				AppUtils.getLogger().logInfo("Compressing DB table " + table + " finished.", true);
			} catch (SQLException ex) {
				AppUtils.getLogger().logError("[WUVD001] Error in compressing DB table " + table, false);
			}
		}
		cs.close();
		AppUtils.getLogger().logInfo("Vacuuming database finished.", true);
	}

	/**
	 * Runs five independent steps, each with its own try, catch and finally, so a failing step is
	 * logged and the later steps still run. The changes go through the caller's connection, so
	 * whether they are committed depends on that connection's settings.
	 */
	public static void performDatabaseCleanup(Connection conn) throws SQLException {
		PreparedStatement preparedStatement;

		{ // clean EOBDReport table
			preparedStatement = null;
			try {
				Calendar calendar = SQLUtils.createCalendar();
				// Reports are kept for one year for SPS Slovakia and two years otherwise. The
				// calendar from SQLUtils.createCalendar is moved back by that amount, and older
				// rows are deleted.
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					calendar.add(Calendar.YEAR, -1);
				} else {
					calendar.add(Calendar.YEAR, -2);
				}
				preparedStatement = conn.prepareStatement("DELETE FROM EOBDReport WHERE deliveryTimestamp < ?");
				preparedStatement.setTimestamp(1, new java.sql.Timestamp(calendar.getTime().getTime()));
				preparedStatement.execute();
			} catch (Exception ex) {
				AppUtils.getLogger().logError("[WUDC001] Error cleaning up DB table EOBDReport", false);
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}
				}
			}
		}

		{ // clean Events Log table
			preparedStatement = null;
			try {
				Calendar calendar = SQLUtils.createCalendar();
				// Event log rows older than three months before the createCalendar time are
				// deleted.
				calendar.add(Calendar.MONTH, -3);
				preparedStatement = conn.prepareStatement("DELETE FROM EventsLog WHERE logStamp < ?");
				preparedStatement.setTimestamp(1, new java.sql.Timestamp(calendar.getTime().getTime()));
				preparedStatement.execute();
			} catch (Exception ex) {
				AppUtils.getLogger().logError("[WUDC001] Error cleaning up DB table EventsLog", false);
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}
				}
			}
		}

		{ // clean Admin Log table
			preparedStatement = null;
			try {
				Calendar calendar = SQLUtils.createCalendar();
				// AdminLog uses the same three-month cutoff as EventsLog.
				calendar.add(Calendar.MONTH, -3);
				preparedStatement = conn.prepareStatement("DELETE FROM AdminLog WHERE logStamp < ?");
				preparedStatement.setTimestamp(1, new java.sql.Timestamp(calendar.getTime().getTime()));
				preparedStatement.execute();
			} catch (Exception ex) {
				AppUtils.getLogger().logError("[WUDC002] Error cleaning up DB table AdminLog", false);
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}
				}
			}
		}

		{ // clean UserProfile autoNumberRangesRequestedToday table field
			preparedStatement = null;
			try {
				// With no WHERE clause, the counter is reset to 0 on every UserProfile row.
				preparedStatement = conn.prepareStatement("UPDATE UserProfile SET autoNumberRangesRequestedToday = ?");
				preparedStatement.setInt(1, 0);
				preparedStatement.execute();
			} catch (Exception ex) {
				AppUtils.getLogger().logError("[WUDC003] Error cleaning up DB table UserProfile/autoNumberRangesRequestedToday", false);
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}
				}
			}
		}

		{ // clean TrackingSerie table
			preparedStatement = null;
			try {
				// A series is flagged invalidated, not deleted, when validToTimestamp has passed
				// or when validFromTimestamp plus two years has passed. For example, a series that
				// started two years and one day ago is flagged even if its validToTimestamp lies
				// in the future. The {fn TIMESTAMPADD} form is the JDBC escape syntax for the date
				// arithmetic.
				preparedStatement = conn.prepareStatement("UPDATE TrackingSerie SET invalidated = ? WHERE (validToTimestamp<? OR {fn TIMESTAMPADD( SQL_TSI_YEAR, 2, validFromTimestamp)}<?)");
				// A single "now" is bound to both comparisons so they test the same instant.
				Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
				preparedStatement.setBoolean(1, true);
				preparedStatement.setTimestamp(2, now);
				preparedStatement.setTimestamp(3, now);
				preparedStatement.execute();
			} catch (Exception ex) {
				AppUtils.getLogger().logError("[WUDC004] Error cleaning up DB table TrackingSerie", false);
			} finally {
				if (preparedStatement != null) {
					try {
						preparedStatement.close();
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Create EIB file
	 * 
	 * @see RecordCollection
	 * @param profiles
	 *            List<UserProfile>
	 * @return absolute path of the created file
	 * @throws ExpeditException
	 * @throws IOException
	 */
	public static String backUpUserProfiles(List<UserProfile> profiles) throws ExpeditException, IOException {

		// Uses a fixed file name, so each call overwrites the previous profiles.eib in the backups
		// folder.
		File file = new File(getBackupsFolder().getAbsolutePath() + File.separator + "profiles.eib");

		// create document to hold importable user XML data
		RecordCollection rc = RecordCollection.Factory.newInstance();
		// always zero uid for OFFLINE collection
		rc.setUUID("0");
		// The collection info marks the export as OFFLINE, with the current time as its export
		// date.
		CollectionInfo info = rc.addNewCollectionInfo();
		info.setUserName("OFFLINE");
		info.setContentType("OFFLINE");
		info.setExportDate(new GregorianCalendar());

		// populate data
		rc.setRecordArray(profiles.toArray(new AbstractRecordType[profiles.size()]));
		// build cipher and save file
		byte[] bytes = CipherUtils.encryptAsBytes(rc.xmlText());
		// The commons-io writer creates missing parent folders before writing the encrypted bytes.
		org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);
		return file.getAbsolutePath();
	}

	/**
	 * Check if this instance is clone instance comparing current volume and
	 * database path with those stored in SYSVARS table
	 */
	public static boolean isCloneInstance() {

		boolean isOriginal = true;
		// When the data source is not initialized, the instance is reported as not a clone,
		// without any checks.
		boolean isDataSourceInitialized = DataSourceManager.getDataSource().isDataSourceInitialized();
		if (!isDataSourceInitialized) {
			return false;
		}

		String sysDbPath = DBHandlerSysVars.getSysVar(SYSVARS.SYSDBPATH);
		String sysVolume = DBHandlerSysVars.getSysVar(SYSVARS.SYSVOL);

		// Each check runs only when its stored variable exists, so with neither stored the result
		// is false. If the stored database path differs from the current one, isOriginal becomes
		// false and the method returns true.
		if (sysDbPath != null) {
			isOriginal &= OSUtils.isSamePath(sysDbPath, getDatabasesFolder().getAbsolutePath());
		}

		boolean isDebug = AppConfiguration.getInstance().isDebugMode();
		// Debug output only; it does not affect the result.
		if (isDebug) {
			ISysLogger logger = AppUtils.getLogger();
			try {
				logger.logDebugInfo(WorkspaceUtils.class, "SYSDBPATH", sysDbPath);
				logger.logDebugInfo(WorkspaceUtils.class, "SYSVOL", sysVolume);
				logger.logDebugInfo(WorkspaceUtils.class, "OS VOL", OSUtils.getVolumeName());
				logger.logDebugInfo(WorkspaceUtils.class, "DB PATH", getDatabasesFolder().getAbsolutePath());
			} catch (IOException debugE) {
				logger.logInfo("DEBUG: EXCEPTION: " + debugE.getMessage(), true);
			}
		}

		if (sysVolume != null) {

			try {
				String volumeName = OSUtils.getVolumeName();
				// The volume match ignores case. If the current volume cannot be read, the error
				// is logged and this check does not change isOriginal.
				isOriginal &= sysVolume.equalsIgnoreCase(volumeName);
			} catch (IOException e) {
				AppUtils.getLogger().logException(e);
			}
		}
		return !isOriginal;
	}

	/**
	 * Looks for the encrypted file in the workspace root, or under its bare name relative to the
	 * working directory when the workspace is unknown. Returns the first profile whose userID
	 * matches, or null when none matches, no file exists, or any step fails.
	 */
	public static final WorkspaceConfigurationProfile loadWorkspaceConfigurationProfile(int userProfileUID) {
		File file = null;

		Location workspaceLocation = Platform.getInstanceLocation();
		if (workspaceLocation == null) {
			file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
		} else {
			try {
				File parentDir = new File(FileUtils.toURI(workspaceLocation.getURL()));
				file = new File(parentDir, WorkspaceUtils.WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			} catch (URISyntaxException e) {
				file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			}
		}

		try {

			if (file.exists()) {

				// The encrypted text is read as CP1252, the same charset the save method writes
				// with.
				String content = org.apache.commons.io.FileUtils.readFileToString(file, ECodePage.CP1252.getCharset());

				String decrypted = CipherUtils.decrypt(content);
				WorkspaceConfigurationProfilesSet profilesSet = WorkspaceConfigurationProfilesSet.Factory.parse(decrypted);
				for (WorkspaceConfigurationProfile profile : profilesSet.getWorkspaceConfigurationProfileArray()) {
					if (profile.getUserID() == userProfileUID) {
						// The stored media tray name is passed through getValueOfSafely and
						// written back as that enum's name before the profile is returned.
						profile.setPrintStickersMediaTray(EPrinterMediaTray.getValueOfSafely(profile.getPrintStickersMediaTray()).getEnumName());
						return profile;
					}
				}
				return null;
			} else {
				File parentFile = file.getParentFile();
				// A bare file name has no parent, so the plain XML file is then looked up relative
				// to the working directory too.
				if (parentFile == null) {
					file = new File(WORKSPACE_CONFIGURATION_FILE_UNENCRYPTED);
				} else {
					file = new File(parentFile, WorkspaceUtils.WORKSPACE_CONFIGURATION_FILE_UNENCRYPTED);
				}
				if (file.exists()) {
					// obsolete file
					WorkspaceConfigurationProfilesSet profilesSet = WorkspaceConfigurationProfilesSet.Factory.parse(file);

					// The plain XML file is parsed, re-encrypted into the .eit file, and deleted
					// only after that write succeeds. If the write throws, the XML file is kept
					// and the outer catch returns null.
					String encodedString = CipherUtils.encrypt(profilesSet.xmlText());
					File cipheredFile = new File(parentFile, WorkspaceUtils.WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
					org.apache.commons.io.FileUtils.writeStringToFile(cipheredFile, encodedString, ECodePage.CP1252.getCharset());
					file.delete(); // now its safe to delete obsolete file
					for (WorkspaceConfigurationProfile profile : profilesSet.getWorkspaceConfigurationProfileArray()) {
						if (profile.getUserID() == userProfileUID) {
							return profile;
						}
					}
					return null;
				} else {
					// When neither file exists, the workspace folder is created for a later save
					// and null is returned.
					if (parentFile != null) {
						parentFile.mkdirs();
					}
					return null;
				}
			}
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Stores the user's profile into the encrypted profile set in the workspace root, replacing
	 * any entry with the same user ID and keeping the other users' entries. Errors are logged, not
	 * thrown.
	 */
	public static final void saveWorkspaceConfigurationProfile(UserProfile userProfile) {
		File file = null;
		Location workspaceLocation = Platform.getInstanceLocation();
		if (workspaceLocation == null) {
			file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
		} else {
			try {
				File parentDir = new File(FileUtils.toURI(workspaceLocation.getURL()));
				file = new File(parentDir, WorkspaceUtils.WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			} catch (URISyntaxException e) {
				file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			}
		}

		try {
			WorkspaceConfigurationProfile profile = userProfile.getWorkspaceConfigurationProfile();
			// The profile is stamped with the user's UID, which is the key the load method matches
			// on.
			profile.setUserID(userProfile.getUID());

			WorkspaceConfigurationProfilesSet profilesSet = null;
			List<WorkspaceConfigurationProfile> profiles = new ArrayList<WorkspaceConfigurationProfile>();

			if (file.exists()) {
				boolean found = false;
				try {
					String cipheredContent = org.apache.commons.io.FileUtils.readFileToString(file, ECodePage.CP1252.getCharset());
					String decoded = CipherUtils.decrypt(cipheredContent);
					profilesSet = WorkspaceConfigurationProfilesSet.Factory.parse(decoded);
				} catch (Exception ignored) {
					// If the existing file cannot be read, decrypted or parsed, an empty set is
					// used, so the rewritten file holds only this user's profile.
					profilesSet = WorkspaceConfigurationProfilesSet.Factory.newInstance();
					AppUtils.getLogger().logWarning(ignored.getMessage(), true);
					AppUtils.getLogger().logWarning("Default workspaceConfiguration file created.", true);
				}
				// Entries keep their order. Every entry with a matching ID is replaced by the new
				// profile, and if none matches, the profile is appended at the end.
				for (WorkspaceConfigurationProfile filedProfile : profilesSet.getWorkspaceConfigurationProfileArray()) {
					if (filedProfile.getUserID() == userProfile.getUID()) {
						profiles.add(profile);
						found = true;
					} else {
						profiles.add(filedProfile);
					}
				}
				if (!found) {
					profiles.add(profile);
				}
				profilesSet.setWorkspaceConfigurationProfileArray(profiles.toArray(new WorkspaceConfigurationProfile[profiles.size()]));
				// The whole set is re-encrypted and written back as CP1252, so the load method can
				// decrypt it.
				String encodedString = CipherUtils.encrypt(profilesSet.xmlText());
				org.apache.commons.io.FileUtils.writeStringToFile(file, encodedString, ECodePage.CP1252.getCharset());
			} else {
				// a bare file name has no parent folder to create
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				profilesSet = WorkspaceConfigurationProfilesSet.Factory.newInstance();
				profiles.add(profile);
				profilesSet.setWorkspaceConfigurationProfileArray(profiles.toArray(new WorkspaceConfigurationProfile[profiles.size()]));
				String encodedString = CipherUtils.encrypt(profilesSet.xmlText());
				org.apache.commons.io.FileUtils.writeStringToFile(file, encodedString, ECodePage.CP1252.getCharset());
			}
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
		}
	}

	/**
	 * Deletes files in the system temp folder whose names start with prefix and end with "." plus
	 * extension, ignoring case. For example, prefix "exp" and extension "pdf" match "EXP12.PDF"
	 * but not "exp12.pdfx".
	 */
	public static final void deleteTempFiles(final String prefix, final String extension, final boolean reportErrorToSystemLog) {
		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		if (tempDir.exists()) {
			File[] files = tempDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					String lowerName = name.toLowerCase();
					if (lowerName.startsWith(prefix.toLowerCase()) && lowerName.endsWith("." + extension.toLowerCase())) {
						return true;
					} else {
						return false;
					}
				}
			});
			for (File file : files) {
				try {
					// The boolean returned by delete is not checked, so only thrown exceptions
					// reach the optional error log.
					file.delete();
				} catch (Exception e) {
					if (reportErrorToSystemLog) {
						AppUtils.getLogger().logError("[WU0003] Cannot delete temp file: '" + file.getAbsolutePath() + "', error: " + e.getMessage(), true);
					}
				}
			}
		}
	}
}
