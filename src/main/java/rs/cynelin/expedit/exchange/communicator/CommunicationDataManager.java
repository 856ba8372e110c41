/*
 * Turns a raw "ACTION_CODE;payload" string into an action code and an XMLBeans record, choosing
 * the record type from the action code. The constructor does all parsing, so getActionCode and
 * getRecord hold the result as soon as the object exists. Missing payloads, unknown codes and XML
 * parse failures become synthetic ServerMessage records that carry the NO_MESSAGE or
 * PARSE_EXCEPTION marker. The static helpers build outgoing replies, and prepareRequest writes the
 * same "CODE;xml" format that parsing reads.
 */
package rs.cynelin.expedit.exchange.communicator;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.EndOfTheDayReport;
import e10.EobdIntegrationTracking;
import e10.ResellerProfile;
import e10.RoutingRequest;
import e10.RoutingResponse;
import e10.ServerMessage;
import e10.Service;
import e10.TrackingSerie;
import e10.UserProfile;

import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

public class CommunicationDataManager {

	/**
	 * The two markers are the only message text in the synthetic ServerMessage records that
	 * handleParseException and handleNoMessage build.
	 */
	public static final String PARSE_EXCEPTION = "PARSE_EXCEPTION";
	public static final String NO_MESSAGE = "NO_MESSAGE";

	private ECommunicationActionCode m_actionCode;
	private AbstractRecordType m_record;

	/**
	 * A null raw message throws NullPointerException inside parseRawMessage; the exception is
	 * caught and logged, leaving UNDEFINED and a null record.
	 */
	public CommunicationDataManager(final String rawCommunicationMessage) {
		m_actionCode = ECommunicationActionCode.UNDEFINED;
		m_record = null;
		parseRawMessage(rawCommunicationMessage);
	}

	private void parseRawMessage(final String rawCommunicationMessage) {

		// Parse the action code
		try {

			final int seperator = rawCommunicationMessage.indexOf(';');
			// Rejects both a missing ';' (-1) and an empty action code at index 0, e.g. ";<xml/>".
			if (seperator < 1) { // inappropriate message
				createResponseType(ECommunicationActionCode.UNDEFINED, null);
			} else {

				// A trailing separator such as "PROFILE;" passes this test and yields an empty
				// payload, which createResponseType treats as no message.
				if (seperator >= rawCommunicationMessage.length()) {
					// No message to parse, only the action code, bad message
					createResponseType(ECommunicationActionCode.UNDEFINED, null);
				} else {
					final String actionCodeName = rawCommunicationMessage.substring(0, seperator);
					// find the enum correspondent of the action code name
					boolean foundActionCode = false;
					// Matching is exact and case-sensitive on the enum name; only the first ';'
					// splits, so later ';' characters stay in the payload.
					for (final ECommunicationActionCode actionCode : ECommunicationActionCode.values()) {
						if (actionCode.name().equals(actionCodeName)) {
							foundActionCode = true;
							final String messageData = rawCommunicationMessage.substring(seperator + 1);
							createResponseType(actionCode, messageData);
							break;
						}
					}
					if (!foundActionCode) {
						createResponseType(ECommunicationActionCode.UNDEFINED, null);
					}
				}

			}

		} catch (final Exception ex) {
			// something went wrong
			setActionCode(ECommunicationActionCode.UNDEFINED);
			// The record keeps whatever was set before the exception, which is null if the failure
			// came before any setRecord call.
			AppUtils.getLogger().logException(ex);
		}

	}

