/*
 * Checks address books and master data through the DataProvider singleton against the database
 * that the RecordsDatabase class rule supplies. loadHandlersAll(user) points the provider's
 * handlers at one user, and records saved afterwards belong to that user. So the order of loads
 * and saves decides ownership, as in the merge test, which saves a customer after each switch.
 * Results are read back through the handlers and, independently, through raw SQL via
 * RecordsDatabase.count, value and row. The server tests switch the global application type to
 * SERVICE and restore CLIENT and the system variables they touch in finally blocks, since both
 * outlive the test.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.ClassRule;
import org.junit.Test;

import e10.BillingOption;
import e10.Customer;
import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;
import e10.MerchandiseType;
import e10.RetoureRecipient;
import e10.SenderContact;
import e10.ServerMailingProfile;
import e10.Service;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.RecordsDatabase;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.types.ServicePerCountry;

/**
 * Address books and master data on the embedded database: customers (merge and split of the
 * address books of a billing centre), retoure recipients, sender contacts, merchandise types,
 * import profiles with their connections, and on the server the services and billing options
 * per user and per country and the mailer configuration.
 */
public class AddressBookMasterDataTest {

	/**
	 * A class rule is applied once for the whole class, so records from one test remain for the
	 * next; the assertions filter by the test's own user UID to stay independent.
	 */
	@ClassRule
	public static final RecordsDatabase DATABASE = new RecordsDatabase();

	@Test
	public void mergeAndSplitAddressBooks() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		// A random billing centre from 900000 to 989999 makes it unlikely that users from earlier
		// runs share the centre being merged.
		int center = 900000 + new Random().nextInt(90000);
		UserProfile power = user("Power user", center, true);
		UserProfile colleague = user("Colleague", center, false);
		// The colleague's handlers are loaded before the first customer is saved, and the power
		// user's before the second, so each user owns one customer.
		provider.loadHandlersAll(colleague);
		customer("Colleague's customer");
		provider.loadHandlersAll(power);
		customer("Power user's customer");

		// Runs with the power user's handlers, the last ones loaded. Afterwards both customers
		// belong to the power user and both profiles, his own included, point
		// addressBookShared_UID at him.
		provider.getDBHandlerCustomer().mergeAddressBooks();
		assertEquals(0, customers(colleague));
		assertEquals(2, customers(power));
		assertEquals(2, RecordsDatabase.count("SELECT COUNT(*) FROM UserProfile WHERE UID IN (?, ?) AND addressBookShared_UID=?",
				power.getUID(), colleague.getUID(), power.getUID()));
		assertEquals(2, provider.getCustomers().size());

