/*
 * Holds one number of a tracking series with its reservation, printing and invalidation flags, and
 * the SSID stamp of the process that reserved it. The stamp is a millisecond time taken once when
 * the class loads. Reserving through the one-argument setReserved writes that stamp into the
 * entry, and releasing writes 0. isNewLocalShipmentReservation reads the stamp back, so in network
 * mode an entry counts as new only if this process reserved it and no shipment is tied to it yet.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.AppConfiguration;

public class TrackingSerieEntry {

	/**
	 * Fixed once when the class loads, so every entry reserved in this process carries the same
	 * value and can be compared against it.
	 */
	private final static long SSID	= System.currentTimeMillis();
	
	private long m_SSID				= SSID;
	private int m_UID 				= 0;
	private int m_trackingSerieUID 	= 0;
	private int m_landNumber 		= 0;
	private int m_serviceCenter 	= 0;
	private int m_shipmentUID 		= 0;
	private int m_packetUID 		= 0;
	private int m_numberCode 		= 0;
	private boolean m_reserved		= false;
	private boolean m_printed		= false;
	private boolean m_invalidated 	= false;

	public TrackingSerieEntry(
										
			final long SSID
			, final int UID
			, final int trackingSerieUID
			, final int landNumber
			, final int serviceCenter
			, final int shipmentUID
			, final int packetUID
			, final int numberCode
			, final boolean reserved
			, final boolean printed
			, final boolean invalidated
							
	) {
		
		setSSID(SSID);
		setUID(UID);
		setTrackingSerieUID(trackingSerieUID);
		setLandNumber(landNumber);
		setServiceCenter(serviceCenter);
		setShipmentUID(shipmentUID);
		setPacketUID(packetUID);
		setNumberCode(numberCode);
		// Passing false keeps the SSID just set from the argument, instead of overwriting it with
		// this process's stamp or 0.
		setReserved(reserved, false);
		setPrinted(printed);
		setInvalidated(invalidated);
	}

	public void setSSID_THIS_INSTANCE() {
		m_SSID = SSID;
	}
	
	public void setSSID(final long SSID) {
		m_SSID = SSID;
	}
	
	public long getSSID() {
		return m_SSID;
	}
	
	public void setUID(final int UID) {
		m_UID = UID;
	}

	public int getUID() {
		return m_UID;
	}

	public void setTrackingSerieUID(final int trackingSerieUID) {
		m_trackingSerieUID = trackingSerieUID;
	}

	public int getTrackingSerieUID() {
		return m_trackingSerieUID;
	}

	public void setShipmentUID(final int shipmentUID) {
		m_shipmentUID = shipmentUID;
	}

	public int getShipmentUID() {
		return m_shipmentUID;
	}

	public void setPacketUID(final int packetUID) {
		m_packetUID = packetUID;
	}

	public int getPacketUID() {
		return m_packetUID;
	}

	public void setNumberCode(final int numberCode) {
		m_numberCode = numberCode;
	}

	public int getNumberCode() {
		return m_numberCode;
	}

	public void setReserved(final boolean reserved) {
		
		setReserved(reserved, true);
	}
	
	/**
	 * With updateSSID true, reserving writes this process's stamp and releasing writes 0, so a
	 * released entry no longer passes the stamp check in isNewLocalShipmentReservation.
	 */
	public void setReserved(final boolean reserved, final boolean updateSSID) {
		
		m_reserved = reserved;
		if ( updateSSID ) {
			
			if ( reserved ) {
				setSSID_THIS_INSTANCE();
			}
			else {
				setSSID(0L);
			}
		}
	}

	public boolean isReserved() {
		return m_reserved;
	}

	public void setPrinted(final boolean printed) {
		m_printed = printed;
	}
	
	public boolean isPrinted() {
		return m_printed;
	}
	
	public void setInvalidated(final boolean invalidated) {
		m_invalidated = invalidated;
	}
	
	public boolean isInvalidated() {
		return m_invalidated;
	}

	public void setLandNumber(final int landNumber) {
		m_landNumber = landNumber;
	}

	public int getLandNumber() {
		return m_landNumber;
	}

	private void setServiceCenter(final int serviceCenter) {
		m_serviceCenter = serviceCenter;
	}

	public int getServiceCenter() {
		return m_serviceCenter;
	}

	public static boolean isNewLocalShipmentReservation(final TrackingSerieEntry trackingSerieEntry) {
		
		// In network mode a shipment UID of 0 is not enough: the entry must also carry this
		// process's stamp, which excludes reservations made by other processes. Otherwise only the
		// missing shipment decides.
		if ( AppConfiguration.getInstance().isNetworkMode() ) {
			
			if ( trackingSerieEntry.getShipmentUID() == 0 && trackingSerieEntry.getSSID() == SSID ) {
				return true;
			}
			
			return false;
		}
		else {
			
			if ( trackingSerieEntry.getShipmentUID() == 0 ) {
				return true;
			}
			
			return false;
		}
	}
	
}
