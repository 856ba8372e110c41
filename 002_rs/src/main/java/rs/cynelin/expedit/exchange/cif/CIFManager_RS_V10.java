/*
 * Concrete RS manager for the V10 CIF format with no behaviour of its own; its constructor
 * forwards all six arguments unchanged to AbstractCIFManager_RS_V10.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class CIFManager_RS_V10 extends AbstractCIFManager_RS_V10 {

    public CIFManager_RS_V10(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
        super(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
    }
}