		// Splitting gives each user a full set: 2 customers each, 4 rows in all, and the shared
		// link reset to 0.
		provider.getDBHandlerCustomer().splitAddressBooks();
		assertEquals(2, customers(colleague));
		assertEquals(2, customers(power));
		assertEquals(0, RecordsDatabase.count("SELECT COUNT(*) FROM UserProfile WHERE UID IN (?, ?) AND addressBookShared_UID<>0",
				power.getUID(), colleague.getUID()));
		// MIN and MAX over the colleague's names return both names, proving he got a copy of the
		// power user's customer too.
		assertEquals(Arrays.asList("Colleague's customer", "Power user's customer"), Arrays.asList(
				RecordsDatabase.value("SELECT MIN(name) FROM Customer WHERE userProfile_UID=?", colleague.getUID()),
				RecordsDatabase.value("SELECT MAX(name) FROM Customer WHERE userProfile_UID=?", colleague.getUID())));
	}

	@Test
	public void retoureRecipientsRefuseDuplicates() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = user("Retoure user", 11, false);
		provider.loadHandlersAll(user);
		RetoureRecipient recipient = recipient();
		assertTrue(provider.getDBHandlerRetoureRecipient().saveRecord(recipient).isOK());
		RetoureRecipient twin = recipient();
		// The twin differs only in the case of its name; the refused save and the recipientExists
		// hit show the duplicate check ignores case.
		twin.setName(twin.getName().toUpperCase());
		assertFalse(provider.getDBHandlerRetoureRecipient().saveRecord(twin).isOK());
		assertEquals(1, RecordsDatabase.count("SELECT COUNT(*) FROM RetoureRecipient WHERE userProfile_UID=?", user.getUID()));
		assertTrue(provider.getDBHandlerRetoureRecipient().recipientExists(twin));
	}

	@Test
	public void senderContactSetAsDefault() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = user("Contacts user", 11, false);
		provider.loadHandlersAll(user);
		DBHandlerSenderContact contacts = provider.getDBHandlerSenderContact();
		SenderContact ana = DataTypesFactory.createSenderContact(0, "Ana", false);
		SenderContact bojan = DataTypesFactory.createSenderContact(0, "Bojan", false);
		assertTrue(contacts.saveRecord(ana).isOK());
		assertTrue(contacts.saveRecord(bojan).isOK());
		// Saved with the default flag false, the first contact still becomes the default because
		// there was none.
		assertEquals("the first one is the default", "Ana", defaultContact(user));

		contacts.setAsDefault(bojan);
		assertEquals("Bojan", defaultContact(user));
		// setDefaultSender reloads the provider's default sender after the flag moved to Bojan.
		provider.setDefaultSender();
		assertEquals("Bojan", provider.getDefaultSender().getContactPerson());

		assertTrue(contacts.deleteRecord(bojan).isOK());
		// Deleting the default contact hands the flag back to the remaining one.
		assertEquals("Ana", defaultContact(user));
	}

	@Test
	public void merchandiseTypeDefault() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = user("Goods user", 11, false);
		provider.loadHandlersAll(user);
		DBHandlerMerchandiseType types = provider.getDBHandlerMerchandiseType();
		// Like sender contacts, the first type becomes the default although saved with false.
		assertTrue(types.saveRecord(DataTypesFactory.createMerchandiseType(0, "Books", false, "")).isOK());
		assertEquals("Books", RecordsDatabase.value("SELECT name FROM MerchandiseType WHERE userProfile_UID=? AND isDefaultOption=true", user.getUID()));
		assertTrue(types.saveRecord(DataTypesFactory.createMerchandiseType(0, "Auto parts", true, "")).isOK());
		// Saving a new default takes the flag over; COUNT of 1 shows only one default remains, and
		// with one row MIN(name) is its name.
		assertEquals(Arrays.asList("Auto parts", 1), RecordsDatabase.row(
				"SELECT MIN(name), COUNT(*) FROM MerchandiseType WHERE userProfile_UID=? AND isDefaultOption=true", user.getUID()));
	}

	@Test
	public void importProfilesWithConnections() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = user("Import user", 11, false);
		provider.loadHandlersAll(user);
		DBHandlerImportProfile profiles = provider.getDBHandlerImportProfile();
		ImportDataProfile csv = DataTypesFactory.createImportDataProfile();
		csv.setName("CSV");
		// The last argument is 2 for Ime and 1 for Grad; after reload Grad comes first, matching
		// that value rather than the order given here.
		csv.setConnectionArray(new ImportDataProfileConnection[] {
				DataTypesFactory.createImportDataProfileConnection(0, "Ime", "2", "consigneeName", false, "", 2),
				DataTypesFactory.createImportDataProfileConnection(0, "Grad", "1", "consigneeCity", true, "Beograd", 1) });
		assertTrue(profiles.saveRecord(csv).isOK());
		ImportDataProfile excel = DataTypesFactory.createImportDataProfile();
		excel.setName("Excel");
		excel.setDefault(true);
		assertTrue(profiles.saveRecord(excel).isOK());
		assertEquals(Arrays.asList("Excel", 1), RecordsDatabase.row(
				"SELECT MIN(name), COUNT(*) FROM ImportDataProfile WHERE userProfile_UID=? AND isDefault=true", user.getUID()));

		// Reloading reads the profiles back from the database instead of the objects just saved.
		provider.loadHandlersAll(user);
		assertEquals("Excel", provider.getCurrentImportDataProfile().getName());
		ImportDataProfile loaded = provider.getImportProfiles().get(0);
		assertEquals("CSV", loaded.getName());
		// The separator is never set in this test, so ';' is what a profile gets by default.
		assertEquals(';', loaded.getSeparatorChar());
		assertEquals("consigneeCity", loaded.getConnectionArray(0).getExpeditFieldID());
		assertEquals("Beograd", loaded.getConnectionArray(0).getVirtualColumnValue());
		assertEquals("consigneeName", loaded.getConnectionArray(1).getExpeditFieldID());

		// After removing Grad and saving, only the consigneeName connection row remains, so the
		// save replaces the stored connection set.
		loaded.removeConnection(0);
		assertTrue(profiles.saveRecord(loaded).isOK());
		assertEquals(Arrays.asList("consigneeName", 1), RecordsDatabase.row(
				"SELECT MIN(expeditFieldID), COUNT(*) FROM ImportDataProfileConnection WHERE importDataProfile_UID=?", loaded.getUID()));
	}

	@Test
	public void serverServicesAndBillingOptionsPerUserAndCountry() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = user("Masked user", 11, false);
		RecordsDatabase.addServerCatalogue();
		// Remembered for the finally block; null means the variable was unset, and then its row is
		// deleted instead of rewritten.
		String countries = DBHandlerSysVars.getSysVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE);
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		try {
			// On the server the handlers are loaded for the system profile, not for a client user.
			provider.loadHandlersAll(DataProvider.getSystemProfile());
			DBHandlerServicesGlobal services = provider.getGlobalServicesHandler(EUserProfileType.FULL_CLIENT, EMandatsShipping.NATIONAL);
			// In the national catalogue for full clients only payment by sender is on by default.
			assertEquals(Arrays.asList(EServiceCode.PAYMENT_BY_SENDER), Arrays.asList(services.getServicesEnabledByDefault()));
			Service cod = services.cloneRecord(find(services.getRecords(), "CASH_ON_DELIVERY"), false);
			cod.setEnabled(false);
			services.savePersonalSettings(Collections.singletonList(cod), user);
			assertEquals(Boolean.FALSE, RecordsDatabase.value("SELECT enabled FROM PerUserService WHERE userProfile_UID=? AND code='CASH_ON_DELIVERY'", user.getUID()));
			// Only services with a personal setting for this user come back: the one disabled
			// cash-on-delivery entry.
			List<Service> masked = services.applyPersonalSettings(user);
			assertEquals(1, masked.size());
			assertEquals("CASH_ON_DELIVERY", masked.get(0).getCode());
			assertFalse(masked.get(0).getEnabled());

			DBHandlerBillingOptionGlobal options = provider.getGlobalBillingOptionsHandler(EUserProfileType.FULL_CLIENT, EMandatsShipping.NATIONAL);
			// The option at index 2 is expected to be the one coded VALUE, as checked below.
			BillingOption value = options.cloneRecord(options.getRecords().get(2), false);
			value.setEnabled(false);
			options.savePersonalSettings(Collections.singletonList(value), user);
			List<BillingOption> mask = options.applyMask(user);
			assertEquals(1, mask.size());
			assertEquals("VALUE", mask.get(0).getCode());
			// With the flag true no options are returned for this user; with false, the one masked
			// option is.
			assertEquals(0, provider.getBillingOptions(user, true).size());
			assertEquals(1, provider.getBillingOptions(user, false).size());

			ServicePerCountry serbia = new ServicePerCountry(ECountryCode.SERBIA);
			serbia.enableService(EServiceCode.CASH_ON_DELIVERY);
			ServicePerCountry slovakia = new ServicePerCountry(ECountryCode.SLOVAKIA);
			slovakia.enableService(EServiceCode.CASH_ON_DELIVERY);
			slovakia.enableService(EServiceCode.PERSONAL_DELIVERY);
			// Both countries are saved in one call; the stored allowance text must then equal the
			// allowanceCountry column of the user profile.
			provider.getRecordDBHandler(serbia).saveRecords(Arrays.asList(serbia, slovakia), true);
			String stored = DBHandlerSysVars.getSysVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE);
			assertEquals(stored, RecordsDatabase.value("SELECT abroadServicePerDestCountryAllowance FROM UserProfile WHERE UID=?", user.getUID()));
			List<?> perCountry = provider.getRecordDBHandler(serbia).getRecords();
			assertEquals(2, perCountry.size());
			for (Object record : perCountry) {
				ServicePerCountry country = (ServicePerCountry) record;
				// Matches each loaded record to the object saved for its country code before
				// comparing service arrays.
				ServicePerCountry saved = country.getCountryCode() == ECountryCode.SERBIA ? serbia : slovakia;
				assertEquals(Arrays.asList(saved.getServicesArray()), Arrays.asList(country.getServicesArray()));
			}
			ServicePerCountry copy = (ServicePerCountry) provider.getRecordDBHandler(slovakia).cloneRecord(slovakia, false);
			assertEquals(Arrays.asList(slovakia.getServicesArray()), Arrays.asList(copy.getServicesArray()));
		} finally {
			// The application type is global state, so it is restored even when an assertion
			// fails.
			if (countries != null)
				DBHandlerSysVars.saveVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE, countries);
			else
				DataSourceManager.executeUpdate("DELETE FROM SysVars WHERE varname='SVCS_PER_COUNTRY_ALLOWANCE'");
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}

	@Test
	public void mailerConfigurationProfile() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		// Saved for the finally block; null means the variable was unset and its row is deleted
		// afterwards.
		String before = DBHandlerSysVars.getSysVar(SYSVARS.SERVER_CONFIGURATION);
		try {
			provider.loadHandlersAll(DataProvider.getSystemProfile());
			ServerMailingProfile profile = DataTypesFactory.createDefaultServerMailingProfile();
			profile.setSmtpHost("smtp.records.test");
			profile.setReportsMailingListArray(new String[] { "reports@records.test" });
			provider.setServerMailingProfile(profile);
			// The profile is kept as text in the SERVER_CONFIGURATION system variable, so the host
			// appears in it.
			assertTrue(DBHandlerSysVars.getSysVar(SYSVARS.SERVER_CONFIGURATION).contains("smtp.records.test"));
			// Rereads the profile from that variable, so the checks below test the stored form.
			provider.reloadMailerConfigurationProfile();
			ServerMailingProfile loaded = provider.getServerMailingProfile();
			assertEquals("smtp.records.test", loaded.getSmtpHost());
			assertEquals("reports@records.test", loaded.getReportsMailingListArray(0));
		} finally {
			if (before != null)
				DBHandlerSysVars.saveVar(SYSVARS.SERVER_CONFIGURATION, before);
			else
				DataSourceManager.executeUpdate("DELETE FROM SysVars WHERE varname='SERVER_CONFIGURATION'");
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}

	private static UserProfile user(String name, int billingCenter, boolean powerUser) {
		// Saves a new user under a unique name, then sets the billing centre and power-user flag
		// and saves again through the provider's handler.
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique(name), 5401);
		user.setBillingCenter(billingCenter);
		user.setIsPoweruser(powerUser);
		assertTrue(DataProvider.getInstance().getRecordDBHandler(user).saveRecord(user).isOK());
		return user;
	}

	private static void customer(String name) {
		// The customer goes to whichever user's handlers were loaded last.
		Customer customer = DataTypesFactory.createCustomer();
		customer.setName(name);
		assertTrue(DataProvider.getInstance().getDBHandlerCustomer().saveRecord(customer).isOK());
	}

	private static int customers(UserProfile user) throws Exception {
		return RecordsDatabase.count("SELECT COUNT(*) FROM Customer WHERE userProfile_UID=?", user.getUID());
	}

	private static RetoureRecipient recipient() {
		return DataTypesFactory.createRetoureRecipient(0, "Povrat d.o.o.", "Marko", "Bulevar 1", "11000", "Beograd", ECountryCode.SERBIA, "011111", "", "");
	}

	private static String defaultContact(UserProfile user) throws Exception {
		return (String) RecordsDatabase.value("SELECT name FROM SenderContact WHERE userProfile_UID=? AND isDefaultOption=true", user.getUID());
	}

	private static Service find(List<Service> services, String code) {
		for (Service service : services) {
			if (service.getCode().equals(code))
				return service;
		}
		// Fails the test with the code that is not in the list.
		throw new AssertionError(code);
	}
}
