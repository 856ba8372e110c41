/*
 * Runs DataProvider, the one instance getInstance gives to every test, against the embedded
 * database of the RecordsDatabase class rule. Each test saves a new user with its own name and
 * cargoNet ID and calls loadHandlersAll before it reads any list. Records are saved, reloaded and
 * deleted through the handler getRecordDBHandler picks for each record's type. Results are checked
 * twice: in the provider's lists, and in the tables through RecordsDatabase.count and value. The
 * server test switches the application type to SERVICE and puts CLIENT back in a finally block, so
 * later tests and the rule's after() still see a client.
 */
package rs.cynelin.expedit.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.Customer;
import e10.ImportDataProfile;
import e10.MerchandiseType;
import e10.RetoureRecipient;
import e10.SenderContact;
import e10.Service;
import e10.Shipment;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerBillingOptionGlobal;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;

/**
 * DataProvider on the embedded database: its handlers loaded for a client user and for the
 * server, the records it hands out saved, reloaded and deleted through getRecordDBHandler, and
 * the lists it offers read back.
 */
public class DataProviderTest {

	/**
	 * Being static and a ClassRule, the database starts before the first test of the class and its
	 * global state is put back after the last one.
	 */
	@ClassRule
	public static final RecordsDatabase DATABASE = new RecordsDatabase();

