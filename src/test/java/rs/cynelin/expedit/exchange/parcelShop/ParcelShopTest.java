/*
 * Tests parcel-shop look-ups against a local HTTPS service that reads its shops from a JSON file.
 * The real tests sit in the inner class, which HostsFileJvm runs in a separate JVM where the
 * service's host name resolves to loopback. Before any look-up runs, the inner class starts the
 * service on port 443, writes a trust store holding the service's certificate, and points the
 * JVM-wide trust-store properties at that store.
 */
package rs.cynelin.expedit.exchange.parcelShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.testsupport.HostsFileJvm;
import stubs.parcelshop.ParcelShopServiceStub;

/**
 * The nearest parcel shops of an address, from the parcel-shop service's stand-in (stubs/parcelshop)
 * on port 443, whose host name the code names: the look-ups run in a JVM mapping it to 127.0.0.1.
 */
public class ParcelShopTest {

	@Test
	public void lookUpsAgainstTheService() throws Exception {
		// The outer test only launches the inner class in the other JVM.
		HostsFileJvm.runTests(InHostsFileJvm.class);
	}

	/** Run by {@link HostsFileJvm}. */
	public static class InHostsFileJvm {

		/**
		 * Shared by every test of the inner class and stopped after the last one.
		 */
		private static ParcelShopServiceStub s_service;

		@BeforeClass
		public static void startService() throws Exception {
			// basedir falls back to the working directory, so the JSON path resolves both under a
			// build that sets it and when the test is run directly.
			s_service = new ParcelShopServiceStub(443, new File(System.getProperty("basedir", "."), "stubs/parcelshop/parcelshops.json"));
			File trustStore = new File("parcelshop-trust.p12").getAbsoluteFile();
			s_service.writeTrustStore(trustStore);
			// These properties must be set before the first HTTPS connection, because the default
			// SSL context reads them when it is first built.
			System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "stubstore");
		}

		@AfterClass
		public static void stopService() {
			s_service.stop();
		}

		@Test
		public void nearestShopsWithinTheDistance() {
			List<ParcelShopWithDistanceWrapper> shops = ParcelShop.getNearestParcelShops(
					new Address("Knez Mihailova", "1", "11000", null, "Beograd", ECountryCode.SERBIA), 1500);

			// Only two shops lie within 1500 m; they come back nearest first, with distances in
			// whole metres.
			assertEquals(2, shops.size());
			assertEquals(101, shops.get(0).getParcelShop().getId());
			assertEquals(279, shops.get(0).getDistance());
			// The formatted distance is the metre value followed by " m".
			assertEquals("279 m", shops.get(0).getDistanceFormatted());
			assertEquals(102, shops.get(1).getParcelShop().getId());
			assertEquals(1368, shops.get(1).getDistance());
			ParcelShop nearest = shops.get(0).getParcelShop();
			assertEquals("Kiosk Terazije", nearest.getCompany());
			assertEquals("Terazije 27", nearest.getAddress().getStreetAddress());
			assertEquals("11000", nearest.getAddress().getPostalCode());
			assertEquals("Beograd", nearest.getAddress().getCity());
			assertEquals(20.4601, nearest.getGeometry().getLongitude(), 1e-9);
			assertEquals(44.8138, nearest.getGeometry().getLatitude(), 1e-9);
			assertTrue(nearest.getGeometry().isValid());

			// box differs from the shop only in the letter case of street and city and has its
			// exact coordinates, while other differs in house number and by 0.0001 in each
			// coordinate.
			BoxServiceAddressRecord box = new BoxServiceAddressRecord(ECountryCode.SERBIA, "B7", "Kiosk", null, "11000",
					"TERAZIJE 27", "beograd", null, "1", null, "44.8138", "20.4601");
			BoxServiceAddressRecord other = new BoxServiceAddressRecord(ECountryCode.SERBIA, "B8", "Kiosk", null, "11000",
					"Terazije 28", "Beograd", null, "1", null, "44.8139", "20.4602");
			// box must come back as the same instance, not an equal copy; it is listed second, so
			// the choice does not rest on list order.
			assertSame(box, nearest.toCompatibleBoxServiceAddressRecord(Arrays.asList(other, box)));
		}

		@Test
		public void unknownAddressGetsNoShops() {
			List<ParcelShopWithDistanceWrapper> shops = ParcelShop.getNearestParcelShops(
					new Address("Nepoznata", "99", "11000", null, "Beograd", ECountryCode.SERBIA), 5000);

			// An address the service cannot place gives an empty list, not null.
			assertEquals(0, shops.size());
		}

		@Test
		public void addressesResolveToTheirNearestShop() {
			Address known = new Address("Bulevar oslobođenja", "10", "21000", null, "Novi Sad", ECountryCode.SERBIA);
			Address unknown = new Address("Nepoznata", "99", "21000", null, "Novi Sad", ECountryCode.SERBIA);

			// The unknown address is left out of the map rather than mapped to null, hence a size
			// of 1.
			Map<Address, ParcelShop> shops = ParcelShop.resolveAddressesToParcelShops(Arrays.asList(known, unknown));

			assertEquals(1, shops.size());
			assertEquals(201, shops.get(known).getId());
			// an equal address made anew finds the same shop
			assertEquals(201, shops.get(new Address("Bulevar oslobođenja", "10", "21000", null, "Novi Sad", ECountryCode.SERBIA)).getId());
		}
	}
}
