/*
 * Runs each country's CIF export tool from its main on a folder holding the two reports that
 * ToolInputs writes, then reads the CSV files back. Each report gives one file: a version line, an
 * optional header row, then a line for each single parcel and, for each multi-parcel shipment, a
 * master line followed by its parcels. The RS tool is also checked with a forced centre and
 * rejects bad --center values before it reads any file. cifFiles is package-private so
 * CifRoutingStatsTest can read the same files.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/** Eobd2CIF_RS, _BA, _CG and _SK run from their main on a folder of .eit files. */
public class Eobd2CIFTest {

	@Test
	public void serbianToolWritesOneCifPerReportWithHeaderRow() throws Exception {
		File folder = ToolRunner.newFolder("eobd2cif-rs");
		ToolInputs.writeEitFiles(folder);

		// --headers adds a header row after the version line.
		String output = ToolRunner.run(folder, Eobd2CIF_RS.class, "--headers");

		assertTrue(output, output.contains("Processed 2 file(s)."));
		List<List<String>> cifs = cifFiles(folder);
		// One CIF per report; profile.eit gives none.
		assertEquals(2, cifs.size());
		List<String> report1 = cifs.get(0);
		assertEquals("VERSION=11", report1.get(0));
		assertTrue(report1.get(1), report1.get(1).startsWith("country code;center;Parcel no.;cust. center;customer no;"));
		// the single parcel, then the master of the two-parcel shipment and its two parcels
		assertEquals(6, report1.size());
		// Fields follow the header row: country 688, centre 011, parcel number, customer centre
		// 001, customer number 004711, then 1 for the single parcel.
		assertTrue(report1.get(2), report1.get(2).startsWith("688;011;1100000001;001;004711;1;"));
		// A master line has parcel number 0, and its sixth field is 2 for the two-parcel shipment.
		assertTrue(report1.get(3), report1.get(3).startsWith("688;011;0;001;004711;2;;;0.00;Đorđe Šćekić;RS;18000;Niš;"));
		assertTrue(report1.get(5), report1.get(5).startsWith("688;011;1100000003;001;004711;1;"));
		// The only shipment of report2 has three parcels, so its first entry is a master with 3 in
		// the sixth field.
		assertTrue(cifs.get(1).get(2), cifs.get(1).get(2).startsWith("688;011;0;001;004711;3;;;0.00;Ana Anić;"));
	}

	@Test
	public void serbianToolForcesTheGivenCenterAndReadsNoFileOnABadOne() throws Exception {
		File folder = ToolRunner.newFolder("eobd2cif-rs-center");
		ToolInputs.writeEitFiles(folder);

		// Zero and 1000 fall outside 1 to 999, x1 is not a number, and the last case gives no
		// value at all.
		String[][] bad = { { "--center", "0" }, { "--center", "1000" }, { "--center", "x1" }, { "--center" } };
		String[] errors = { "ERROR: center number must be between 1 and 999", "ERROR: center number must be between 1 and 999",
				"ERROR: center number is not integer: \"x1\"", "ERROR: center number is missing" };
		// bad[i] is paired with errors[i], so the two arrays must stay in the same order.
		for (int i = 0; i < bad.length; i++) {
			String output = ToolRunner.run(folder, Eobd2CIF_RS.class, bad[i]);
			assertTrue(output, output.contains(errors[i]));
			assertFalse(output, output.contains("Processed"));
			// A bad centre stops the tool before it reads any file, so no CSV is written; that is
			// also why the loop can reuse the folder.
			assertEquals(0, cifFiles(folder).size());
		}

		// 42 is written with three digits, as 042, in the centre field of every entry.
		String output = ToolRunner.run(folder, Eobd2CIF_RS.class, "--center", "42");
		assertTrue(output, output.contains("Processed 2 file(s)."));
		List<List<String>> cifs = cifFiles(folder);
		assertEquals(2, cifs.size());
		// no --headers: the version line, then the entries, all of centre 042
		for (List<String> cif : cifs) {
			assertEquals("VERSION=11", cif.get(0));
			// subList skips the version line, so every entry line is checked.
			for (String entry : cif.subList(1, cif.size()))
				assertTrue(entry, entry.startsWith("688;042;"));
		}
	}

	@Test
	public void bosnianMontenegrinAndSlovakToolsWriteTheirCountrysCif() throws Exception {
		// Each country's tool writes its own version line and country code; the BA and CG tools
		// keep centre 001.
		assertCif(Eobd2CIF_BA.class, "VERSION=11", "070;001;1100000001;001;004711;1;");
		assertCif(Eobd2CIF_CG.class, "VERSION=6", "499;001;1100000001;001;004711;1;");
		// the Slovak tool takes both centres from the report's user profile
		assertCif(Eobd2CIF_SK.class, "VERSION=10", "703;011;1100000001;011;004711;1;");
	}

	private static void assertCif(Class<?> tool, String version, String firstEntry) throws Exception {
		File folder = ToolRunner.newFolder(tool.getSimpleName());
		ToolInputs.writeEitFiles(folder);

		String output = ToolRunner.run(folder, tool);

		assertTrue(output, output.contains("Processed 2 file(s)."));
		List<List<String>> cifs = cifFiles(folder);
		assertEquals(2, cifs.size());
		List<String> report1 = cifs.get(0);
		assertEquals(version, report1.get(0));
		assertTrue(report1.get(1), report1.get(1).startsWith(firstEntry));
		// The version line and report1's four entries: single parcel, master and two parcels.
		assertEquals(5, report1.size());
		assertTrue(report1.get(2), report1.get(2).contains(";Đorđe Šćekić;"));
	}

	/** The lines of the CIF CSV files in folder (CP1250), in the order of their names. */
	static List<List<String>> cifFiles(File folder) throws Exception {
		// listFiles gives no fixed order, so the names are sorted; report2's print time is a day
		// later, which puts report1's CIF first.
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".csv"));
		Arrays.sort(files);
		List<List<String>> cifs = new ArrayList<List<String>>();
		for (File file : files)
			cifs.add(FileUtils.readLines(file, "windows-1250"));
		return cifs;
	}
}
