/*
 * Runs GenerateTWF on a folder with two empty .tif files: one named in the tile pattern, which
 * gets a six-line world file computed from its name alone, and one that doesn't fit the pattern,
 * which is reported as skipped and gets no world file.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/** GenerateTWF writes a world file for each .tif of the folder it is given. */
public class GenerateTWFTest {

	@Test
	public void writesWorldFileFromTileNameAndReportsOthersAsSkipped() throws Exception {
		File work = ToolRunner.newFolder("generatetwf");
		File tiles = new File(work, "tiles");
		tiles.mkdir();
		// The files can be empty because the world file comes from the name, not from the image.
		new File(tiles, "dop40c_32123_4567.tif").createNewFile();
		// This name doesn't fit the tile pattern.
		new File(tiles, "aerial.tif").createNewFile();

		String output = ToolRunner.run(work, GenerateTWF.class, "tiles");

		List<String> lines = FileUtils.readLines(new File(tiles, "dop40c_32123_4567.tfw"), "UTF-8");
		// The world file's six lines: pixel size 0.4, two zero rotations, a negative y size, then
		// the x and y taken from the name's two numbers, 123000 and 4569000 here.
		double[] expected = { 0.4, 0.0, 0.0, -0.4, 123000.0, 4569000.0 };
		assertEquals(expected.length, lines.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], Double.parseDouble(lines.get(i).trim()), 0.0);
		// A skipped file is reported with its name and, in brackets, its name without the
		// extension.
		assertTrue(output, output.contains("Skipped: aerial.tif [aerial]\n"));
		assertFalse(new File(tiles, "aerial.tfw").exists());
		// Exactly one skip line, so the tile that was processed is not reported; the -1 limit
		// keeps a trailing empty part so a skip at the very end still counts.
		assertEquals(output, 1, output.split("Skipped:", -1).length - 1);
	}
}
