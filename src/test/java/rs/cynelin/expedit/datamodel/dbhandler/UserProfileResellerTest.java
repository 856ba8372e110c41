/*
 * Checks DBHandlerUserProfile and DBHandlerResellerProfile on the embedded database, comparing
 * handler results with rows read back through RecordsDatabase. Each test saves its own users under
 * unique names. updateFromServerInfo is fed a clone of the local profile, changed the way the
 * server's copy would be. Tests that switch AppUtils to the SERVICE or SERVER application type set
 * CLIENT again in a finally block, because the type is set through a static call and is shared
 * with the other tests.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import e10.ResellerProfile;
import e10.TrackingSerie;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.RecordsDatabase;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

/**
 * User profiles and resellers on the embedded database: the SYSTEM profile, the sync of a profile
 * from the server's copy, passwords, state flags, the logo, the reseller login and the
 * reseller-to-user relation.
 */
public class UserProfileResellerTest {

	@ClassRule
	public static final RecordsDatabase DATABASE = new RecordsDatabase();

	@Test
	public void systemProfileIsOneStoredRow() throws Exception {
		UserProfile system = DataProvider.getSystemProfile();
		assertTrue(system.getSystem());
		assertEquals("SYSTEM", system.getUserGroupName());
		// Exactly one SYSTEM row is stored, and its UID, read through the count helper, matches
		// the profile DataProvider returns.
		assertEquals(1, RecordsDatabase.count("SELECT COUNT(*) FROM UserProfile WHERE system=true"));
		assertEquals(system.getUID(), RecordsDatabase.count("SELECT UID FROM UserProfile WHERE system=true AND name='SYSTEM'"));
		// a client's user list leaves the SYSTEM profile out
		for (UserProfile user : DataProvider.getInstance().getUserProfiles())
			assertFalse(user.getSystem());
	}

	@Test
	public void updateFromServerInfo() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile local = RecordsDatabase.saveUser(RecordsDatabase.unique("Sync user"), 5301);
		provider.loadHandlersAll(local);
		DBHandlerUserProfile handler = provider.getDBHandlerUserProfile();
		// Taken from the handler by server UID, so the update below changes this same object, as
		// the later name check shows.
		local = handler.getUserProfileByUniqueServerUID(local.getUniqueServerUID());
		// the new profile's default is stored
		assertEquals(Arrays.asList(Boolean.TRUE), row("eobdIncludeInvalidatedShipments", local));
		Calendar validTo = Calendar.getInstance();
		validTo.add(Calendar.YEAR, 1);
		// Tied to cargoNet ID 5301, which the remote copy changes to 5399; the base 20000000 + UID
		// * 10 differs per user, e.g. UID 7 gives 20000070 to 20000072.
		TrackingSerie range = DataTypesFactory.createTrackingSerie(0, 688, 11, 0, 0, "sync", true, true, false, null, false, true,
				20000000 + local.getUID() * 10, 3, 0, 1, Calendar.getInstance(), Calendar.getInstance(), validTo, 5301, local.getUniqueServerUID());
		assertTrue(provider.getRecordDBHandler(range).saveRecord(range).isOK());

		// The clone stands for the server's copy: changing it leaves the stored row alone until
		// updateFromServerInfo runs.
		UserProfile remote = handler.cloneRecord(local, false);
		remote.setBlocked(true);
		remote.setName(local.getName() + " d.o.o.");
		remote.setCargoNetID(5399);
		remote.setUserGroupName("CASH_CLIENT");
		remote.setCanPerformSeal(true);
		remote.setPasswordProtected(true);
		List<String> messages = handler.updateFromServerInfo(remote, false);
		assertFalse(messages.isEmpty());
		assertEquals(Arrays.asList(Boolean.TRUE, remote.getName(), 5399, "CASH_CLIENT", Boolean.TRUE),
				row("blocked, name, cargoNetID, userGroup_name, canPerformSeal", local));
		assertEquals(remote.getName(), local.getName());
		// a new cargoNet ID drops the number ranges of the old one
		assertEquals(0, RecordsDatabase.count("SELECT COUNT(*) FROM TrackingSerie WHERE uniqueServerUID=?", local.getUniqueServerUID()));

		// a profile the client does not know is stored when asked for
		UserProfile unknown = handler.cloneRecord(remote, false);
		// UID 0 and a 30-character server UID, ten zeros then the 20-digit nanoTime, make a
		// profile the database does not hold.
		unknown.setUID(0);
		unknown.setUniqueServerUID(String.format("%010d%020d", 0, System.nanoTime()));
		handler.updateFromServerInfo(unknown, true);
		assertEquals(1, RecordsDatabase.count("SELECT COUNT(*) FROM UserProfile WHERE uniqueServerUID=?", unknown.getUniqueServerUID()));

