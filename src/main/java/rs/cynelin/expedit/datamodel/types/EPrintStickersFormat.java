/*
 * Defines sticker page layouts, each with a localized full label, a short label and the number of
 * stickers per page. The A4 and A5 variants differ only in the number order formatted into their
 * label templates. getValueOfSafely turns a stored name back into a constant and falls back to A4.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EPrintStickersFormat implements ELabel {

   /**
    * The four numbers are formatted into the A4 label templates, and each A4 variant passes its
    * own order, such as 2, 1, 4, 3 for A4_2143. Every A4 variant holds 4 stickers per page.
    */
   A4(String.format(Messages.PrintFormatA4Label, 1, 2, 3, 4), String.format(Messages.PrintFormatA4LabelShort, 1, 2, 3, 4), 4),
   A4_2143(String.format(Messages.PrintFormatA4Label, 2, 1, 4, 3), String.format(Messages.PrintFormatA4LabelShort, 2, 1, 4, 3), 4),
   A4_3412(String.format(Messages.PrintFormatA4Label, 3, 4, 1, 2), String.format(Messages.PrintFormatA4LabelShort, 3, 4, 1, 2), 4),
   A4_4321(String.format(Messages.PrintFormatA4Label, 4, 3, 2, 1), String.format(Messages.PrintFormatA4LabelShort, 4, 3, 2, 1), 4),
   A5(String.format(Messages.PrintFormatA5Label, 1, 2), String.format(Messages.PrintFormatA5LabelShort, 1, 2), 2),
   A5_21(String.format(Messages.PrintFormatA5Label, 2, 1), String.format(Messages.PrintFormatA5LabelShort, 2, 1), 2),
   A6(Messages.PrintFormatA6Label, Messages.PrintFormatA6LabelShort, 1),
   /**
    * The custom thermal format formats its size into a template and uses the fixed short label
    * "C149x98" rather than one from Messages.
    */
   CUSTOM_149x98(String.format(Messages.PrintFormatCustomTermalLabel, "149x98.5mm"), "C149x98", 1),
   MOBILE48(Messages.PrintFormatMobile48Label, Messages.PrintFormatMobile48LabelShort, 1);

   private final int m_stickersPerPage;

   private final String m_label, m_shortLabel;

   private EPrintStickersFormat(String label, String shortLabel, int stickersPerPage) {
      m_label = label;
      m_shortLabel = shortLabel;
      m_stickersPerPage = stickersPerPage;
   }

   public int getStickersPerPage() {
      return m_stickersPerPage;
   }

   @Override
   public String getLabelText() {
      return m_label;
   }

   public String getShortLabelText() {
      return m_shortLabel;
   }

   public static EPrintStickersFormat getDefaultFormat() {
      return A4;
   }

   /**
    * Null, or any string that is not an exact constant name such as "a4", gives the default A4
    * instead of an exception.
    */
   public static EPrintStickersFormat getValueOfSafely(String value) {
      if (value == null) {
         return EPrintStickersFormat.getDefaultFormat();
      }
      try {
         return EPrintStickersFormat.valueOf(value);
      } catch (Exception e) {
         return EPrintStickersFormat.getDefaultFormat();
      }
   }
}
