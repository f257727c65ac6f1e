/* Stand-in for the tree manager session bean (deployed by host.Server as "DeviceTreeManager"); the members callers use are added with them. */
package com.adventnet.tree.manager.ejb;

public class TreeManagerBean {
    public void ejbCreate() {
    }
}
