/*
 * Checks stored end-of-day reports, the server's integration queue and the two event logs through
 * the DataProvider handlers, on the database the RecordsDatabase class rule provides. The report
 * test saves a user's open shipments first, then the report. It then checks the stored column by
 * SQL, by decryption and through the handler's lookups. The queue test switches the global
 * application type to SERVICE to reach the queue handler and resets it to CLIENT in finally. The
 * log tests tag their rows with a unique text so rows left by other tests don't disturb the
 * counts.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import e10.EndOfTheDayReport;
import e10.EobdIntegrationTracking;
import e10.EventsLogEntry;
import e10.Shipment;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.RecordsDatabase;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * End-of-day reports, the server's integration queue and the event logs on the embedded
 * database.
 */
public class EobdReportLogTest {

	/**
	 * Applied once for the class; the records stay across tests, so checks filter by unique tags
	 * or UIDs.
	 */
	@ClassRule
	public static final RecordsDatabase DATABASE = new RecordsDatabase();

	@Test
	public void reportStoredEncryptedAndFoundAgain() throws Exception {
		DataProvider provider = DataProvider.getInstance();
		UserProfile user = RecordsDatabase.saveUser(RecordsDatabase.unique("Report user"), 5501);
		provider.loadHandlersAll(user);
		EndOfTheDayReport report = TestRecords.report();
		report.setUserProfile(user);
		// The shipments are saved open, not printed or expedited, so saving the report has
		// shipments to close.
		for (Shipment shipment : report.getShipmentArray()) {
			shipment.setPrinted(false);
			shipment.setExpedited(false);
			assertTrue(provider.getDBHandlerShipment().saveRecord(shipment).isOK());
		}
		Calendar delivery = Calendar.getInstance();
		// A non-zero millisecond part makes the duplicate lookup below depend on the stored
		// fraction of a second.
		delivery.set(Calendar.MILLISECOND, 250);
		report.setDeliveryTimestamp(delivery);

		assertTrue(provider.getRecordDBHandler(report).saveRecord(report).isOK());
		String stored = (String) RecordsDatabase.value("SELECT xmlContent FROM EOBDReport WHERE UID=? AND uniqueServerUID=?",
				report.getUID(), user.getUniqueServerUID());
		// Neither a name from the report nor any '<' may appear, so the XML is not stored as plain
		// text.
		assertFalse("encrypted", stored.contains("Petrović") || stored.contains("<"));
		assertEquals(report.xmlText(), CipherUtils.decrypt(stored));
		assertEquals(report.xmlText(), DBHandlerEOBD.getStoredCopyReport(report.getUID()).xmlText());
		// the report's shipments are closed and point at it
		assertEquals(2, RecordsDatabase.count("SELECT COUNT(*) FROM Shipment WHERE EOBD_UID=? AND active=false", report.getUID()));
		provider.getDBHandlerEOBD().reload();
		// After reload this report is expected at index 0.
		assertEquals(report.getUID(), provider.getDBHandlerEOBD().getRecords().get(0).getUID());

		// the duplicate check finds it by user and delivery time, and nothing at another time
		assertEquals(report.getUID(), DBHandlerEOBD.getReportUID(user.getUniqueServerUID(), delivery));
		Calendar later = (Calendar) delivery.clone();
		later.add(Calendar.SECOND, 1);
		// One second later matches nothing, which getReportUID reports as 0.
		assertEquals(0, DBHandlerEOBD.getReportUID(user.getUniqueServerUID(), later));
	}

