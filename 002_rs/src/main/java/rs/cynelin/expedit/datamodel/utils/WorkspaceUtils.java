/*
 * Resolves the workspace folders used by the application, runs database maintenance over a JDBC
 * connection, and loads and saves per-user workspace configuration profiles. Most folder lookups
 * build on getWorkspaceRootFolder, the Eclipse instance location; the wrappers around it log a
 * failure and return null instead of throwing. The backups folder is shared static state:
 * setBackupsFolder overrides it, and getBackupsFolder falls back to the default when the override
 * is unset or gone. The configuration profiles live in one encrypted XML file in the workspace
 * root. Loading migrates a plain XML file to that encrypted file once, and saving merges the given
 * user's profile into it by user ID.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.AbstractRecordType;
import e10.CollectionInfo;
import e10.RecordCollection;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;
import e10.WorkspaceConfigurationProfilesSet;

import java.io.File;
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

import org.apache.xmlbeans.XmlException;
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
import rs.cynelin.expedit.datamodel.types.EPrinterMediaTray;

public final class WorkspaceUtils {
	public static final String DEFAULT_BACKUP_FOLDER_RELATIVE = "backup";
	/**
	 * Day-level names for dated subfolders, so every backup, EOBD or CIF folder made on the same
	 * day gets the same name.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final String DB_FOLDER_RELATIVE = "data";
	private static final String USERDATA_FOLDER_RELATIVE = "export";
	private static final String EOBD_FOLDER_RELATIVE = "eobd";
	private static final String WORKSPACE_CONFIGURATION_FILE_ENCRYPTED = "workspaceConfiguration.eit";
	private static final String WORKSPACE_CONFIGURATION_FILE_UNENCRYPTED = "workspaceConfiguration.xml";
	/**
	 * Stays null until a valid directory is set; getBackupsFolder re-checks it on each call.
	 */
	private static File BACKUPS_FOLDER = null;

	private WorkspaceUtils() {
		super();
	}

	/**
	 * Looks for fileName in the data area of the install location, not the workspace. Returns null
	 * when the file is absent or anything fails, and any exception is logged.
	 */
	public static ExpeditPropertiesConfiguration loadPropertiesFromFile(String fileName) {
		try {
			Location location = Platform.getInstallLocation();
			URL url = location.getDataArea(fileName);
			URI uri = FileUtils.toURI(url);
			File f = new File(uri);

			// A missing file gives null rather than an exception from load.
			if (!f.exists())
				return null;

			ExpeditPropertiesConfiguration propertiesConfiguration = new ExpeditPropertiesConfiguration();
			propertiesConfiguration.load(url);

			return propertiesConfiguration;
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Returns null when the common resources bundle has no entry at path. A returned stream is
	 * open, and the caller must close it.
	 */
	public static final InputStream getCommonResourceStream(String path) throws IOException {
		URL resourceURL = Platform.getBundle("rs.cynelin.expedit.common.resources").getResource(path);

		if (resourceURL != null)
			return resourceURL.openStream();

		return null;
	}

	/**
	 * Works like getCommonResourceStream but uses the server resources bundle.
	 */
	public static final InputStream getServerResourceStream(String path) throws IOException {
		URL resourceURL = Platform.getBundle("rs.cynelin.expedit.server.resources").getResource(path);

		if (resourceURL != null)
			return resourceURL.openStream();

		return null;
	}

	public static final boolean databasesFolderExists() {
		return getDatabasesFolder().exists();
	}

	/**
	 * File.mkdirs returns false if the folder already exists as well as on failure, so false here
	 * does not always mean an error.
	 */
	public static final boolean createDatabasesFolder() {
		return getDatabasesFolder().mkdirs();
	}

	/**
	 * Resolves <workspace root>/export without creating it. Returns null, with the error logged,
	 * when the root cannot be resolved.
	 */
	public static final File getAllUsersDataFolder() {
		try {
			File folder = new File(getWorkspaceRootFolder(), USERDATA_FOLDER_RELATIVE);

			return folder;
		} catch (ExpeditException e) {
			AppUtils.getLogger().logException(e);

			return null;
		}
	}

	/**
	 * Resolves <workspace root>/eobd/<yyyy-MM-dd> for the given date and creates any missing
	 * folders on the path. Any failure, including a null date, is logged and gives null.
	 */
	public static final File getEOBDFolder(Date date) {
		try {
			File rootFolder = new File(getWorkspaceRootFolder(), EOBD_FOLDER_RELATIVE);
			File dateFolder = new File(rootFolder, DATE_FORMAT.format(date));

			if (!dateFolder.exists())
				dateFolder.mkdirs();

			return dateFolder;
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Works like getEOBDFolder, but the dated folder goes under the root folder the caller passes
	 * in.
	 */
	public static final File getCIFFolder(File cifRootFolder, Date date) {
		try {
			File dateFolder = new File(cifRootFolder, DATE_FORMAT.format(date));

			if (!dateFolder.exists())
				dateFolder.mkdirs();

			return dateFolder;
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Resolves <workspace root>/data without creating it. Returns null when the root is
	 * unavailable.
	 */
	public static final File getDatabasesFolder() {
		try {
			File dbRootFolder = new File(getWorkspaceRootFolder(), DB_FOLDER_RELATIVE);

			return dbRootFolder;
		} catch (ExpeditException e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Anything that is not an existing directory is ignored, and the previous value is kept.
	 */
	public static final void setBackupsFolder(File folder) {
		if (folder.isDirectory())
			BACKUPS_FOLDER = folder;
	}

	/**
	 * The override is checked again on each call, so a custom folder that is later deleted falls
	 * back to <workspace root>/backup.
	 */
	public static final File getBackupsFolder() {
		if (BACKUPS_FOLDER == null || !BACKUPS_FOLDER.isDirectory())
			BACKUPS_FOLDER = getDefaultBackupsFolder();

		return BACKUPS_FOLDER;
	}

	private static final File getDefaultBackupsFolder() {
		try {
			File dbRootFolder = new File(getWorkspaceRootFolder(), DEFAULT_BACKUP_FOLDER_RELATIVE);

			return dbRootFolder;
		} catch (ExpeditException e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Uses the java.io.tmpdir property. The NullPointerException catch covers a missing property,
	 * because new File(null) throws it.
	 */
	public static final File getSystemTempFolder() {
		try {
			String tempPath = System.getProperty("java.io.tmpdir");
			File folder = new File(tempPath);

			return folder;
		} catch (NullPointerException e) {
			AppUtils.getLogger().logException(e);
			return null;
		}
	}

	/**
	 * Converts the platform instance location URL to a File. Throws ExpeditException when no
	 * location is set or the URL is not a valid URI.
	 */
	public static final File getWorkspaceRootFolder() throws ExpeditException {
		Location instanceLocation = Platform.getInstanceLocation();

		if (instanceLocation == null) {
			throw new ExpeditException("Undefined workspace location.");
		}

		try {
			return new File(FileUtils.toURI(instanceLocation.getURL()));
		} catch (URISyntaxException e) {
			throw new ExpeditException("Workspace URI mailformed exception.");
		}
	}

	/**
	 * Never throws. If the workspace root cannot be resolved, it logs the error and returns the
	 * absolute path of the current working directory.
	 */
	public static final String getRootFolderQuiet() {
		try {
			File rootFolder = getWorkspaceRootFolder();
			return rootFolder.getAbsolutePath();
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);

			File file = new File(".");

			return file.getAbsolutePath();
		}
	}

	/**
	 * Stores the workspace path, database folder, volume name and current time in milliseconds as
	 * system variables. If the volume lookup fails, SYSVOL is left out of the map. isCloneInstance
	 * later compares SYSDBPATH and SYSVOL against the live values.
	 */
	public static void initLocation() {
		Map<SYSVARS, String> map = new HashMap<SYSVARS, String>();
		map.put(SYSVARS.SYSPATH, getRootFolderQuiet());
		map.put(SYSVARS.SYSDBPATH, getDatabasesFolder().getAbsolutePath());

		try {
			map.put(SYSVARS.SYSVOL, OSUtils.getVolumeName());
		} catch (IOException e) {
			AppUtils.getLogger().logException(e);
		}

		map.put(SYSVARS.SYSTIME, Long.toString(System.currentTimeMillis()));
		DBHandlerSysVars.saveVars(map);
	}

	/**
	 * Backs up the connected database into <backups folder>/<yyyy-MM-dd> and returns that path. A
	 * second backup on the same day targets the same folder.
	 */
	public static String backUpDatabase(Connection conn) throws SQLException {
		String backupFolder = getBackupsFolder().getAbsolutePath() + File.separator + DATE_FORMAT.format(Calendar.getInstance().getTime());
		// The call is closed in finally, so it is released even when the backup fails.
		CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
		try {
			cs.setString(1, backupFolder);
			cs.execute();
		} finally {
			cs.close();
		}

		return backupFolder;
	}

	/**
	 * Compresses the EVENTSLOG and USERPROFILE tables in schema EXPEDIT, in that order, by reusing
	 * one prepared call.
	 */
	public static void vacuumDatabase(Connection conn) throws SQLException {
		CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
		try {
		cs.setString(1, "EXPEDIT");
		cs.setString(2, "EventsLog".toUpperCase());
		cs.setShort(3, (short) 1);
		cs.execute();
		// Clears the first table's arguments before binding the second table to the same call.
		cs.clearParameters();
		cs.setString(1, "EXPEDIT");
		cs.setString(2, "UserProfile".toUpperCase());
		cs.setShort(3, (short) 1);
		cs.execute();
		} finally {
			cs.close();
		}
	}

	/**
	 * Deletes EventsLog and AdminLog rows stamped before a cutoff three months earlier than the
	 * calendar from SQLUtils.createCalendar. It also resets autoNumberRangesRequestedToday to 0 on
	 * every UserProfile row. Each statement is closed in its own finally block, and a failure
	 * stops the later steps.
	 */
	public static void performDatabaseCleanup(Connection conn) throws SQLException {
		Calendar calendar = SQLUtils.createCalendar();
		calendar.add(Calendar.MONTH, -3);
		PreparedStatement ps1 = conn.prepareStatement("DELETE FROM EventsLog WHERE logStamp < ?");
		try {
			// The calendar is not changed between the two deletes, so both logs use the same
			// cutoff.
			ps1.setTimestamp(1, new Timestamp(calendar.getTime().getTime()));
			ps1.execute();
		} finally {
			ps1.close();
		}
		PreparedStatement ps2 = conn.prepareStatement("DELETE FROM AdminLog WHERE logStamp < ?");
		try {
			ps2.setTimestamp(1, new Timestamp(calendar.getTime().getTime()));
			ps2.execute();
		} finally {
			ps2.close();
		}
		PreparedStatement ps3 = conn.prepareStatement("UPDATE UserProfile SET autoNumberRangesRequestedToday = ?");
		try {
			ps3.setInt(1, 0);
			ps3.execute();
		} finally {
			ps3.close();
		}
	}

	/**
	 * Wraps the profiles in a RecordCollection with UUID "0" and OFFLINE markers, encrypts its XML
	 * text, and writes it to profiles.eib in the backups folder. It overwrites any earlier file
	 * there and returns the file's absolute path.
	 */
	public static String backUpUserProfiles(List<UserProfile> profiles) throws ExpeditException, IOException {
		File file = new File(getBackupsFolder().getAbsolutePath() + File.separator + "profiles.eib");
		RecordCollection rc = RecordCollection.Factory.newInstance();
		rc.setUUID("0");
		CollectionInfo collectionInfo = rc.addNewCollectionInfo();
		collectionInfo.setUserName("OFFLINE");
		collectionInfo.setContentType("OFFLINE");
		collectionInfo.setExportDate(new GregorianCalendar());
		// An empty list produces a collection with no records; it is not rejected.
		rc.setRecordArray(profiles.toArray(new AbstractRecordType[profiles.size()]));
		byte[] bytes = CipherUtils.encryptAsBytes(rc.xmlText());
		org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);

		return file.getAbsolutePath();
	}

	/**
	 * Returns false while the data source is uninitialized. Otherwise it returns true when the
	 * stored SYSDBPATH or SYSVOL differs from the current database folder or volume. A variable
	 * that was never stored skips its own check.
	 */
	public static boolean isCloneInstance() {
		boolean isDataSourceInitialized = DataSourceManager.getDataSource().isDataSourceInitialized();

		if (!isDataSourceInitialized) {
			return false;
		}

		// Starts as true and is combined with &=, so a single mismatch makes the result true. For
		// example, the same path on another volume returns true.
		boolean isOriginal = true;

		String sysVar_SYSDBPATH = DBHandlerSysVars.getSysVar(SYSVARS.SYSDBPATH);

		if (sysVar_SYSDBPATH != null) {
			isOriginal &= OSUtils.isSamePath(sysVar_SYSDBPATH, WorkspaceUtils.getDatabasesFolder().getAbsolutePath());
		}

		String sysVar_SYSVOL = DBHandlerSysVars.getSysVar(SYSVARS.SYSVOL);

		// Only logs, in debug mode; it does not affect the result.
		if (AppConfiguration.getInstance().isDebugMode()) {
			ISysLogger logger = AppUtils.getLogger();

			try {
				String className = WorkspaceUtils.class.getCanonicalName();
				logger.logDebugInfo(className, "SYSDBPATH", sysVar_SYSDBPATH);
				logger.logDebugInfo(className, "SYSVOL", sysVar_SYSVOL);
				logger.logDebugInfo(className, "OS VOL", OSUtils.getVolumeName());
				logger.logDebugInfo(className, "DB PATH", WorkspaceUtils.getDatabasesFolder().getAbsolutePath());
			} catch (IOException e1) {
				logger.logInfo("DEBUG: EXCEPTION: " + e1.getMessage(), true);
			}
		}

		if (sysVar_SYSVOL != null) {
			try {
				String volumeName = OSUtils.getVolumeName();
				isOriginal &= sysVar_SYSVOL.equalsIgnoreCase(volumeName);
			} catch (IOException e) {
				AppUtils.getLogger().logException(e);
			}
		}

		return !isOriginal;
	}

	/**
	 * Finds the configuration file in the workspace root, or as a bare relative name when there is
	 * no instance location or its URI is invalid. The method returns the profile whose userID
	 * equals userProfileUID. It returns null when there is no match, no file, or an exception,
	 * which is logged.
	 */
	public static final WorkspaceConfigurationProfile loadWorkspaceConfigurationProfile(int userProfileUID) {
		File file = null;
		Location workspaceLocation = Platform.getInstanceLocation();

		if (workspaceLocation == null) {
			file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
		} else {
			try {
				File parentDir = new File(FileUtils.toURI(workspaceLocation.getURL()));
				file = new File(parentDir, WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			} catch (URISyntaxException e) {
				file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			}
		}

		try {
			if (file.exists()) {
				// CP1252 must match the charset saveWorkspaceConfigurationProfile writes with, or
				// the decrypted text will not parse.
				String content = org.apache.commons.io.FileUtils.readFileToString(file, ECodePage.CP1252.getCharset());
				String decrypted = CipherUtils.decrypt(content);
				WorkspaceConfigurationProfilesSet profilesSet = WorkspaceConfigurationProfilesSet.Factory.parse(decrypted);

				for (WorkspaceConfigurationProfile profile : profilesSet.getWorkspaceConfigurationProfileArray()) {
					if (profile.getUserID() == userProfileUID) {
						// Replaces the stored tray name with the enum name getValueOfSafely
						// resolves. This happens only in memory, not in the file.
						EPrinterMediaTray printerMediaTray = EPrinterMediaTray.getValueOfSafely(profile.getPrintStickersMediaTray());
						profile.setPrintStickersMediaTray(printerMediaTray.getEnumName());

						return profile;
					}
				}
			} else {
				// The parent is null when the file is a bare relative name. In that case the plain
				// XML file is also looked for relative to the working directory.
				File parentFile = file.getParentFile();

				if (parentFile == null) {
					file = new File(WORKSPACE_CONFIGURATION_FILE_UNENCRYPTED);
				} else {
					file = new File(parentFile, WORKSPACE_CONFIGURATION_FILE_UNENCRYPTED);
				}

				if (file.exists()) {
					// Migrate the plain XML configuration to the encrypted file
					WorkspaceConfigurationProfilesSet profilesSet = WorkspaceConfigurationProfilesSet.Factory.parse(file);
					String encodedString = CipherUtils.encrypt(profilesSet.xmlText());
					// With a null parentFile, new File(null, name) resolves to the bare name, so
					// the encrypted file sits beside the plain one.
					File cipeheredFile = new File(parentFile, WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
					org.apache.commons.io.FileUtils.writeStringToFile(cipeheredFile, encodedString, ECodePage.CP1252.getCharset());
					// The plain file is deleted only after the encrypted copy is written, so the
					// migration happens once. Profiles returned from this branch keep their stored
					// tray value.
					file.delete();

					for (WorkspaceConfigurationProfile profile : profilesSet.getWorkspaceConfigurationProfileArray()) {
						if (profile.getUserID() == userProfileUID) {
							return profile;
						}
					}
				} else {
					// With neither file present, only the folder is prepared and null is returned.
					if (parentFile != null)
						parentFile.mkdirs();
				}
			}
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
		}

		return null;
	}

	/**
	 * Uses the same file location as loadWorkspaceConfigurationProfile. It stamps the user's UID
	 * onto the user's profile, merges that profile into the stored set, and rewrites the whole
	 * file encrypted. Failures are logged and leave the method without saving.
	 */
	public static final void saveWorkspaceConfigurationProfile(UserProfile userProfile) {
		File file = null;
		Location workspaceLocation = Platform.getInstanceLocation();

		if (workspaceLocation == null) {
			file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
		} else {
			try {
				File parentDir = new File(FileUtils.toURI(workspaceLocation.getURL()));
				file = new File(parentDir, WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			} catch (URISyntaxException e) {
				file = new File(WORKSPACE_CONFIGURATION_FILE_ENCRYPTED);
			}
		}

		try {
			WorkspaceConfigurationProfile profile = userProfile.getWorkspaceConfigurationProfile();
			profile.setUserID(userProfile.getUID());
			List<WorkspaceConfigurationProfile> profiles = new ArrayList<WorkspaceConfigurationProfile>();

			if (file.exists()) {
				boolean found = false;
				WorkspaceConfigurationProfilesSet profilesSet = null;

				try {
					String cipheredContent = org.apache.commons.io.FileUtils.readFileToString(file, ECodePage.CP1252.getCharset());
					String decoded = CipherUtils.decrypt(cipheredContent);
					profilesSet = WorkspaceConfigurationProfilesSet.Factory.parse(decoded);
				} catch (XmlException e) {
					profilesSet = WorkspaceConfigurationProfilesSet.Factory.newInstance();
					AppUtils.getLogger().logWarning(e.getMessage(), true);
					AppUtils.getLogger().logWarning("Default workspaceConfiguration file created.", true);
				}

				for (WorkspaceConfigurationProfile filedProfile : profilesSet.getWorkspaceConfigurationProfileArray()) {
					// Each stored entry with a matching ID is replaced, and other entries keep
					// their order. For example, stored users [1, 2]: saving user 2 gives [1, new
					// 2], and saving user 3 gives [1, 2, 3].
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
				String encodedString = CipherUtils.encrypt(profilesSet.xmlText());
				org.apache.commons.io.FileUtils.writeStringToFile(file, encodedString, ECodePage.CP1252.getCharset());
			} else {
				// A bare relative name has no parent folder to create.
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				WorkspaceConfigurationProfilesSet profilesSet = WorkspaceConfigurationProfilesSet.Factory.newInstance();
				profiles.add(profile);
				profilesSet.setWorkspaceConfigurationProfileArray(profiles.toArray(new WorkspaceConfigurationProfile[profiles.size()]));
				String encodedString = CipherUtils.encrypt(profilesSet.xmlText());
				org.apache.commons.io.FileUtils.writeStringToFile(file, encodedString, ECodePage.CP1252.getCharset());
			}
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
		}
	}

}
