/*
 * Holds a fixed table of service centers keyed by six characters: a three-digit country code
 * followed by a three-digit center number, e.g. "688011". The map is filled once in the static
 * initializer and the methods shown only read it. A full key is looked up directly. Lookups by
 * country and center number, or by country and abbreviation, scan the keys that start with the
 * country prefix. Center numbers and abbreviations repeat across countries, so these lookups need
 * the prefix to find the right center. The two getSourceCenterAbbr methods label a route LOCAL
 * when source and destination match, otherwise DIRECT.
 */
package rs.cynelin.expedit.routing.simple;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.common.routing.IServiceCenter;

public class RoutingTable
{
    private static final String LOCAL = "LOCAL";
    private static final String DIRECT = "DIRECT";
    
    /**
     * In every entry the key's last three digits equal the center number passed to ServiceCenter,
     * e.g. "703019" holds center 19. Within one country each number and each abbreviation appears
     * once.
     */
    private static final Map<String, IServiceCenter> ROUTING_TABLE = new HashMap<String, IServiceCenter>();
    
    /**
     * Runs once when the class is loaded, so the table is complete before any lookup method can
     * run.
     */
    static
    {
        // Country Code 688 - (Serbia)
        
        ROUTING_TABLE.put("688001", new ServiceCenter( 1, "CE Billing Dept."   , "BG-Billing" , false));
        ROUTING_TABLE.put("688011", new ServiceCenter(11, "CE Beograd"         , "BG"  , true ));
        ROUTING_TABLE.put("688010", new ServiceCenter(10, "CE Vozdovac"        , "VZ"  , false));
        ROUTING_TABLE.put("688012", new ServiceCenter(12, "CE Pozarevac"       , "PO"  , false));
        ROUTING_TABLE.put("688014", new ServiceCenter(14, "CE Valjevo"         , "VA"  , false));
        ROUTING_TABLE.put("688015", new ServiceCenter(15, "CE Sabac"           , "SA"  , false));
        ROUTING_TABLE.put("688017", new ServiceCenter(17, "CE Vladicin Han"    , "VH"  , false));
        ROUTING_TABLE.put("688018", new ServiceCenter(18, "CE Nis"             , "NI"  , false));
        ROUTING_TABLE.put("688019", new ServiceCenter(19, "CE Bor"             , "BO"  , false));
        ROUTING_TABLE.put("688021", new ServiceCenter(21, "CE Novi Sad"        , "NS"  , true ));
        ROUTING_TABLE.put("688023", new ServiceCenter(23, "CE Zrenjanin"       , "ZR"  , false));
        ROUTING_TABLE.put("688024", new ServiceCenter(24, "CE Subotica"        , "SU"  , true ));
        ROUTING_TABLE.put("688025", new ServiceCenter(25, "CE Sombor"          , "SO"  , false));
        ROUTING_TABLE.put("688026", new ServiceCenter(26, "CE Pancevo"         , "PA"  , false));
        ROUTING_TABLE.put("688031", new ServiceCenter(31, "CE Uzice"           , "UE"  , false));
        ROUTING_TABLE.put("688032", new ServiceCenter(32, "CE Cacak"           , "CA"  , true ));
        ROUTING_TABLE.put("688034", new ServiceCenter(34, "CE Kragujevac"      , "KG"  , false));
        ROUTING_TABLE.put("688035", new ServiceCenter(35, "CE Jagodina"        , "JA"  , false));
        ROUTING_TABLE.put("688036", new ServiceCenter(36, "CE Novi Pazar"      , "NP"  , false)); 
        ROUTING_TABLE.put("688037", new ServiceCenter(37, "CE Krusevac"        , "KS"  , false));
        ROUTING_TABLE.put("688053", new ServiceCenter(53, "CE Loznica"         , "LO"  , false));
        ROUTING_TABLE.put("688091", new ServiceCenter(91, "BG Export"          , "BGEXP"  , false));
        ROUTING_TABLE.put("688096", new ServiceCenter(96, "NP Export"          , "NPEXP"  , false));
        
        // Country Code 070 - (Bosnia and Herzegovina)
        
        ROUTING_TABLE.put("070010", new ServiceCenter(10, "CE Sarajevo"        , "SA"    , true ));
        ROUTING_TABLE.put("070015", new ServiceCenter(15, "CE Banjaluka"       , "BL"    , false));
        ROUTING_TABLE.put("070020", new ServiceCenter(20, "CE Mostar"          , "MO"    , false));
        ROUTING_TABLE.put("070025", new ServiceCenter(25, "CE Tuzla"           , "TZ"    , false));
        ROUTING_TABLE.put("070030", new ServiceCenter(30, "CE Doboj"           , "DO"    , false));
        ROUTING_TABLE.put("070035", new ServiceCenter(35, "CE Bihac"           , "BI"    , false));
        ROUTING_TABLE.put("070040", new ServiceCenter(40, "CE Zenica"          , "ZE"    , false));
        ROUTING_TABLE.put("070045", new ServiceCenter(45, "CE Brcko"           , "BR"    , false));
        ROUTING_TABLE.put("070050", new ServiceCenter(50, "CE Prijedor"        , "PD"    , false));
        
        // Country Code 499 - (Montenegro)
        
        ROUTING_TABLE.put("499081", new ServiceCenter(81, "CE Podgorica"       , "PG"    , true ));
        
        // Country Code 703 - (Slovakia)
        
        ROUTING_TABLE.put("703010", new ServiceCenter(10, "SPS Bratislava"        , "BA"    , true ));
        ROUTING_TABLE.put("703011", new ServiceCenter(11, "SPS ..."               , "DS"    , false ));
        ROUTING_TABLE.put("703012", new ServiceCenter(12, "SPS ..."               , "KN"    , false ));
        ROUTING_TABLE.put("703015", new ServiceCenter(15, "SPS Bratislava - Petrzalka"    , "BL"    , false ));
        ROUTING_TABLE.put("703020", new ServiceCenter(20, "SPS ..."               , "KE"    , false ));
        ROUTING_TABLE.put("703021", new ServiceCenter(21, "SPS ..."               , "BJ"    , false ));
        ROUTING_TABLE.put("703022", new ServiceCenter(22, "SPS ..."               , "HE"    , false ));
        ROUTING_TABLE.put("703023", new ServiceCenter(23, "SPS ..."               , "MI"    , false ));
        ROUTING_TABLE.put("703024", new ServiceCenter(24, "SPS ..."               , "SL"    , false ));
        ROUTING_TABLE.put("703025", new ServiceCenter(25, "SPS ..."               , "SK"    , false ));
        ROUTING_TABLE.put("703026", new ServiceCenter(26, "SPS ..."               , "TV"    , false ));
        ROUTING_TABLE.put("703030", new ServiceCenter(30, "SPS ..."               , "ZA"    , false ));
        ROUTING_TABLE.put("703031", new ServiceCenter(31, "SPS ..."               , "TT"    , false ));
        ROUTING_TABLE.put("703032", new ServiceCenter(32, "SPS ..."               , "TN"    , false ));
        ROUTING_TABLE.put("703033", new ServiceCenter(33, "SPS ..."               , "LM"    , false ));
        ROUTING_TABLE.put("703034", new ServiceCenter(34, "SPS ..."               , "MT"    , false ));
        ROUTING_TABLE.put("703035", new ServiceCenter(35, "SPS ..."               , "PP"    , false ));
        ROUTING_TABLE.put("703036", new ServiceCenter(36, "SPS ..."               , "PO"    , false ));
        ROUTING_TABLE.put("703037", new ServiceCenter(37, "SPS ..."               , "RK"    , false ));
        ROUTING_TABLE.put("703038", new ServiceCenter(38, "SPS ..."               , "SN"    , false ));
        ROUTING_TABLE.put("703039", new ServiceCenter(39, "SPS ..."               , "TS"    , false ));
        ROUTING_TABLE.put("703040", new ServiceCenter(40, "SPS ..."               , "BB"    , false ));
        ROUTING_TABLE.put("703041", new ServiceCenter(41, "SPS ..."               , "NR"    , false ));
        ROUTING_TABLE.put("703042", new ServiceCenter(42, "SPS ..."               , "LC"    , false ));
        ROUTING_TABLE.put("703043", new ServiceCenter(43, "SPS ..."               , "PD"    , false ));
        ROUTING_TABLE.put("703044", new ServiceCenter(44, "SPS ..."               , "RV"    , false ));
        ROUTING_TABLE.put("703045", new ServiceCenter(45, "SPS ..."               , "SE"    , false ));
        ROUTING_TABLE.put("703046", new ServiceCenter(46, "SPS ..."               , "LV"    , false ));
        ROUTING_TABLE.put("703047", new ServiceCenter(47, "SPS ..."               , "BN"    , false ));
        ROUTING_TABLE.put("703048", new ServiceCenter(48, "SPS ..."               , "TO"    , false ));
        
        // Still a 703 key despite its place after 703048; insertion order has no effect on lookups
        // in a HashMap.
        ROUTING_TABLE.put("703019", new ServiceCenter(19, "UPS Export"             , "EXPORT"    , false ));
        
    }
    
