/*
 * Builds parcel tracking codes and the multifunctional code string from shipment data. Static
 * helpers zero-pad the country, center and packet numbers, then append a one-digit service code
 * chosen from the globally configured customer. They finish with a weighted check digit from
 * getChecksum. An instance wraps one shipment and user profile and joins a 10-character
 * postal/area field, a destination country, the complete tracking code and a sum of service
 * values, with the customer configuration choosing the layout. The service sums are computed once
 * per instance and reused.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.Customer;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

public final class CargoNetUtils
{
    private final Shipment m_shipment;
    private final UserProfile m_userProfile;
    /**
     * Integer.MIN_VALUE marks the shipment-services sum as not yet computed; getServicesInteger
     * fills it on first use.
     */
    private int m_servicesInteger = Integer.MIN_VALUE;
    /**
     * Same sentinel for the retoure-services sum, which is cached separately so both parcel kinds
     * can be requested in any order.
     */
    private int m_retoureServicesInteger = Integer.MIN_VALUE;

    /**
     * Maps the configured customer to the service-code digit, the 15th character of the tracking
     * code; customers absent here get DEFAULT_SERVICE_CODE.
     */
    private static final Map<ECustomer, Integer> SERVICE_CODE_MAP = new HashMap<ECustomer, Integer>();
    private static final int DEFAULT_SERVICE_CODE = 1;

    static
    {
        SERVICE_CODE_MAP.put(ECustomer.B2C_PARTNER_SERBIA, 0);
        SERVICE_CODE_MAP.put(ECustomer.CITY_EXPRESS_SERBIA, 0);
        SERVICE_CODE_MAP.put(ECustomer.EXPRESS_ONE_BOSNIA, 1);
        SERVICE_CODE_MAP.put(ECustomer.EXPRESS_ONE_MONTENEGRO, 1);
        SERVICE_CODE_MAP.put(ECustomer.SPS_SLOVAKIA, 1);
    }

    public CargoNetUtils(Shipment shipment, UserProfile userProfile)
    {
        m_shipment = shipment;
        m_userProfile = userProfile;
    }

    public final static boolean isCnetPrintsRoutingLabel(int numberRangeType)
    {
        return (numberRangeType != 5);
    }

    /**
     * Ovo formatiranje na ispise poput recimo 00012345, bez obzira koji broj paketa je u pitanju.
     */
    public final static String getPacketGlobalOrdinalNr(int packetNumber)
    {
        return getTrackingCodeBase(packetNumber);
    }

    /**
     * Ovo formatiranje ne postavlja razmake, vec na ispise poput recimo 001, 012, 123...
     */
    public final static String getTrackingCodeCenterFormatted(int trackingCodeCenter)
    {
        // The width is only a minimum: 7 gives "007", but 1234 stays "1234", so the code has a
        // fixed length only while the center is below 1000.
        return String.format("%03d", trackingCodeCenter);
    }

    /**
     * Ovo formatiranje ne postavlja razmake, vec na ispise poput recimo 00012345, itd...
     */
    public final static String getTrackingCodeBase(int packetNumber)
    {
        return String.format("%08d", packetNumber);
    }

    /**
     * Tracking kod sastavljen od sledecih komponenti:
     *  <ol>
     *  <li>broj zemlje (3 cifre)</li>
     *  <li>broj centra (3 cifre)</li>
     *  <li>broj paketa (8 cifara)</li>
     *  <li>servisni kod klijenta (1 cifra)</li>
     *  <li>kontrolna cifra (vidi {@link #getChecksum(String)})</li>
     *  </ol>
     *  Sa razmacima izmedju komponenti ako je withSpaces postavljeno (bez razmaka pred kontrolnom cifrom).
     */
    public final static String getTrackingCodePreview(int landNumber, int serviceCenter, int packetNumber, boolean withSpaces)
    {
        // Example: country 688, center 1, packet 12345 and service code 0 give "688001000123450";
        // getChecksum returns 2, so the result is "6880010001234502", or "688 001 00012345 02"
        // with spaces.
        final String packetNr = String.format("%03d%03d%08d%01d", landNumber, serviceCenter, packetNumber, getServiceCode());

        if(withSpaces)
        {
            return String.format("%03d %03d %08d %01d%01d", landNumber, serviceCenter, packetNumber, getServiceCode(), getChecksum(packetNr));
        }
        else
        {
            return String.format("%s%d", packetNr, getChecksum(packetNr));
        }
    }

    public final static String getTrackingCodeComplete(int landNumber, int serviceCenter, int packetNumber)
    {
        final String packetNr = String.format("%03d%03d%08d%01d", landNumber, serviceCenter, packetNumber, getServiceCode());

        return String.format("%s%d", packetNr, getChecksum(packetNr));
    }

    /**
     * Multifunkcionalni kod sa sledecim komponentama:<br/>
     * 1. marker '~'<br/>
     * 2. 10-cifreni postanski broj (sa oblasnom, ili dopunjen sa 000), ispunjen nulama ispred<br/>
     * 3. 3-cifreni kod odredisne zemlje<br/>
     * 4. kompletan tracking kod<br/>
     * 5. 4-cifreni zbir vrednosti dodatnih usluga<br/>
     * 6. (samo SPS Slovakia) 4-cifreni indikator stampe routing nalepnice
     */
    public final String getMultifunctionalCode(int landNumber, int serviceCenter, int packetNumber, boolean isRetoureParcel)
    {
        final Customer receiver = m_shipment.getReceiver();
        int destinationCountryCode = landNumber;
        final String postalCode = receiver.getPostalCode();
        final String postalCodeWithSuffix = receiver.getPostalCodeWithSuffix();

        final String postalAndAreaCode;

        // This branch uses the plain postal code: "11000" is left-padded to "0011000" and "000" is
        // appended, giving "0011000000"; a code longer than 7 characters is not truncated.
        if(m_userProfile.getAbroadShippingAllowed() || postalCode.equalsIgnoreCase(postalCodeWithSuffix))
        {
            postalAndAreaCode = String.format("%7s", postalCode).replace(' ', '0') + "000";
        }
        else
        {
            // For SPS Slovakia both codes are compared as numbers, so "01000" and "1000" count as
            // equal, and non-numeric input makes Integer.parseInt throw NumberFormatException; an
            // empty suffix reads as 0 and falls back to the plain postal code.
            if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
            {
                // postanska/odredisna oblasna
                final int plz = Integer.parseInt(postalCode);
                final int plzs = "".equals(postalCodeWithSuffix) ? 0 : Integer.parseInt(postalCodeWithSuffix);

                if(plz == plzs)
                {
                    postalAndAreaCode = String.format("%7s", postalCode).replace(' ', '0') + "000";
                }
                else
                {
                    if(plzs == 0)
                    {
                        postalAndAreaCode = String.format("%7s", postalCode).replace(' ', '0') + "000";
                    }
                    else
                    {
                        // A suffix is used only when it is non-zero and numerically different from
                        // the postal code; it is left-padded with zeros to 10 characters.
                        postalAndAreaCode = String.format("%10s", postalCodeWithSuffix).replace(' ', '0');
                    }
                }
            }
            else
            {
                // Other customers use the suffix whenever it is non-empty, without comparing it to
                // the postal code.
                if("".equals(postalCodeWithSuffix))
                {
                    postalAndAreaCode = String.format("%7s", postalCode).replace(' ', '0') + "000";
                }
                else
                {
                    postalAndAreaCode = String.format("%10s", postalCodeWithSuffix).replace(' ', '0');
                }
            }
        }

        // The receiver's country code replaces landNumber as the destination only when abroad
        // shipping is allowed; the tracking code below still uses landNumber.
        if(m_userProfile.getAbroadShippingAllowed())
        {
            final ECountryCode countryCode = ECountryCode.getValueOfSafely(receiver.getCountryCode());
            destinationCountryCode = countryCode.getNumericCountryCode();
        }

        final String code;

        // City Express Serbia fixes 688 as both the destination and the tracking-code country,
        // ignoring landNumber and the receiver's country.
        if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
        {
            code = String.format("~%s%03d%s%04d", postalAndAreaCode, 688, getTrackingCodeComplete(688, serviceCenter, packetNumber), getServicesInteger(isRetoureParcel));
        }
        else if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
        {
            // SPS Slovakia appends a fifth field, "0001" or "0000", taken from the profile's
            // routing-label setting.
            code = String.format("~%s%03d%s%04d%04d", postalAndAreaCode, destinationCountryCode, getTrackingCodeComplete(landNumber, serviceCenter, packetNumber), getServicesInteger(isRetoureParcel), m_userProfile.getPrintRoutingLabelOnSticker() ? 1 : 0);
        }
        else
        {
            code = String.format("~%s%03d%s%04d", postalAndAreaCode, destinationCountryCode, getTrackingCodeComplete(landNumber, serviceCenter, packetNumber), getServicesInteger(isRetoureParcel));
        }

        return code;
    }

    /**
     * Zbir multifunkcionalnih vrednosti usluga posiljke (ili povratnih usluga), kesiran po vrsti.
     */
    private int getServicesInteger(boolean isRetoureParcel)
    {
        // Each kind is computed on its first call and then cached for this instance, so later
        // changes to the shipment's services or colli count are not picked up.
        if(isRetoureParcel)
        {
            if(m_retoureServicesInteger == Integer.MIN_VALUE)
            {
                int value = 0;

                // MULTICOLLI is added once from the colli count, and explicit MULTICOLLI and
                // CARGO_NOSERVICE entries are skipped in the loop, so a two-colli shipment that
                // also lists MULTICOLLI counts it only once.
                if(m_shipment.getNumberOfCollis() > 1)
                {
                    value += EServiceCode.MULTICOLLI.getMultifuncValue();
                }

                for(ShipmentService service : m_shipment.getShipmentRetoureServicesArray())
                {
                    final EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());

                    if(!EServiceCode.MULTICOLLI.equals(serviceCode) && !EServiceCode.CARGO_NOSERVICE.equals(serviceCode))
                    {
                        value += serviceCode.getMultifuncValue();
                    }
                }
                m_retoureServicesInteger = value;
            }
            return m_retoureServicesInteger;
        }
        else
        {
            if(m_servicesInteger == Integer.MIN_VALUE)
            {
                int value = 0;

                if(m_shipment.getNumberOfCollis() > 1)
                {
                    value += EServiceCode.MULTICOLLI.getMultifuncValue();
                }

                for(ShipmentService service : m_shipment.getShipmentServicesArray())
                {
                    final EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());

                    if(!EServiceCode.MULTICOLLI.equals(serviceCode) && !EServiceCode.CARGO_NOSERVICE.equals(serviceCode))
                    {
                        value += serviceCode.getMultifuncValue();
                    }
                }
                m_servicesInteger = value;
            }
            return m_servicesInteger;
        }
    }

    private static int getServiceCode()
    {
        // Read from the global configuration on every call: B2C Partner Serbia and City Express
        // Serbia give 0, and the other listed customers and any unlisted one give 1.
        final Integer code = SERVICE_CODE_MAP.get(AppConfiguration.getInstance().getCustomer());

        return code != null ? code.intValue() : DEFAULT_SERVICE_CODE;
    }

    /**
     * Kontrolna cifra: 3 * (zbir cifara na parnim indeksima) + (zbir cifara na neparnim indeksima),
     * pa dopuna do sledeceg umnoska od 10.
     * @param numString string od cifara
     * @return kontrolna cifra
     */
    public static final int getChecksum(String numString)
    {
        int p = 0; // zbir cifara na indeksima 0, 2, 4...
        int q = 0; // zbir cifara na indeksima 1, 3, 5...
        // For an odd length the loop stops before the last digit, which sits at an even index and
        // is added to p afterwards.
        final boolean neparna_duzina = numString.length() % 2 != 0;

        for(int i = 0; i < numString.length() - 1; i += 2)
        {
            final int first = Integer.parseInt(numString.substring(i, i + 1));
            final int second = Integer.parseInt(numString.substring(i + 1, i + 2));

            p += first;
            q += second;
        }
        if(neparna_duzina)
        {
            p += Integer.parseInt(numString.substring(numString.length() - 1));
        }

        // Example: "688001000123450" gives p = 20 and q = 18, so 3*20+18 = 78 and the digit is
        // (10-8)%10 = 2. The outer %10 turns a sum ending in 0 into 0 instead of 10. An empty
        // string yields 0, and any non-digit character makes Integer.parseInt throw
        // NumberFormatException.
        return (10 - (p * 3 + q) % 10) % 10;
    }
}