	@Test
	public void clientRecordsSaveReloadDelete() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		// saveUser gives the name a time-based suffix, and each test passes its own cargoNet ID
		// (5101, 5102, 5103), so the tests never share a user.
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("DP client"), 5101);
		provider.loadHandlersAll(user);
		assertSame(user, provider.getUserProfile());
		// The rule's before() sets the licence to null, so the licence type checked here is the
		// one loadHandlersAll gives a new user.
		assertEquals(EUserLicenceType.DEMO.name(), provider.getUserLicence().getLicenceType());

		String tag = RecordsDatabase.unique("rec");
		Customer customer = DataTypesFactory.createCustomer();
		customer.setName("Customer " + tag);
		RetoureRecipient recipient = DataTypesFactory.createRetoureRecipient();
		recipient.setName("Recipient " + tag);
		SenderContact contact = DataTypesFactory.createSenderContact(0, "Contact " + tag, false);
		MerchandiseType merchandise = DataTypesFactory.createMerchandiseType(0, "Goods " + tag, false, "");
		ImportDataProfile profile = DataTypesFactory.createImportDataProfile();
		profile.setName("Import " + tag);
		Shipment shipment = DataTypesFactory.createShipment();
		shipment.getReceiver().setName("Receiver " + tag);
		// The records and tables arrays run in parallel: tables[i] is the table that records[i] is
		// saved to. Both must keep the same order and length.
		AbstractRecordType[] records = { customer, recipient, contact, merchandise, profile, shipment };
		String[] tables = { "Customer", "RetoureRecipient", "SenderContact", "MerchandiseType", "ImportDataProfile", "Shipment" };

		for (int i = 0; i < records.length; i++) {
			DBResponse response = provider.getRecordDBHandler(records[i]).saveRecord(records[i]);
			assertTrue(tables[i] + ": " + response.getMessage(), response.isOK());
			// The count filters on userProfile_UID as well as UID. A result of 1 shows that the
			// save gave the record its UID and tied it to the loaded user.
			assertEquals(tables[i], 1, RecordsDatabase.count("SELECT COUNT(*) FROM " + tables[i] + " WHERE UID=? AND userProfile_UID=?",
					records[i].getUID(), user.getUID()));
			// The reload puts the new row into the handler's list, which the find calls below
			// search.
			provider.getRecordDBHandler(records[i]).reload();
		}
		assertEquals("Customer " + tag, find(provider.getCustomers(), customer).getName());
		assertEquals("Recipient " + tag, find(provider.getRetoureRecipients(), recipient).getName());
		assertEquals("Contact " + tag, find(provider.getSenderContacts(), contact).getName());
		assertTrue("the only sender contact is the default one", find(provider.getSenderContacts(), contact).getIsDefaultOption());
		assertEquals("Goods " + tag, find(provider.getMerchandiseTypes(), merchandise).getName());
		assertEquals("Import " + tag, find(provider.getImportProfiles(), profile).getName());
		assertEquals("Receiver " + tag, find(provider.getShipments(), shipment).getReceiver().getName());

		// Deletes run in the same order as the saves. The count here filters on UID only, so a row
		// left behind under any user fails the test.
		for (int i = 0; i < records.length; i++) {
			AbstractRecordDBHandler<?> handler = provider.getRecordDBHandler(records[i]);
			DBResponse response = handler.deleteRecord(records[i]);
			assertTrue(tables[i] + ": " + response.getMessage(), response.isOK());
			assertEquals(tables[i], 0, RecordsDatabase.count("SELECT COUNT(*) FROM " + tables[i] + " WHERE UID=?", records[i].getUID()));
			handler.reload();
			// After the reload, the handler's records must no longer hold the UID. This shows the
			// delete reached both the table and the cached list.
			assertFalse(tables[i], uids(handler.getRecords()).contains(records[i].getUID()));
		}
	}

	@Test
	public void clientServicesAndBillingOptions() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("DP options"), 5102);
		provider.loadHandlersAll(user);
		// This service is built for the user's group and server UID, so the save below writes a
		// per-user row, not a global one.
		Service service = DataTypesFactory.createService(0, "CASH_ON_DELIVERY", true, true, 6, 6, true, true,
				user.getUserGroupName(), "SPECIAL_SERVICES", EMandatsShipping.NATIONAL, user.getUniqueServerUID(), "1.0.0", false, new String[0]);
		BillingOption weight = DataTypesFactory.createBillingOption(0, "WEIGHT", 1, true, false, user.getUserGroupName(), user.getUniqueServerUID());
		BillingOption value = DataTypesFactory.createBillingOption(0, "VALUE", 3, true, true, user.getUserGroupName(), user.getUniqueServerUID());
		assertTrue(provider.getRecordDBHandler(service).saveRecord(service).isOK());
		assertTrue(provider.getRecordDBHandler(weight).saveRecord(weight).isOK());
		assertTrue(provider.getRecordDBHandler(value).saveRecord(value).isOK());
		// Saving through a client user's handlers lands in PerUserService and
		// PerUserBillingOption, keyed by userProfile_UID.
		assertEquals(1, RecordsDatabase.count("SELECT COUNT(*) FROM PerUserService WHERE userProfile_UID=? AND code='CASH_ON_DELIVERY' AND enabled=true", user.getUID()));
		assertEquals(1, RecordsDatabase.count("SELECT COUNT(*) FROM PerUserBillingOption WHERE userProfile_UID=? AND code='VALUE' AND selectedByDefault=true", user.getUID()));
		// offered at once, and a disabled option leaves the enabled ones
		assertEquals("CASH_ON_DELIVERY", provider.getServices().get(0).getCode());
		// getBillingOptions(true) keeps only enabled options. Both are enabled, so the result is
		// 2; after weight is disabled it is just [value], while getBillingOptions(false) still
		// returns both.
		assertEquals(2, provider.getBillingOptions(true).size());
		weight.setEnabled(false);
		assertTrue(provider.getRecordDBHandler(weight).saveRecord(weight).isOK());
		assertEquals(Arrays.asList(value), provider.getBillingOptions(true));
		assertEquals(2, provider.getBillingOptions(false).size());

		// a new load for the user reads them back: the lists and the default billing option
		provider.loadHandlersAll(user);
		// The load reads back from the database, not from the objects held above, so this shows
		// the saved rows persisted.
		assertEquals("CASH_ON_DELIVERY", provider.getServices().get(0).getCode());
		// Index 1 is the second service group; the one service saved above is expected to be its
		// only member.
		assertEquals(1, provider.getServiceGroups().get(1).getServiceArray().length);
		assertEquals(Arrays.asList(EServiceCode.CASH_ON_DELIVERY), Arrays.asList(provider.getDBHandlerServices().getServicesEnabledByDefault()));
		assertEquals("VALUE", provider.getBillingOptions(true).get(0).getCode());
		assertEquals(2, provider.getBillingOptions(false).size());
		// VALUE is the option saved with selectedByDefault true, as the query against
		// PerUserBillingOption confirmed.
		assertEquals("VALUE", provider.getDefaultBillingOption().name());
	}

	@Test
	public void serverHandlers() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("DP server"), 5103);
		// Adds the global Service and BillingOption rows once per database; without them the
		// global lists below would be empty.
		RecordsDatabase.addServerCatalogue();
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		try {
			// Loading for the system profile under SERVICE makes getUserProfile the system profile
			// and loads the server's global handlers.
			provider.loadHandlersAll(DataProvider.getSystemProfile());
			assertTrue(provider.getUserProfile().getSystem());
			assertNotNull(provider.getServerMailingProfile());
			// the demo licence uses shipping mandats: both mandats are loaded per profile type
			assertTrue(provider.getUserLicence().getUseShippingMandats());
			for (EMandatsShipping mandat : EMandatsShipping.values())
				assertEquals(mandat.name(), 13, provider.getGlobalServices(EUserProfileType.FULL_CLIENT, mandat).size());
			List<BillingOption> global = provider.getGlobalBillingOptions(EUserProfileType.FULL_CLIENT, EMandatsShipping.NATIONAL);
			// The list order comes from the catalogue: WEIGHT at index 0, VALUE at index 2 (used
			// below).
			assertEquals("WEIGHT", global.get(0).getCode());
			// the user's own service list and billing options are read for the profile given
			assertTrue(provider.getServices(user).isEmpty());
			assertEquals(0, provider.getBillingOptions(user, false).size());
			try {
				provider.getServices();
				// fail throws an AssertionError, which the RuntimeException catch does not catch,
				// so the test fails if no exception is thrown.
				fail("client side only");
			} catch (RuntimeException expected) {
			}

			// a global billing option goes to the admin editor's handler
			BillingOption value = global.get(2);
			assertEquals("VALUE", value.getCode());
			AbstractRecordDBHandler<?> handler = provider.getRecordDBHandler(value);
			// On the server side a global billing option maps to DBHandlerBillingOptionGlobal,
			// which writes the BillingOption table, not the per-user one.
			assertTrue(handler instanceof DBHandlerBillingOptionGlobal);
			value.setSelectedByDefault(false);
			value.setEnabled(false);
			try {
				assertTrue(handler.saveRecord(value).isOK());
				assertEquals(Boolean.FALSE, RecordsDatabase.value("SELECT enabled FROM BillingOption WHERE userGroup_name='FULL_CLIENT' AND code='VALUE'"));
			} finally {
				// The catalogue is added only once per database, so the row is saved as enabled
				// again for later tests and runs.
				value.setEnabled(true);
				handler.saveRecord(value);
			}
		} finally {
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}

	/**
	 * Finds a record by UID. It throws an AssertionError naming the class and UID, so a missing
	 * record fails the test with that message.
	 */
	private static <T extends AbstractRecordType> T find(List<T> records, AbstractRecordType saved) {
		for (T record : records) {
			if (record.getUID() == saved.getUID())
				return record;
		}
		throw new AssertionError("not in the list: " + saved.getClass().getSimpleName() + " " + saved.getUID());
	}

	/**
	 * Collects the UIDs in list order, so a deleted record can be checked with contains.
	 */
	private static List<Integer> uids(List<? extends AbstractRecordType> records) {
		List<Integer> uids = new ArrayList<Integer>();
		for (AbstractRecordType record : records)
			uids.add(record.getUID());
		return uids;
	}
}
