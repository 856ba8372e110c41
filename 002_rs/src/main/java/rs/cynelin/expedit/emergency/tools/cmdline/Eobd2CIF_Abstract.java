/*
 * Converts each encrypted .eit file in the working directory into a CSV CIF export, one per
 * end-of-day report. The constructor reads the command-line flags. process() then decrypts and
 * parses each file and hands each EndOfTheDayReport to the country-specific manager a subclass
 * supplies through getCifManager. Files holding any other record type are skipped and not counted.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public abstract class Eobd2CIF_Abstract {
	// fields
	private boolean m_optWithHeaders = false;
	/**
	 * No argument changes this path, so the tool always works on the current directory.
	 */
	private String m_optPath = ".";
	
	public Eobd2CIF_Abstract(String[] args) {
		// Only the "--headers" flag, in any letter case, is recognised; every other argument is
		// ignored.
		AppConfiguration.STANDALONE_TOOL_CALL = true;
	    for (String arg : args) {
	        if (arg.equalsIgnoreCase("--headers")) {
	            m_optWithHeaders = true;
	        }
	    }
	}
	
	protected void process() throws IOException, ExpeditException {
		File folder = new File(m_optPath);
		File[] listOfFiles = folder.listFiles(new FileFilter() {
			public boolean accept(File pathname) { return pathname.getName().endsWith(".eit"); }
		});
		int cnt = 0;
		for (final File file : listOfFiles) {
			
			// The file is read as CP1252 and trimmed before decryption. A failure while reading,
			// decrypting or saving propagates and stops the whole run.
			String contents = FileUtils.readFileToString(file, ECodePage.CP1252.getCharset()).trim();
			String decrypted = CipherUtils.decrypt(contents);
			CommunicationDataManager commDataMgr = new CommunicationDataManager(decrypted);
			AbstractRecordType rec = commDataMgr.getRecord();
			if (rec instanceof EndOfTheDayReport) {
				AbstractCIFManager cifMgr = getCifManager((EndOfTheDayReport) rec);
				cifMgr.saveCIF(folder, ECIFFormat.CSV, m_optWithHeaders);
				cnt++;
			}
		}
		AppUtils.getLogger().logInfo(String.format("Processed %d file(s).", cnt), true);
	}
	
	/**
	 * Subclasses must provide CIF manager.
	 * 
	 * @param eodRep is report
	 * @return AbstractCIFManager
	 */
	abstract protected AbstractCIFManager getCifManager(EndOfTheDayReport eodRep);
}
