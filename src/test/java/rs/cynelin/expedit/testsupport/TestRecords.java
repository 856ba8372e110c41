package rs.cynelin.expedit.testsupport;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import e10.AbstractRecordType;
import e10.Customer;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.UserProfile;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

/**
 * Records made through the program's own DataTypesFactory, and the .eit/.exp files the tools read
 * (the record framed by CommunicationDataManager.prepareRequest and encrypted by CipherUtils).
 */
public final class TestRecords {

	private TestRecords() {
	}

	/**
	 * A user profile of user "Test Sender" in service and billing centre 11. The factory reads the
	 * workspace, so the platform is started first.
	 */
	public static UserProfile userProfile() {
		try {
			TestPlatform.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		UserProfile user = DataTypesFactory.createUserProfile();
		user.setName("Test Sender d.o.o.");
		user.setAddress("Knez Mihailova 1");
		user.setPostalCode("11000");
		user.setCity("Beograd");
		user.setCargoNetID(4711);
		user.setServiceCenter(11);
		user.setBillingCenter(11);
		user.setUniqueServerUID(String.format("%010d%020d", 4711, 1));
		return user;
	}

	/** A parcel with the given tracking code base (the complete code is base plus "0"). */
	public static Packet packet(int ordinalNr, String trackingCodeBase, double weight) {
		Packet packet = DataTypesFactory.createPacket();
		packet.setOrdinalNr(ordinalNr);
		packet.setTrackingCodeCenter("11");
		packet.setTrackingCodeBase(trackingCodeBase);
		packet.setTrackingCodeComplete(trackingCodeBase + "0");
		packet.setWeight(weight);
		return packet;
	}

	/** A shipment to the given receiver, with the given parcels. */
	public static Shipment shipment(String receiverName, String postalCode, String city, Packet... packets) {
		Shipment shipment = DataTypesFactory.createShipment();
		Customer receiver = shipment.getReceiver();
		receiver.setName(receiverName);
		receiver.setAddress("Bulevar oslobođenja 10");
		receiver.setPostalCode(postalCode);
		receiver.setCity(city);
		shipment.setNumberOfCollis(packets.length);
		shipment.setPacketsArray(packets);
		shipment.setPrinted(true);
		shipment.setExpedited(true);
		return shipment;
	}

	/** An end-of-day report of {@link #userProfile()} with two shipments, the second with two parcels. */
	public static EndOfTheDayReport report() {
		EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
		report.setUserProfile(userProfile());
		report.setShipmentArray(new Shipment[] {
				shipment("Petar Petrović", "21000", "Novi Sad", packet(1, "1100000001", 1.5)),
				shipment("Đorđe Šćekić", "18000", "Niš", packet(1, "1100000002", 2.0), packet(2, "1100000003", 3.25)) });
		report.setNumberOfShipments(2);
		report.setNumberOfParcelsValid(3);
		return report;
	}

	/** Writes the record as the tools read it: prepareRequest text, encrypted, CP1252. */
	public static File writeRecordFile(File folder, String name, ECommunicationActionCode code, AbstractRecordType record) throws Exception {
		File file = new File(folder, name);
		String text = CipherUtils.encrypt(CommunicationDataManager.prepareRequest(code, record));
		FileUtils.writeStringToFile(file, text, ECodePage.CP1252.getCharset());
		return file;
	}

	public static String read(File file) throws IOException {
		return FileUtils.readFileToString(file, "UTF-8");
	}
}
