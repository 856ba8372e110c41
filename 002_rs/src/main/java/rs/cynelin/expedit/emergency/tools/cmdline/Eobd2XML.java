/*
 * Decrypts each .eit file in the current directory and writes the parsed record, whatever its
 * type, as XML beside it.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.AbstractRecordType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.datamodel.utils.XmlHelper;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class Eobd2XML {
	public static void main(String[] args) throws IOException, ExpeditException {

		File folder = new File(".");
		File[] listOfFiles = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) { return pathname.getName().endsWith(".eit"); }
		});
		for (final File file : listOfFiles) {
			
			// The file is read with the platform default charset and is not trimmed, unlike the
			// CIF converters, which read CP1252 and trim.
			String contents = FileUtils.readFileToString(file);
			String decrypted = CipherUtils.decrypt(contents);
			CommunicationDataManager commDataMgr = new CommunicationDataManager(decrypted);
			AbstractRecordType rec = commDataMgr.getRecord();
			
			String xml = XmlHelper.getAsString(rec);
			// The suffix is appended to the full name, so orders.eit becomes orders.eit.xml, and
			// an existing file of that name is overwritten.
			File xmlFile = new File(file.getParent(), file.getName() + ".xml");
			FileUtils.writeStringToFile(xmlFile, xml, "UTF-8");
		}
	}
}
