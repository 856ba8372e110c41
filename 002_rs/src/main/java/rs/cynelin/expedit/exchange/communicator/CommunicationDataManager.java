/*
 * Reads a raw text message of the form ACTION_CODE;xml into an action code and a parsed XMLBeans
 * record, and builds outgoing messages in the same form. The constructor does all the parsing at
 * once. parseRawMessage splits off the code and passes it to createResponseType, which picks the
 * record type from the code and stores both results through the setters. Empty or payload-free
 * messages get a NO_MESSAGE record, and bad XML becomes ERROR with PARSE_EXCEPTION. prepareRequest
 * writes the format the constructor reads.
 */
package rs.cynelin.expedit.exchange.communicator;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.EndOfTheDayReport;
import e10.EobdIntegrationTracking;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.Service;
import e10.TrackingSerie;
import e10.UserProfile;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

public class CommunicationDataManager {
	
	/**
	 * Message text of the ERROR record built by handleParseException when the payload is not valid
	 * XML for the chosen type.
	 */
	public static final String PARSE_EXCEPTION="PARSE_EXCEPTION";

	/**
	 * Message text of the record built by handleNoMessage when a message has no payload or its
	 * code takes none.
	 */
	public static final String NO_MESSAGE="NO_MESSAGE";
	
	/**
	 * Stays UNDEFINED until parsing matches a code, and is forced back to UNDEFINED when parsing
	 * throws.
	 */
	private ECommunicationActionCode m_actionCode=ECommunicationActionCode.UNDEFINED;
	
	/**
	 * Stays null only when parsing throws before any record is set, for example when the input
	 * string is null.
	 */
	private AbstractRecordType m_record=null;
	
	public CommunicationDataManager(String rawCommunicationMessage) {
		parseRawMessage(rawCommunicationMessage);
	}

	private void parseRawMessage(String rawCommunicationMessage){
		
		try{
			// message format: <ACTION_CODE>;<xml payload>
			int index=rawCommunicationMessage.indexOf(';');
			// indexOf returns -1 when there is no ';' and 0 when the code before it is empty. Both
			// cases give UNDEFINED with a NO_MESSAGE record.
			if(index<1){
				createResponseType(ECommunicationActionCode.UNDEFINED, null);
				return;
			}
			if(index>=rawCommunicationMessage.length()){
				createResponseType(ECommunicationActionCode.UNDEFINED, null);
				return;
			}
			String actionCode=rawCommunicationMessage.substring(0,index);
			// The code must match an enum constant name exactly, case included, so 'eobd;...'
			// matches nothing and falls through to UNDEFINED.
			for(ECommunicationActionCode code : ECommunicationActionCode.values()){
				if(code.name().equals(actionCode)){
					// Everything after the first ';' is payload, so any later ';' inside the XML
					// is kept. For 'EOBD;<x/>' the data is '<x/>'.
					String data=rawCommunicationMessage.substring(index+1);
					createResponseType(code, data);
					return;
				}
			}
			createResponseType(ECommunicationActionCode.UNDEFINED, null);
			return;
			
			
		}catch(Exception e){
			// An unexpected exception leaves the record as it was and only resets the code.
			setActionCode(ECommunicationActionCode.UNDEFINED);
			AppUtils.getLogger().logException(e);
			return;
		}
	}

