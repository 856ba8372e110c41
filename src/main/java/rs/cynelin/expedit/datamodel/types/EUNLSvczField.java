/*
 * Pairs each field of a record with its database column name, where every constant has a non-null
 * name.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EUNLSvczField implements IUNLField {
   
   COUNTRY_PFX("country_pfx"),
   
   ZIP("zip_code"),
   
   SYNONYM("synonym"),
   
   VALID_FROM("valid_from"),
   
   VALID_TO("valid_to"),
   
   /**
    * INDEX is stored in the column named services, not index.
    */
   INDEX("services");
   
   
   private final String m_dbTableFieldName;
   
   private EUNLSvczField(String dbTableFieldName){
      m_dbTableFieldName=dbTableFieldName;
   }

   public String getDBFieldName() {
      return m_dbTableFieldName;
   }

}
