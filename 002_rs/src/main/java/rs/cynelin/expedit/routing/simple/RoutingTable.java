/*
 * Maps six-character center ID strings to fixed ServiceCenter records built once when the class
 * loads, and labels the route between two centers. The map is not changed after the static block,
 * so lookups return the same instance for the same key. Numeric IDs and abbreviations repeat
 * across entries, so only the string key tells centers apart.
 */
package rs.cynelin.expedit.routing.simple;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.common.routing.IServiceCenter;

public class RoutingTable 
{
    private static final String LOCAL = "LOCAL";
    private static final String DIRECT = "DIRECT";
    
    private static final Map<String, IServiceCenter> ROUTING_TABLE;
    
    static
    {
        // A plain HashMap, filled once here and only read afterwards.
        ROUTING_TABLE = new HashMap<String, IServiceCenter>();
        // The arguments are the numeric ID, the display name, the abbreviation and the isIPoint
        // flag.
        ROUTING_TABLE.put("688001", new ServiceCenter(1, "CE Billing Dept.", "BG-Billing", false));
        ROUTING_TABLE.put("688011", new ServiceCenter(11, "CE Beograd", "BG", true));
        ROUTING_TABLE.put("688012", new ServiceCenter(12, "CE Pozarevac", "PO", false));
        ROUTING_TABLE.put("688014", new ServiceCenter(14, "CE Valjevo", "VA", false));
        ROUTING_TABLE.put("688015", new ServiceCenter(15, "CE Sabac", "SA", false));
        ROUTING_TABLE.put("688016", new ServiceCenter(16, "CE Leskovac", "LE", false));
        ROUTING_TABLE.put("688017", new ServiceCenter(17, "CE Vladicin Han", "VH", false));
        ROUTING_TABLE.put("688018", new ServiceCenter(18, "CE Nis", "NI", false));
        ROUTING_TABLE.put("688019", new ServiceCenter(19, "CE Bor", "BO", false));
        ROUTING_TABLE.put("688021", new ServiceCenter(21, "CE Novi Sad", "NS", true));
        ROUTING_TABLE.put("688023", new ServiceCenter(23, "CE Zrenjanin", "ZR", false));
        ROUTING_TABLE.put("688024", new ServiceCenter(24, "CE Subotica", "SU", true));
        ROUTING_TABLE.put("688026", new ServiceCenter(26, "CE Pancevo", "PA", false));
        ROUTING_TABLE.put("688031", new ServiceCenter(31, "CE Uzice", "UE", false));
        ROUTING_TABLE.put("688032", new ServiceCenter(32, "CE Cacak", "CA", true));
        ROUTING_TABLE.put("688034", new ServiceCenter(34, "CE Kragujevac", "KG", false));
        ROUTING_TABLE.put("688035", new ServiceCenter(35, "CE Jagodina", "JA", false));
        ROUTING_TABLE.put("688036", new ServiceCenter(36, "CE Novi Pazar", "NP", false));
        ROUTING_TABLE.put("688037", new ServiceCenter(37, "CE Krusevac", "KS", false));
        ROUTING_TABLE.put("688091", new ServiceCenter(91, "BG Export", "BGEXP", false));
        ROUTING_TABLE.put("688096", new ServiceCenter(96, "NP Export", "NPEXP", false));
        //Bosnia and Herzegovina
        ROUTING_TABLE.put("070010", new ServiceCenter(96, "CE Sarajevo", "SA", true));
        ROUTING_TABLE.put("070015", new ServiceCenter(96, "CE Banjaluka", "BL", false));
        ROUTING_TABLE.put("070020", new ServiceCenter(96, "CE Mostar", "MO", false));
        ROUTING_TABLE.put("070025", new ServiceCenter(96, "CE Tuzla", "TZ", false));
        ROUTING_TABLE.put("070030", new ServiceCenter(96, "CE Doboj", "DO", false));
        ROUTING_TABLE.put("070035", new ServiceCenter(96, "CE Bihac", "BI", false));
        ROUTING_TABLE.put("070040", new ServiceCenter(96, "CE Zenica", "ZE", false));
        ROUTING_TABLE.put("070045", new ServiceCenter(96, "CE Brcko", "BR", false));
        // Montenegro
        ROUTING_TABLE.put("499081", new ServiceCenter(1, "CE Podgorica", "PG", true));
    }
    
    /**
     * 
     * @param fullCenterID
     * @return IServiceCenter for the given ID, or null if unknown
     */
    public static IServiceCenter getServiceCenter(String fullCenterID)
    {
        // This is an exact string match, so leading zeros count and a key must be passed in its
        // full six-character form.
        return ROUTING_TABLE.get(fullCenterID);
    }
    
    public static final String getSourceCenterAbbr(IServiceCenter source, IServiceCenter destination)
    {
        // Returns LOCAL when both centers are equal and DIRECT otherwise. ServiceCenter does not
        // override equals, so for its instances this compares identity, which works because the
        // table hands out one instance per key. A null source throws NullPointerException.
        return source.equals(destination) ? LOCAL : DIRECT;
    }
}
