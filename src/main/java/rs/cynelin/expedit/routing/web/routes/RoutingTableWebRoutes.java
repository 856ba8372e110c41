package rs.cynelin.expedit.routing.web.routes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.JobsMutexSchedulingRule;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.routing.ERouteCourierType;
import rs.cynelin.expedit.common.routing.Route;
import rs.cynelin.expedit.common.routing.RoutePerAddressDescriptor;
import rs.cynelin.expedit.common.routing.RouteResolversDescriptor;

/**
 * Class acting as the routes cache for addresses whose routes are calculated via web route resolver
 * extensions. Queued addresses are processed by a background job and the resolved routes are kept
 * in the cache.<br>
 * Note that every time this service is to be used, the <i>enableService()</i> method needs to be called
 * and the service should be disabled when no longer needed.<br>
 * Typical scenario for using this service during an execution is as follows:
 * <li>Call <i>enableService()</i>
 * <li>Collect addresses for which we need routes
 * <li>Keep adding the addresses via calls to <i>addToQueue(RoutePerAddressDescriptor)</i>
 * <li>Observe values of <i>isReady()</i> until all queued addresses are processed
 * <li>Call <i>disableService()</i> to stop the background job
 * <br>
 */
public class RoutingTableWebRoutes
{
    /*-****************************************************************************************/

    private static volatile RoutingTableWebRoutes INSTANCE = null;
    /**
     * Collection of all instances of addresses we need to handle and get the routes for:
     * This collection is processed by the worker job (only).
     * Other threads can only add new addresses to the queue.
     */
    private final BlockingQueue<RoutePerAddressDescriptor> m_waitingQueue = new LinkedBlockingQueue<RoutePerAddressDescriptor>();
    /**
     * Collection of routes prepared for requested addresses, keyed by address hash.
     * The update is performed within the worker job (only).
     */
    private final Map<String, RoutePerAddressDescriptor> m_routesMap = new ConcurrentHashMap<String, RoutePerAddressDescriptor>();
    /**
     * List containing all the route resolver extensions provided by plugins implementing the
     * {@link IExpeditWebRouteResolverExtension#EXTENSION_POINT_ID} extension point.
     */
    private final List<IExpeditWebRouteResolverExtension> m_resolverExtensions = new ArrayList<IExpeditWebRouteResolverExtension>();
    /**
     * Map for storing routing requests per resolver.
     * This is a collection used in this class only in the worker job.
     */
    private final Map<IExpeditWebRouteResolverExtension, TreeMap<Integer, RoutePerAddressDescriptor>> m_resolversMap
        = new HashMap<IExpeditWebRouteResolverExtension, TreeMap<Integer, RoutePerAddressDescriptor>>();
    /**
     * Background job for updating the map with routes from the queue:
     */
    private final Job m_updatingJob;
    /**
     * Flag telling whether the service is enabled.
     */
    private volatile boolean m_enabled;

    /*-****************************************************************************************/

