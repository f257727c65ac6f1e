/* Stand-in for the tree manager session bean (deployed by host.Server as "DeviceTreeManager" and "TopoTreeManager"): the trees held by TreeManager. */
package com.adventnet.tree.manager.ejb;

import com.adventnet.persistence.Row;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;
import com.adventnet.tree.manager.TreeManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeManagerBean {
    public void ejbCreate() {
    }

    public HierarchyNode getAncestors(Row treeIdentifier, Row key) throws TreeException {
        return TreeManager.getAncestors(treeIdentifier, key);
    }

    /** Each key row mapped to its ancestors' chain (null when it has none). */
    public Map getAncestors(Row treeIdentifier, List keys) throws TreeException {
        Map<Object, HierarchyNode> map = new HashMap<>();
        for (Object key : keys) {
            map.put(key, TreeManager.getAncestors(treeIdentifier, (Row) key));
        }
        return map;
    }

    public HierarchyNode getNode(Row treeIdentifier, Row key) throws TreeException {
        return TreeManager.getNode(treeIdentifier, key);
    }

    /** The number of ancestors of the key (0 for a root). */
    public int levelOfElement(Row treeIdentifier, Row key) throws TreeException {
        return TreeManager.ancestorIds(treeIdentifier, key).size();
    }

    public void addNode(Row treeIdentifier, HierarchyNode node) throws TreeException {
        TreeManager.addNode(treeIdentifier, node);
    }
}
