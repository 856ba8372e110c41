/*
 * Runs OSUtils.main through ToolRunner with PROCESSOR_ARCHITECTURE set to x86 and
 * PROCESSOR_ARCHITEW6432 set to AMD64, and once without these variables. It checks the printed
 * lines, counting from the end, against the same OSUtils getters called in the test.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/** OSUtils.main, with the environment a 32-bit process on 64-bit Windows gets, and without it. */
public class OSUtilsTest {

	@Test
	public void printsOsIdentifiersAndTheRealArchitecture() throws Exception {
		File folder = ToolRunner.newFolder("osutils");
		Map<String, String> environment = new HashMap<String, String>();
		environment.put("PROCESSOR_ARCHITECTURE", "x86");
		environment.put("PROCESSOR_ARCHITEW6432", "AMD64");

		String output = ToolRunner.run(folder, environment, OSUtils.class);

		// Drops whatever is printed before the OS line, so lines[0] is the OS line.
		String[] lines = output.substring(output.indexOf("OS: ")).split("\n");
		assertEquals("OS: " + OSUtils.getOS().name(), lines[0]);
		int n = lines.length;
		// Counted from the end: the last three lines are the two variables and the bitness. Lines
		// between the checked ones are not pinned.
		assertEquals("CURRENT DRIVE LETTER: " + OSUtils.getCurrentDriveLetter(), lines[n - 7]);
		assertEquals("MOTHERBOARD SERIAL NR: " + OSUtils.getMotherboardSN(), lines[n - 4]);
		assertEquals("x86", lines[n - 3]);
		assertEquals("AMD64", lines[n - 2]);
		assertEquals("64", lines[n - 1]);
	}

	@Test
	public void withoutTheWindowsVariablesTheArchitectureIs32Bit() throws Exception {
		// Only the last line is checked here: without the variables the printed bitness is 32.
		String[] lines = ToolRunner.run(ToolRunner.newFolder("osutils-unset"), OSUtils.class).split("\n");
		assertEquals("32", lines[lines.length - 1]);
	}
}
