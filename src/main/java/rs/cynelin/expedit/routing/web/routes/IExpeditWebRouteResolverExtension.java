package rs.cynelin.expedit.routing.web.routes;

import java.util.Map;

import rs.cynelin.expedit.common.routing.ERoutingMethod;
import rs.cynelin.expedit.common.routing.RoutePerAddressDescriptor;

/**
 * This interface is used to implement additional web route resolvers via plugin extension points.
 */
public interface IExpeditWebRouteResolverExtension
{
    /*-****************************************************************************************/

    public final static String EXTENSION_POINT_ID			= "rs.cynelin.expedit.plugin.extension.routing";
    public final static String EXTENSION_ELEMENT_ID			= "method";
    /**
     * Attribute naming the implementing class. Each contribution's object is created from this
     * attribute and kept only if it implements this interface; any other object is skipped without
     * a log entry. Contributions are read in the order the extension registry returns them, and
     * that order decides which flagged resolver counts as the default.
     */
    public final static String ELEMENT_CLASS_IMPLEMENTATION_ID	= "class";

    /*-****************************************************************************************/

    /**
     * Performs building routes from requests of type {@link RoutePerAddressDescriptor}.
     * The maximum number of requests passed in one call is given by {@link #getMaxEntriesPerServerRequest()}.
     *
     * @param requestsMap			map of requests to process
     *
     * @return	array of built routes
     */
    public RoutePerAddressDescriptor[] resolveRoutes(Map<Integer, RoutePerAddressDescriptor> requestsMap);

    /**
     * Returns the maximum number of requests that can be specified per single call of
     * {@link #resolveRoutes(Map)} method.
     */
    public int getMaxEntriesPerServerRequest();

    /**
     * Returns the priority of this routing method.
     */
    public int getMethodPriority();

    /**
     * Indicates whether this route resolver extension is to be used as the default route
     * resolver, i.e. whenever no dedicated resolver is configured for a request.
     *
     * @return	true if this route resolver is set as default, false otherwise
     */
    public boolean useAsDefaultMethod();

    /**
     * Returns the web routing method associated with this resolver.
     */
    public ERoutingMethod getRoutingMethod();

}
