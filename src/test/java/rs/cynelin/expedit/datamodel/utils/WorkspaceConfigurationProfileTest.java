/*
 * Tests how WorkspaceUtils saves and loads workspace configuration profiles, which are kept per
 * user ID in one encrypted set file in the test workspace. setUp moves any existing encrypted file
 * out of the way and tearDown puts it back, so every test starts with no file. The first test
 * saves, replaces and reads profiles back, and shows that a damaged file is overwritten by the
 * next save. The second test writes an old plain XML set and expects the first read to convert it.
 */
package rs.cynelin.expedit.datamodel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;
import e10.WorkspaceConfigurationProfilesSet;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EPrinterMediaTray;
import rs.cynelin.expedit.testsupport.TestPlatform;

/**
 * Each user's workspace configuration profile, kept encrypted in the workspace's
 * workspaceConfiguration.eit; an older plain workspaceConfiguration.xml is converted on reading.
 */
public class WorkspaceConfigurationProfileTest {

	/**
	 * The encrypted profile set that the code under test reads and writes.
	 */
	private File m_encrypted;
	/**
	 * The old plain set, which only the conversion test writes.
	 */
	private File m_plain;
	/**
	 * The encrypted file's bytes from before the test, or null if there was none, so tearDown can
	 * restore or delete it.
	 */
	private byte[] m_saved;

	@Before
	public void setUp() throws Exception {
		TestPlatform.start();
		m_encrypted = new File(TestPlatform.workspace(), "workspaceConfiguration.eit");
		m_plain = new File(TestPlatform.workspace(), "workspaceConfiguration.xml");
		// The file must be read before it is deleted on the next line; otherwise its contents
		// would be lost for good.
		m_saved = m_encrypted.exists() ? FileUtils.readFileToByteArray(m_encrypted) : null;
		FileUtils.deleteQuietly(m_encrypted);
	}

	@After
	public void tearDown() throws Exception {
		// Removed even when the conversion test failed before converting, so the plain file cannot
		// leak into a later test.
		FileUtils.deleteQuietly(m_plain);
		// A file that existed before is written back byte for byte; otherwise any file the test
		// created is deleted.
		if (m_saved != null)
			FileUtils.writeByteArrayToFile(m_encrypted, m_saved);
		else
			FileUtils.deleteQuietly(m_encrypted);
	}

	/**
	 * Builds a user whose profile carries the given folder and the MANUAL tray, so the fields read
	 * back can be compared with what was saved.
	 */
	private static UserProfile user(int uid, String folder) {
		UserProfile user = UserProfile.Factory.newInstance();
		user.setUID(uid);
		user.setWorkspaceConfigurationProfile(DataTypesFactory.createWorkspaceConfigurationProfile());
		user.getWorkspaceConfigurationProfile().setFilesDefaultFolder(folder);
		user.getWorkspaceConfigurationProfile().setPrintStickersMediaTray(EPrinterMediaTray.MANUAL.name());
		return user;
	}

	@Test
	public void eachUsersProfileIsSavedEncryptedAndReadBack() throws Exception {
		WorkspaceUtils.saveWorkspaceConfigurationProfile(user(7, "/data/seven"));
		WorkspaceUtils.saveWorkspaceConfigurationProfile(user(8, "/data/eight"));
		// A second save for user 7 replaces that user's earlier profile instead of adding one.
		WorkspaceUtils.saveWorkspaceConfigurationProfile(user(7, "/data/seven-b"));

		// The file is decrypted by hand, read in CP1252, to count its entries directly.
		String text = CipherUtils.decrypt(FileUtils.readFileToString(m_encrypted, ECodePage.CP1252.getCharset()));
		WorkspaceConfigurationProfilesSet set = WorkspaceConfigurationProfilesSet.Factory.parse(text);
		// Two entries, for users 7 and 8, and not three, because the second save for 7 replaced
		// the first.
		assertEquals(2, set.sizeOfWorkspaceConfigurationProfileArray());

		WorkspaceConfigurationProfile seven = WorkspaceUtils.loadWorkspaceConfigurationProfile(7);
		// The user ID is set on the profile itself when saving, although user() sets it only on
		// the UserProfile.
		assertEquals(7, seven.getUserID());
		assertEquals("/data/seven-b", seven.getFilesDefaultFolder());
		assertEquals("MANUAL", seven.getPrintStickersMediaTray());
		assertEquals("/data/eight", WorkspaceUtils.loadWorkspaceConfigurationProfile(8).getFilesDefaultFolder());
		// A user with no saved profile gets null.
		assertNull(WorkspaceUtils.loadWorkspaceConfigurationProfile(9));

		// a damaged file is replaced by one holding only the profile saved
		FileUtils.writeStringToFile(m_encrypted, "not encrypted", ECodePage.CP1252.getCharset());
		// A file that won't decrypt loads as null rather than throwing.
		assertNull(WorkspaceUtils.loadWorkspaceConfigurationProfile(8));
		WorkspaceUtils.saveWorkspaceConfigurationProfile(user(8, "/data/eight-b"));
		assertEquals("/data/eight-b", WorkspaceUtils.loadWorkspaceConfigurationProfile(8).getFilesDefaultFolder());
		// User 7's profile is gone, because the damaged file was replaced by a set holding only
		// user 8.
		assertNull(WorkspaceUtils.loadWorkspaceConfigurationProfile(7));
	}

	@Test
	public void anOldPlainFileIsConvertedToTheEncryptedOne() throws Exception {
		WorkspaceConfigurationProfilesSet set = WorkspaceConfigurationProfilesSet.Factory.newInstance();
		set.setWorkspaceConfigurationProfileArray(new WorkspaceConfigurationProfile[] { user(7, "/data/old").getWorkspaceConfigurationProfile() });
		// Written straight as a set, without WorkspaceUtils, so the user ID has to be set on the
		// profile by hand.
		set.getWorkspaceConfigurationProfileArray(0).setUserID(7);
		// Plain XML, in the form the older file had.
		set.save(m_plain);

		assertEquals("/data/old", WorkspaceUtils.loadWorkspaceConfigurationProfile(7).getFilesDefaultFolder());
		// Reading converts: the plain file is deleted and the encrypted one is written.
		assertFalse(m_plain.exists());
		assertTrue(m_encrypted.exists());
		// The second read comes from the encrypted file, since the plain one no longer exists.
		assertEquals("/data/old", WorkspaceUtils.loadWorkspaceConfigurationProfile(7).getFilesDefaultFolder());
	}
}
