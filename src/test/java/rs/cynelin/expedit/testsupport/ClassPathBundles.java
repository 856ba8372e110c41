package rs.cynelin.expedit.testsupport;

import java.io.File;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Maps a class loaded from the class path to the bundle installed from the same jar, so that
 * FrameworkUtil.getBundle works for the platform bundles under boot delegation (registered in
 * META-INF/services).
 */
public class ClassPathBundles implements FrameworkUtilHelper {

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		if (TestPlatform.s_context == null || classFromBundle.getProtectionDomain().getCodeSource() == null)
			return Optional.empty();
		try {
			String location = new File(classFromBundle.getProtectionDomain().getCodeSource().getLocation().toURI()).toURI().toString();
			for (Bundle bundle : TestPlatform.s_context.getBundles()) {
				if (bundle.getLocation().endsWith(location))
					return Optional.of(bundle);
			}
		} catch (Exception e) {
			// not a jar of an installed bundle
		}
		return Optional.empty();
	}
}
