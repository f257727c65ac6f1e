/* Stand-in for the tree manager's TreeQueryImpl: once compiled, selects the key-table rows of the root key and its descendants (depth -1: all). */
package com.adventnet.tree.query;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;
import com.adventnet.tree.manager.TreeManager;
import java.util.ArrayList;
import java.util.List;

public class TreeQueryImpl extends SelectQueryImpl implements TreeQuery {
    private final Row treeId;
    private final Row rootKey;
    private final int depth;

    public TreeQueryImpl(String treeType, Row treeId, Row rootKey, int depth) {
        super(new Table(rootKey.getTableName()));
        this.treeId = treeId;
        this.rootKey = rootKey;
        this.depth = depth;
        addSelectColumn(new Column(rootKey.getTableName(), "*"));
    }

    public void compile(DataObject treeDefinition) throws TreeException {
        List<Object> ids = new ArrayList<>();
        String col = (String) rootKey.getPKColumns().get(0);
        ids.add(rootKey.get(col));
        HierarchyNode n = TreeManager.getNode(treeId, rootKey);
        if (n != null) {
            collect(n, col, ids, 0);
        }
        setCriteria(new Criteria(new Column(rootKey.getTableName(), col), ids.toArray(), 8));
    }

    private void collect(HierarchyNode n, String col, List<Object> ids, int level) {
        if (depth >= 0 && level >= depth) {
            return;
        }
        for (Object c : n.getChildren()) {
            Object id = ((Row) ((HierarchyNode) c).getKey()).get(col);
            if (!ids.contains(id)) {
                ids.add(id);
            }
            collect((HierarchyNode) c, col, ids, level + 1);
        }
    }
}
