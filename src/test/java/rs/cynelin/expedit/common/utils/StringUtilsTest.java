package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ASCII forms that the CIF and TIF writers and the postal-code keys use (tables in common messages.properties). */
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
}
