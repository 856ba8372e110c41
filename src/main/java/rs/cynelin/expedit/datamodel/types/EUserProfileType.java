/*
 * Lists user profile types with localized labels, exposed through EEnumLabel.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EUserProfileType implements EEnumLabel {
   SYSTEM(Messages.EUserProfileType_2),
   ADMIN(Messages.EUserProfileType_3),
   FULL_CLIENT(Messages.EUserProfileType_0),
   CASH_CLIENT(Messages.EUserProfileType_1);

   private final String m_label;

   private EUserProfileType(String label) {
      m_label = label;
   }

   @Override
   public String getLabelText() {
      return m_label;
   }

   @Override
   public String getEnumName() {
      return name();
   }

   /**
    * Null or an unknown name maps to FULL_CLIENT rather than to SYSTEM or ADMIN.
    */
   public static EUserProfileType getValueOfSafely(String value) {
      try {
         return valueOf(value);
      } catch (Exception e) {
         return FULL_CLIENT;
      }
   }
}
