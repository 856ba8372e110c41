package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import e10.UserProfile;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.testsupport.TestRecords;
import rs.cynelin.expedit.testsupport.ToolRunner;

/** ExportedProfile2XML decrypts each .exp file of the working folder. */
public class ExportedProfile2XMLTest {

	@Test
	public void eachExportedProfileBecomesItsDecryptedText() throws Exception {
		File folder = ToolRunner.newFolder("exportedprofile2xml");
		UserProfile profile = TestRecords.userProfile();
		// an exported profile: the profile's XML, encrypted as the program stores its profiles
		FileUtils.writeStringToFile(new File(folder, "sender.exp"), CipherUtils.encrypt(profile.xmlText()), ECodePage.CP1252.getCharset());

		ToolRunner.run(folder, ExportedProfile2XML.class);

		String xml = TestRecords.read(new File(folder, "sender.exp.xml"));
		assertEquals(profile.xmlText(), xml);
		assertEquals("Test Sender d.o.o.", UserProfile.Factory.parse(xml).getName());
	}
}
