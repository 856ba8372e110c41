/*
 * Fills the delivery-days table of the embedded database with the customer setting switched for
 * the test. It then queries DeliveryDaysByPostalCode against two rows of the shipped file. The
 * table is filled only if it is still empty, since the embedded database may already hold it. The
 * earlier customer setting is put back in a finally block because AppConfiguration is one shared
 * instance.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.EnumSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;
import rs.cynelin.expedit.testsupport.TestDatabase;

/**
 * Delivery days per postal code, loaded from the shipped deliveryDaysByZIP.unl when a Bosnian
 * client finds the table empty.
 */
public class DeliveryDaysByPostalCodeTest {

	@AfterClass
	public static void stopDatabase() {
		// Stops the embedded database that TestDatabase.embedded started for this class.
		TestDatabase.stopEmbedded();
	}

	@Test
	public void daysOfTheShippedFile() throws Exception {
		IDataSource dataSource = TestDatabase.embedded();
		ECustomer customer = AppConfiguration.getInstance().getCustomer();
		AppConfiguration.getInstance().setCustomer(ECustomer.EXPRESS_ONE_BOSNIA);
		try {
			if (!dataSource.isDeliveryDaysTableInitialized())
				dataSource.initDeliveryDays(new NullProgressMonitor(), 1);
			assertTrue(dataSource.isDeliveryDaysTableInitialized());
			assertFalse(dataSource.isDataSourceErrorOccured());

			DeliveryDaysByPostalCode days = DeliveryDaysByPostalCode.getInstance();
			// 77000|1|0|1|0|1|0 and 71000|1|1|1|1|1|1
			assertTrue(days.isDeliveryEnabledOn("77000", Calendar.MONDAY));
			assertFalse(days.isDeliveryEnabledOn("77000", Calendar.TUESDAY));
			assertFalse(days.isDeliveryEnabledOn("77000", Calendar.SATURDAY));
			// Postal codes may be passed as text or as numbers.
			assertTrue(days.isDeliveryEnabledOn(71000, Calendar.SATURDAY));
			assertFalse(days.isDeliveryEnabledOn(71000, Calendar.SUNDAY));
			// The next delivery day of 77000 must be one of its enabled days.
			assertTrue(EnumSet.of(EDaysOfWeek.MONDAY, EDaysOfWeek.WEDNESDAY, EDaysOfWeek.FRIDAY).contains(days.getNextDeliveryDay("77000", true)));

			// A postal code missing from the table has no delivery day and no next day.
			assertFalse(days.isDeliveryEnabledOn("99999", Calendar.MONDAY));
			assertNull(days.getNextDeliveryDay("99999", false));
		} finally {
			AppConfiguration.getInstance().setCustomer(customer);
		}
	}
}
