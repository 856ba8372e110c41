/*
 * Immutable record of one discovery response: the sender's hardware address string (which may be
 * null), its network address and its group number.
 */
package rs.cynelin.expedit.exchange.peer;

import java.net.InetAddress;

public class Peer
{
	private final String m_macAddress;
	private final InetAddress m_inetAddress;
	private final int m_groupID;
	
	public Peer(String macAddress, InetAddress inetAddress, int groupID)
	{
		m_macAddress = macAddress;
		m_inetAddress = inetAddress;
		m_groupID = groupID;
	}
	
	@Override
	public String toString()
	{
		// Prints MAC unknown when there is no hardware address, followed by an arrow, the host
		// address, a colon and the group ID.
		StringBuffer sb = new StringBuffer();
		sb.append(getMacAddress() != null ? getMacAddress() : "MAC unknown");
		sb.append(" --> ");
		sb.append(getInetAddress().getHostAddress());
		sb.append(":");
		sb.append(getGroupID());
		return sb.toString();
	}
	
	public String getMacAddress()
	{
		return m_macAddress;
	}

	public InetAddress getInetAddress()
	{
		return m_inetAddress;
		
	}

	public int getGroupID()
	{
		return m_groupID;
	}
}
