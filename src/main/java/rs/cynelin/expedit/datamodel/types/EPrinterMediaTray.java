/*
 * Wraps the javax.print MediaTray values with localized labels and a visibility flag. A stored
 * tray name can be turned back into a constant and then into its MediaTray.
 */
package rs.cynelin.expedit.datamodel.types;

import javax.print.attribute.standard.MediaTray;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EPrinterMediaTray implements EEnumLabel {
   /**
    * Only MAIN and MANUAL are built with visible set to true, so only they report true from
    * isVisible.
    */
   MAIN(Messages.EPrinterMediaTray_MAIN, MediaTray.MAIN, true),
   TOP(Messages.EPrinterMediaTray_TOP, MediaTray.TOP, false),
   MIDDLE(Messages.EPrinterMediaTray_MIDDLE, MediaTray.MIDDLE, false),
   BOTTOM(Messages.EPrinterMediaTray_BOTTOM, MediaTray.BOTTOM, false),
   LARGE_CAPACITY(Messages.EPrinterMediaTray_LARGE_CAPACITY, MediaTray.LARGE_CAPACITY, false),
   SIDE(Messages.EPrinterMediaTray_SIDE, MediaTray.SIDE, false),
   MANUAL(Messages.EPrinterMediaTray_MANUAL, MediaTray.MANUAL, true),
   ENVELOPE(Messages.EPrinterMediaTray_ENVELOPE, MediaTray.ENVELOPE, false);

   private final String m_label;
   private final boolean m_visible;
   private final MediaTray m_mediaTray;

   private EPrinterMediaTray(String label, MediaTray mediaTray, boolean visible) {
      m_label = label;
      m_mediaTray = mediaTray;
      m_visible = visible;
   }

   @Override
   public String getLabelText() {
      return m_label;
   }

   @Override
   public String getEnumName() {
      return name();
   }

   public boolean isVisible() {
      return m_visible;
   }

   /**
    * Null or an unknown name falls back to MAIN, so the result is never null and getMediaTray on
    * it returns a MediaTray constant.
    */
   public static EPrinterMediaTray getValueOfSafely(String value) {
      if (value == null) {
         return MAIN;
      }
      try {
         return valueOf(value);
      } catch (Exception e) {
         return MAIN;
      }
   }

   public MediaTray getMediaTray() {
      return m_mediaTray;
   }
}
