package rs.cynelin.expedit.testsupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Starts a command-line program's main in its own JVM, with the test class path, in a working
 * folder: the way its users start it.
 */
public final class ToolRunner {

	private ToolRunner() {
	}

	/** Runs mainClass with args in folder; returns stdout and stderr together. */
	public static String run(File folder, Class<?> mainClass, String... args) throws Exception {
		return run(folder, Collections.<String, String>emptyMap(), mainClass, args);
	}

	/** As {@link #run(File, Class, String...)}, with these variables added to the inherited environment. */
	public static String run(File folder, Map<String, String> environment, Class<?> mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(folder).redirectErrorStream(true);
		builder.environment().putAll(environment);
		Process process = builder.start();
		process.getOutputStream().close();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		if (!process.waitFor(120, TimeUnit.SECONDS))
			process.destroyForcibly();
		return output;
	}

	/** A new empty folder under target/. */
	public static File newFolder(String name) {
		File folder = new File(System.getProperty("basedir", "."), "target/test-work/" + name + "-" + System.nanoTime());
		folder.mkdirs();
		return folder;
	}
}
