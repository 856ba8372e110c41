/*
 * Appends one semicolon-separated line per packet to out.csv, covering every end-of-day report in
 * the current directory's .eit files. Each line carries the user profile's CargoNetID and
 * UniqueServerUID, the shipment creation date and the packet's tracking code base.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class ExtractNumbersFromEOBD {

	public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("dd.MM.yyyy");

	@SuppressWarnings("null")
	public static void main(String[] args) throws IOException, ExpeditException {
		File folder = new File(".");
		File[] listOfFiles = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) { return pathname.getName().endsWith(".eit"); }
		});
		// Append mode means repeated runs add lines to an existing out.csv instead of replacing
		// it.
		FileWriter fw = new FileWriter("out.csv", true);
		BufferedWriter bw = new BufferedWriter(fw);
		for (final File file : listOfFiles) {
			
			// parse
			String contents = FileUtils.readFileToString(file);
			String decrypted = CipherUtils.decrypt(contents);
			CommunicationDataManager commDataMgr = new CommunicationDataManager(decrypted);
			AbstractRecordType rec = commDataMgr.getRecord();
			// Holds the three-field prefix of the current shipment. It is written once per packet
			// and cleared after the shipment, so a shipment without packets writes nothing.
			StringBuffer line = new StringBuffer();
			if (rec instanceof EndOfTheDayReport) {
				EndOfTheDayReport eodRep = (EndOfTheDayReport) rec;
				UserProfile userProf = eodRep.getUserProfile();
				Shipment[] shipArr = eodRep.getShipmentArray();
				for (Shipment shipment : shipArr) {
					line.append(userProf.getCargoNetID()).append(';');
					line.append(userProf.getUniqueServerUID()).append(';');
					// The date is formatted as two-digit day, two-digit month and four-digit year,
					// separated by dots.
					line.append(DATEFORMAT.format(shipment.getDateCreated().getTime())).append(';');
					Packet[] packArr = shipment.getPacketsArray();
					for (Packet pack : packArr) {
						bw.write(line.toString());
						bw.write(pack.getTrackingCodeBase());
						bw.write('\n');
					}
					line.setLength(0);
				}
			}
			// Flushing after each file puts the lines of files already handled on disk before a
			// later file can fail.
			bw.flush();
		}
		bw.close();
	}
}
