package rs.cynelin.expedit.common.types;

/**
 * Enumeration of communication actions
 */
public enum ECommunicationActionCode {
	/**
	 * Returned by getValueOfSafely for any name that does not match a constant.
	 */
	UNDEFINED,
	/** Awaiting ACK as reply */
	OK_RESPONSE,
	/** Confirmation of message receipt */
	DELIVERY_CONFIRMED,
	/** Indication that recipient couldn't handle request */
	ERROR,
	/** Profile sending from client */
	PROFILE,
	INFO,

	PICKUP_ORDER,

	/**
	 * Order information - when order is introduced
	 */
	EOBD,

	/** Request for info exchange sync */
	EOBD_REPEAT,

	TRK_REQUEST,

	TRK_RESPONSE,

	SUPPORT_CALL_REQUEST,

	/** Post information emergency stop */
	EMRG_HALT,
	/** Post information emergency allow */
	EMRG_ALLOW,

	/** Update SRV services list on all clients */
	UPDATE_SERVICES,

	/** Update billing options on all clients */
	UPDATE_BILLINGOPTIONS,

	NOT_SEND_SAVED_TO_FILE,

	/**
	 * TCP/IP server check - whether service is running and reacting
	 */
	SERVER_CHECK,

	/** Set of all configuration/mailing related info on server from client */
	MAILER_CONFIG_CHANGED,

	/** Set all configuration related params on server from client */
	CONFIG_CHANGED_ALL,
	CONFIG_CHANGED_USER_PROFILES,
	CONFIG_CHANGED_NUMBER_RANGES,

	/** Send base data for access to database */
	SERVER_DATABASE_URL,

	/** Account (profile) unknown - Block expected */
	ACCOUNT_UNKNOWN_BLOCK,

	/** TTS Status interchange */
	TTEDSREQ, // Request for Track&Trace status for list
	TTEDSRSP, // Response status
	TTEMSREQ, // Request for TTEMAILING
	TTEMSRSP,

	/** Web routing request from CNET environment */
	WEBROUTEREQ,

	/** Response webrouting request to CNET environment */
	WEBROUTERSP,
	/** Request for event log update from SRV */
	BO_REQ_EVENTSLOG,
	/** Response for event log update from SRV */
	BO_RSP_EVENTSLOG,

	/** Request for update for long term data, today type */
	BO_REQ_EVENTSLOG_LONGTERM_TODAY,
	BO_RSP_EVENTSLOG_LONGTERM_TODAY,
	/** Request for update for long term data, yesterday type */
	BO_REQ_EVENTSLOG_LONGTERM_YESTERDAY,
	BO_RSP_EVENTSLOG_LONGTERM_YESTERDAY,


	/** Request for user profiles on SRV */
	BO_REQ_USERPROFILES,

	/** Response with user profiles from SRV */
	BO_RSP_USERPROFILES,

	/** Request for number ranges snapshot from SRV */
	BO_REQ_NUMBERRANGES,

	/** Number ranges response for request from SRV */
	BO_RSP_NUMBERRANGES,

	/** Request for number ranges snapshot - but only for short-term timeframe */
	BO_REQ_NUMBERRANGES_SHORTTERM,

	BO_RSP_NUMBERRANGES_SHORTTERM,

	/** Request for content of a queue */
	BO_REQ_EOBD_QUEUE,
	/** Response with queue-snapshot */
	BO_RSP_EOBD_QUEUE,

	/** Client requests immediate processing of an item from queue */
	BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW,
	/** Server responds with status of queued item */
	BO_RSP_EOBD_QUEUED_ITEM_PROCESS_NOW,

	EXT_DIRECT_CIF,

	/** Reseller login request */
	RESELLER_LOGIN,
	/** Active reseller profile */
	RESELLER_PROFILE,

	NO_ACTION;

	/**
	 * Exact, case-sensitive lookup by constant name, so renaming a constant stops its old name
	 * from resolving; null or unknown names yield UNDEFINED instead of throwing.
	 */
	public static ECommunicationActionCode getValueOfSafely(final String value) {
		try {
			return ECommunicationActionCode.valueOf(value);
		} catch (final Exception e) {
			return ECommunicationActionCode.UNDEFINED;
		}
	}

}
