/*
 * Event types used in TIF entries, each holding its numeric event type ID.
 */
package rs.cynelin.expedit.exchange.tif;

public enum ETIFEventType {

	SEAL(167);
	
	private final int m_eventTypeID;
	
	private ETIFEventType(int eventTypeID) {
		m_eventTypeID = eventTypeID;
	}
	
	public int getEventTypeID() {
		return m_eventTypeID;
	}
	
}
