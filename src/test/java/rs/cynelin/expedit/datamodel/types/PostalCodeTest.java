/*
 * Tests the postal code look-ups against the embedded test database, with the configured customer
 * switched from test to test. Each look-up test picks its customer through useCustomer, which also
 * clears the look-up cache. After every test, restoreCustomer puts back the customer read at
 * startup. The format test needs neither the database nor a customer, and checks per country which
 * codes PostalCodeFormat accepts and how it normalizes them.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.testsupport.TestDatabase;

/**
 * Postal code look-ups on the postal codes and local services the install loads from the shipped
 * plzr_1.unl and svcz_1.unl, the masked codes of City Express, and the postal code formats.
 */
public class PostalCodeTest {

	/**
	 * The customer configured when the class starts, kept so that every test can hand it back.
	 */
	private static ECustomer s_customer;

	@BeforeClass
	public static void startDatabase() throws Exception {
		TestDatabase.embedded();
		// Read once, after the embedded database is up and before any test has called useCustomer,
		// so it is the startup customer.
		s_customer = AppConfiguration.getInstance().getCustomer();
	}

	@After
	public void restoreCustomer() {
		// Goes through useCustomer so the cache is cleared as well; a test that failed half-way
		// still leaves the startup customer and a fresh cache behind.
		useCustomer(s_customer);
	}

	@AfterClass
	public static void stopDatabase() {
		TestDatabase.stopEmbedded();
	}

	/** The look-ups load their cache once, for the customer of that moment. */
	private static void useCustomer(ECustomer customer) {
		AppConfiguration.getInstance().setCustomer(customer);
		// Without this reset, look-ups after a customer switch would still answer from the cache
		// of the previous customer.
		PostalCode.reset();
	}

	@Test
	public void lookUpsFindTheShippedPostalCodes() {
		// The plain customer: no Slovak codes (see the last assertion) and no masked entries.
		useCustomer(ECustomer._UNDEFINED);
		// RS|21000|0|1|20150101|20991231||688021|1|||68|NOVI SAD  and  RS|21000|0|...|++++-
		PostalCode noviSad = PostalCode.getPostalCode("21000", "Novi Sad");
		// The city comes back in capitals although it was asked as "Novi Sad", so the city match
		// ignores case.
		assertEquals("NOVI SAD", noviSad.getCity());
		assertEquals(21, noviSad.getServiceCenter().getCenterID());
		assertEquals(1, noviSad.getRouteNr());
		assertEquals(17, noviSad.getPickupDeadlineTime().get(Calendar.HOUR_OF_DAY));
		assertTrue(noviSad.isLocalServiceEnabled(EServiceCode.UNTIL_1300));
		assertTrue(noviSad.isLocalServiceEnabled(EServiceCode.EXPRESS_XP_BEFORE));
		assertFalse(noviSad.isLocalServiceEnabled(EServiceCode.EXPRESS_XP_AFTER));
		// The single-string form, code then city, must return the very same cached object, not an
		// equal copy.
		assertSame(noviSad, PostalCode.getPostalCode("21000 NOVI SAD"));
		// "nis" finds "NIŠ" and the last check of this block finds "ČAČAK" by code alone, so the
		// test expects the city match to ignore case and these diacritics.
		assertEquals("NIŠ", PostalCode.getPostalCode("18000", "nis").getCity());
		assertEquals("ČAČAK", PostalCode.getPostalCodeObject("32000").getCity());
		// With autofix on, a known code with an unknown city still returns that code's entry.
		assertSame("autofix takes the postal code's city", noviSad, PostalCode.getPostalCode("21000", "Novi Sad Centar", true));

		// The same query without autofix finds nothing, because the city must then match.
		assertNull(PostalCode.getPostalCode("21000", "Novi Sad Centar", false));
		assertNull(PostalCode.getPostalCode("99999", "Nowhere"));
		assertNull(PostalCode.getPostalCode("99999", "Nowhere", true));
		assertNull(PostalCode.getPostalCodeObject("99999"));
		// The Slovak entry exists only for the Slovak customer.
		assertNull(PostalCode.getPostalCode("4001", "Kosice"));
	}

