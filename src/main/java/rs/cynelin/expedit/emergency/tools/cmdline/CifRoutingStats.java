/*
 * Counts how often each routing-source value appears across semicolon-separated CSV files. main
 * walks a folder tree for .csv files and hands each one to parseFile. parseFile splits every line
 * through fillCsvMap into m_csvMap and tallies the routing-source column in m_hitsMap, and the
 * sorted tally is printed at the end. m_csvMap holds only the current line, so parseFile clears
 * and refills it for each line.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.exchange.cif.ECIFSpecification_V11;
import rs.cynelin.expedit.exchange.cif.ICIFSpecification;

public class CifRoutingStats {

	private final Map<ICIFSpecification, String> m_csvMap = new HashMap<ICIFSpecification, String>();

	/**
	 * A TreeMap keeps the printed report ordered by routing-source value, and a value seen for the
	 * first time starts at a count of 1.
	 */
	private final Map<String,Integer> m_hitsMap = new TreeMap<String, Integer>();
	
	public static void main(String[] args) throws IOException, ExpeditException {

		CifRoutingStats stats = new CifRoutingStats();
		
		File folder = new File("D:\\Development\\CE\\20220726");
		// The true flag makes the search recurse into subfolders. An exception from one file is
		// printed, and the loop moves on to the next file.
		Collection<File> files = FileUtils.listFiles(folder, new String[] { "csv" }, true);
		for (File file : files) {
			System.out.println(file.getAbsolutePath());
			try {
				stats.parseFile(file);
			} catch (Exception e) {
				System.out.println("-------------------------------------------------------------------");
				System.err.println(file.getAbsolutePath());
				System.out.println("-------------------------------------------------------------------");
				e.printStackTrace();
				System.out.println("-------------------------------------------------------------------");
			}
		}
		
		for (String key : stats.getHitsMap().keySet()) 
			System.out.println(key + " --> " + stats.getHitsMap().get(key));
	}
	
	private void parseFile(File file) throws IOException {

		List<String> strings = FileUtils.readLines(file, ECodePage.CP1252.getCharset());
		for (String s : strings) {
			getCsvMap().clear();
			fillCsvMap(s);
			// Because fillCsvMap stores "" for absent columns, a line too short to reach this
			// column is counted under the empty-string key.
			String val = getCsvMap().get(ECIFSpecification_V11.ROUTING_SOURCE);
			if (val != null) {
				Integer hits = getHitsMap().get(val);
				if (hits != null)
					getHitsMap().put(val, hits.intValue() + 1);
				else
					getHitsMap().put(val, 1);
			}
		}
	}

	/**
	 * Maps each CSV column to its specification field; missing columns get an empty value.
	 */
	protected void fillCsvMap(String entryLine) {
		
		// A field's position is the ordinal of its specification constant. With five fields, for
		// example, ordinals 0 to 4 are filled from the line.
		List<String> csvList = StringUtils.splitAsList(entryLine, ";", false, true);
		int listSize = csvList.size();
		
		for (ECIFSpecification_V11 key : ECIFSpecification_V11.values()) {
			if (listSize > key.ordinal()) {
				getCsvMap().put(key, csvList.get(key.ordinal()));
			} else {
				getCsvMap().put(key, "");
			}	
		}
		
	}
	
	public Map<ICIFSpecification, String> getCsvMap() {
		return m_csvMap;
	}
	
	public Map<String, Integer> getHitsMap() {
		return m_hitsMap;
	}
}
