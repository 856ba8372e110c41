/*
 * Counts end-of-day reports, shipments and parcels across all .eit files in the current directory
 * and prints the three totals to standard output. Each file is decrypted and parsed. Each
 * EndOfTheDayReport is wrapped in a CIFManager_RS_V10 only to ask it for its shipment and parcel
 * counts. Records of other types add nothing to any total.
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
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManager_RS_V10;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class ParcelCounter {

    public static void main(String[] args) throws IOException, ExpeditException {
        // The flag is set before any manager is built, as the CIF converters also do in their
        // constructor.
        AppConfiguration.STANDALONE_TOOL_CALL = true;
        File folder = new File(".");
        File[] listOfFiles = folder.listFiles(new FileFilter() {
            public boolean accept(File pathname) { return pathname.getName().endsWith(".eit"); }
        });
        int totalReports = 0;
        int totalShipments = 0;
        int totalNumberOfCollis = 0;
        for (final File file : listOfFiles) {
            String contents = FileUtils.readFileToString(file);
            String decrypted = CipherUtils.decrypt(contents);
            CommunicationDataManager commDataMgr = new CommunicationDataManager(decrypted);
            AbstractRecordType rec = commDataMgr.getRecord();
            if (rec instanceof EndOfTheDayReport) {
                totalReports++;
                // The Serbian manager is used for every report regardless of where the report came
                // from, so its counting rules apply to all of them.
                AbstractCIFManager cifMgr = new CIFManager_RS_V10((EndOfTheDayReport)rec, ECountryCode.SERBIA, 1, 1, false, false);
                totalShipments += cifMgr.getTotalShipments();
                totalNumberOfCollis += cifMgr.getTotalNumberOfCollis();
            }
        }
        // With no .eit files present, all three totals print as 0.
        System.out.println("Total reports: " + totalReports);
        System.out.println("Total shipments: " + totalShipments);
        System.out.println("Total parcels: " + totalNumberOfCollis);
    }

}
