/*
 * Static helpers over shipment data. They build text signatures from concatenated fields, count
 * valid parcels, decide editability, add or remove service codes in the normal and retoure service
 * lists, and derive tracking codes from parcels. They also validate the retoure recipient and
 * adjust the retoure mode to match. Service lists are rebuilt through a TreeMap keyed by service
 * code, so duplicate codes collapse and the stored array ends up sorted by code. Parent shipment
 * lookup and the retoure recipient existence check go through the DataProvider singleton's
 * database handlers.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.Customer;
import e10.Packet;
import e10.RetoureRecipient;
import e10.Shipment;
import e10.ShipmentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.TrackingCode;

public class ShipmentUtils {

	/**
	 * Fields are appended with no separators, and StringBuffer renders a null value as "null".
	 * Equal signatures therefore show these fields render to the same text, though different
	 * splits of the text could also match.
	 */
	public static String getShipmentSignature(Shipment s) {
		StringBuffer sb = new StringBuffer(); 
		sb.append(getRecipientSignature(s));
		sb.append(getShipperSignature(s));		
		sb.append(s.getActive());
		sb.append(s.getPrinted());
		sb.append(s.getSenderNotificationGSM());
		sb.append(s.getSenderNotificationEmail());
		sb.append(s.getBillBaseType());
		sb.append(s.getRemark());
		sb.append(s.getDeliveryRemark());
		sb.append(s.getPickupRemark());
		return sb.toString(); 
	}

	/**
	 * Unlike the shipper signature, this includes the notification type, so a change made by
	 * ShipmentNotificationHelper.FixNotificationFields changes the shipment signature.
	 */
	public static String getRecipientSignature(Shipment s) {
		StringBuffer sb = new StringBuffer(); 		
		Customer sr = s.getReceiver(); 
		sb.append(sr.getName()).append(sr.getContactPerson()).append(sr.getAddress()).append(sr.getCity()).append(sr.getPostalCode())
			.append(sr.getPostalCodeWithSuffix()).append(sr.getCountryCode()).append(sr.getPhoneNr()).append(sr.getFaxNr())
			.append(sr.getGsmTel()).append(sr.getEmail()).append(sr.getEmail2()).append(sr.getNotificationType());
		return sb.toString(); 
	}
	
	public static String getShipperSignature(Shipment s) {
		StringBuffer sb = new StringBuffer();
		Customer ss = s.getShipper();
		sb.append(ss.getName()).append(ss.getContactPerson()).append(ss.getAddress()).append(ss.getCity()).append(ss.getPostalCode())
			.append(ss.getPostalCodeWithSuffix()).append(ss.getCountryCode()).append(ss.getPhoneNr()).append(ss.getFaxNr())
			.append(ss.getGsmTel()).append(ss.getEmail()).append(ss.getEmail2());
		return sb.toString(); 
	}
	
	

	/**
	 * For a printed shipment with packets, counts packets that are neither invalidated nor
	 * retoure. For example, four packets with one invalidated and one retoure give 2. An unprinted
	 * shipment, or a printed one with a null or empty packet array, falls back to the stored
	 * number of collis.
	 */
	public static int getNumberOfValidCollis(Shipment shipment) {
		if(shipment.getPrinted()) { 
			Packet[] packets = shipment.getPacketsArray();
			if(packets != null && packets.length > 0) {
				int count = 0; 
				for(Packet p : packets)
					if(!p.getInvalidated() && !p.getIsRetoure())
						count++; 
				return count; 
			}
			return shipment.getNumberOfCollis(); 
		}
		else
			return shipment.getNumberOfCollis(); 
	}
	
	
	/**
	 * A shipment with forced sender data set, or with a positive master cargo ID, cannot be
	 * edited; all others can.
	 */
	public static boolean isShipmentEditable(Shipment shipment) {
		if(shipment.getForcedSenderDataSet() || shipment.getCrcMasterCargoID() > 0) { 
			return false;
		}
		else
			return true; 
	}
	
	/**
	 * Adds one copy of the entry per colli and joins them with the separator "#@%". For example,
	 * entry "A" with 3 collis gives three copies of "A" joined by that separator. A count of zero
	 * or less gives an empty list.
	 */
	public static String createSimpleReferenceCache(String referenceEntry, int numberOfCollis) {
		List<String> entries = new ArrayList<String>(); 
		for(int i=0; i<numberOfCollis; i++)
			entries.add(referenceEntry); 
		return StringUtils.join(entries, "#@%", false, false);		
	}
	
	/**
	 * Existing services are kept under their code. Selecting puts a new service created with 0 and
	 * the code's name, replacing any service already stored under that code. Deselecting removes
	 * it. The array written back is in TreeMap key order, not the original order.
	 */
	public static void setServiceSelection(Shipment shipment, EServiceCode code, boolean isSelected) { 
		if(shipment == null)
			return; 
		Map<String, ShipmentService> map = new TreeMap<String, ShipmentService>(); 
		for(ShipmentService svc : shipment.getShipmentServicesArray())
			map.put(svc.getServiceCode(), svc); 
		if(isSelected)
			map.put(code.name(), DataTypesFactory.createShipmentService(0, code.name())); 
		else
			map.remove(code.name()); 
		
		ShipmentService[] array = map.values().toArray(new ShipmentService[map.size()]); 
		shipment.setShipmentServicesArray(array);
	}
	
	/**
	 * Returns false for a null shipment, code or service array; otherwise compares code.getName()
	 * with each stored service code.
	 */
	public static boolean isServiceSelected(final Shipment shipment, final EServiceCode code) {
		if(shipment == null || code == null || shipment.getShipmentServicesArray() == null)
			return false; 
		for(ShipmentService svc : shipment.getShipmentServicesArray()) { 
			if(code.getName().equals(svc.getServiceCode()))
				return true; 
		}
		return false; 
	}
	
	/**
	 * Works the same way as setServiceSelection but reads and replaces the retoure service array.
	 */
	public static void setServiceSelectionRetoure(Shipment shipment, EServiceCode code, boolean isSelected) { 
		if(shipment == null) 
			return; 
		Map<String, ShipmentService> map = new TreeMap<String, ShipmentService>(); 
		for(ShipmentService svc : shipment.getShipmentRetoureServicesArray())
			map.put(svc.getServiceCode(), svc); 
		if(isSelected)
			map.put(code.name(), DataTypesFactory.createShipmentService(0, code.name())); 
		else
			map.remove(code.name()); 
		
		ShipmentService[] array = map.values().toArray(new ShipmentService[map.size()]); 
		shipment.setShipmentRetoureServicesArray(array);
	}
	
	public static boolean isRetoureServiceSelected(final Shipment shipment, final EServiceCode code) {
		if(shipment == null || code == null || shipment.getShipmentRetoureServicesArray() == null)
			return false; 
		for(ShipmentService svc : shipment.getShipmentRetoureServicesArray()) { 
			if(code.getName().equals(svc.getServiceCode()))
				return true; 
		}
		return false; 
	}
	
	
	public static Shipment getParentShipment(Packet parcel) { 
		return DataProvider.getInstance().getDBHandlerShipment().getShipmentForParcel(parcel);
	}
	
	/**
	 * The parcel's own center field wins when it is non-empty. Otherwise the center is taken from
	 * characters at indices 3 to 5 of the complete tracking code. Any exception on the way, such
	 * as a null or too-short code, makes the method return null.
	 */
	public static TrackingCode getTrackingCodeForParcel(Packet parcel) {
		String parcelCenter = null; 
		try { 
			String parcelCenterFromField = parcel.getTrackingCodeCenter(); 
			if(parcelCenterFromField != null && parcelCenterFromField.length() > 0)
				parcelCenter = parcelCenterFromField; 
			else { 
				String parcelCenterFromCode = parcel.getTrackingCodeComplete().substring(3, 6);			
				if(parcelCenterFromCode != null && parcelCenterFromCode.length() > 0)
					parcelCenter = parcelCenterFromCode; 
				else 	
					return null; 
			}	
		} catch(Exception ex) { 
			return null; 
		}
		return new TrackingCode(parcelCenter, parcel.getTrackingCodeBase()); 
	}
	
	/**
	 * Only the first packet that is not invalidated is used. Its tracking code can still be null
	 * if derivation fails, and null is also returned when every packet is invalidated.
	 */
	public static TrackingCode getFirstTrackingCode(Shipment shipment) {
		Packet[] packets = shipment.getPacketsArray(); 
		if(packets == null || packets.length == 0) { 
			return null; 
		}
		for(Packet p : packets) { 
			if(!p.getInvalidated()) { 
				return getTrackingCodeForParcel(p); 
			}	
		}
		return null; 
	}
	


	/**
	 * With mode NONE the shipment is left untouched and the result is true. Otherwise a recipient
	 * with data that exists in the database sets the mode to SELECTED_RETOURE_RECIPIENT. A
	 * recipient with data that is not found makes the method return false.
	 */
	public static boolean isRetoureDataValid(Shipment shipment, boolean resetOnError) {
		ERetoureRecipientMode retoureRecipientMode = ERetoureRecipientMode.getValueOfSafely(shipment.getRetoureRecipientMode()); 
		if(retoureRecipientMode != ERetoureRecipientMode.NONE) { 
			// Always requested with 1 piece 
			shipment.setNumberOfCollisRetoure(1);
			
			RetoureRecipient retoureRecipient = ShipmentUtils.getRetoureRecipientIfValid(shipment); 
			if(retoureRecipient != null) { 
				boolean found = DataProvider.getInstance().getDBHandlerRetoureRecipient().recipientExists(retoureRecipient); 
				if(found)  {
					shipment.setRetoureRecipientMode(ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT.name());
				}
				else {
					// Resetting puts the shipment back to no retoure at all: zero retoure collis,
					// mode NONE and no recipient.
					if(resetOnError) { 
						shipment.setNumberOfCollisRetoure(0);
						shipment.setRetoureRecipientMode(ERetoureRecipientMode.NONE.name());
						shipment.setRetoureRecipient(null); 
					}
					return false; 
				}	
			} 
			else {
				// No retoure recipient (recipient blank) means the original shipper is the retoure recipient
				shipment.setRetoureRecipientMode(ERetoureRecipientMode.ORIGINAL_SHIPPER.name());
			}
		}
		
		return true; 
	}
	

	/**
	 * A recipient counts as blank only when name, address, city and postal code all equal the
	 * empty string; any one filled in returns the recipient.
	 */
	public static RetoureRecipient getRetoureRecipientIfValid(Shipment shipment) {
		RetoureRecipient rr = shipment.getRetoureRecipient();
		if (rr == null) { 
			return null;
		} else { 
			boolean areEmptyFields = rr.getName().equals("") && rr.getAddress().equals("") && rr.getCity().equals("") && rr.getPostalCode().equals(""); 
			return areEmptyFields ? null : rr; 
		}
	}
	
}
