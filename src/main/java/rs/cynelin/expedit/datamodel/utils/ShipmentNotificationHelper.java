/*
 * Works out, from a shipment's selected service codes, which notification channels its receiver
 * and its sender use, and writes the result onto the shipment's receiver and shipper records. The
 * constructor scans the service list once and sets one flag per channel. It then folds each
 * party's SMS and email flags into a single ENotificationType. FixNotificationFields builds a
 * helper and stores both types on the shipment as enum names.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.Shipment;
import e10.ShipmentService;

import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

public class ShipmentNotificationHelper {

	boolean m_receiver_telephoneAviso = false; 
	boolean m_receiver_sms = false; 
	boolean m_receiver_email = false; 
	ENotificationType m_receiver_notificationType = ENotificationType.NONE;

	boolean m_sender_telephoneAviso = false; 
	boolean m_sender_sms = false; 
	boolean m_sender_email = false;	
	ENotificationType m_sender_notificationType = ENotificationType.NONE;

	public ShipmentNotificationHelper(Shipment shipment) {
		ShipmentService[] arr = shipment.getShipmentServicesArray();
		
		for (ShipmentService service : arr) {
			EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());
			// Service codes other than the five handled cases leave every flag as it was, so
			// unrelated services are passed over.
			switch(serviceCode) {
			case NOTIFICATION_RECEIVER_PHONE_AVISO: 
				m_receiver_telephoneAviso = true; 
				break;
			case NOTIFICATION_RECEIVER_SMS:
				m_receiver_sms = true;
				break;
			case NOTIFICATION_RECEIVER_EMAIL:
				m_receiver_email = true;
				break;
			case NOTIFICATION_SENDER_SMS:
				m_sender_sms = true;
				break;
			case NOTIFICATION_SENDER_EMAIL:
				m_sender_email = true;
				break;
			}; 
		} 
		
		// Only SMS and email decide the type: both give BOTH, SMS alone gives GSM, email alone
		// gives EMAIL, neither gives NONE. For example, RECEIVER_SMS plus RECEIVER_PHONE_AVISO
		// yields GSM, because the telephone aviso flag takes no part in this choice.
		if(m_receiver_sms && m_receiver_email)
			m_receiver_notificationType = ENotificationType.BOTH; 
		else if(m_receiver_sms)
			m_receiver_notificationType = ENotificationType.GSM; 
		else if(m_receiver_email)
			m_receiver_notificationType = ENotificationType.EMAIL; 		
		else
			m_receiver_notificationType = ENotificationType.NONE; 
		
		if(m_sender_sms && m_sender_email)
			m_sender_notificationType = ENotificationType.BOTH; 
		else if(m_sender_sms)
			m_sender_notificationType = ENotificationType.GSM; 
		else if(m_sender_email)
			m_sender_notificationType = ENotificationType.EMAIL; 
		else
			m_sender_notificationType = ENotificationType.NONE; 
	}
	
	public ENotificationType getReceipientNotificationType() {
		return m_receiver_notificationType;
	}
	
	public ENotificationType getSenderNotificationType() {
		return m_sender_notificationType;
	}
	
	
	/**
	 * Overwrites the notification type strings on receiver and shipper with values derived from
	 * the current service list, so they match the services even if they were stale before.
	 */
	public static void FixNotificationFields(Shipment shipment) {
		ShipmentNotificationHelper snh = new ShipmentNotificationHelper(shipment);
		
		shipment.getReceiver().setNotificationType(snh.getReceipientNotificationType().name()); 
		shipment.getShipper().setNotificationType(snh.getSenderNotificationType().name()); 		 
	}

}
