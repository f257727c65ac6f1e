/* Stand-in for the tree manager's HierarchyNode: a node of a stored tree (its key row and its children). */
package com.adventnet.tree;

import java.io.Serializable;
import java.util.List;

public interface HierarchyNode extends Serializable {
    Object getKey();

    List getChildren();
}