    private RoutingTableWebRoutes()
    {
        // Starts disabled. Only enableService() sets it to true, and only after a job was created
        // here, so non-client runs and runs without extensions stay inert.
        m_enabled = false;
        // Extensions are loaded only on the client. Otherwise the resolver list stays empty and
        // the job stays null, so isServiceAvailable() is false and enableService() does nothing.
        if (AppUtils.isClient())
        {
            //check if web routing is supported and available:
            IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                IExpeditWebRouteResolverExtension.EXTENSION_POINT_ID);
            if (elements != null && elements.length > 0)
            {
                // The try wraps the whole loop, so a CoreException from one contribution stops
                // loading the rest. Resolvers already added are kept.
                try
                {
                    for (IConfigurationElement element : elements)
                    {
                        Object object = element.createExecutableExtension(IExpeditWebRouteResolverExtension.ELEMENT_CLASS_IMPLEMENTATION_ID);
                        if (object instanceof IExpeditWebRouteResolverExtension)
                        {
                            m_resolverExtensions.add((IExpeditWebRouteResolverExtension)object);
                        }
                    }
                }
                catch (CoreException exp)
                {
                    AppUtils.getLogger().logException(exp);
                }
            }
            // m_updatingJob is final, so every branch must assign it. A job exists only if at
            // least one resolver loaded.
            if (m_resolverExtensions.size() != 0)
            {
                ISchedulingRule schedulingRule = new JobsMutexSchedulingRule();

                m_updatingJob = new Job("Fetching routes")
                {
                    @Override
                protected IStatus run(IProgressMonitor monitor)
                    {
                        // The flag is checked before the pass and again after it. A
                        // disableService() call during updateFromWeb() therefore lets the current
                        // pass finish but prevents rescheduling.
                        if (m_enabled)
                        {
                            updateFromWeb();
                        }
                        if (m_enabled)
                        {
                            // While the service is enabled, the job runs again 2000 ms after each
                            // pass. Each pass handles at most one batch per resolver, so a long
                            // queue drains over several runs.
                            schedule(2000);
                        }
                        return Status.OK_STATUS;
                    }
                };
                m_updatingJob.setRule(schedulingRule);
                m_updatingJob.setPriority(Job.BUILD);
                m_updatingJob.setUser(false);
                // A system job is not shown in the platform's progress views.
                m_updatingJob.setSystem(true);
                AppUtils.getLogger().logInfo("Web routing extension(s) found.");
                int cnt = 1;
                for (IExpeditWebRouteResolverExtension ext : m_resolverExtensions)
                {
                    AppUtils.getLogger().logInfo(String.format("Routing extension %d: %s", cnt ++, ext.getRoutingMethod().getMethodIdentifier()));
                }
            }
            else
            {
                m_updatingJob = null;
                // No job exists, so isServiceAvailable() is false and enableService() has no
                // effect.
                m_enabled = false;
                AppUtils.getLogger().logWarning("Web routing extensions not found. Routing disabled. [RTWR001]");
            }
        }
        else
        {
            m_resolverExtensions.clear();
            m_updatingJob = null;
            m_enabled = false;	//definitely disabled
        }
    }

    /*-****************************************************************************************/

    /**
     * Checks whether the service has been successfully initialized.
     *
     * @return	true if initialized, false otherwise
     */
    private boolean isServiceAvailable()
    {
        if (m_resolverExtensions.size() > 0 && m_updatingJob != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Tells whether the service has been enabled and is running on the background.
     *
     * @return	true if running, false if disabled or hasn't been enabled at the moment
     */
    public boolean isServiceEnabled()
    {
        if (m_enabled && isServiceAvailable())
        {
            return true;
        }
        return false;
    }

    /**
     * Tells whether the service is ready, meaning the routes queue is not being processed
     * and there are no requests waiting in the queue.
     *
     * @return	true if ready, false otherwise
     */
    public boolean isReady()
    {
        // A batch that has already been polled is in flight while the job is RUNNING. The state
        // check keeps isReady() false until that batch's routes are stored. A job that is only
        // waiting for its next run counts as ready, and so does a service without a job.
        if (m_waitingQueue.size() == 0 && (m_updatingJob == null || m_updatingJob.getState() != Job.RUNNING))
        {
            return true;
        }
        return false;
    }

    /**
     * Starts the service if routing extensions have been successfully identified and loaded.
     */
    public void enableService()
    {
        // Calling this again while enabled does not schedule a second run. The first pass starts
        // 2000 ms after enabling.
        if (! m_enabled && isServiceAvailable())
        {
            m_enabled = true;
            m_updatingJob.schedule(2000);
        }
    }

    /**
     * Disables the service. If service is processing requests at the moment, the job
     * is not rescheduled after completing the current run.
     */
    public void disableService()
    {
        // The job is not cancelled and the queue is not cleared. A pending run sees the flag off,
        // does nothing and does not reschedule, so queued addresses wait for the next
        // enableService().
        m_enabled = false;
    }

    /**
     * Creates an instance of this singleton class and returns a reference to it.
     *
     * @return	reference to instance of this one-only class
     */
    public static RoutingTableWebRoutes getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (RoutingTableWebRoutes.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new RoutingTableWebRoutes();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Gets the calculated route for a given address and courier type, or the address descriptor's
     * own route if no calculated one is cached.
     *
     * @param addressDescriptor		descriptor of the queued address
     * @param routeCourierType		type of route to return
     *
     * @return	prepared route for given address and route type
     */
    public Route getRoute(RoutePerAddressDescriptor addressDescriptor, ERouteCourierType routeCourierType)
    {
        // The cache is keyed by descriptor hash. Until a resolved entry exists, which includes
        // when the service never ran, the descriptor's own route is returned.
        RoutePerAddressDescriptor routedAddr = m_routesMap.get(addressDescriptor.getHash());
        if (routedAddr != null)
        {
            return routedAddr.getRoute(routeCourierType);
        }
        return addressDescriptor.getRoute(routeCourierType);
    }

    /**
     * Adds a given address to queue for being processed in order to obtain the desired route for this address.
     * The address is queued only when the service is enabled, its route is not yet cached and it is not
     * already waiting in the queue.
     *
     * @param addressDescriptor		descriptor of the address whose route is to be calculated via Web
     */
    public void addToQueue(RoutePerAddressDescriptor addressDescriptor)
    {
        // While disabled, addresses are dropped, not kept for later.
        if (m_enabled)
        {
            RoutePerAddressDescriptor routedAddr = m_routesMap.get(addressDescriptor.getHash());
            // Already-routed addresses are detected by hash. Queued ones are detected by
            // contains(), i.e. by the descriptor's equals().
            if (routedAddr == null && ! m_waitingQueue.contains(addressDescriptor))
            {
                //not found among routed addresses, not yet added to the queue
                m_waitingQueue.add(addressDescriptor);
            }
        }
    }

    /*-****************************************************************************************/

    /**
     * Loads up to the given number of requests from the to-process queue to the local container.
     *
     * @param numRequestsToLoad		number of requests to be loaded
     * @return	map of request elements loaded from the queue, keyed from 1
     */
    private final TreeMap<Integer, RoutePerAddressDescriptor> loadRequests(int numRequestsToLoad)
    {
        // Keys run 1..n in poll order with no gaps. Example: 3 queued and numRequestsToLoad 5
        // gives keys 1, 2, 3. An empty queue or a non-positive count gives an empty map.
        TreeMap<Integer, RoutePerAddressDescriptor> map = new TreeMap<Integer, RoutePerAddressDescriptor>();
        if (m_waitingQueue.size() > 0 && numRequestsToLoad > 0)
        {
            for(int i = 1; i <= numRequestsToLoad; i ++)
            {
                try
                {
                    // poll() does not block and returns null on an empty queue, which ends the
                    // loop early.
                    RoutePerAddressDescriptor addressDescriptor = m_waitingQueue.poll();
                    if (addressDescriptor != null)
                    {
                        map.put(i, addressDescriptor);
                    }
                    else
                    {
                        //no more elements in the collection - terminate the loop
                        break;
                    }
                }
                catch (Exception exp)
                {
                    // The loop stops at the first failure. Requests already polled stay in the
                    // returned map.
                    break;
                }
            }
        }
        return map;
    }

    /**
     * Method performing calculation of routes for addresses waiting in queue via any of available route resolver extensions.
     */
    private void updateFromWeb()
    {
        if (isServiceEnabled())
        {
            // Returning before any poll leaves the queue intact for the next run.
            if (! ProxySettings.getInstance().hasInternetConnection())
            {
                return;
            }

            if (m_waitingQueue.size() == 0)
            {
                //nothing more to process
                return;
            }

            // With a single extension, getDefaultResolver() returns it whatever its default flag
            // says. Zero extensions cannot reach here because no job exists then.
            if (m_resolverExtensions.size() < 2)
            {
                //load one and only route resolver available
                IExpeditWebRouteResolverExtension routeResolver = getDefaultResolver();
                // With no resolver nothing is polled, so the queue is kept. Otherwise one batch of
                // up to the resolver's maximum is taken per run.
                if (routeResolver != null)
                {
                    //prepare requests for web resolver:
                    Map<Integer, RoutePerAddressDescriptor> requestsMap = loadRequests(routeResolver.getMaxEntriesPerServerRequest());
                    //resolve prepared routes:
                    RoutePerAddressDescriptor[] routes = routeResolver.resolveRoutes(requestsMap);
                    //transfer calculated routes to the final collection:
                    for (RoutePerAddressDescriptor route : routes)
                    {
                        // A returned descriptor replaces any cached one with the same hash.
                        m_routesMap.put(route.getHash(), route);
                    }
                }
            }

            else if (m_resolverExtensions.size() > 1)
            {
                //load initial set up of resolvers:
                prepareResolvers();
                //prepare requests for web resolvers while any available:
                while (! resolversLoadedToCapacity())
                {
                    // Requests are polled one at a time so each can go to the resolver chosen for
                    // its center. The loop ends once any single resolver reaches its maximum, so
                    // other resolvers may get a smaller batch in this pass.
                    TreeMap<Integer, RoutePerAddressDescriptor> map = loadRequests(1);
                    if (map.isEmpty())
                    {
                        //cannot load more requests
                        break;
                    }
                    //load new request from the queue:
                    loadRequestToResolver(map.get(map.firstKey()));
                }
                //call resolvers and collect results:
                for (Map.Entry<IExpeditWebRouteResolverExtension, TreeMap<Integer, RoutePerAddressDescriptor>> entry
                    : new ArrayList<Map.Entry<IExpeditWebRouteResolverExtension, TreeMap<Integer, RoutePerAddressDescriptor>>>(m_resolversMap.entrySet()))
                {
                    TreeMap<Integer, RoutePerAddressDescriptor> requestsMap = entry.getValue();
                    // Containers prepared for a resolver that received no requests are skipped, so
                    // no resolver is called with an empty map.
                    if (requestsMap != null && requestsMap.size() > 0)
                    {
                        //resolve prepared routes:
                        RoutePerAddressDescriptor[] routes = entry.getKey().resolveRoutes(requestsMap);
                        // The default resolver's results are stored as returned, without the
                        // quality check below.
                        if (entry.getKey().useAsDefaultMethod())
                        {
                            //transfer calculated routes to the final collection:
                            for (RoutePerAddressDescriptor route : routes)
                            {
                                m_routesMap.put(route.getHash(), route);
                            }
                        }
                        else
                        {
                            //routes not properly calculated by a non-default resolver
                            //are re-calculated using the default routing method:
                            for (int i = 0; i < routes.length; ++ i)
                            {
                                RoutePerAddressDescriptor routeDescriptor = routes[i];
                                // CNET default routes are accepted here. Results are rejected when
                                // they have no VEHICLE web route, hold a dummy route, or equal the
                                // descriptor's default route.
                                if (isWebRouteCalculated(routeDescriptor, true))
                                {
                                    m_routesMap.put(routeDescriptor.getHash(), routeDescriptor);
                                }
                                else
                                {
                                    //route unknown or perhaps ignored - recalculate
                                    //prepare the request to default resolver:
                                    loadRequestToDefaultResolver(requestsMap.get(i + 1));
                                    IExpeditWebRouteResolverExtension routeResolver = getDefaultResolver();
                                    if (routeResolver != null)
                                    {
                                        //prepare requests for web resolver:
                                        Map<Integer, RoutePerAddressDescriptor> requestsMapDefault = new TreeMap<Integer, RoutePerAddressDescriptor>();
                                        requestsMapDefault.put(1, requestsMap.get(i + 1));
                                        //resolve prepared routes:
                                        RoutePerAddressDescriptor[] routesFromDefaultResolver = routeResolver.resolveRoutes(requestsMapDefault);
                                        //transfer calculated routes to the final collection:
                                        for (RoutePerAddressDescriptor routeNew : routesFromDefaultResolver)
                                        {
                                            m_routesMap.put(routeNew.getHash(), routeNew);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks if the corresponding web route descriptor has the <i>VEHICLE</i> route available at all,
     * and then if this route is not of dummy route-type, not of CNET-default type in case this is
     * not accepted, and not equal to the descriptor's default route.
     *
     * @param routeDescriptor			web routes descriptor to check
     * @param defaultRouteAcceptable	flag indicating whether CNET default routes found in web routing
     * 									cases should be rejected (false) or accepted as proper cases (true)
     *
     * @return	true if proper routed results have been stored or acceptable for given use case, false otherwise
     */
    private boolean isWebRouteCalculated(RoutePerAddressDescriptor routeDescriptor, boolean defaultRouteAcceptable)
    {
        // Only the VEHICLE courier type decides whether a web route counts as calculated.
        if (routeDescriptor.isWebRouteSet(ERouteCourierType.VEHICLE))
        {
            Route route = routeDescriptor.getRoute(ERouteCourierType.VEHICLE);
            if (Route.IS_DUMMY_ROUTE(route))
            {
                return false;
            }

            if (! defaultRouteAcceptable && route.isCnetDefaultRoute())
            {
                return false;
            }

            Route defaultRoute = routeDescriptor.getDefaultRoute();
            // A route matching the descriptor's default route by number and center (case ignored)
            // means the web lookup added nothing.
            if (route.getRouteNumber() == defaultRoute.getRouteNumber() && route.getCenter().equalsIgnoreCase(defaultRoute.getCenter()))
            {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Adds the request directly to the default resolver's requests container,
     * bypassing the master queue.
     *
     * @param routePerAddressDescriptor		address for which the route is to be requested
     */
    private void loadRequestToDefaultResolver(RoutePerAddressDescriptor routePerAddressDescriptor)
    {
        // A null request is ignored.
        if (routePerAddressDescriptor == null)
        {
            return;
        }
        //get default resolver:
        IExpeditWebRouteResolverExtension routeResolver = getDefaultResolver();
        if (routeResolver != null)
        {
            TreeMap<Integer, RoutePerAddressDescriptor> requestsMap = m_resolversMap.get(routeResolver);
            if (requestsMap == null)
            {
                //create dedicated requests container for the extension:
                requestsMap = new TreeMap<Integer, RoutePerAddressDescriptor>();
                m_resolversMap.put(routeResolver, requestsMap);
            }
            // New keys continue after the last one, matching the consecutive-from-1 keys of
            // loadRequests(). Example: keys 1..3 give 4.
            if (requestsMap.isEmpty())
            {
                requestsMap.put(1, routePerAddressDescriptor);
            }
            else
            {
                requestsMap.put(requestsMap.lastKey() + 1, routePerAddressDescriptor);
            }
        }
    }

    /**
     * Adds the request to the requests container of the resolver chosen by the center
     * of the address's default route.
     *
     * @param routePerAddressDescriptor		address for which the route is to be requested
     */
    private void loadRequestToResolver(RoutePerAddressDescriptor routePerAddressDescriptor)
    {
        if (routePerAddressDescriptor == null)
        {
            return;
        }
        //choose resolver by center of the default route:
        IExpeditWebRouteResolverExtension routeResolver;
        Route defaultRoute = routePerAddressDescriptor.getDefaultRoute();
        // With no default route there is no center to match, so the default resolver is used. A
        // null center is sent the same way in getResolverForCenter().
        if (defaultRoute != null)
        {
            routeResolver = getResolverForCenter(defaultRoute.getCenter());
        }
        else
        {
            //no route given for point, use default resolver
            routeResolver = getDefaultResolver();
        }
        if (routeResolver != null)
        {
            // The chosen resolver may have no container from prepareResolvers(), for instance the
            // default resolver when descriptors name only others. It is created here on demand.
            TreeMap<Integer, RoutePerAddressDescriptor> requestsMap = m_resolversMap.get(routeResolver);
            if (requestsMap == null)
            {
                //create dedicated requests container for the extension:
                requestsMap = new TreeMap<Integer, RoutePerAddressDescriptor>();
                m_resolversMap.put(routeResolver, requestsMap);
            }
            if (requestsMap.isEmpty())
            {
                requestsMap.put(1, routePerAddressDescriptor);
            }
            else
            {
                // Keys stay consecutive: a container with keys 1..4 gets key 5.
                requestsMap.put(requestsMap.lastKey() + 1, routePerAddressDescriptor);
            }
        }
    }

    /**
     * This method gets the appropriate route resolver for a given center. It uses default if no dedicated resolver for this center exists.
     * @param center	center code to find dedicated resolver descriptor for
     *
     * @return	instance of resolver found for given center, or default one if no such exists
     */
    private IExpeditWebRouteResolverExtension getResolverForCenter(String center)
    {
        if (center == null)
        {
            //return default resolver for case of unknown center
            return getDefaultResolver();
        }

        RouteResolversDescriptor[] descriptors = RouteResolversDescriptor.getDescriptors();
        for (RouteResolversDescriptor descriptor : descriptors)
        {
            // Center and resolver identifier are both matched ignoring case. The first descriptor
            // for the center whose identifier names a loaded extension wins; descriptors naming an
            // extension that did not load are passed over.
            if (descriptor.getCenter().equalsIgnoreCase(center))
            {
                String identifier = descriptor.getResolverIdentifier();
                for (IExpeditWebRouteResolverExtension extension : m_resolverExtensions)
                {
                    if (extension.getRoutingMethod().getMethodIdentifier().equalsIgnoreCase(identifier))
                    {
                        return extension;
                    }
                }
            }
        }

        //search for resolver configured for given center found no result, return default resolver
        return getDefaultResolver();
    }

    /**
     * Searches the available route resolver extensions and returns the first
     * extension flagged as default one or <i>null</i> if there is no such extension.
     * If there is only one extension available, return it as default resolver.
     *
     * @return	default route resolver
     */
    private IExpeditWebRouteResolverExtension getDefaultResolver()
    {
        // A single extension is the default even if not flagged. With several, the first flagged
        // one in load order is used, and null is returned when none is flagged.
        if (m_resolverExtensions.size() == 1)
        {
            return m_resolverExtensions.get(0);
        }
        for (IExpeditWebRouteResolverExtension extension : m_resolverExtensions)
        {
            if (extension.useAsDefaultMethod())
            {
                return extension;
            }
        }
        return null;
    }

    /**
     * Returns true if any of the defined routing resolvers requests map has loaded the capacity of queries,
     * meaning the number of requests it can handle per server request.
     *
     * @return	true if requests map of at least one resolver is full, false otherwise
     */
    private boolean resolversLoadedToCapacity()
    {
        for (IExpeditWebRouteResolverExtension resolver : m_resolversMap.keySet())
        {
            int capacity = resolver.getMaxEntriesPerServerRequest();
            TreeMap<Integer, RoutePerAddressDescriptor> map = m_resolversMap.get(resolver);
            // Only resolvers with a container are checked. A resolver whose maximum is 0 or less
            // counts as full even when empty, so the loading loop ends before polling anything.
            if (map != null && map.size() >= capacity)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up empty requests containers for the resolvers configured for centers, or for the
     * default resolver only if no resolver descriptors are defined.
     * This method must be called at the beginning of each web routes update.
     */
    private void prepareResolvers()
    {
        // Cleared each pass so requests resolved in the previous pass are not sent again.
        m_resolversMap.clear();

        RouteResolversDescriptor[] descriptors = RouteResolversDescriptor.getDescriptors();
        // Containers are created only for extensions named by some descriptor. With no descriptors
        // at all, only the default resolver gets one.
        if (descriptors != null && descriptors.length > 0)
        {
            for (RouteResolversDescriptor descriptor : descriptors)
            {
                String identifier = descriptor.getResolverIdentifier();
                for (IExpeditWebRouteResolverExtension extension : m_resolverExtensions)
                {
                    if (extension.getRoutingMethod().getMethodIdentifier().equalsIgnoreCase(identifier))
                    {
                        // Several descriptors may name the same resolver. Keeping the existing
                        // container avoids replacing it with an empty one.
                        if (! m_resolversMap.containsKey(extension))
                        {
                            m_resolversMap.put(extension, new TreeMap<Integer, RoutePerAddressDescriptor>());
                        }
                    }
                }
            }
        }
        else
        {
            //add default route resolver only
            IExpeditWebRouteResolverExtension resolverExtension = getDefaultResolver();
            if (resolverExtension != null)
            {
                //add default resolver default requests map:
                m_resolversMap.put(resolverExtension, new TreeMap<Integer, RoutePerAddressDescriptor>());
            }
        }
    }

    /*-****************************************************************************************/

}