	@Test
	public void slovakPostalCodesAreFoundWithoutTheirLeadingZero() {
		useCustomer(ECustomer.SPS_SLOVAKIA);
		// The same entry is found with the four-digit form and with the five-digit form that keeps
		// the leading zero.
		assertEquals("KOŠICE", PostalCode.getPostalCode("4001", "Kosice").getCity());
		assertEquals("KOŠICE", PostalCode.getPostalCode("04001", "Kosice").getCity());
	}

	@Test
	public void maskedPostalCodesAreKeptApartForCityExpress() {
		// This customer keeps masked postal codes apart from the ones it shows.
		useCustomer(ECustomer.CITY_EXPRESS_SERBIA);
		PostalCode shown = PostalCode.getPostalCode("11000", "Beograd");
		// A masked entry shares the shown entry's code but has its own city and its own service
		// centre: 10, as the next check requires.
		PostalCode masked = PostalCode.getMaskedPostalCode("11000", "Beograd-010");
		assertEquals(10, masked.getServiceCenter().getCenterID());
		assertTrue(PostalCodeMasquerade.isMasked(masked));
		// Under this customer the masked city is hidden from the plain look-up and is reached only
		// through getMaskedPostalCode.
		assertNull(PostalCode.getPostalCode("11000", "Beograd-010"));
		// The shown Beograd entry lists exactly one replacement, the masked entry just found.
		assertArrayEquals(new PostalCode[] { masked }, PostalCodeMasquerade.getMaskReplacements(shown));

		useCustomer(ECustomer._UNDEFINED);
		// Under a customer without masking, the masked city is an ordinary entry that the plain
		// look-up finds.
		assertEquals("BEOGRAD-010", PostalCode.getPostalCode("11000", "Beograd-010").getCity());
		assertNull(PostalCode.getMaskedPostalCode("11000", "Beograd-010"));
		// Without masking there is no replacement list at all, only null.
		assertNull(PostalCodeMasquerade.getMaskReplacements(PostalCode.getPostalCode("11000", "Beograd")));
	}

	@Test
	public void formatsFollowTheCountry() {
		PostalCodeFormat serbia = new PostalCodeFormat(ECountryCode.SERBIA);
		// Spaces around and inside the code are ignored, and format returns the five bare digits.
		assertTrue(serbia.isFormatCorrect(" 21 000 "));
		assertEquals("21000", serbia.format(" 21 000 "));
		// Five digits alone are not enough: this code is rejected for Serbia, and so is a
		// four-digit one.
		assertFalse(serbia.isFormatCorrect("41000"));
		assertFalse(serbia.isFormatCorrect("2100"));
		assertTrue(new PostalCodeFormat(ECountryCode.MONTENEGRO).isFormatCorrect("81000"));
		PostalCodeFormat slovakia = new PostalCodeFormat(ECountryCode.SLOVAKIA);
		// The Slovak format keeps a single space between a group of three digits and a group of
		// two.
		assertTrue(slovakia.isFormatCorrect("040 01"));
		// A run of spaces between the groups is brought down to that single space.
		assertEquals("040 01", slovakia.format("040  01"));
		PostalCodeFormat netherlands = new PostalCodeFormat(ECountryCode.NETHERLANDS);
		// Dutch codes carry letters, so the format is not numeric.
		assertFalse(netherlands.isCodeNumeric());
		// Lower-case letters are accepted here.
		assertTrue(netherlands.isFormatCorrect("1234 ab"));
		assertFalse(netherlands.isFormatCorrect("12345"));
		// A tab becomes a single space and the letters are upper-cased.
		assertEquals("1234 AB", netherlands.format("1234\tab"));
		try {
			new PostalCodeFormat(ECountryCode._UNDEFINED);
			// If the constructor does not throw, this AssertionError fails the test, because the
			// catch below takes only IllegalArgumentException.
			throw new AssertionError("a country without a format");
		} catch (IllegalArgumentException expected) {
			// no pattern for it
		}
	}
}
