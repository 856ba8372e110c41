/*
 * Lists categories of support-call problems, each with a localized label, exposed through
 * EEnumLabel.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum ESupportCallProblemBA implements EEnumLabel {
   PRINTING(Messages.ESupportCallProblemBA_PRINTING), APPLICATION(Messages.ESupportCallProblemBA_APPLICATION), LOGIN(
         Messages.ESupportCallProblemBA_LOGIN), CONNECTIVITY(Messages.ESupportCallProblemBA_CONNECTIVITY),GENERAL_HELP(Messages.ESupportCallProblemBA_GENERAL_HELP), OTHER(Messages.ESupportCallProblemBA_OTHER);

   private final String m_label;

   ESupportCallProblemBA(String label) {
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
    * Null, or any name that is not an exact constant such as "printing" in lower case, maps to
    * OTHER, so callers always get a category.
    */
   public static ESupportCallProblemBA getValueOfSafely(String value) {
      try {
         if (value == null) {
            return OTHER;
         }
         return valueOf(value);
      } catch (Exception e) {
         return OTHER;
      }
   }
}
