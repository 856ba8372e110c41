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

public class PeerDiscovery
{
	/**
	 * The first byte of every datagram gives its type, and bytes 1 to 4 carry the sender's group
	 * number in big-endian order.
	 */
	private static final byte QUERY_PACKET = 0x50;
	private static final byte RESPONSE_PACKET = 0x51;
	private int m_group = 0;
	public final int m_port;
	private final MulticastSocket m_multicastSocket;
	private final InetAddress m_multicastAddress;
	private boolean m_shouldStop = false;
	private List<Peer> m_responseList = null;
	private byte[] m_myMacAddress = null;
	private InetAddress m_lastResponseDestination = null;
	public PeerExceptionHandler m_rxExceptionHandler = new PeerExceptionHandler();
	
    public PeerDiscovery(int group, int port, boolean localhostOnly)
			throws IOException
	{
		setGroup(group);
		m_port = port;
        
        // If getByInetAddress returns null, the hardware address lookup throws inside the try; the
        // error is logged and m_myMacAddress stays null.
        InetAddress myIP = getCurrentIp();
		if (myIP != null)
			try
			{
				NetworkInterface nic = NetworkInterface.getByInetAddress(myIP);
				m_myMacAddress = nic.getHardwareAddress();
			}
			catch (Exception e)
			{
				AppUtils.getLogger().logException(e);
			}
		
        m_multicastSocket = new MulticastSocket(port);
        m_multicastAddress = InetAddress.getByName("225.0.0.1");
        try
        {
            m_multicastSocket.joinGroup(m_multicastAddress);
        }
        catch (IOException e)
        {
            // The socket is closed before rethrowing, so a failed join does not leave the port
            // bound.
            m_multicastSocket.close();
            throw e;
        }
        // The thread is created by the field initializer, which runs before this constructor body,
        // so it already exists here.
        m_multicastListen.setDaemon(true);
        m_multicastListen.start();
	}
    
    private Thread m_multicastListen = 
    new Thread(PeerDiscovery.class.getSimpleName() + " multicast listen thread")
    {
        @Override
        public void run() 
        {
			try
			{
				// Datagrams longer than 16 bytes are cut to 16, so at most ten hardware-address
				// bytes fit after the 6-byte header.
				byte[] buffy = new byte[16];
				DatagramPacket rx = new DatagramPacket(buffy, buffy.length);
				while (!m_shouldStop)
				{
					try
					{
						buffy[0] = 0;
						m_multicastSocket.receive(rx);
						int recordGroup = decodeGroupInfo(buffy, 1);
						// The field is read once into a local so that a getPeers call clearing it
						// cannot make it null between the check and the add.
						List<Peer> responseList = m_responseList;
						if (buffy[0] == QUERY_PACKET)
						{
							boolean macFound = m_myMacAddress != null;
							byte[] data = new byte[5 + (macFound ? m_myMacAddress.length + 1 : 0)];
							data[0] = RESPONSE_PACKET;
							encodeGroupInfo(getGroup(), data, 1);
							if (macFound)
							{
								data[5] = BigInteger.valueOf(m_myMacAddress.length).byteValue();
								for (int i = 0; i < m_myMacAddress.length; i++)
									data[i + 6] = m_myMacAddress[i];
							}
							DatagramPacket tx = new DatagramPacket(data, data.length, m_multicastAddress, m_port);
							// When this host's own query loops back through the group, the
							// recorded sender is this host, so its own response is skipped below.
							m_lastResponseDestination = rx.getAddress();
							m_multicastSocket.send(tx);
						}
						else if (buffy[0] == RESPONSE_PACKET &&
								responseList != null)
						{
							if (!rx.getAddress().equals(m_lastResponseDestination))
								synchronized (responseList)
								{
									byte[] data = rx.getData();
									if (rx.getLength() > 5)
									{
										StringBuilder macAddress = new StringBuilder();
										// Takes the smaller of the declared length and the bytes
										// actually received; a length byte of 6 in a 12-byte
										// packet gives 6.
										int macLength = Math.min(data[5], rx.getLength() - 6);
										for (int i = 0; i < macLength; i++)
											macAddress.append(String.format("%02X%s", data[i + 6], i < macLength - 1 ? "-" : ""));
										responseList.add(new Peer(macAddress.toString(), rx.getAddress(), recordGroup));
									}
									else
										responseList.add(new Peer(null, rx.getAddress(), recordGroup));
								}
						}
					}
					catch (SocketException e)
					{// socket closed
					}
				}
				// This is reached only after disconnect has set the stop flag; leaving the group
				// then fails on the closed socket, and that failure is ignored.
				try
				{
					m_multicastSocket.leaveGroup(m_multicastAddress);
				}
				catch (SocketException e)
				{// socket already closed
				}
				m_multicastSocket.close();
				System.out.println();
				System.out.println("Exited listen thread");
			}
			catch (Exception e)
			{
				if (m_rxExceptionHandler != null)
					m_rxExceptionHandler.handle(e);
			}
        }
    };
    
