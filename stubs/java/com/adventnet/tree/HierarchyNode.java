/* Stand-in for the tree manager's HierarchyNode: a node of a stored tree (its key row, its parent's key row, the data it carries and its children). */
package com.adventnet.tree;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.Serializable;
import java.util.List;

public interface HierarchyNode extends Serializable {
    Object getKey();

    List getChildren();

    void setKey(Row key);

    Row getParentKey();

    void setParentKey(Row parentKey);

    DataObject getDataObject();

    void setDataObject(DataObject data);

    int getChildCount();

    Object getChildAt(int index);

    void addChild(HierarchyNode child);
}
