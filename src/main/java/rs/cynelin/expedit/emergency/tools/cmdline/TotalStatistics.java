/*
 * Command-line tally over every .eit file under the working directory. findEitFiles gathers the
 * files, then main decrypts each with CipherUtils, parses it through CommunicationDataManager and,
 * for records that are end-of-the-day reports, adds up shipments and parcels in local counters.
 * Other record types are skipped, and any read, decrypt or parse exception ends main. The totals
 * are printed once all files are done.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class TotalStatistics  {

    public static void main(String args[]) throws IOException, ExpeditException {
        File folder = new File(".");
        List<File> eitFiles = new ArrayList<File>();
        findEitFiles(folder, eitFiles);

        int totalReports = 0;
        int totalShipments = 0;
        int totalShipmentsImported = 0;
        int totalNumberOfCollis = 0;
        int totalNumberOfCollisImported = 0;
        int totalNumberOfCollisPickup = 0;
        int totalNumberOfCollisLocal = 0;
        int totalNumberOfCollisInternal = 0;

        for (File file : eitFiles) {
            // The one-argument readFileToString decodes with the platform default charset.
            String fileContent = FileUtils.readFileToString(file);
            String decrypted = CipherUtils.decrypt(fileContent);

            CommunicationDataManager manager = new CommunicationDataManager(decrypted);
            AbstractRecordType record = manager.getRecord();

            if (record instanceof EndOfTheDayReport) {
                totalReports++;
                EndOfTheDayReport report = (EndOfTheDayReport)record;
                Shipment[] shipments = report.getShipmentArray();

                // Counts every shipment, invalidated ones too, while all other counters below skip
                // invalidated shipments.
                totalShipments += shipments.length;

                for (Shipment shipment : shipments ) {
                    if (!shipment.getInvalidated()) {
                        if (shipment.getImported()) {
                            totalShipmentsImported++;
                        }

                        // Uses the declared number of collis, not the packet count, so this total
                        // can differ from the local one.
                        totalNumberOfCollis += shipment.getNumberOfCollis();
                        if (shipment.getImported()) {
                            totalNumberOfCollisImported += shipment.getNumberOfCollis();
                        }

                        // Pickup or Client
                        boolean pickup = false;
                        // Adds the shipment's number of collis. The break keeps a shipment with
                        // several pickup services from counting twice.
                        for (ShipmentService svc : shipment.getShipmentServicesArray()) {
                            if (EServiceCode.PICKUP_ORDER.name().equals(svc.getServiceCode())) {
                                totalNumberOfCollisPickup += shipment.getNumberOfCollis();
                                pickup = true;
                                break;
                            }
                        }
                        // Local or Internal
                        if (!pickup) {
                            // Counts each non-invalidated packet separately, so a shipment
                            // declaring 3 collis with 2 valid packets adds 2 here.
                            for (Packet packet : shipment.getPacketsArray()) {
                                if (!packet.getInvalidated()) {
                                    totalNumberOfCollisLocal++;

                                    // Internal parcels are thus counted only among non-pickup
                                    // shipments.
                                    if (packet.getTrackingCodeBase().startsWith("7")) {
                                        totalNumberOfCollisInternal++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        System.out.println("Total reports:   " + totalReports);
        System.out.println("Total shipments: " + totalShipments);
        System.out.println("Total shipments imported: " + totalShipmentsImported);
        System.out.println("Total valid parcels declared: " + totalNumberOfCollis);
        System.out.println("Total valid parcels imported: " + totalNumberOfCollisImported);
        System.out.println("Total valid parcels local:    " + totalNumberOfCollisLocal);
        System.out.println("Total valid parcels pickup:   " + totalNumberOfCollisPickup);
        // Clients are declared minus internal, so pickup parcels stay in this figure. Example: a
        // pickup shipment of 4 collis plus a non-pickup one of 6 collis with 6 valid packets, 3
        // starting with "7", give declared 10, pickup 4, local 6, internal 3 and clients 7.
        System.out.println("Total valid parcels clients:  " + (totalNumberOfCollis - totalNumberOfCollisInternal));
        System.out.println("Total valid parcels internal: " + totalNumberOfCollisInternal);
    }

    // Recursively find all .eit files
    private static void findEitFiles(File directory, List<File> eitFiles) {
        // accept recurses into each subfolder as a side effect and rejects the folder itself, so
        // files in deeper folders are added before those of the current one.
        File[] files = directory.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    findEitFiles(file, eitFiles);
                }

                if (file.isFile() && file.getName().toLowerCase().endsWith(".eit")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            eitFiles.add(file);
        }
    }
}
