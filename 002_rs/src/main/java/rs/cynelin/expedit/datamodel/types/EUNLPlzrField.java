/*
 * Lists the fields of a record, each paired with its database column name. Several constants are
 * built with null, so getDBFieldName returns null for them.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EUNLPlzrField implements IUNLField{
   
   COUNTRY_PFX("country_pfx"),
   
   ZIP("zip_code"),
   
   SYNONYM("synonym"),
   
   SERVICE("service"),
   
   DELIVERY_CENTER("delivery_center"),
   
   VALID_FROM("valid_from"),
   
   VALID_TO("valid_to"),
   
   /**
    * Constants built with null have no column name, so callers of getDBFieldName must handle a
    * null result.
    */
   UNUSED1(null),
   
   UNUSED2(null),
   
   DELIVERY_TOUR("route_number"),

   ZO_ROUTKRIT1(null),
   
   ZO_ROUTKRIT2(null),
   
   CUTOFF_TIME("pickup_deadline"),
   
   UNUSED3(null),
   
   CITY("city");
   
   
   private final String m_dbTableFieldName;
   
   private EUNLPlzrField(String dbTableFieldName){
      m_dbTableFieldName=dbTableFieldName;
   }

   public String getDBFieldName() {
      return m_dbTableFieldName;
   }

}
