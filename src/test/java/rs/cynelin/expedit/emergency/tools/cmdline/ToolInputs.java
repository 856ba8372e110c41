package rs.cynelin.expedit.emergency.tools.cmdline;

import java.io.File;
import java.util.Calendar;

import e10.EndOfTheDayReport;
import e10.Shipment;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * The .eit input of the command-line tools: report1.eit ({@link TestRecords#report()}: 2 shipments,
 * 3 parcels), report2.eit (1 shipment of 3 parcels, one of them internal, routed by source 3) and
 * profile.eit (a user profile, which the report tools skip).
 */
final class ToolInputs {

	private ToolInputs() {
	}

	static void writeEitFiles(File report1Folder, File report2Folder) throws Exception {
		TestRecords.writeRecordFile(report1Folder, "report1.eit", ECommunicationActionCode.EOBD, TestRecords.report());
		TestRecords.writeRecordFile(report2Folder, "report2.eit", ECommunicationActionCode.EOBD, report2());
		TestRecords.writeRecordFile(report1Folder, "profile.eit", ECommunicationActionCode.PROFILE, TestRecords.userProfile());
	}

	static void writeEitFiles(File folder) throws Exception {
		writeEitFiles(folder, folder);
	}

	private static EndOfTheDayReport report2() {
		EndOfTheDayReport report = TestRecords.report();
		Shipment shipment = TestRecords.shipment("Ana Anić", "34000", "Kragujevac", TestRecords.packet(1, "1100000004", 1.0),
				TestRecords.packet(2, "1100000005", 1.0), TestRecords.packet(3, "7100000006", 0.5));
		shipment.setCustomRouteCenterNr(34);
		shipment.setCustomRouteNr(5);
		shipment.setCustomRouteSourceNr(3);
		report.setShipmentArray(new Shipment[] { shipment });
		// a CIF file is named by the report's print time: a day later than report1
		Calendar printTime = report.getPrintTimestamp();
		printTime.add(Calendar.DAY_OF_MONTH, 1);
		report.setPrintTimestamp(printTime);
		return report;
	}
}