		// a remote profile without a password leaves the local one without one
		remote.setPasswordProtected(false);
		handler.updateFromServerInfo(remote, false);
		assertEquals(Arrays.asList(Boolean.FALSE), row("passwordProtected", local));
	}

	@Test
	public void addressSyncTakesKnownPostalCodesOnly() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile local = RecordsDatabase.saveUser(RecordsDatabase.unique("Moving user"), 5307);
		provider.loadHandlersAll(local);
		DBHandlerUserProfile handler = provider.getDBHandlerUserProfile();
		local = handler.getUserProfileByUniqueServerUID(local.getUniqueServerUID());
		UserProfile remote = handler.cloneRecord(local, false);
		remote.setPasswordProtected(true);
		remote.setAddress("Bulevar oslobođenja 5");
		remote.setPostalCode("21000");
		remote.setCity("Novi Sad");
		handler.updateFromServerInfo(remote, false);
		// The city is compared upper-cased, so the letter case it is stored in does not matter.
		assertEquals(Arrays.asList("Bulevar oslobođenja 5", "21000", "NOVI SAD"), row("address, postalCode, UPPER(city)", local));

		remote.setAddress("Nepoznata 7");
		remote.setPostalCode("99999");
		remote.setCity("Nigde");
		// An unknown postal code still lets the street address through but keeps the earlier
		// postal code and city, both in the row and in the local object.
		handler.updateFromServerInfo(remote, false);
		assertEquals(Arrays.asList("Nepoznata 7", "21000", "NOVI SAD"), row("address, postalCode, UPPER(city)", local));
		assertEquals("21000", local.getPostalCode());
	}

	@Test
	public void serviceReloadsProfilesChangedElsewhere() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("Service's user"), 5308);
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		try {
			// Handlers are loaded for the SYSTEM profile while running as the service.
			provider.loadHandlersAll(DataProvider.getSystemProfile());
			// Written straight to the table, bypassing the handler, with a new lastEditTimestamp.
			DBDirect.getInstance().executeUpdate("UPDATE UserProfile SET name='Renamed elsewhere', autoNumberRangesDailyAllowance=0, "
					+ "lastEditTimestamp=CURRENT_TIMESTAMP WHERE UID=" + user.getUID());
			// The reload takes the new name but not the allowance of 0 written to the row.
			provider.runtimeServerHandlerReloadUserProfile();
			UserProfile reloaded = provider.getDBHandlerUserProfile().getUserProfileByUniqueServerUID(user.getUniqueServerUID());
			assertEquals("Renamed elsewhere", reloaded.getName());
			assertEquals("the service's own allowance", 1500, reloaded.getAutoNumberRangesDailyAllowance());
		} finally {
			// Restored even when an assert fails, so later tests run as the client.
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}

	@Test
	public void passwordsStateFlagsAndLogo() throws Exception {
		DBHandlerUserProfile handler = DataProvider.getInstance().getDBHandlerUserProfile();
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("Flags user"), 5302);
		UserProfile other = RecordsDatabase.saveUser(RecordsDatabase.unique("Flags user"), 5303);

		// The password value is stored as given and protection is switched on.
		assertTrue(handler.changePassword(user, "0123456789abcdef0123456789abcdef").isOK());
		assertEquals(Arrays.asList("0123456789abcdef0123456789abcdef", Boolean.TRUE), row("password, passwordProtected", user));
		// A reset turns protection off but leaves the stored password in place.
		assertTrue(handler.resetPassword(user).isOK());
		assertEquals(Arrays.asList("0123456789abcdef0123456789abcdef", Boolean.FALSE), row("password, passwordProtected", user));

		assertTrue(handler.updateProfileState(user, EUserProfileStateBinaryField.CAN_PERFORM_SEAL, true).isOK());
		assertEquals(Arrays.asList(Boolean.TRUE), row("canPerformSeal", user));
		// The list form sets the flag on every listed profile, both in the table and on the
		// objects.
		assertTrue(handler.updateProfileState(Arrays.asList(user, other), EUserProfileStateBinaryField.BLOCKED, true, null, 2).isOK());
		assertEquals(2, RecordsDatabase.count("SELECT COUNT(*) FROM UserProfile WHERE UID IN (?, ?) AND blocked=true", user.getUID(), other.getUID()));
		assertTrue(user.getBlocked() && other.getBlocked());

		// Arbitrary bytes; the test only checks that they are stored and read back unchanged.
		byte[] logo = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };
		// Refused while the workspace profile does not print the shipper logo; a missing logo then
		// reads as an empty array, not null.
		assertFalse("no logo without printing it", handler.saveLogoImage(logo, user).isOK());
		assertEquals(0, handler.getLogoImageData(user).length);
		// Turning on logo printing is what lets the same save succeed.
		user.getWorkspaceConfigurationProfile().setPrintShipperLogo(true);
		assertTrue(handler.saveLogoImage(logo, user).isOK());
		assertArrayEquals(logo, handler.getLogoImageData(user));
	}

	@Test
	public void resellerLogin() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		ResellerProfile reseller = reseller();
		DBHandlerResellerProfile handler = provider.getDBHandlerResellerProfile();
		// Reloaded so the handler sees the reseller just saved.
		handler.reload();
		// The username matches in upper case, but the password matches only in its exact case; an
		// empty username finds nothing.
		assertEquals(reseller.getUID(), handler.getResellerProfile(reseller.getUsername().toUpperCase(), "secret").getUID());
		assertNull(handler.getResellerProfile(reseller.getUsername(), "Secret"));
		assertNull(handler.getResellerProfile("", "secret"));
		// the client keeps one reseller: saving it invalidates the others
		assertEquals(reseller.getUID(), provider.getResellerProfile().getUID());
		assertEquals(1, RecordsDatabase.count("SELECT COUNT(*) FROM ResellerProfile WHERE invalidated=false"));
		// and on the client every user belongs to it
		assertEquals(reseller.getUID(), handler.getResellerByUserUUIDRelation("0000000001").getUID());
	}

	@Test
	public void resellerToUserRelationOnTheServer() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		ResellerProfile reseller = reseller();
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("Reseller's user"), 5304);
		UserProfile admin = RecordsDatabase.saveUser(RecordsDatabase.unique("Admin"), 5305);
		// The user object gets the reseller's server UID before the relation row is created from
		// it.
		user.setUniqueResellerUID(reseller.getUniqueServerUID());
		assertTrue(DBDirect.getInstance().createUserToResellerReference(user));
		assertEquals(1, RecordsDatabase.count("SELECT COUNT(*) FROM Rel_ResellerToCustomer WHERE resellerUUID=? AND customerUUID=?",
				reseller.getUniqueServerUID(), user.getUniqueServerUID()));

		AppUtils.setApplicationType(EApplicationType.SERVER);
		try {
			provider.loadHandlersAll(admin);
			// Made after the switch to SERVER; here the reseller is found through the relation row
			// written above.
			DBHandlerResellerProfile handler = new DBHandlerResellerProfile();
			assertEquals(reseller.getUID(), handler.getResellerByUserUUIDRelation(user.getUniqueServerUID()).getUID());
			UserProfile other = RecordsDatabase.saveUser(RecordsDatabase.unique("Other user"), 5306);
			// Relates a second user to the same reseller; after the reload both lookups return the
			// very same object.
			handler.updateResellerToUserUUIDRelation(other.getUniqueServerUID(), reseller.getUniqueServerUID());
			handler.reload();
			assertSame(handler.getResellerByUserUUIDRelation(user.getUniqueServerUID()), handler.getResellerByUserUUIDRelation(other.getUniqueServerUID()));
		} finally {
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}

	/** A reseller with its own username and the password "secret", saved through DataProvider. */
	private static ResellerProfile reseller() {
		ResellerProfile reseller = DataTypesFactory.createResellerProfile();
		// Spaces in the unique name become dots to form the username.
		reseller.setUsername(RecordsDatabase.unique("reseller").replace(' ', '.'));
		reseller.setPassword("secret");
		reseller.setFirstName("Rade");
		reseller.setPostalCode("11000");
		reseller.setCity("Beograd");
		reseller.setLastName("Resić");
		assertTrue(DataProvider.getInstance().getRecordDBHandler(reseller).saveRecord(reseller).isOK());
		// Saving gives the reseller a 30-character server UID.
		assertEquals(30, reseller.getUniqueServerUID().length());
		return reseller;
	}

	private static List<Object> row(String columns, UserProfile user) throws Exception {
		// Selects the named columns of the user's row, in the order given.
		return RecordsDatabase.row("SELECT " + columns + " FROM UserProfile WHERE UID=?", user.getUID());
	}
}
