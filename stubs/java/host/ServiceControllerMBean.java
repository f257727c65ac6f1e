/* Stand-in: the management interface of host.ServiceController. */
package host;

import javax.management.ObjectName;

/**
 * Holds only the four lifecycle calls, fewer than JBoss's interface.
 */
public interface ServiceControllerMBean {
    void create(ObjectName name) throws Exception;

    void start(ObjectName name) throws Exception;

    void stop(ObjectName name) throws Exception;

    void destroy(ObjectName name) throws Exception;
}
