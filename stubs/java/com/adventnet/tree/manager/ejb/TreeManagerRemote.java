/* Stand-in for the tree manager session bean's remote interface (JNDI "DeviceTreeManager", "TopoTreeManager"). Other areas add the members they call. */
package com.adventnet.tree.manager.ejb;

import com.adventnet.persistence.Row;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import javax.ejb.EJBObject;

public interface TreeManagerRemote extends EJBObject {
    HierarchyNode getAncestors(Row treeIdentifier, Row key) throws TreeException, RemoteException;

    Map getAncestors(Row treeIdentifier, List keys) throws TreeException, RemoteException;

    HierarchyNode getNode(Row treeIdentifier, Row key) throws TreeException, RemoteException;

    int levelOfElement(Row treeIdentifier, Row key) throws TreeException, RemoteException;

    void addNode(Row treeIdentifier, HierarchyNode node) throws TreeException, RemoteException;
}
