/*
 * Describes wine box sizes with a display label, a sticker label, two numeric unit codes and a
 * default weight. NORMAL carries zero codes, zero weight and a null sticker label. The lookup
 * methods map a stored name or either unit code back to a constant.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EWineBox implements EEnumLabel {
   /**
    * Constructor order is label, sticker label, common unit code, CIF unit code and default
    * weight, so WINE_BOX_6 has common code 6, CIF code 9 and weight 6.0.
    */
   NORMAL(Messages._LBL_REGULAR, null, 0, 0, 0),
   WINE_BOX_3("WineBox 3", "WB_3", 3, 8, 3.),
   WINE_BOX_6("WineBox 6", "WB_6", 6, 9, 6.),
   WINE_BOX_12("WineBox 12", "WB_12", 12, 10, 12.);

   private final String m_label;
   private final double m_defaultWeight;
   private final int m_commonUnitCode;
   private final int m_cifDimUnitCode;
   private final String m_stickerLabel;

   private EWineBox(String label, String stickerLabel, int commonUnitCode, int cifDimUnitCode, double defaultWeight) {
      m_label = label;
      m_stickerLabel = stickerLabel;
      m_commonUnitCode = commonUnitCode;
      m_cifDimUnitCode = cifDimUnitCode;
      m_defaultWeight = defaultWeight;
   }

   public String getStickerLabel() {
      return m_stickerLabel;
   }

   @Override
   public String getLabelText() {
      return m_label;
   }

   @Override
   public String getEnumName() {
      return name();
   }

   public double getDefaultWeight() {
      return m_defaultWeight;
   }

   public int getCommonUnitCode() {
      return m_commonUnitCode;
   }

   public int getCIFDimUnitcode() {
      return m_cifDimUnitCode;
   }

   /**
    * Null or an unknown name gives NORMAL.
    */
   public static EWineBox getValueOfSafely(String value) {
      try {
         return valueOf(value);
      } catch (Exception e) {
         return NORMAL;
      }
   }

   /**
    * Returns the first constant whose common code matches, or null if none does. A code of 0 gives
    * NORMAL, 12 gives WINE_BOX_12, and 5 gives null.
    */
   public static EWineBox getSizeByCommonDimUnitcode(int commonCode) {
      for (EWineBox wb : values()) {
         if (wb.getCommonUnitCode() == commonCode) {
            return wb;
         }
      }
      return null;
   }

   /**
    * Works like the common-code lookup on the CIF codes: 10 gives WINE_BOX_12, 0 gives NORMAL, and
    * any other unlisted code gives null.
    */
   public static EWineBox getSizeByCIFDimUnitcode(int cifCode) {
      for (EWineBox wb : values()) {
         if (wb.getCIFDimUnitcode() == cifCode) {
            return wb;
         }
      }
      return null;
   }
}
