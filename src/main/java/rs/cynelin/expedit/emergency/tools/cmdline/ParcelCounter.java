/*
 * Totals end-of-day reports, shipments and parcels over the encrypted .eit files in the current
 * folder and prints the three sums. Each file is decrypted and parsed. For a report, a Serbia V11
 * CIF manager is built only to read its shipment and parcel totals, and no CIF file is written.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManagerDescriptor;
import rs.cynelin.expedit.exchange.cif.CIFManager_RS_V11;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class ParcelCounter {

	public static void main(String[] args) throws IOException, ExpeditException {
		// The flag is set before any parsing, just as the shared CIF driver does in its
		// constructor.
		AppConfiguration.STANDALONE_TOOL_CALL = true;

		File folder = new File(".");
		File[] listOfFiles = folder.listFiles(new FileFilter() {
		    @Override
		    public boolean accept(File file) {
		    	return file.getName().endsWith(".eit");
		    }
		});
		
		int totalReports = 0;
		int totalShipments = 0;
		int totalNumberOfCollis = 0;
		for (File file : listOfFiles) {
			String content = FileUtils.readFileToString(file, ECodePage.CP1252.getCharset());
			String decrypted = CipherUtils.decrypt(content);
			CommunicationDataManager manager = new CommunicationDataManager(decrypted);
			
			AbstractRecordType record = manager.getRecord();
			// Records of any other type are skipped and add nothing to the totals.
			if (record instanceof EndOfTheDayReport) {
				totalReports++;
				// The descriptor is fixed with both centers at 1, because only the totals are read
				// from this manager.
				CIFManagerDescriptor descr = new CIFManagerDescriptor();
				descr.setCountryCode(ECountryCode.SERBIA);
				descr.setCustomer(ECustomer.CITY_EXPRESS_SERBIA);
				descr.setBillingCenter(1);
				descr.setServiceCenter(1);
				AbstractCIFManager cifManager = new CIFManager_RS_V11((EndOfTheDayReport) record, descr);
				totalShipments += cifManager.getTotalShipments();
				totalNumberOfCollis += cifManager.getTotalNumberOfCollis();
			}

		}

		System.out.println("Total reports: " + totalReports);
		System.out.println("Total shipments: " + totalShipments);
		System.out.println("Total parcels: " + totalNumberOfCollis);

	}

}
