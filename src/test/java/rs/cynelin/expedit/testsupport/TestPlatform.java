package rs.cynelin.expedit.testsupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the real Equinox platform once per test JVM, in-process: the platform jars on the class
 * path are installed as bundles and started, the resources bundles come from the repo's bundles/
 * folders, and the program's classes stay on the class path (boot delegation lets both sides share
 * Platform's state). The workspace (-data) and the install area are folders under target/.
 */
public final class TestPlatform {

	static BundleContext s_context;

	private TestPlatform() {
	}

	/** The folder of this JVM's platform: target/test-platform, or the test.work property. */
	static File base() {
		String work = System.getProperty("test.work");
		return (work != null ? new File(work) : new File(System.getProperty("basedir", "."), "target/test-platform")).getAbsoluteFile();
	}

	/** The workspace (-data): base()/workspace, or the test.workspace property (a second process on the same workspace). */
	public static File workspace() {
		String workspace = System.getProperty("test.workspace");
		return workspace != null ? new File(workspace).getAbsoluteFile() : new File(base(), "workspace");
	}

	public static File installArea() {
		return new File(base(), "install");
	}

	public static synchronized BundleContext start() throws Exception {
		if (s_context != null)
			return s_context;
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("org.osgi.framework.bootdelegation", "*");
		properties.put("osgi.parentClassloader", "app");
		properties.put("osgi.instance.area", workspace().toURI().toString());
		properties.put("osgi.install.area", installArea().toURI().toString());
		// a new configuration area each run: the framework would keep the bundles of the last one
		File configuration = new File(installArea(), "configuration");
		FileUtils.deleteDirectory(configuration);
		properties.put("osgi.configuration.area", configuration.toURI().toString());
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		s_context = EclipseStarter.startup(new String[0], null);
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = new File(path).getName();
			if ((name.startsWith("org.eclipse.") && !name.startsWith("org.eclipse.osgi-")) || name.startsWith("org.osgi.service"))
				s_context.installBundle("reference:" + new File(path).toURI());
		}
		File[] resourceBundles = new File(System.getProperty("basedir", "."), "bundles").listFiles();
		for (File folder : resourceBundles)
			s_context.installBundle("reference:" + folder.getAbsoluteFile().toURI());
		for (Bundle bundle : s_context.getBundles()) {
			if (bundle.getBundleId() != 0 && bundle.getHeaders().get("Fragment-Host") == null)
				bundle.start();
		}
		return s_context;
	}
}