    /**
     * Returns the first IPv4 address that is neither loopback nor link-local, in interface
     * enumeration order, or null if none is found or enumeration fails.
     */
    public InetAddress getCurrentIp()
    {
    	try
		{
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements())
			{
				NetworkInterface ni = e.nextElement();
				Enumeration<InetAddress> nias = ni.getInetAddresses();
				while (nias.hasMoreElements())
				{
					InetAddress ia= nias.nextElement();
					if (!ia.isLinkLocalAddress() && !ia.isLoopbackAddress() && ia instanceof Inet4Address)
						return ia;
				}
			}
		}
		catch (SocketException e){}
		return null;
    }

	public void disconnect()
    {
    	// The flag must be set before closing: close makes the blocked receive throw, and the loop
    	// then sees the flag and exits.
    	m_shouldStop = true;
        m_multicastSocket.close();
        m_multicastSocket.disconnect();
    	try
		{
			m_multicastListen.join();
		}
		catch (InterruptedException e)
		{
			AppUtils.getLogger().logError(e.getMessage(), true);
		}
    }
	
	public Peer[] getPeers() throws IOException {
		return getPeers(200, (byte)0);
	}

	/**
	 * Replacing m_responseList shares the new list with the listener, so only one query can run at
	 * a time; each call waits the full timeout in milliseconds.
	 */
	public Peer[] getPeers(int timeout, byte peerType) throws IOException {
		m_responseList = new ArrayList<Peer>();
		byte[] data = new byte[5];
		data[0] = QUERY_PACKET;
		encodeGroupInfo(getGroup(), data, 1);
		DatagramPacket tx = new DatagramPacket(data, data.length, m_multicastAddress, m_port);
		m_multicastSocket.send(tx);
		try
		{
			Thread.sleep(timeout);
		}
		catch (InterruptedException e){}
		Peer[] peers;
		synchronized (m_responseList)
		{
			peers = m_responseList.toArray(new Peer[m_responseList.size()]);
		}
		m_responseList = null;
		return peers;
	}

	/**
	 * Interactive test on group 19541 and port 4446: any input line queries and prints the peers
	 * found within 200 ms, and q disconnects.
	 */
	public static void main(String[] args)
	{
		try
		{
			int group = 19541;
			PeerDiscovery mp = new PeerDiscovery(group, 4446, false);
			boolean stop = false;
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			while (!stop)
			{
				System.out.println("enter \"q\" to quit, or anything else to query peers");
				String s = br.readLine();
				if (s.equals("q"))
				{
	    			System.out.print("Closing down...");
	    			mp.disconnect();
					System.out.println(" done");
					stop = true;
				}
				else
				{
					System.out.println("Querying");
					Peer[] peers = mp.getPeers(200, (byte)0);
					System.out.println(peers.length + " peers found");
					for (Peer p : peers)
					{
						System.out.println("\t" + p);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads four bytes starting at index as a big-endian int; the bytes 00 00 4C 55 give 19541.
	 */
	private static int decodeGroupInfo(byte[] b, int index)
	{
		int i = 0;
		i |= (b[index] & 0xFF) << 24;
		i |= (b[index + 1] & 0xFF) << 16;
		i |= (b[index + 2] & 0xFF) << 8;
		i |= b[index + 3] & 0xFF;
		return i;
	}
	
	private static void encodeGroupInfo(int i, byte[] b, int index)
	{
		b[index] = (byte)((i >> 24) & 0xFF);
		b[index + 1] = (byte)((i >> 16) & 0xFF);
		b[index + 2] = (byte)((i >> 8) & 0xFF);
		b[index + 3] = (byte)(i & 0xFF);
	}

	public void setGroup(int group)
	{
		m_group = group;
	}

	public int getGroup()
	{
		return m_group;
	}
}