	private void createResponseType(final ECommunicationActionCode actionCode, final String message) {
		// A known code with no payload keeps its own code and gets a NO_MESSAGE record instead of
		// being marked UNDEFINED.
		if (message == null || message.length() == 0) {
			// there is no message, only action code
			handleNoMessage(actionCode);
		} else {
			// The code is set before parsing, so a later parse failure overwrites it with ERROR.
			setActionCode(actionCode);
			// parse the message depending on the action code
			switch (actionCode) {
				// Any payload sent with these codes is discarded and replaced by a NO_MESSAGE
				// record.
				case OK_RESPONSE:
				case EMRG_HALT:
				case EMRG_ALLOW:
				case SERVER_CHECK:
				case MAILER_CONFIG_CHANGED:
				case CONFIG_CHANGED_ALL:
				case CONFIG_CHANGED_USER_PROFILES:
				case CONFIG_CHANGED_NUMBER_RANGES:
				case BO_REQ_EVENTSLOG:
				case BO_REQ_EVENTSLOG_LONGTERM_TODAY:
				case BO_REQ_EVENTSLOG_LONGTERM_YESTERDAY:
				case BO_REQ_USERPROFILES:
				case BO_REQ_NUMBERRANGES:
				case BO_REQ_NUMBERRANGES_SHORTTERM:
				case BO_REQ_EOBD_QUEUE:
					// these codes carry no message, the data is ignored
					handleNoMessage(actionCode);
					break;
				case ERROR:
				case TTEDSREQ:
				case TTEDSRSP:
				case BO_RSP_EVENTSLOG:
				case BO_RSP_EVENTSLOG_LONGTERM_TODAY:
				case BO_RSP_EVENTSLOG_LONGTERM_YESTERDAY:
				case BO_RSP_USERPROFILES:
				case BO_RSP_NUMBERRANGES:
				case BO_RSP_NUMBERRANGES_SHORTTERM:
				case BO_RSP_EOBD_QUEUE:
				case BO_RSP_EOBD_QUEUED_ITEM_PROCESS_NOW:
				case INFO:
				case PICKUP_ORDER:
				case SUPPORT_CALL_REQUEST:
				case SERVER_DATABASE_URL:
					// contains quality of communication errors or warnings or
					// info or technical support requests
					try {
						// Only XmlException is caught here; other runtime exceptions reach the
						// catch in parseRawMessage, which sets UNDEFINED.
						final ServerMessage response = ServerMessage.Factory.parse(message);
						setRecord(response);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case PROFILE:
				case ACCOUNT_UNKNOWN_BLOCK:
					// contains user profile information only
					try {
						final UserProfile profile = UserProfile.Factory.parse(message);
						setRecord(profile);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case EOBD:
				case EOBD_REPEAT:
					// contains the end of the day report
					try {
						final EndOfTheDayReport report = EndOfTheDayReport.Factory.parse(message);
						setRecord(report);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case TRK_REQUEST:
					// parse the server message request record
					try {
						final ServerMessage response = ServerMessage.Factory.parse(message);
						setRecord(response);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case TRK_RESPONSE:
					// parse the tracking response
					try {
						final TrackingSerie trackingSerie = TrackingSerie.Factory.parse(message);
						setRecord(trackingSerie);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case UPDATE_SERVICES:
					// parse the service info
					try {
						final Service service = Service.Factory.parse(message);
						setRecord(service);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case UPDATE_BILLINGOPTIONS:
					// parse the billing option info
					try {
						final BillingOption billingOption = BillingOption.Factory.parse(message);
						setRecord(billingOption);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case WEBROUTEREQ:
					try {
						final RoutingRequest request = RoutingRequest.Factory.parse(message);
						setRecord(request);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case WEBROUTERSP:
					try {
						final RoutingResponse response = RoutingResponse.Factory.parse(message);
						setRecord(response);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				// The request variant carries an EobdIntegrationTracking record, while the
				// matching response code above is parsed as a ServerMessage.
				case BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW:
					try {
						final EobdIntegrationTracking trackingRecord = EobdIntegrationTracking.Factory.parse(message);
						setRecord(trackingRecord);
					} catch (final XmlException xmlex) {
						handleParseException();
					}
					break;
				case EXT_DIRECT_CIF:
					// this is external CIF, not a RSTC message!
					try {
						// A null result becomes a parse error; an exception is swallowed, leaving
						// the code EXT_DIRECT_CIF and the record unchanged.
						final ServerMessage rsMessage = rawDirectCIFToServerMessage(message);
						if (rsMessage != null) {
							setRecord(rsMessage);
						} else {
							handleParseException();
						}
					} catch (Exception ex) {
						// ignore, nothing to do here! it was not a ExternalDirectCIF message
					}
					break;
				case RESELLER_LOGIN:
				case RESELLER_PROFILE:
					try {
						final ResellerProfile profile= ResellerProfile.Factory.parse(message);
						setRecord(profile);
					} catch(final XmlException e) {
						handleParseException();
					}
					break;
				// Also catches enum constants that have no case here, so they are reported as
				// UNDEFINED with a NO_MESSAGE record.
				case UNDEFINED:
				default:
					// bad action code
					handleNoMessage(ECommunicationActionCode.UNDEFINED);
			}
		}
	}

	/**
	 * Accepts only a payload with exactly three parts joined by "######", e.g. "a######b######c",
	 * and copies them in order into a new EXT_DIRECT_CIF ServerMessage; any other shape returns
	 * null.
	 */
	private ServerMessage rawDirectCIFToServerMessage(final String message) {
		final int listSeparator = message.indexOf("######");
		// A separator at index 0 means an empty first part and is rejected, like a missing
		// separator.
		if (listSeparator < 1) { // inappropriate content
			return null;
		} else {
			if (listSeparator >= message.length()) {
				// this is not an external direct CIF
				return null;
			} else {
				final List<String> shipments = StringUtils.splitAsList(message, "######", false, true);
				// Two or four parts both return null, which the caller turns into a
				// PARSE_EXCEPTION record.
				if (shipments == null || shipments.size() != 3) {
					return null;
				}
				final ServerMessage rsMessage = DataTypesFactory.createServerMessage(ECommunicationActionCode.EXT_DIRECT_CIF);
				rsMessage.addMessage(shipments.get(0));
				rsMessage.addMessage(shipments.get(1));
				rsMessage.addMessage(shipments.get(2));
				return rsMessage;
			}
		}
	}

	/**
	 * Replaces both the action code and the record, so callers see ERROR whatever code was
	 * requested.
	 */
	private void handleParseException() {
		final ServerMessage responseType = DataTypesFactory.createServerMessage(ECommunicationActionCode.ERROR);
		responseType.setUID(0);
		responseType.addMessage(PARSE_EXCEPTION);
		setActionCode(ECommunicationActionCode.ERROR);
		setRecord(responseType);
	}

	/**
	 * Unlike handleParseException, this keeps the given code, so a bare "EOBD;" still reports
	 * EOBD.
	 */
	private void handleNoMessage(final ECommunicationActionCode responseCode) {
		final ServerMessage responseType = DataTypesFactory.createServerMessage(responseCode);
		responseType.setUID(0);
		responseType.addMessage(NO_MESSAGE);
		setActionCode(responseCode);
		setRecord(responseType);
	}

	private void setActionCode(final ECommunicationActionCode actionCode) {
		m_actionCode = actionCode;
	}
	public ECommunicationActionCode getActionCode() {
		return m_actionCode;
	}
	/**
	 * Public, so callers can replace the parsed record after construction.
	 */
	public void setRecord(final AbstractRecordType record) {
		m_record = record;
	}
	public AbstractRecordType getRecord() {
		return m_record;
	}

	/**
	 * The single message is an empty string, not the NO_MESSAGE marker.
	 */
	public static ServerMessage createOKResponse() {
		final ServerMessage okResponse = DataTypesFactory.createServerMessage(ECommunicationActionCode.OK_RESPONSE);
		okResponse.setUID(0);
		okResponse.addMessage("");
		return okResponse;
	}

	public static ServerMessage createErrorResponse(final String errorDetails) {
		final ServerMessage errorResponse = DataTypesFactory.createServerMessage(ECommunicationActionCode.ERROR);
		errorResponse.setUID(0);
		errorResponse.addMessage(errorDetails);
		return errorResponse;
	}

	/**
	 * Produces the format parseRawMessage reads, e.g. "PROFILE;<xml…>"; a null record throws
	 * NullPointerException.
	 */
	public static String prepareRequest(final ECommunicationActionCode code, final AbstractRecordType record) {
		final StringBuffer request = new StringBuffer();
		request.append(code.name());
		request.append(';');
		request.append(record.xmlText());
		return request.toString();
	}

}
