/*
 * Binds the HU variant to the V6 CIF format: it adds no behaviour and hands every constructor
 * argument unchanged to AbstractCIFManager_RS_V6, which does all the work.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class CIFManager_HU_V6 extends AbstractCIFManager_RS_V6 {

    public CIFManager_HU_V6(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
        super(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
    }
}
