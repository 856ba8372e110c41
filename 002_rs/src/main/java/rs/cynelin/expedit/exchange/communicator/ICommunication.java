/*
 * Holds shared exchange constants: request method names, of which HttpCommunication uses POST, and
 * a semicolon separator given as both char and string.
 */
package rs.cynelin.expedit.exchange.communicator;

public interface ICommunication {
	
	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String WEBSOCKET = "WEBSOCKET";
	
	public static final char SEPARATOR = ';';
	public static final String SEPARATOR_STRING = ";";
}
