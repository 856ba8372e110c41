package rs.cynelin.expedit.exchange.peer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import rs.cynelin.expedit.common.AppUtils;

/**
 * This class enables the discovery of peers on a network.
 * Peers are distinguished by group so multiple groups of peers can co-exist on the same subnet
 * without responding to or interfering with one another.
 * Peers can also return their unique MAC address if it is available on the current platform.
 * 
 * Note: If using this class to run multiple peers on a single host
 * <b>always</b> call the {@link PeerDiscovery#disconnect()} method to stop the peer discovery thread and free the port.
 *
 */
public class PeerDiscovery {
	/** The packet type for a query */
	private static final byte QUERY_PACKET = 0x50;
	/** the packet type for a response */
	private static final byte RESPONSE_PACKET = 0x51;
	
	/** The communications group (namespace) of this peer */
	private int m_group = 0;
	/** The port used for communications */
	public final int m_port;
	/** The multicast socket used for discovery */
	private final MulticastSocket m_multicastSocket;
	/** The multicast address all interfaces are connected to */
	private final InetAddress m_multicastAddress;
	
	/** Flag to stop the discovery process */
	private boolean m_shouldStop = false;
	/** List for returned results */
	private List<Peer> m_responseList = null;
	
	/** Our MAC address */
	private byte[] m_myMacAddress = null;
	/** The last requester's address */
	private InetAddress m_lastResponseDestination = null;
	/**
	 * Receives any exception that ends the listen thread. Set it to null to drop such exceptions.
	 */
	public PeerExceptionHandler m_rxExceptionHandler = new PeerExceptionHandler(); 
	
	/** Thread to multicast */
	private Thread m_multicastListen = new Thread(PeerDiscovery.class.getSimpleName() + " multicast listen thread"){
		@Override
		public void run() {
			try{
				// buffer sized to maximum record size
				byte[] buffer = new byte[16];
				// 16 bytes hold 1 command byte, 4 group bytes, 1 length byte and up to 10 MAC
				// bytes. Longer datagrams are cut off.
				DatagramPacket rx = new DatagramPacket(buffer, buffer.length);
				while(!m_shouldStop){
					try{
						// clearing the command packet serves as a canary
						// noting that if we clear and end up re-assigning the buffer via DatagramPacket#getData
						// our canary will be left behind - 
						buffer[0] = 0x00;
						// receive() shrinks the packet length to the last message, so restore the full buffer
						rx.setLength(buffer.length);
						m_multicastSocket.receive(rx);
						
						int recordGroup = decodeGroupInfo(buffer, 1);
						List<Peer> responseList = m_responseList;
						
						// if we receive a query packet
						if(buffer[0] == QUERY_PACKET && recordGroup == getGroup()){

							// response packet
							// 1 byte for command
							// 4 bytes for group
							// 1 byte for mac address size N
							// N bytes of Mac address
							boolean macFound = m_myMacAddress != null;
							// With a 6-byte MAC this is 1+4+1+6 = 12 bytes; without a MAC it is 5.
							byte[] data = new byte[1 + 4 + (macFound?(1 + m_myMacAddress.length):0)];
							
							data[0] = RESPONSE_PACKET;
							encodeGroupInfo(getGroup(), data, 1);
							
							if(macFound){
								// The MAC length is stored in a single byte.
								data[5] = BigInteger.valueOf(m_myMacAddress.length).byteValue();
								for (int i = 0; i < m_myMacAddress.length; i++) {
									data[i + 6] = m_myMacAddress[i]; 
								}
							}
							// The response is multicast to the group rather than sent back to the
							// requester alone.
							DatagramPacket tx = new DatagramPacket(data, data.length, m_multicastAddress, m_port);
							// don't respond to last requester immediately
							// need to double check this timing
							m_lastResponseDestination = rx.getAddress();
							m_multicastSocket.send(tx);
						} else if (buffer[0] == RESPONSE_PACKET && recordGroup == getGroup() && responseList != null && !rx.getAddress().equals(m_lastResponseDestination)){
							// if we're accepting responses and the last requester doesn't match the sender
							// then add a record
							synchronized (responseList) {
								byte[] data = rx.getData();
								// A response of 5 bytes or fewer becomes a peer with a null MAC.
								if(rx.getLength() > 1 + 4){
									StringBuilder macAddress = new StringBuilder();
									// The length is capped by the bytes actually received: a
									// 12-byte packet allows at most 6. A length byte above 127
									// reads as negative, which gives an empty MAC string.
									int macLength = Math.min(data[5], rx.getLength() - (1 + 4 + 1));
									for (int i = 0; i < macLength; i++) {
										// For example, 00-1A-2B-3C-4D-5E.
										macAddress.append(String.format("%02X%s", data[i+6], (i < (macLength - 1)) ? "-" : ""));
									}
									responseList.add(new Peer(macAddress.toString(), rx.getAddress(), recordGroup));							
								} else {
									responseList.add(new Peer(null, rx.getAddress(), recordGroup));																
								}
							}
						}
						
					} catch(SocketException se){
						// thrown when the socket gets closed
					}
				}
				try {
					m_multicastSocket.leaveGroup(m_multicastAddress);
				} catch (SocketException e) {
					// socket already closed
				}
				m_multicastSocket.close();
			}catch (Exception e){
				if(m_rxExceptionHandler != null) {
					m_rxExceptionHandler.handle(e);
				}
			}
		};
	};
	
