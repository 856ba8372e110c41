/*
 * Runs TotalStatistics on a folder tree with report1 at the top and report2 plus a pickup report
 * two levels down, and checks the totals block at the end of its output: counts of reports,
 * shipments and parcels split by local, pickup, client and internal.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import e10.EndOfTheDayReport;
import e10.Shipment;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.testsupport.TestRecords;
import rs.cynelin.expedit.testsupport.ToolRunner;

/** TotalStatistics totals the .eit files under the working folder, subfolders included. */
public class TotalStatisticsTest {

	@Test
	public void printsDetailedTotalsOfAllReportsUnderTheFolder() throws Exception {
		File folder = ToolRunner.newFolder("totalstatistics");
		File deeper = new File(folder, "2022/10");
		deeper.mkdirs();
		// report1 and profile.eit go in the top folder and report2 in the subfolder, so the totals
		// only add up if the tool walks subfolders.
		ToolInputs.writeEitFiles(folder, deeper);
		// a pickup shipment of two parcels counts both as pickup parcels
		EndOfTheDayReport pickupReport = TestRecords.report();
		Shipment pickup = TestRecords.shipment("Ana Anić", "34000", "Kragujevac", TestRecords.packet(1, "1100000007", 1.0),
				TestRecords.packet(2, "1100000008", 1.0));
		// The PICKUP_ORDER service is what marks the shipment as a pickup.
		pickup.addNewShipmentServices().setServiceCode(EServiceCode.PICKUP_ORDER.name());
		pickupReport.setShipmentArray(new Shipment[] { pickup });
		TestRecords.writeRecordFile(deeper, "pickup.eit", ECommunicationActionCode.EOBD, pickupReport);

		String output = ToolRunner.run(folder, TotalStatistics.class);

		// 3 reports and 4 shipments (2, 1 and 1); 8 parcels (3, 3 and 2); pickup 2, so local 8 − 2
		// = 6; internal 1, report2's third parcel, so clients 8 − 1 = 7. endsWith leaves the
		// earlier lines of output unchecked.
		assertTrue(output, output.endsWith("Total reports:   3\n"
				+ "Total shipments: 4\n"
				+ "Total shipments imported: 0\n"
				+ "Total valid parcels declared: 8\n"
				+ "Total valid parcels imported: 0\n"
				+ "Total valid parcels local:    6\n"
				+ "Total valid parcels pickup:   2\n"
				+ "Total valid parcels clients:  7\n"
				+ "Total valid parcels internal: 1\n"));
	}
}