    /**
     * Exact match only: a key without zero padding, such as "68811" for "688011", finds nothing
     * and returns null.
     */
    public static IServiceCenter getServiceCenter(String fullCenterID)
    {
        return ROUTING_TABLE.get(fullCenterID);
    }
    
    public static IServiceCenter getServiceCenter(int countryCode, int centerID)
    {
        // Pads the country to three digits, e.g. 70 becomes "070", so the Bosnia and Herzegovina
        // keys match; a country above 999 gives a four-digit prefix that matches no key.
        String countryPrefix = String.format("%03d", countryCode);
        
        // Linear scan over the whole table. HashMap iteration order is unspecified, but a country
        // has only one center per number, so the result does not depend on that order.
        for (String key: ROUTING_TABLE.keySet())
        {
            if (key.startsWith(countryPrefix))
            {
                IServiceCenter center = ROUTING_TABLE.get(key);
                
                // The table holds no null values, so the null check never filters an entry here.
                if (center!=null && center.getCenterID()==centerID)
                {
                    return center;
                }
            }
        }
        // Null when the country has no center with that number, e.g. (688, 13).
        return null;
    }
    
    /**
     * Same country-prefix scan as above, but matches the abbreviation ignoring case: (70, "sa")
     * finds Sarajevo while (688, "SA") finds Sabac.
     */
    public static IServiceCenter getServiceCenter(int countryCode, String centerAbbr)
    {
        String countryPrefix = String.format("%03d", countryCode);
        
        for (String key: ROUTING_TABLE.keySet())
        {
            if (key.startsWith(countryPrefix))
            {
                IServiceCenter center = ROUTING_TABLE.get(key);
                
                // Each abbreviation occurs once per country in the table, so at most one key of
                // the scanned prefix can match.
                if (center!=null && center.getCenterAbbr().equalsIgnoreCase(centerAbbr))
                {
                    return center;
                }
            }
        }
        return null;
    }    
    
    /**
     * Decided by the center's own equals; source must not be null because equals is called on it.
     */
    public static final String getSourceCenterAbbr(IServiceCenter source, IServiceCenter destination)
    {
        return (source.equals(destination)) ? LOCAL : DIRECT;
    }
    
    /**
     * Compares the short codes ignoring case: "bg" and "BG" give LOCAL, while "BG" and "NS" give
     * DIRECT. sourceShortCode must not be null.
     */
    public static final String getSourceCenterAbbr(String sourceShortCode, String destinationShortCode)
    {
        return (sourceShortCode.equalsIgnoreCase(destinationShortCode)) ? LOCAL : DIRECT;
    }      
}
