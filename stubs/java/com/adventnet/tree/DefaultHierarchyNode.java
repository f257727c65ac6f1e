/* Stand-in for the tree manager's DefaultHierarchyNode: a plain HierarchyNode. */
package com.adventnet.tree;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.List;

public class DefaultHierarchyNode implements HierarchyNode {
    private Row key;
    private Row parentKey;
    private DataObject data;
    private final List<HierarchyNode> children = new ArrayList<>();

    public Object getKey() {
        return key;
    }

    public List getChildren() {
        return children;
    }

    public void setKey(Row key) {
        this.key = key;
    }

    public Row getParentKey() {
        return parentKey;
    }

    public void setParentKey(Row parentKey) {
        this.parentKey = parentKey;
    }

    public DataObject getDataObject() {
        return data;
    }

    public void setDataObject(DataObject data) {
        this.data = data;
    }

    public int getChildCount() {
        return children.size();
    }

    public Object getChildAt(int index) {
        return children.get(index);
    }

    public void addChild(HierarchyNode child) {
        children.add(child);
    }

    public String toString() {
        return "node " + key + " children " + children;
    }
}
