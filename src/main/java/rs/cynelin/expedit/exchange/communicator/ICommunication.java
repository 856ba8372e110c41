package rs.cynelin.expedit.exchange.communicator;

/**
 * Interface for transmitting informations between server and client.
 */
public interface ICommunication {
	/**
	 * GET method for Get URL connection
	 */
	String GET = "GET";
	/**
	 * POST method for POST URL connection
	 */
	String POST = "POST";
	/**
	 * Web socket communication code
	 */
	String WEBSOCKET = "WEBSOCKET";
	/**
	 * Separator character used to separate data sent to a server
	 */
	public final static char SEPARATOR = ';';
	/**
	 * String representation of a Separator character used to separate data sent to a server
	 */
	public final static String SEPARATOR_STRING = ";";
	
	/**
	 * String separator that is used to separate fields that are not used in expedit but are used for cif export
	 */
	public final static String SEPARATOR_EXT_CIF_FIELDS = "######"; 
}
