/*
 * Distinguishes demo and full licences, each carrying a label and a licence label. FULL is built
 * with empty strings for both, so its getters return empty text.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EUserLicenceType {

   DEMO(Messages.EUserLicenceType_0,Messages.EUserLicenceType_2),

   FULL("","");
   
   private final String m_label;
   
   private final String m_licenceLabel;

   private EUserLicenceType(String label, String licenceLabel) {
      m_label=label;
      m_licenceLabel = licenceLabel;
   }
   
   public String getLabel(){
      return m_label;
   }
   
   public String getLicenceLabel(){
      return m_licenceLabel;
   }
}
