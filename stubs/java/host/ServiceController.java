/*
 * Stand-in for the application server's service controller (jboss.system:service=ServiceController):
 * deploys an MBean (register, create, start) and, at shutdown, undeploys them all; JBoss's ServiceMBeanSupport hands
 * each lifecycle step back to it, and it runs that step on the named service.
 */
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.jboss.system.ServiceMBeanSupport;

/**
 * Unlike JBoss's controller, which waits on services' declared dependencies, this one creates and
 * starts each MBean as soon as deploy is called, and undeployAll stops and destroys them in
 * reverse deploy order.
 */
public class ServiceController implements ServiceControllerMBean {

    private static final String NAME = "jboss.system:service=ServiceController";
    private final MBeanServer server;
    private final Map<ObjectName, Object> services = new HashMap<>();
    private final List<ObjectName> started = new ArrayList<>();

    public ServiceController(MBeanServer server) throws Exception {
        this.server = server;
        server.registerMBean(this, new ObjectName(NAME));
    }

    public void deploy(Object mbean, String objectName) throws Exception {
        ObjectName name = new ObjectName(objectName);
        server.registerMBean(mbean, name);
        services.put(name, mbean);
        server.invoke(name, "create", null, null);
        server.invoke(name, "start", null, null);
        started.add(name);
    }

    public void undeployAll() throws Exception {
        Collections.reverse(started);
        for (ObjectName name : started) {
            server.invoke(name, "stop", null, null);
            server.invoke(name, "destroy", null, null);
            server.unregisterMBean(name);
        }
        started.clear();
        server.unregisterMBean(new ObjectName(NAME));
    }

    public void create(ObjectName name) throws Exception {
        ((ServiceMBeanSupport) services.get(name)).jbossInternalLifecycle("create");
    }

    public void start(ObjectName name) throws Exception {
        ((ServiceMBeanSupport) services.get(name)).jbossInternalLifecycle("start");
    }

    public void stop(ObjectName name) throws Exception {
        ((ServiceMBeanSupport) services.get(name)).jbossInternalLifecycle("stop");
    }

    public void destroy(ObjectName name) throws Exception {
        ((ServiceMBeanSupport) services.get(name)).jbossInternalLifecycle("destroy");
    }
}
