/*
 * Dumps every encrypted .eit record file in a fixed folder as readable XML. Each file is
 * decrypted, parsed into a record, serialized by XmlHelper and written beside the input.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.AbstractRecordType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.utils.XmlHelper;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class Eobd2XML {

	public static void main(String[] args) throws IOException, ExpeditException {
		File folder = new File("D:\\__testing\\sps\\20221018");
		File[] listOfFiles = folder.listFiles(new FileFilter() {
		    @Override
		    public boolean accept(File file) {
		    	return file.getName().endsWith(".eit");
		    }
		});
		
		for (File file : listOfFiles) {
			// Unlike the CIF tools, this tool does not trim the content, and it writes records of
			// any type, not just end-of-day reports.
			String content = FileUtils.readFileToString(file, ECodePage.CP1252.getCharset());
			String decrypted = CipherUtils.decrypt(content);
			CommunicationDataManager manager = new CommunicationDataManager(decrypted);
			
			AbstractRecordType record = manager.getRecord();
			
			String xmlString = XmlHelper.getAsString(record);
			
			// The suffix is appended rather than replaced, so a.eit becomes a.eit.xml.
			File xmlFile = new File(file.getParent(), file.getName() + ".xml");
			FileUtils.writeStringToFile(xmlFile, xmlString, "UTF-8");

		}

	}

}
