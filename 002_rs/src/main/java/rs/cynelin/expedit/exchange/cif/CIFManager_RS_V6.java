/*
 * Deprecated RS manager for the V6 CIF format; all behaviour comes from AbstractCIFManager_RS_V6,
 * and the constructor forwards every argument, storeDeletedParcels included, unchanged.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

@Deprecated
public class CIFManager_RS_V6 extends AbstractCIFManager_RS_V6 {

    @Deprecated
    public CIFManager_RS_V6(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
        super(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
    }
}
