/*
 * Pairs each field of a box-machine record with its database column name; every constant here has
 * a non-null name.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EUNLBoxMachineField implements IUNLField {

   /**
    * ZIP_CODE and VIRTUAL_ZIP map to separate columns, zip_code and virtual_zip_code.
    */
   VIRTUAL_ZIP("virtual_zip_code"), TITLE("title"), BOX_CODE("box_code"), ZIP_CODE(
         "zip_code"), ADDRESS("address"), CITY("city"), STATUS("status"), LATITUDE("latitude"), LONGITUDE("longitude");

   private final String m_dbTableFieldName;

   private EUNLBoxMachineField(String dbTableFieldName) {
      m_dbTableFieldName = dbTableFieldName;
   }

   @Override
   public String getDBFieldName() {
      return m_dbTableFieldName;
   }

}
