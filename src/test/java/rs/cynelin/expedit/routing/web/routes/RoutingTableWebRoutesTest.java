/*
 * Tests the client's web-route cache, a singleton cleared by reflection before and after each test
 * so that every test gets a fresh instance under the client application type. With no resolver
 * contributed to the routing extension point, enabling the cache has no effect and a queued
 * address keeps its default route. The second test adds a plug-in contribution at run time that
 * names TestResolver, then polls until the queued address has been resolved before it checks the
 * cached route. The contribution is removed in finally, so the registry is left as the test found
 * it.
 */
package rs.cynelin.expedit.routing.web.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.routing.ERouteCourierType;
import rs.cynelin.expedit.common.routing.ERouteLevelType;
import rs.cynelin.expedit.common.routing.ERoutingMethod;
import rs.cynelin.expedit.common.routing.Route;
import rs.cynelin.expedit.common.routing.RoutePerAddressDescriptor;
import rs.cynelin.expedit.testsupport.TestPlatform;

/**
 * The client's cache of web routes in the running platform: its resolvers come from the
 * routing extension point, which no plug-in of this product fills.
 */
public class RoutingTableWebRoutesTest {

	private EApplicationType m_applicationType;

	@Before
	public void setUp() throws Exception {
		// The platform is started first because the second test works through Platform's extension
		// registry.
		TestPlatform.start();
		m_applicationType = AppUtils.getApplicationType();
		AppUtils.setApplicationType(EApplicationType.CLIENT);
		resetInstance();
	}

	@After
	public void tearDown() throws Exception {
		resetInstance();
		AppUtils.setApplicationType(m_applicationType);
	}

	/**
	 * Clearing the static INSTANCE field makes getInstance build a new cache; a live instance is
	 * disabled first so that its service does not keep running.
	 */
	private static void resetInstance() throws Exception {
		Field field = RoutingTableWebRoutes.class.getDeclaredField("INSTANCE");
		field.setAccessible(true);
		RoutingTableWebRoutes instance = (RoutingTableWebRoutes) field.get(null);
		if (instance != null)
			instance.disableService();
		field.set(null, null);
	}

	private static RoutePerAddressDescriptor address() {
		// The last arguments give the default route that the first test reads back: centre NS and
		// route 4.
		return new RoutePerAddressDescriptor("Bulevar oslobođenja 10", 21000, "Novi Sad", false, "NS", 21, 4);
	}

	@Test
	public void withoutResolversTheServiceStaysOffAndTheAddressKeepsItsRoute() {
		RoutingTableWebRoutes routes = RoutingTableWebRoutes.getInstance();
		// With no resolver in the registry, enabling does not switch the service on.
		routes.enableService();
		assertFalse(routes.isServiceEnabled());

		RoutePerAddressDescriptor address = address();
		routes.addToQueue(address);
		// Adding to a cache whose service is off leaves nothing pending, so it reports ready at
		// once.
		assertTrue(routes.isReady());
		Route route = routes.getRoute(address, ERouteCourierType.VEHICLE);
		// The result is the descriptor's own default route, returned as the same object.
		assertSame(address.getDefaultRoute(), route);
		assertEquals("NS", route.getCenter());
		assertEquals(4, route.getRouteNumber());
		assertTrue(route.isCnetDefaultRoute());

		routes.disableService();
		assertFalse(routes.isServiceEnabled());
		assertTrue(routes.isReady());
	}

	@Test
	public void aResolverHandedInByAPlugInFillsTheCacheWhileEnabled() throws Exception {
		ExtensionRegistry registry = (ExtensionRegistry) Platform.getExtensionRegistry();
		// The temporary user token lets the test add this contribution and remove it again
		// afterwards.
		Object token = registry.getTemporaryUserToken();
		// Declares the extension point and one extension whose method element names TestResolver,
		// in the form a plug-in's XML would take.
		String pluginXml = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>"
				+ "<extension-point id=\"" + IExpeditWebRouteResolverExtension.EXTENSION_POINT_ID + "\" name=\"routing\"/>"
				+ "<extension point=\"" + IExpeditWebRouteResolverExtension.EXTENSION_POINT_ID + "\">"
				+ "<method class=\"" + TestResolver.class.getName() + "\"/></extension></plugin>";
		// The contribution is made under an existing bundle, and false keeps it out of the
		// registry's persisted state.
		assertTrue(registry.addContribution(new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(Platform.getBundle("rs.cynelin.expedit.common.resources")), false, "routing test plug-in", null, token));
		IExtensionPoint point = registry.getExtensionPoint(IExpeditWebRouteResolverExtension.EXTENSION_POINT_ID);
		try {
			RoutingTableWebRoutes routes = RoutingTableWebRoutes.getInstance();
			RoutePerAddressDescriptor address = address();
			routes.addToQueue(address);	// dropped: not enabled yet
			assertTrue(routes.isReady());

			routes.enableService();
			assertTrue(routes.isServiceEnabled());
			routes.addToQueue(address);
			routes.addToQueue(address());	// the same address is queued once
			assertFalse(routes.isReady());
			// Polls for up to twenty seconds, because resolution completes on another thread.
			long end = System.currentTimeMillis() + 20000;
			while (!routes.isReady() && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertTrue(routes.isReady());
			// One request in all: the address queued while the service was off was dropped, and
			// the equal second address was queued only once.
			assertEquals(1, TestResolver.s_requests);

			Route route = routes.getRoute(address(), ERouteCourierType.VEHICLE);
			assertEquals("NS", route.getCenter());
			// Route 17 comes from TestResolver, not from the descriptor's default of 4.
			assertEquals(17, route.getRouteNumber());
			assertEquals(ERoutingMethod.CYNELIN_CITY_EXPRESS, route.getRoutingMethod());

			routes.disableService();
			assertFalse(routes.isServiceEnabled());
		} finally {
			// The extensions are removed before their point, with the same token that added them.
			for (IExtension extension : point.getExtensions())
				registry.removeExtension(extension, token);
			registry.removeExtensionPoint(point, token);
		}
	}

	/** A resolver as a routing plug-in hands it in: route 17 of the address's own centre. */
	public static class TestResolver implements IExpeditWebRouteResolverExtension {

		/**
		 * Counts the addresses over all calls; it is static so the test can read it without a
		 * handle on the instance the registry creates.
		 */
		static int s_requests;

		@Override
		public RoutePerAddressDescriptor[] resolveRoutes(Map<Integer, RoutePerAddressDescriptor> requestsMap) {
			// Every request gets a route on its default centre with route 17, this resolver's
			// method and the vehicle courier type; the same descriptors are then returned.
			s_requests += requestsMap.size();
			for (RoutePerAddressDescriptor request : requestsMap.values()) {
				Route defaultRoute = request.getDefaultRoute();
				request.setWebRoute(new Route(defaultRoute.getCenter(), defaultRoute.getCenterNumber(), 17, getRoutingMethod(),
						ERouteCourierType.VEHICLE, ERouteLevelType._UNDEFINED));
			}
			return requestsMap.values().toArray(new RoutePerAddressDescriptor[requestsMap.size()]);
		}

		@Override
		public int getMaxEntriesPerServerRequest() {
			// Allows up to ten addresses per call, more than the one address the test queues.
			return 10;
		}

		@Override
		public int getMethodPriority() {
			return 1;
		}

		@Override
		public boolean useAsDefaultMethod() {
			return true;
		}

		@Override
		public ERoutingMethod getRoutingMethod() {
			return ERoutingMethod.CYNELIN_CITY_EXPRESS;
		}
	}
}
