package rs.cynelin.expedit.testsupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * The program's configuration read anew, as at the program's start, from a file put into the
 * install area (config.properties for a client, config.xml for the service, by the application
 * type set). AppConfiguration reads its file once per JVM, so {@link #load} sets the instance
 * found aside and {@link #restore} puts it back, with the install area's files as they were.
 */
public final class TestConfiguration {

	private static final Map<File, byte[]> s_files = new HashMap<File, byte[]>();
	private static AppConfiguration s_saved;
	private static boolean s_instanceSaved;

	private TestConfiguration() {
	}

	/** Writes the file into the install area and returns a new AppConfiguration read from it. */
	public static AppConfiguration load(String fileName, String content) throws Exception {
		TestPlatform.start();
		File file = new File(TestPlatform.installArea(), fileName);
		if (!s_files.containsKey(file))
			s_files.put(file, file.exists() ? FileUtils.readFileToByteArray(file) : null);
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		Field instance = instanceField();
		if (!s_instanceSaved) {
			s_saved = (AppConfiguration) instance.get(null);
			s_instanceSaved = true;
		}
		instance.set(null, null);
		return AppConfiguration.getInstance();
	}

	/** Puts back the install area's files and the AppConfiguration instance found before the first load. */
	public static void restore() throws Exception {
		for (Map.Entry<File, byte[]> entry : s_files.entrySet()) {
			if (entry.getValue() == null)
				FileUtils.deleteQuietly(entry.getKey());
			else
				FileUtils.writeByteArrayToFile(entry.getKey(), entry.getValue());
		}
		s_files.clear();
		if (s_instanceSaved) {
			instanceField().set(null, s_saved);
			s_saved = null;
			s_instanceSaved = false;
		}
	}

	private static Field instanceField() throws NoSuchFieldException {
		Field field = AppConfiguration.class.getDeclaredField("INSTANCE");
		field.setAccessible(true);
		return field;
	}
}
