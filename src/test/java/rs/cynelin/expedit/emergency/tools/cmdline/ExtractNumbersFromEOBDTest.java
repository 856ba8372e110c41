/*
 * Runs ExtractNumbersFromEOBD on the ToolInputs folder and expects each parcel of the two reports
 * to be appended to out.csv as customer number, a fixed long code, a date and the parcel number.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/** ExtractNumbersFromEOBD appends one line per parcel of the .eit reports to out.csv. */
public class ExtractNumbersFromEOBDTest {

	@Test
	public void appendsOneLinePerParcelToOutCsv() throws Exception {
		File folder = ToolRunner.newFolder("extractnumbers");
		ToolInputs.writeEitFiles(folder);
		File out = new File(folder, "out.csv");
		// A line written beforehand shows that the tool appends to out.csv rather than overwriting
		// it.
		FileUtils.writeStringToFile(out, "earlier;line\n", "UTF-8");

		ToolRunner.run(folder, ExtractNumbersFromEOBD.class);

		List<String> lines = FileUtils.readLines(out, "UTF-8");
		// Seven lines: the one written beforehand and one for each of the six parcels.
		assertEquals(7, lines.size());
		assertEquals("earlier;line", lines.get(0));
		// A regular expression: the date part is two, two and four digits separated by dots, and
		// the parcel number follows.
		String prefix = "4711;000000471100000000000000000001;[0-9]{2}\\.[0-9]{2}\\.[0-9]{4};";
		String[] parcels = { "1100000001", "1100000002", "1100000003", "1100000004", "1100000005", "7100000006" };
		// the files come in the folder's listing order
		List<String> sorted = lines.subList(1, 7);
		// Sorting the parcel lines lets the check pair them with the parcels array whatever order
		// the files were read in.
		sorted.sort(null);
		for (int i = 0; i < parcels.length; i++)
			assertTrue(sorted.get(i), sorted.get(i).matches(prefix + parcels[i]));
	}
}
