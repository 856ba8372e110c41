/*
 * Holds one entry of a tracking-number series: its series, land and center numbers, the shipment
 * and packet it is bound to, and reserved, printed and invalidated flags. Reservation is tied to a
 * session id: the class-wide SSID, taken from the clock when the class loads, marks entries
 * reserved by this running process. isNewLocalShipmentReservation uses that id in network mode to
 * tell this process's unbound reservations from those of other sessions. The constructor sets the
 * reserved flag without touching the session id, so a restored entry keeps the id it was given.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.AppConfiguration;

public class TrackingSerieEntry {

	private long m_SSID;							// Session scope 
	
	private int m_UID;
	
	private int m_trackingSerieUID;
	private int m_landNumber;
	private int m_serviceCenter;
	
	private int m_shipmentUID;
	private int m_packetUID;

	// digits of number without land and center code
	// example: DE 721 007585691, value is 7585691
	private int m_numberCode;						
	
	private boolean m_cnetPrintsRoutingLabel;
	
	private boolean m_reserved;
	private boolean m_printed;
	private boolean m_invalidated;
	
	/**
	 * Captured once per class load from the current time, so every entry reserved in this running
	 * process shares it, and a restart yields a new value.
	 */
	private final static long SSID = System.currentTimeMillis();
	
	
	
	public TrackingSerieEntry (
			final long ssID, 
			final int uID,
			final int trackingSerieUID,
			final int landNumber,
			final int serviceCenter,
			final int shipmentUID, 
			final int packetUID, 
			final int numberCode,
			final boolean cnetPrintsRoutingLabel,
			final boolean reserved,
			final boolean printed,
			final boolean invalidated) {
		
		setSSID(ssID);
		setUID(uID);
		
		setTrackingSerieUID(trackingSerieUID);
		setLandNumber(landNumber);
		setServiceCenter(serviceCenter);
		setShipmentUID(shipmentUID);
		setPacketUID(packetUID);
		setNumberCode(numberCode);
		
		setCnetPrintsRoutingLabel(cnetPrintsRoutingLabel);
		
		// Passes false so that restoring an entry does not overwrite the session id just set from
		// ssID.
		setReserved(reserved, false);
		setPrinted(printed);
		setInvalidated(invalidated);
	}
	
	public void setSSID_THIS_INSTANCE() {
		m_SSID = SSID;
	}
	
	public void setSSID(final long ssID) {
		m_SSID = ssID;
	}
	
	public long getSSID() {
		return m_SSID;
	}
	
	
	public void setUID(final int uID) {
		m_UID = uID;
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
	 * With updateSSID set, reserving stamps this process's SSID and releasing clears it to 0; the
	 * one-argument overload always passes true.
	 */
	public void setReserved(final boolean reserved, final boolean updateSSID) {
		m_reserved = reserved;
		
		if (updateSSID) {
			if (reserved) {
				setSSID_THIS_INSTANCE();
			} else {
				setSSID(0);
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
	
	
	/**
	 * Private, so the center can only be set through the constructor.
	 */
	private void setServiceCenter(final int serviceCenter) {
		m_serviceCenter = serviceCenter;	
	}
	
	public int getServiceCenter() {
		return m_serviceCenter;
	}
	
	
	// entry reserved locally (in network mode: by this session) and not yet bound to a shipment
	public static boolean isNewLocalShipmentReservation(final TrackingSerieEntry trackingSerieEntry) {
		// In network mode the entry must also carry this process's SSID, so reservations held by
		// other sessions are excluded; locally a shipment UID of 0 alone suffices.
		if (AppConfiguration.getInstance().isNetworkMode()) {
			if (trackingSerieEntry.getShipmentUID() == 0 && trackingSerieEntry.getSSID() == TrackingSerieEntry.SSID) {
				return true;
			} else {
				return false;
			}
		} else {
			if (trackingSerieEntry.getShipmentUID() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	
	public void setCnetPrintsRoutingLabel(final boolean cnetPrintsRoutingLabel) {
		m_cnetPrintsRoutingLabel = cnetPrintsRoutingLabel;
	}
	
	public boolean isCnetPrintsRoutingLabel() {
		return m_cnetPrintsRoutingLabel;
	}
}
