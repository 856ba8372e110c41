/*
 * Describes a routing resolver available for a CNET center and keeps a process-wide registry of
 * such descriptors. putDescriptor adds a descriptor only if no equal one is held, getDescriptors
 * returns an array copy of the list, and clear empties it.
 */
package rs.cynelin.expedit.common.routing;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.common.utils.StringUtils;

/**
 * Class for Routing solution discovery and detailing
 */
public class RouteResolversDescriptor {
	/** CNET Center identifier */
	private final String m_center;

	/** Identifier for resolver */
	private final String m_resolverIdentifier;

	/**
	 * Shared by all callers; insertion order is kept and case-insensitive duplicates are rejected
	 * by putDescriptor.
	 */
	private final static List<RouteResolversDescriptor> DESCRIPTORS
		= new ArrayList<RouteResolversDescriptor>();

	/**
	 * Gets current routing resolvers descriptors
	 * @return Descriptors
	 */
	public static RouteResolversDescriptor[] getDescriptors() {
		return DESCRIPTORS.toArray(new RouteResolversDescriptor[DESCRIPTORS.size()]);
	}
	public static void clear() {
		DESCRIPTORS.clear();
	}

	public static void putDescriptor(final RouteResolversDescriptor descriptor) {
		if (!DESCRIPTORS.contains(descriptor)) {
			DESCRIPTORS.add(descriptor);
		}
	}

	public RouteResolversDescriptor(final String center, final String resolverIdentifier) {
		m_center = center;
		m_resolverIdentifier = resolverIdentifier;
	}

	public String getCenter() {
		return m_center;
	}

	public String getResolverIdentifier() {
		return m_resolverIdentifier;
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof RouteResolversDescriptor) {
			final RouteResolversDescriptor d = (RouteResolversDescriptor) o;
			// Both fields are compared ignoring case, e.g. ("BG", "sps") equals ("bg", "SPS").
			if (getCenter().equalsIgnoreCase(d.getCenter())
				&& getResolverIdentifier().equalsIgnoreCase(d.getResolverIdentifier())) {
					return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Built on StringUtils.hashCodeIgnoreCase for both fields, to match the case-insensitive
		// equals.
		return 31 * StringUtils.hashCodeIgnoreCase(m_center) + StringUtils.hashCodeIgnoreCase(m_resolverIdentifier);
	}
}
