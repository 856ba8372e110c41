/*
 * Encrypts a text with Serbian Latin and Cyrillic letters, checks that the output is printable
 * ASCII without the plain tag, and checks that it decrypts to the same text. A one-character
 * change in the middle, and a text that was never encrypted, must each make decrypt throw
 * ExpeditException.
 */
package rs.cynelin.expedit.common.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import rs.cynelin.expedit.common.ExpeditException;

/** The encryption of the .eit/.exp files, stored reports and HTTP bodies. */
public class CipherUtilsTest {

	private static final String TEXT = "<Receiver>Đorđe Šćekić, čćđšž ČĆĐŠŽ, Ђорђе Шћекић</Receiver>";

	@Test
	public void roundTripKeepsSerbianLettersAndGivesPrintableAscii() throws Exception {
		String encrypted = CipherUtils.encrypt(TEXT);
		// The range 0x21 to 0x7E is printable ASCII without the space, so the output holds no
		// space, control or non-ASCII character.
		assertTrue(encrypted, encrypted.matches("[\\x21-\\x7E]+"));
		assertFalse(encrypted, encrypted.contains("Receiver"));
		assertEquals(TEXT, CipherUtils.decrypt(encrypted));
	}

	@Test
	public void damagedInputFailsWithExpeditException() throws Exception {
		String encrypted = CipherUtils.encrypt(TEXT);
		int middle = encrypted.length() / 2;
		// The replacement always differs from the character it replaces, so the input really
		// changes.
		char other = encrypted.charAt(middle) == 'A' ? 'B' : 'A';
		assertFails(encrypted.substring(0, middle) + other + encrypted.substring(middle + 1));
		assertFails("<EndOfTheDayReport/>");
	}

	/**
	 * Any other exception, or none at all, fails the test, because the AssertionError from fail is
	 * not an ExpeditException and is not caught here.
	 */
	private static void assertFails(String damaged) {
		try {
			CipherUtils.decrypt(damaged);
			fail("decrypted: " + damaged);
		} catch (ExpeditException e) {
			// what the callers catch
		}
	}
}
