package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/**
 * CifRoutingStats counts the routing-source column of the CIF CSV files under the folder its code
 * names, one folder of that literal name in the working folder; Eobd2CIF_RS writes the files.
 */
public class CifRoutingStatsTest {

	@Test
	public void countsTheRoutingSourcesOfTheCifFiles() throws Exception {
		File work = ToolRunner.newFolder("cifroutingstats");
		File day = new File(new File(work, "D:\\Development\\CE\\20220726"), "day1");
		day.mkdirs();
		ToolInputs.writeEitFiles(day);
		ToolRunner.run(day, Eobd2CIF_RS.class);
		assertEquals(2, Eobd2CIFTest.cifFiles(day).size());

		String output = ToolRunner.run(work, CifRoutingStats.class);

		// report2's master and three parcels carry source 3; the other lines (four entries of
		// report1, the two version lines) carry none
		String counts = output.substring(output.lastIndexOf(".csv\n") + 5);
		assertEquals(output, " --> 6\n3 --> 4\n", counts);
		assertTrue(output, output.contains(day.getAbsolutePath() + File.separator + ".cif-"));
	}
}