	private void createResponseType(ECommunicationActionCode code, String rawData){
		// An empty payload, as in 'OK_RESPONSE;', keeps the given code but stores a NO_MESSAGE
		// record.
		if(rawData==null || rawData.length()==0){
			handleNoMessage(code);
			return;
		}
		
		// The code is set before parsing so that a successful parse keeps it. handleParseException
		// overwrites it with ERROR when the XML is bad.
		setActionCode(code);
		
		switch(code){
		
		// These codes take no payload: any data after the ';' is dropped and a NO_MESSAGE record
		// is stored.
		case OK_RESPONSE:
		case EMRG_HALT:
		case EMRG_ALLOW:
		case SERVER_CHECK:
		case MAILER_CONFIG_CHANGED:
		case BO_REQ_EVENTSLOG:
		case BO_REQ_EVENTSLOG_LONGTERM_TODAY:
		case BO_REQ_EVENTSLOG_LONGTERM_YESTERDAY:
		case BO_REQ_USERPROFILES:
		case BO_REQ_NUMBERRANGES:
		case BO_REQ_NUMBERRANGES_SHORTTERM:
		case BO_REQ_EOBD_QUEUE:
			handleNoMessage(code);
			return;
			
		case ERROR:
		case INFO:
		case PICKUP_ORDER:
		case SUPPORT_CALL_REQUEST:
		case SERVER_DATABASE_URL:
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
			try {
				setRecord(ServerMessage.Factory.parse(rawData));
			}catch(XmlException e1){
				handleParseException();
			}
			break;
			
		case PROFILE:
		case ACCOUNT_UNKNOWN_BLOCK:
			try {
				setRecord(UserProfile.Factory.parse(rawData));
			} catch (XmlException e) {
				handleParseException();
			}
			break;
			
		case EOBD:
			try {
				setRecord(EndOfTheDayReport.Factory.parse(rawData));
			} catch (XmlException e) {
				handleParseException();
			}
			break;
			
		// Both codes share one label, but a request is parsed as a ServerMessage and a response as
		// a TrackingSerie.
		case TRK_REQUEST:
		case TRK_RESPONSE:
			if(code==ECommunicationActionCode.TRK_REQUEST){
				try {
					setRecord(ServerMessage.Factory.parse(rawData));
				} catch (XmlException e) {
					handleParseException();
				}
			}else{
				try {
					setRecord(TrackingSerie.Factory.parse(rawData));
				} catch (XmlException e) {
					handleParseException();
				}
			}
			break;
			
		case UPDATE_SERVICES:
			try {
				setRecord(Service.Factory.parse(rawData));
			} catch (XmlException e) {
				handleParseException();
			}
			break;
			
		case UPDATE_BILLINGOPTIONS:
			try {
				setRecord(BillingOption.Factory.parse(rawData));
			} catch (XmlException e) {
				handleParseException();
			}
			break;
			
		case BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW:
			try {
				setRecord(EobdIntegrationTracking.Factory.parse(rawData));
			} catch (XmlException e) {
				handleParseException();
			}
			break;
			
		case RESELLER_LOGIN:
		case RESELLER_PROFILE:
			try {
				setRecord(ResellerProfile.Factory.parse(rawData));
			} catch (XmlException e) {
				handleParseException();
			}
			break;
			
		// Any other code, UNDEFINED included, gives UNDEFINED with a NO_MESSAGE record.
		default:
			handleNoMessage(ECommunicationActionCode.UNDEFINED);
			break;
			
		}
		
	}
	
	/**
	 * Replaces both the code and the record, so callers see ERROR instead of the code the message
	 * announced.
	 */
	private void handleParseException(){
		ServerMessage errorResponse=DataTypesFactory.createServerMessage(ECommunicationActionCode.ERROR);
		errorResponse.setUID(0);
		errorResponse.addMessage(PARSE_EXCEPTION);
		setActionCode(ECommunicationActionCode.ERROR);
		setRecord(errorResponse);
	}
	
	private void handleNoMessage(ECommunicationActionCode code){
		ServerMessage noMessage=DataTypesFactory.createServerMessage(code);
		noMessage.setUID(0);
		noMessage.addMessage(NO_MESSAGE);
		setActionCode(code);
		setRecord(noMessage);
	}
	
	private void setActionCode(ECommunicationActionCode actionCode){
		m_actionCode=actionCode;
	}

	public ECommunicationActionCode getActionCode() {
		return m_actionCode;
	}
	
	/**
	 * This setter is public, so callers can replace the parsed record after construction, while
	 * the action code can only be read.
	 */
	public void setRecord(AbstractRecordType record) {
		m_record = record;
	}

	public AbstractRecordType getRecord() {
		return m_record;
	}
	
	/**
	 * Carries a single empty-string message rather than none, with UID 0.
	 */
	public static ServerMessage createOKResponse(){
		ServerMessage errorResponse=DataTypesFactory.createServerMessage(ECommunicationActionCode.OK_RESPONSE);
		errorResponse.setUID(0);
		errorResponse.addMessage("");
		return errorResponse;
	}
	
	public static ServerMessage createErrorResponse(String message){
		ServerMessage errorResponse=DataTypesFactory.createServerMessage(ECommunicationActionCode.ERROR);
		errorResponse.setUID(0);
		errorResponse.addMessage(message);
		return errorResponse;
	}
	
	/**
	 * Builds the wire form the constructor reads: the code's name, then ';', then the record's XML
	 * text. A null record throws NullPointerException.
	 */
	public static String prepareRequest(ECommunicationActionCode requestCode, AbstractRecordType record){
		StringBuffer buffer=new StringBuffer();
		buffer.append(requestCode.name());
		buffer.append(';');
		buffer.append(record.xmlText());
		return buffer.toString();
	}
}
