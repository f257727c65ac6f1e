/* Stand-in for the tree manager's TreeQuery: a select query over the key rows of a subtree. */
package com.adventnet.tree.query;

import com.adventnet.persistence.DataObject;
import com.adventnet.tree.TreeException;

public interface TreeQuery {
    void compile(DataObject treeDefinition) throws TreeException;

    void setLock(boolean lock);
}
