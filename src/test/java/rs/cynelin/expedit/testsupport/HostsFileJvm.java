package rs.cynelin.expedit.testsupport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.runner.JUnitCore;

/**
 * Runs a JUnit class in its own JVM started with -Djdk.net.hosts.file=web-services.hosts (a test
 * resource), so the web services' host names that stand in the code reach the stand-ins on
 * 127.0.0.1. The JVM reads that setting once, at its first name look-up, so it is set at start of
 * a JVM of its own and the other tests keep the machine's own name resolution.
 */
public final class HostsFileJvm {

	private HostsFileJvm() {
	}

	/** Runs the tests of testClass there; fails with that JVM's output unless they all pass. */
	public static void runTests(Class<?> testClass) throws Exception {
		File hosts = new File(HostsFileJvm.class.getResource("/web-services.hosts").toURI());
		File work = ToolRunner.newFolder(testClass.getSimpleName());
		List<String> command = Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djdk.net.hosts.file=" + hosts.getAbsolutePath(), "-Dbasedir=" + System.getProperty("basedir", "."),
				"-Dtest.work=" + work.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				JUnitCore.class.getName(), testClass.getName());
		Process process = new ProcessBuilder(command).directory(work).redirectErrorStream(true).start();
		process.getOutputStream().close();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		if (!process.waitFor(120, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		assertEquals(output, 0, process.exitValue());
	}
}
