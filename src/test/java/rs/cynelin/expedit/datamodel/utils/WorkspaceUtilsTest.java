/*
 * Tests the workspace paths that WorkspaceUtils gives, its location stamp in SysVars and its
 * backup of user profiles, against the embedded test database. The folder test also checks that a
 * set backups folder counts only while it exists. The location test shows that a stored database
 * path that differs from the real one marks the install as a clone until initLocation stamps it
 * again.
 */
package rs.cynelin.expedit.datamodel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import e10.RecordCollection;
import e10.UserProfile;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.testsupport.TestDatabase;
import rs.cynelin.expedit.testsupport.TestPlatform;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * The workspace: its folders, the location stamp in SysVars that tells a copied installation, and
 * the user profiles backup.
 */
public class WorkspaceUtilsTest {

	@BeforeClass
	public static void startDatabase() throws Exception {
		// SysVars, which the location stamp and the clone check use, are kept in this database.
		TestDatabase.embedded();
	}

	@AfterClass
	public static void stopDatabase() {
		TestDatabase.stopEmbedded();
	}

	@Test
	public void foldersLieInTheWorkspace() throws Exception {
		File root = WorkspaceUtils.getWorkspaceRootFolder();
		// Compared as canonical files so that relative parts or links in either path don't break
		// the match.
		assertEquals(TestPlatform.workspace().getCanonicalFile(), root.getCanonicalFile());
		assertEquals(new File(root, "data"), WorkspaceUtils.getDatabasesFolder());
		assertTrue(WorkspaceUtils.databasesFolderExists());
		assertEquals(new File(root, "export"), WorkspaceUtils.getAllUsersDataFolder());

		// Calendar months count from zero, so month 2 is March and the folder is named 2024-03-05.
		File eobd = WorkspaceUtils.getEOBDFolder(new GregorianCalendar(2024, 2, 5).getTime());
		assertEquals(new File(root, "eobd/2024-03-05"), eobd);
		// Asking for the folder creates it.
		assertTrue(eobd.isDirectory());

		File defaultBackups = new File(root, "backup");
		assertEquals(defaultBackups, WorkspaceUtils.getBackupsFolder());
		WorkspaceUtils.setBackupsFolder(new File(root, "no such folder"));
		// A folder that doesn't exist is ignored and the default backups folder stays.
		assertEquals("a folder that isn't there is not taken", defaultBackups, WorkspaceUtils.getBackupsFolder());
		WorkspaceUtils.setBackupsFolder(eobd);
		assertEquals(eobd, WorkspaceUtils.getBackupsFolder());
		FileUtils.deleteDirectory(eobd);
		// The check is made on each get, so deleting the folder that was set brings back the
		// default.
		assertEquals("back to the default when the folder goes", defaultBackups, WorkspaceUtils.getBackupsFolder());
	}

	@Test
	public void initLocationStampsTheDatabaseWithItsPlace() throws Exception {
		// Taken before the stamp so that SYSTIME, kept as epoch milliseconds, can be checked
		// against it.
		long before = System.currentTimeMillis();
		WorkspaceUtils.initLocation();

		assertEquals(TestPlatform.workspace().getAbsolutePath(), DBHandlerSysVars.getSysVar(SYSVARS.SYSPATH));
		// Both paths are stored as absolute paths: the workspace and its data folder.
		assertEquals(new File(TestPlatform.workspace(), "data").getAbsolutePath(), DBHandlerSysVars.getSysVar(SYSVARS.SYSDBPATH));
		assertTrue(Long.parseLong(DBHandlerSysVars.getSysVar(SYSVARS.SYSTIME)) >= before);
		assertFalse(WorkspaceUtils.isCloneInstance());

		// a database copied from another place is a clone until its place is stamped again
		DBHandlerSysVars.saveVar(SYSVARS.SYSDBPATH, "/elsewhere/workspace/data");
		assertTrue(WorkspaceUtils.isCloneInstance());
		WorkspaceUtils.initLocation();
		// Stamping again writes the current path, and the install no longer counts as a clone.
		assertFalse(WorkspaceUtils.isCloneInstance());
	}

	@Test
	public void userProfilesBackupIsReadableAgain() throws Exception {
		UserProfile user = TestRecords.userProfile();

		// Returns the absolute path of the written backup, profiles.eib in the current backups
		// folder.
		String path = WorkspaceUtils.backUpUserProfiles(Arrays.asList(user));

		assertEquals(new File(WorkspaceUtils.getBackupsFolder(), "profiles.eib").getAbsolutePath(), path);
		// The file is encrypted text, read as US-ASCII, and decrypts to the XML of a
		// RecordCollection.
		String xml = CipherUtils.decrypt(FileUtils.readFileToString(new File(path), StandardCharsets.US_ASCII));
		RecordCollection collection = RecordCollection.Factory.parse(xml);
		// The collection is marked with the user name OFFLINE.
		assertEquals("OFFLINE", collection.getCollectionInfo().getUserName());
		assertEquals(1, collection.getRecordArray().length);
		UserProfile read = (UserProfile) collection.getRecordArray(0);
		assertEquals(user.getName(), read.getName());
		// The single record is the profile that was given; its name and network ID come back
		// unchanged.
		assertEquals(user.getCargoNetID(), read.getCargoNetID());
	}
}
