/*
 * Checks the LAN peer registry through DBDirect: a peer is keyed by user and MAC address. A second
 * report of the same MAC for the same user replaces the stored IP address instead of adding a row.
 * The same MAC under another user is counted separately. Results are read back with
 * RecordsDatabase queries.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.ClassRule;
import org.junit.Test;

import e10.UserProfile;
import rs.cynelin.expedit.datamodel.RecordsDatabase;

/**
 * The LAN peer registry on the embedded database: a peer is one row per user and MAC address,
 * seen again with a new IP address.
 */
public class PeerTest {

	@ClassRule
	public static final RecordsDatabase DATABASE = new RecordsDatabase();

	@Test
	public void peersPerUserAndMacAddress() throws Exception {
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("Peer user"), 5601);
		UserProfile other = RecordsDatabase.saveUser(RecordsDatabase.unique("Peer user"), 5602);
		DBDirect db = DBDirect.getInstance();
		// A freshly saved user starts with no peers.
		assertEquals(0, db.getPeersCount(user));

		db.insertPeerInformation(user, "00:1A:2B:3C:4D:5E", "192.168.1.10");
		// Same user and MAC again: the count below stays 2 and the stored IP becomes .11, so the
		// later report wins.
		db.insertPeerInformation(user, "00:1A:2B:3C:4D:5E", "192.168.1.11");
		db.insertPeerInformation(user, "00:1A:2B:3C:4D:5F", "192.168.1.12");
		db.insertPeerInformation(other, "00:1A:2B:3C:4D:5E", "192.168.1.10");
		assertEquals(2, db.getPeersCount(user));
		assertEquals(1, db.getPeersCount(other));
		assertEquals("192.168.1.11", RecordsDatabase.value("SELECT ipAddress FROM NetworkPeersLAN WHERE UUID=? AND macAddress=?",
				user.getUniqueServerUID(), "00:1A:2B:3C:4D:5E"));
		// lastSeen is filled even for a peer reported only once.
		assertNotNull(RecordsDatabase.value("SELECT lastSeen FROM NetworkPeersLAN WHERE UUID=? AND macAddress=?",
				user.getUniqueServerUID(), "00:1A:2B:3C:4D:5F"));
	}
}
