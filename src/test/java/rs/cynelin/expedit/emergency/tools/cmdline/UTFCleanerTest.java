package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import rs.cynelin.expedit.testsupport.TestRecords;
import rs.cynelin.expedit.testsupport.ToolRunner;

/** UTFCleaner repairs the .html files of the folder its code names, one folder of that literal name in the working folder. */
public class UTFCleanerTest {

	@Test
	public void repairsTheDamagedWordsIntoNameDot2Htm() throws Exception {
		File work = ToolRunner.newFolder("utfcleaner");
		File folder = new File(work, "D:\\_testing\\barcodeScan");
		folder.mkdir();
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		html.write("<p>PRO|ZVOD: Šifra ".getBytes("UTF-8"));
		// a byte that is no UTF-8: dropped
		html.write(0xFF);
		html.write("12</p><p>Otprern n|ca br. 5</p>\n".getBytes("UTF-8"));
		FileUtils.writeByteArrayToFile(new File(folder, "scan1.html"), html.toByteArray());
		FileUtils.writeStringToFile(new File(folder, "notes.txt"), "PRO|ZVOD", "UTF-8");

		ToolRunner.run(work, UTFCleaner.class);

		assertEquals("<p>PROIZVOD: Šifra 12</p><p>Otpremnica br. 5</p>\n", TestRecords.read(new File(folder, "scan1.html.2.htm")));
		assertFalse(new File(folder, "notes.txt.2.htm").exists());
	}
}
