package rs.cynelin.expedit.common.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.URIUtil;

/**
 * File helpers for locations given by the Eclipse platform.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Turns a URL into a URI. Platform locations give file URLs with their paths unescaped (spaces
	 * and all), which URL.toURI() rejects; those paths are escaped here.
	 */
	public static URI toURI(URL url) throws URISyntaxException {
		return URIUtil.toURI(url);
	}
}
