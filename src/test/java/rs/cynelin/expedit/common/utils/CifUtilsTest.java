/*
 * Runs the sending chain and the scanning chain back to back. A named CIF is packed with its file
 * name, encrypted and cut into parts tagged with a cargo ID; the parts are then fed to
 * DatamatrixScanProcessor out of order, joined, decrypted and unpacked. Missing, repeated, foreign
 * and truncated parts are each checked for the error they give, either from the processor or from
 * restoreFromDatamatrixParts.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.i18n.Messages;

/**
 * A named CIF carried in Datamatrix parts: packed with its file name, encrypted, cut into parts,
 * scanned back in any order and restored.
 */
public class CifUtilsTest {

	/**
	 * File name packed together with the CIF and expected back unchanged after the round trip.
	 */
	private static final String NAME = ".cif-240305-101530-004711-1267.csv";

	/** A CIF long enough for three parts once packed and encrypted. */
	private static String cif() {
		StringBuilder sb = new StringBuilder("VERSION=11\r\n");
		for (int i = 0; i < 12; i++)
			sb.append("688;011;11000000").append(10 + i).append(";011;004711;1;KG;1.50;Petar Petrovic;RS;21000;NOVI SAD\r\n");
		return sb.toString();
	}

	private static List<String> parts(int cargoID) throws ExpeditException {
		// Same order a sender uses: pack the name with the CIF, encrypt the packed text, then
		// split it into parts tagged with the cargo ID.
		return CifUtils.produceDatamatrixParts(cargoID, CipherUtils.encrypt(CifUtils.packNamedCIF(NAME, cif())));
	}

	@Test
	public void partsScannedInAnyOrderGiveTheNamedCifBack() throws Exception {
		List<String> parts = parts(4711);
		assertEquals(3, parts.size());
		for (String part : parts) {
			// Every part, the last one included, has the same length: a header plus the full
			// Datamatrix capacity.
			assertEquals(13 + 8 + CifUtils.DATAMATRIX_CAPACITY, part.length());
			// The cargo ID appears zero-padded to six digits, so 4711 gives 004711.
			assertTrue(part.startsWith("acp004711"));
		}

		DatamatrixScanProcessor processor = new DatamatrixScanProcessor();
		// Adds the parts in the order third, first, second, so completion cannot depend on scan
		// order.
		for (int i : new int[] { 2, 0, 1 })
			processor.addPart(parts.get(i));
		assertTrue(processor.isPartsLoadingCompleted());
		assertEquals(4711, processor.getCargoID());
		processor.process();
		assertFalse(processor.getErrorMessage(), processor.isErrorOccured());

		// Reverses the chain: the processor joins the parts, decrypt undoes the encryption, and
		// unpackNamedCIF returns the name and the CIF.
		String[] named = CifUtils.unpackNamedCIF(CipherUtils.decrypt(processor.getCodeContent()));
		assertEquals(NAME, named[0]);
		assertEquals(cif(), named[1]);
		// A text that carries no packed name gives null rather than an array.
		assertNull(CifUtils.unpackNamedCIF("VERSION=11"));
	}

	@Test
	public void missingRepeatedForeignOrDamagedPartsAreRefused() throws Exception {
		List<String> parts = parts(4711);

		DatamatrixScanProcessor missing = new DatamatrixScanProcessor();
		missing.addPart(parts.get(0));
		missing.addPart(parts.get(2));
		assertFalse(missing.isPartsLoadingCompleted());
		// Part numbers start at 1, so part 2 is parts.get(1), the part left out; the repeated-part
		// message below uses the same numbering.
		assertFalse(missing.isPartLoaded(2));
		missing.process();
		assertEquals("Some parts are missing. Expected 3 parts, got 2.", missing.getErrorMessage());
		// process on an incomplete set records the error and leaves the content null.
		assertNull(missing.getCodeContent());

		List<DatamatrixScanInputPart> repeated = new ArrayList<DatamatrixScanInputPart>();
		for (int i : new int[] { 0, 1, 1 })
			repeated.add(new DatamatrixScanInputPart(parts.get(i)));
		try {
			CifUtils.restoreFromDatamatrixParts(repeated);
			fail("a repeated part was accepted");
		} catch (ExpeditException e) {
			// Indices 0, 1, 1 repeat the second part, which is reported as part 2.
			assertEquals("Part 2 is provided more than once.", e.getMessage());
		}

		DatamatrixScanProcessor foreign = new DatamatrixScanProcessor();
		foreign.addPart(parts.get(0));
		foreign.addPart(parts(4712).get(1));
		// A part from cargo 4712 after a part from cargo 4711 is refused at addPart itself, which
		// sets the error message.
		assertEquals(Messages.DatamatrixScanProcessor_1, foreign.getErrorMessage());

		DatamatrixScanProcessor damaged = new DatamatrixScanProcessor();
		damaged.addPart(parts.get(0).substring(0, 100));
		assertEquals(Messages.DatamatrixScanProcessor_0, damaged.getErrorMessage());
		// A part cut to 100 characters is refused and not counted as loaded.
		assertEquals(0, damaged.getCountPartsLoaded());

		try {
			CifUtils.restoreFromDatamatrixParts(Arrays.asList(new DatamatrixScanInputPart(parts.get(0)), new DatamatrixScanInputPart("acp0047")));
			fail("an invalid part was accepted");
		} catch (ExpeditException e) {
			// A text too short to be a part makes the whole restore fail.
			assertEquals("At least one part is invalid.", e.getMessage());
		}
	}
}
