package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The ASCII forms that the CIF and TIF writers and the postal-code keys use (tables in common messages.properties), and the packing of merged references. */
public class StringUtilsTest {

	private static final String NAME = "Čedomir Ćirić-Đukić, Šćepan Žižić";

	@Test
	public void utf8ToAsciiStringReplacesSerbianLettersKeepingCase() {
		assertEquals("Cedomir Ciric-DJukic, Scepan Zizic", StringUtils.utf8ToAsciiString(NAME));
	}

	@Test
	public void unicodeToAsciiGivesUppercaseAscii() {
		assertEquals("CEDOMIR_CIRIC_DJUKIC_SCEPAN_ZIZIC", StringUtils.unicodeToAscii(NAME));
		assertEquals("DJORDJE_SCEKIC", StringUtils.unicodeToAscii("Ђорђе Шћекић"));
	}

	@Test
	public void joinNicePackedStringsStartsWithTheFirstEntry() {
		String reference = "REF-0123456789-0123456789-012345678";
		assertEquals(Arrays.asList(reference, "REF-2"), StringUtils.joinNicePackedStrings(Arrays.asList(reference, "REF-2"), ", ", 35));
	}
}
