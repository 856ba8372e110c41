/*
 * Fills the international routing table of the embedded database with the customer setting
 * switched for the test. It then reads routes by country through InternationalRoute's static
 * lookup. Loading happens only while the table is still empty. The configured customer is restored
 * in a finally block because AppConfiguration is one shared instance.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;
import rs.cynelin.expedit.testsupport.TestDatabase;

/**
 * International routes, loaded from the shipped lanx_1.unl when a Slovak client finds the table
 * empty.
 */
public class InternationalRouteTest {

	@AfterClass
	public static void stopDatabase() {
		// Stops the embedded database once the class is done.
		TestDatabase.stopEmbedded();
	}

	@Test
	public void routesOfTheShippedFile() throws Exception {
		IDataSource dataSource = TestDatabase.embedded();
		ECustomer customer = AppConfiguration.getInstance().getCustomer();
		AppConfiguration.getInstance().setCustomer(ECustomer.SPS_SLOVAKIA);
		try {
			if (!dataSource.isInternationalRoutingInitialized())
				dataSource.initInternationalRouting(new NullProgressMonitor(), 1);
			assertTrue(dataSource.isInternationalRoutingInitialized());
			assertFalse(dataSource.isDataSourceErrorOccured());
			// Reset after the table is filled and before the first lookup.
			InternationalRoute.reset();

			// |20150101|20991231|276||703019|...: centre 703019 is centre 19; no tour gives the country's code
			InternationalRoute germany = InternationalRoute.getInternationalRoute(ECountryCode.GERMANY);
			assertEquals(19, germany.getDeliveryCenter());
			assertEquals(276, germany.getDeliveryTour());
			// A route read for a country carries that country's code.
			assertEquals(ECountryCode.POLAND, InternationalRoute.getInternationalRoute(ECountryCode.POLAND).getCountryCode());
			// A country without a row in the file has no route.
			assertNull(InternationalRoute.getInternationalRoute(ECountryCode.ITALY));
		} finally {
			AppConfiguration.getInstance().setCustomer(customer);
		}
	}
}
