/* Stand-in for the tree manager session bean's remote interface (JNDI "DeviceTreeManager" and others). Other areas add the members they call. */
package com.adventnet.tree.manager.ejb;

import javax.ejb.EJBObject;

public interface TreeManagerRemote extends EJBObject {
}