	/**
	 * Class constructor listens for local multicast requests at specified port
	 * @param group The communications group of this peer
	 * @param port The port to listen for requests on
	 * @param localhostOnly not used
	 * @throws IOException If there is a new socket error
	 */
	public PeerDiscovery(int group, int port, boolean localhostOnly) throws IOException{
		setGroup(group);
		m_port = port;

		// The MAC is read before the listen thread starts, because that thread reads it. If no
		// address or interface is found, the MAC stays null and responses carry none.
		InetAddress myIP = getCurrentIp();
		if(myIP != null){
			try {
				NetworkInterface nic = NetworkInterface.getByInetAddress(myIP);
				m_myMacAddress = nic.getHardwareAddress();
			} catch (Exception e){
				AppUtils.getLogger().logException(e);
			}
		}
		
		// All peers must share this port and multicast address to see each other.
		m_multicastSocket = new MulticastSocket(port);
		m_multicastAddress = InetAddress.getByName("225.0.0.1");
		try {
			m_multicastSocket.joinGroup(m_multicastAddress);
		} catch (IOException e) {
			m_multicastSocket.close();
			throw e;
		}
		
		// As a daemon, the listener does not keep the VM alive.
		m_multicastListen.setDaemon(true);
		m_multicastListen.start();
	}
	
	/**
	 * @return The current IP address of this machine IPv4 only
	 * or null if not available
	 */
	public InetAddress getCurrentIp(){
		try {
			Enumeration<NetworkInterface> networkInterfaces =
					NetworkInterface.getNetworkInterfaces();
					while(networkInterfaces.hasMoreElements())
					{
					    NetworkInterface ni = networkInterfaces.nextElement();
					    Enumeration<InetAddress> nias = ni.getInetAddresses();
					    while(nias.hasMoreElements()) {
					        InetAddress ia= nias.nextElement();
					        if (!ia.isLinkLocalAddress() 
					         && !ia.isLoopbackAddress()
					         && (ia instanceof Inet4Address)) {
					            return ia;
					        }
					    }
					}
		} catch(SocketException se){
		}

		return null;
	}
	
	/**
	 * Call this to shut down the peer and free up the port
	 * ALWAYS call this if creating more than one client on the VM
	 */
	public void disconnect(){
		
		// The flag must be set before closing so that the resulting exception ends the listen loop
		// instead of looping back into receive.
		m_shouldStop = true;
		m_multicastSocket.close();
		m_multicastSocket.disconnect();
		try {
			// Blocks until the listen thread has exited.
			m_multicastListen.join();
		} catch (InterruptedException e) {
			AppUtils.getLogger().logError(e.getMessage(), true);
		}
		
	}
	
