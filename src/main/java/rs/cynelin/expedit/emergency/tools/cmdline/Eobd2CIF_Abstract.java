/*
 * Shared driver for the tools that turn encrypted end-of-day report files into CSV CIF exports.
 * The constructor reads the command-line options and sets the process-wide standalone flag.
 * process then decrypts and parses each .eit file in the current folder and calls the subclass's
 * getCifManager to get a country-specific manager, which writes the CIF file into that same
 * folder. Option errors are only recorded, so a caller has to check isConfigurationError before
 * calling process.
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

	private boolean m_configurationError = false;
	/**
	 * -1 means no center is forced; a forced value lies between 1 and 999.
	 */
	private int m_forcedServiceCenter = -1;
	private boolean m_optWithHeaders = false;
	private String m_optPath = ".";
	
	public Eobd2CIF_Abstract(String[] args) {
		AppConfiguration.STANDALONE_TOOL_CALL = true;
		if (args != null) {
				
			// Options match case-insensitively, and the value after --center is seen again as the
			// next argument, where it matches neither option. For example, "--center 12" forces
			// 12, "--center 0" or "--center 1000" is out of range, and "--center x" fails to
			// parse; each error sets the flag.
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if (arg.equalsIgnoreCase("--headers")) {
					m_optWithHeaders = true;
				}
				if (arg.equalsIgnoreCase("--center")) {
					if (args.length > i + 1) {
						try {
							int center = Integer.parseInt(args[i + 1]);
							if (center > 0 && center < 1000)
								m_forcedServiceCenter = center;
							else {
								m_configurationError = true;
								System.err.println("ERROR: center number must be between 1 and 999");
							}
						} catch (Exception e) {
							m_configurationError = true;
							System.err.println("ERROR: center number is not integer: \"" + args[i + 1] + "\"");
						}
					} else {
						m_configurationError = true;
						System.err.println("ERROR: center number is missing");
					}
				}
			}
		}
	}
	
	protected boolean isConfigurationError() {
		return m_configurationError;
	}
	
	protected boolean isServiceCenterForced() {
		if (m_forcedServiceCenter > 0)
			return true;
		else
			return false;
	}
	
	protected int getForcedServiceCenter() {
		return m_forcedServiceCenter;
	}
	
	protected void process() throws IOException, ExpeditException {
		File folder = new File(m_optPath);
		File[] listOfFiles = folder.listFiles(new FileFilter() {
		    @Override
		    public boolean accept(File file) {
		    	return file.getName().endsWith(".eit");
		    }
		});
		
		int cnt = 0;
		for (File file : listOfFiles) {
			// The content is trimmed before decryption. Only EndOfTheDayReport records are
			// converted and counted; other records are skipped.
			String content = FileUtils.readFileToString(file, ECodePage.CP1252.getCharset()).trim();
			String decrypted = CipherUtils.decrypt(content);
			CommunicationDataManager manager = new CommunicationDataManager(decrypted);
			
			AbstractRecordType record = manager.getRecord();
			if (record instanceof EndOfTheDayReport) {
				AbstractCIFManager cifManager = getCifManager((EndOfTheDayReport) record);
				cifManager.saveCIF(folder, ECIFFormat.CSV, m_optWithHeaders);
				cnt++;
			}
		}
		AppUtils.getLogger().logInfo(String.format("Processed %d file(s).", cnt), true);	

	}

	protected abstract AbstractCIFManager getCifManager(EndOfTheDayReport record);

}
