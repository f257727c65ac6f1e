/*
 * Stand-in for the application server's resource adapter deployment (RARDeployment): the MBean that
 * holds a deployed adapter's managed connection factory, configured with the adapter's config
 * properties, as attribute McfInstance; a connection manager reads it when it starts.
 */
package host;

import javax.resource.spi.ManagedConnectionFactory;
import org.jboss.system.ServiceMBeanSupport;

public class RARDeployment extends ServiceMBeanSupport implements RARDeploymentMBean {
    private final ManagedConnectionFactory mcf;

    public RARDeployment(ManagedConnectionFactory mcf) {
        this.mcf = mcf;
    }

    public ManagedConnectionFactory getMcfInstance() {
        return mcf;
    }
}
