/*
 * Decrypts each .exp file in the current folder and writes the decrypted text unchanged beside it,
 * reading as CP1252 and saving as UTF-8.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECodePage;

public class ExportedProfile2XML {

	public static void main(String[] args) throws IOException, ExpeditException {
		
		File folder = new File(".");
		File[] listOfFiles = folder.listFiles(new FileFilter() {
		    @Override
		    public boolean accept(File file) {
		    	return file.getName().endsWith(".exp");
		    }
		});
		
		for (File file : listOfFiles) {
			String content = FileUtils.readFileToString(file, ECodePage.CP1252.getCharset());
			// No parsing happens, so the .xml file holds exactly what decryption returns. For
			// example, a.exp becomes a.exp.xml.
			String decrypted = CipherUtils.decrypt(content);
			
			File xmlFile = new File(file.getParent(), file.getName() + ".xml");
			FileUtils.writeStringToFile(xmlFile, decrypted, "UTF-8");
		}

	}

}