	/**
	 * Convenience method to get a list of peers using a
	 * default timeout of 200msec.
	 * See {@link #getPeers(int, byte)} for more flexible
	 * scanning methods.
	 * @return A list of peers, if any responded
	 * @throws IOException If there is a network error
	 */
	public Peer[] getPeers() throws IOException{
		return getPeers(200,(byte) 0);
	}
	
	/**
	 * Instructs the scanner to look for a list of peers
	 * and return them
	 * @param timeout The time to wait for responses from
	 * peers. This blocks the caller.
	 * @param peerType not used
	 * @return A list of peers if any responded. Will return an empty list if none responded.
	 * @throws IOException If there is a network error
	 */
	public Peer[] getPeers(int timeout, byte peerType) throws IOException{
		// A fresh list per call. The listener collects responses into it only until it is reset
		// below.
		m_responseList = new ArrayList<Peer>();
		
		byte[] data = new byte[1 + 4];
		
		// query packet
		// 1 byte for command
		// 4 bytes for group
		
		data[0] = QUERY_PACKET;
		
		encodeGroupInfo(getGroup(), data, 1);
		DatagramPacket tx = new DatagramPacket(data, data.length, m_multicastAddress, m_port);
		m_multicastSocket.send(tx);
		
		try {
			// Responses arriving after the timeout are not returned. An interrupt ends the wait
			// early with whatever has arrived.
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			// ignore this
		}
		
		Peer[] retval = null;
		synchronized(m_responseList){
			retval = m_responseList.toArray(new Peer[m_responseList.size()]);
		}

		m_responseList = null;
		
		return retval;
	}
	
	/**
	 * Runs an interactive test peer that queries for other peers on request
	 * @param args not used
	 */
	public static void main(String[] args) {
		try {
			// Every test peer must use the same group and port to find one another.
			int group = 19541;
			
			PeerDiscovery mp = new PeerDiscovery(group, 4446, false);
			
			boolean stop = false;
			BufferedReader br=new BufferedReader(new InputStreamReader(System.in) );
			while(!stop) {
				System.out.println("enter \"q\" to quit, or anything else to query peers");
				String s = br.readLine();
				if(s.equals("q")) {
					System.out.print("Closing down...");
					mp.disconnect();
					System.out.println(" done");
					stop = true;
				} else {
					System.out.println("Querying");
					Peer[] peers = mp.getPeers(200,(byte) 0);
					System.out.println(peers.length + " peers found");
					for (Peer p:peers) {
						System.out.println("\t" + p);
					}
				}
			}
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	/**
	 * Utility function to decode 4 bytes into an int
	 * @param b The array to decode
	 * @param index The start position in the array
	 * @return The resulting int
	 */
	private static int decodeGroupInfo(byte[] b, int index){
		// Reads four bytes starting at index, most significant first.
		int i = 0;
		i |= (b[index] & 0xFF) << 24;
		i |= (b[index + 1] & 0xFF) << 16;
		i |= (b[index + 2] & 0xFF) << 8;
		i |= (b[index + 3] & 0xFF);
		return i;
	}
	
	/**
	 * Utility function to encode an int into 4 bytes in the provided arrary
	 * @param i The int to encode
	 * @param b The array to put the encoded bytes into
	 * @param index The starting position in the array to use
	 */
	private static void encodeGroupInfo(int i, byte[] b, int index){
		// Writes most significant byte first: 19541 (0x4C55) becomes 00 00 4C 55.
		b[index + 0] = (byte) (i >> 24 & 0xFF) ;
		b[index + 1] = (byte) (i >> 16 & 0xFF) ;
		b[index + 2] = (byte) (i >> 8 & 0xFF) ;
		b[index + 3] = (byte) (i & 0xFF) ;
	}

	/**
	 * @param group the group to set
	 */
	public void setGroup(int group) {
		m_group = group;
	}

	/**
	 * @return the group
	 */
	public int getGroup() {
		return m_group;
	}
}
