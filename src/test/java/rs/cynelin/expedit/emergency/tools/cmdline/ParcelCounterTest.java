package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/** ParcelCounter totals the end-of-day reports among the .eit files of the working folder. */
public class ParcelCounterTest {

	@Test
	public void printsTotalsOfReportsShipmentsAndParcels() throws Exception {
		File folder = ToolRunner.newFolder("parcelcounter");
		ToolInputs.writeEitFiles(folder);

		String output = ToolRunner.run(folder, ParcelCounter.class);

		assertEquals(output, "Total reports: 2\nTotal shipments: 3\nTotal parcels: 6\n", output.substring(output.indexOf("Total reports")));
	}
}