	@Test
	public void integrationQueueOnTheServer() throws Exception {
		String user = RecordsDatabase.unique("Queue user");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		EobdIntegrationTracking item = DataTypesFactory.createEobdIntegrationTracking(0, "0000000001" + now.getTime(), 5502, user, 11, 11, 6,
				2, 3, "G1", "Group 1", "billingCenter", "18:00", now, now, "queued/" + user + ".eit", "", false, 0);
		// the client keeps no queue
		assertTrue(new DBHandlerEodbIntegrationQueue().getRecords().isEmpty());
		AppUtils.setApplicationType(EApplicationType.SERVICE);
		try {
			// In SERVICE mode the provider hands out the queue handler for this record type.
			DBHandlerEodbIntegrationQueue queue = (DBHandlerEodbIntegrationQueue) DataProvider.getInstance().getRecordDBHandler(item);
			assertTrue(queue.saveRecord(item).isOK());
			assertEquals(Arrays.asList(user, 3, Boolean.FALSE), RecordsDatabase.row(
					"SELECT userName, numberOfParcelsValid, processed FROM EobdIntegrationTracking WHERE UID=?", item.getUID()));
			queue.reload();
			assertTrue(names(queue.getRecords()).contains(user));

			item.setProcessed(true);
			item.setProcessedStatus(1);
			item.setEobdProcessedFileName("processed/" + user + ".csv");
			assertTrue(queue.saveRecord(item).isOK());
			queue.reload();
			// Once processed, the item drops out of the reloaded queue, while its row stays in the
			// table with the new file name.
			assertFalse(names(queue.getRecords()).contains(user));
			assertEquals("processed/" + user + ".csv", RecordsDatabase.value("SELECT eobdProcessedFileName FROM EobdIntegrationTracking WHERE UID=?", item.getUID()));
		} finally {
			AppUtils.setApplicationType(EApplicationType.CLIENT);
		}
	}

	@Test
	public void eventsLogTodayAndYesterday() throws Exception {
		DBHandlerEventsLog log = DataProvider.getInstance().getDBHandlerEventsLog();
		String tag = RecordsDatabase.unique("event");
		Calendar yesterdayNoon = Calendar.getInstance();
		yesterdayNoon.add(Calendar.DATE, -1);
		// Noon yesterday keeps the entry well inside the previous calendar day.
		yesterdayNoon.set(Calendar.HOUR_OF_DAY, 12);
		log.logRecord(DataTypesFactory.createEventsLogEntry(0, 1, Calendar.getInstance(), "today " + tag));
		log.logRecord(DataTypesFactory.createEventsLogEntry(0, 2, yesterdayNoon, "yesterday " + tag));
		// The tag ends both descriptions, so the LIKE pattern "%" + tag matches exactly these two
		// rows.
		assertEquals(2, RecordsDatabase.count("SELECT COUNT(*) FROM EventsLog WHERE description LIKE ?", "%" + tag));

		List<String> today = descriptions(DBHandlerEventsLog.GET_ALL_RECORDS_TODAY());
		List<String> yesterday = descriptions(DBHandlerEventsLog.GET_ALL_RECORDS_YESTERDAY());
		assertTrue(today.contains("today " + tag) && !today.contains("yesterday " + tag));
		assertTrue(yesterday.contains("yesterday " + tag) && !yesterday.contains("today " + tag));
	}

	@Test
	public void adminLog() throws Exception {
		DBHandlerAdminEventsLog log = DataProvider.getInstance().getDBHandlerAdminEventsLog();
		String tag = RecordsDatabase.unique("admin event");
		log.logRecord(DataTypesFactory.createEventsLogEntry(0, 3, Calendar.getInstance(), tag));
		// The value must come back as an Integer 3 for this equality to hold.
		assertEquals(3, RecordsDatabase.value("SELECT logLevel FROM AdminLog WHERE description=?", tag));
		log.reload();
		// After reload the newest entry, this one, is expected first.
		assertEquals(tag, log.getRecords().get(0).getDescription());
	}

	private static List<String> names(List<EobdIntegrationTracking> items) {
		List<String> names = new ArrayList<String>();
		for (EobdIntegrationTracking item : items)
			names.add(item.getUserName());
		return names;
	}

	private static List<String> descriptions(EventsLogEntry[] entries) {
		List<String> descriptions = new ArrayList<String>();
		for (EventsLogEntry entry : entries)
			descriptions.add(entry.getDescription());
		return descriptions;
	}
}
