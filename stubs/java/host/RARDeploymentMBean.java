/*
 * Management interface of host.RARDeployment (the application server's resource adapter deployment).
 */
package host;

import javax.resource.spi.ManagedConnectionFactory;
import org.jboss.system.ServiceMBean;

public interface RARDeploymentMBean extends ServiceMBean {
    ManagedConnectionFactory getMcfInstance();
}
