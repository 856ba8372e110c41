package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/** TotalStatistics totals the .eit files under the working folder, subfolders included. */
public class TotalStatisticsTest {

	@Test
	public void printsDetailedTotalsOfAllReportsUnderTheFolder() throws Exception {
		File folder = ToolRunner.newFolder("totalstatistics");
		File deeper = new File(folder, "2022/10");
		deeper.mkdirs();
		ToolInputs.writeEitFiles(folder, deeper);

		String output = ToolRunner.run(folder, TotalStatistics.class);

		assertTrue(output, output.endsWith("Total reports:   2\n"
				+ "Total shipments: 3\n"
				+ "Total shipments imported: 0\n"
				+ "Total valid parcels declared: 6\n"
				+ "Total valid parcels imported: 0\n"
				+ "Total valid parcels local:    6\n"
				+ "Total valid parcels pickup:   0\n"
				+ "Total valid parcels clients:  5\n"
				+ "Total valid parcels internal: 1\n"));
	}
}
