/* Stand-in for the tree manager session bean's home. */
package com.adventnet.tree.manager.ejb;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TreeManagerRemoteHome extends EJBHome {
    TreeManagerRemote create() throws CreateException, RemoteException, com.adventnet.tree.TreeException;
}
