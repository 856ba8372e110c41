/*
 * Holds two fixed flags for a service code: whether the editor handles the service and whether its
 * shortcut can be printed. Both are set once in the constructor and cannot change.
 */
package rs.cynelin.expedit.datamodel.types;

public class EServiceCodeProps {

   private final boolean m_serviceHandledByEditor;

   private final boolean m_shortcutPrintable;

   public EServiceCodeProps(boolean serviceHandledByEditor, boolean shortcutPrintable) {
      m_serviceHandledByEditor = serviceHandledByEditor;
      m_shortcutPrintable = shortcutPrintable;
   }

   public boolean isServiceHandledByEditor() {
      return m_serviceHandledByEditor;
   }

   public boolean isShortcutPrintable() {
      return m_shortcutPrintable;
   }
}
