/*
 * Names the two ways a shipper address can be printed, as text or as an image, each with a
 * localized label and its constant name exposed through EEnumLabel.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EPrintShipperAddressType implements EEnumLabel {
   TEXT(Messages.EPrintShipperAddressType_0), IMAGE(Messages.EPrintShipperAddressType_1);

   private final String m_label;

   private EPrintShipperAddressType(String label) {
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
}
