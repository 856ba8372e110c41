/*
 * Runs Eobd2XML from a working folder holding a subfolder whose name is the tool's backslashed
 * path, and expects the XML of each .eit record to be written beside it as the input name plus
 * .xml, profiles included.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import rs.cynelin.expedit.testsupport.ToolRunner;

/** Eobd2XML reads the folder its code names, one folder of that literal name in the working folder. */
public class Eobd2XMLTest {

	@Test
	public void eachRecordBecomesXmlBesideIt() throws Exception {
		File work = ToolRunner.newFolder("eobd2xml");
		// Off Windows this backslashed path is one literal folder name inside the working folder.
		File folder = new File(work, "D:\\__testing\\sps\\20221018");
		folder.mkdir();
		ToolInputs.writeEitFiles(folder);

		// Run in the working folder, not in the subfolder, because the tool finds the subfolder by
		// that name.
		ToolRunner.run(work, Eobd2XML.class);

		Document report = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "report1.eit.xml"));
		// report1 has two shipments with three packets between them.
		assertEquals(2, report.getElementsByTagName("e10:shipment").getLength());
		assertEquals(3, report.getElementsByTagName("e10:packets").getLength());
		// item(1) is the second shipment's receiver, which holds the name with Serbian letters, so
		// characters must survive the conversion.
		assertTrue(report.getElementsByTagName("e10:receiver").item(1).getTextContent().contains("Đorđe Šćekić"));
		// item(2) is the third parcel.
		assertEquals("1100000003", report.getElementsByTagName("e10:trackingCodeBase").item(2).getTextContent());
		// The profile record is converted too, not only the reports.
		Document profile = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "profile.eit.xml"));
		assertEquals("Test Sender d.o.o.", profile.getElementsByTagName("e10:name").item(0).getTextContent());
		assertTrue(new File(folder, "report2.eit.xml").isFile());
	}
}
