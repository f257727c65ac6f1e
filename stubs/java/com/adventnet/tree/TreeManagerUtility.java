/* Stand-in for the tree manager's TreeManagerUtility: a tree type's definition, its TreeDefinition row (the identifier table that holds the nodes, the key table). */
package com.adventnet.tree;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public class TreeManagerUtility {
    private TreeManagerUtility() {
    }

    public static DataObject getTreeDefinition(String treeType) throws TreeException {
        try {
            DataObject def = DataAccess.get("TreeDefinition", new Criteria(new Column("TreeDefinition", "TREETYPE"), treeType, 0));
            if (!def.containsTable("TreeDefinition")) {
                throw new TreeException("no tree type " + treeType);
            }
            return def;
        } catch (DataAccessException e) {
            throw new TreeException(e.getMessage(), e);
        }
    }
}
