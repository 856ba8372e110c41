/*
 * Lists the action codes a message can carry, mostly as request/response pairs. getValueOfSafely
 * turns any unmatched name into UNDEFINED instead of throwing.
 */
package rs.cynelin.expedit.common.types;

public enum ECommunicationActionCode {
	
	/**
	 * Fallback returned by getValueOfSafely.
	 */
	UNDEFINED,
	OK_RESPONSE,
	DELIVERY_CONFIRMED,
	ERROR,
	PROFILE,
	INFO,
	PICKUP_ORDER,
	EOBD,
	TRK_REQUEST,
	TRK_RESPONSE,
	SUPPORT_CALL_REQUEST,
	EMRG_HALT,
	EMRG_ALLOW,
	UPDATE_SERVICES,
	UPDATE_BILLINGOPTIONS,
	NOT_SEND_SAVED_TO_FILE,
	SERVER_CHECK,
	MAILER_CONFIG_CHANGED,
	SERVER_DATABASE_URL,
	ACCOUNT_UNKNOWN_BLOCK,
	// client call;
	TTEDSREQ,
	// server response;
	TTEDSRSP,
	// client call;
	TTEMSREQ,
	// server response;
	TTEMSRSP,
	//backoffice call
	BO_REQ_EVENTSLOG,
	// backoffice response
	BO_RSP_EVENTSLOG,
	BO_REQ_EVENTSLOG_LONGTERM_TODAY,
	BO_RSP_EVENTSLOG_LONGTERM_TODAY,
	BO_REQ_EVENTSLOG_LONGTERM_YESTERDAY,
	BO_RSP_EVENTSLOG_LONGTERM_YESTERDAY,
	BO_REQ_USERPROFILES,
	BO_RSP_USERPROFILES,
	BO_REQ_NUMBERRANGES,
	BO_RSP_NUMBERRANGES,
	BO_REQ_NUMBERRANGES_SHORTTERM,
	BO_RSP_NUMBERRANGES_SHORTTERM,
	BO_REQ_EOBD_QUEUE,
	BO_RSP_EOBD_QUEUE,
	BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW,
	BO_RSP_EOBD_QUEUED_ITEM_PROCESS_NOW,
	RESELLER_LOGIN,
	RESELLER_PROFILE,
	NO_ACTION;
	
	public static ECommunicationActionCode getValueOfSafely(String value) {
		try {
			// Matching is exact and case-sensitive: "ok_response" or null yields UNDEFINED, since
			// valueOf's IllegalArgumentException and NullPointerException are both caught.
			return ECommunicationActionCode.valueOf(value);
		} catch (Exception e) {
			return ECommunicationActionCode.UNDEFINED;
		}
	}
	
}
