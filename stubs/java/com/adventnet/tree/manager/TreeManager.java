/*
 * Stand-in for the tree manager's TreeManager: the nodes of a tree are rows of its identifier
 * table (the identifier's values, the key's values, PARENTID: the parent's key). Also the store
 * the "…TreeManager" session beans work on.
 */
package com.adventnet.tree.manager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.tree.DefaultHierarchyNode;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeManager {
    static final String PARENT = "PARENTID";

    /** A manager of the tree type the definition (its TreeDefinition row: IDENTIFIERTABLE, KEYTABLE) describes. */
    public TreeManager(DataObject treeDefinition) throws com.adventnet.db.persistence.metadata.MetaDataException, DataAccessException {
        com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName((String) treeDefinition.getFirstValue("TreeDefinition", "IDENTIFIERTABLE"));
    }

    /** The node rows of the tree matching the identifier and, when given, the key column's value in column col. */
    static List<Row> nodes(Row treeId, String col, Object value) throws DataAccessException {
        String table = treeId.getTableName();
        Criteria c = null;
        for (Object o : treeId.getColumns()) {
            String name = (String) o;
            if (identifying(treeId, name)) {
                Criteria one = new Criteria(new Column(table, name), treeId.get(name), 0);
                c = c == null ? one : c.and(one);
            }
        }
        if (col != null) {
            Criteria one = new Criteria(new Column(table, col), value, 0);
            c = c == null ? one : c.and(one);
        }
        List<Row> rows = new ArrayList<>();
        for (Iterator<?> it = DataAccess.get(table, c).getRows(table); it.hasNext();) {
            rows.add((Row) it.next());
        }
        return rows;
    }

    /** A column the tree identifier row sets (not the node's key or parent). */
    static boolean identifying(Row treeId, String name) {
        Object v = treeId.get(name);
        return v != null && !treeId.getTableDefinition().getColumnDefinitionByName(name).isGenerated() && !PARENT.equalsIgnoreCase(name);
    }

    static String keyColumn(Row key) {
        return (String) key.getPKColumns().get(0);
    }

    static HierarchyNode node(Row key, Object id) throws DataAccessException {
        DefaultHierarchyNode n = new DefaultHierarchyNode();
        Row k = new Row(key.getTableName());
        k.set(keyColumn(key), id);
        n.setKey(k);
        WritableDataObject d = new WritableDataObject();
        d.addRow(k);
        d.clearOperations();
        n.setDataObject(d);
        return n;
    }

    /** The ids of the key's ancestors, the root first. */
    public static List<Object> ancestorIds(Row treeId, Row key) throws TreeException {
        List<Object> ids = new ArrayList<>();
        String col = keyColumn(key);
        Object id = key.get(col);
        try {
            while (true) {
                List<Row> rows = nodes(treeId, col, id);
                Object parent = rows.isEmpty() ? null : rows.get(0).get(PARENT);
                if (parent == null || ids.contains(parent)) {
                    return ids;
                }
                ids.add(0, parent);
                id = parent;
            }
        } catch (DataAccessException e) {
            throw new TreeException(e.getMessage(), e);
        }
    }

    /** The ancestors of the key as a chain of nodes from the root down to its parent; null when it has none. */
    public static HierarchyNode getAncestors(Row treeId, Row key) throws TreeException {
        HierarchyNode root = null;
        HierarchyNode last = null;
        try {
            for (Object id : ancestorIds(treeId, key)) {
                HierarchyNode n = node(key, id);
                if (last == null) {
                    root = n;
                } else {
                    last.addChild(n);
                }
                last = n;
            }
        } catch (DataAccessException e) {
            throw new TreeException(e.getMessage(), e);
        }
        return root;
    }

    /** The key's node with its subtree; null when the key is not in the tree. */
    public static HierarchyNode getNode(Row treeId, Row key) throws TreeException {
        String col = keyColumn(key);
        try {
            if (nodes(treeId, col, key.get(col)).isEmpty()) {
                return null;
            }
            return subtree(treeId, key, key.get(col), new ArrayList<>());
        } catch (DataAccessException e) {
            throw new TreeException(e.getMessage(), e);
        }
    }

    private static HierarchyNode subtree(Row treeId, Row key, Object id, List<Object> seen) throws DataAccessException {
        HierarchyNode n = node(key, id);
        seen.add(id);
        for (Row child : nodes(treeId, PARENT, id)) {
            Object cid = child.get(keyColumn(key));
            if (!seen.contains(cid)) {
                n.addChild(subtree(treeId, key, cid, seen));
            }
        }
        return n;
    }

    /** Stores the node (its parent from the parent key, none for a root) unless the key is already in the tree. */
    public static void addNode(Row treeId, HierarchyNode node) throws TreeException {
        Row key = (Row) node.getKey();
        String col = keyColumn(key);
        try {
            List<Row> existing = nodes(treeId, col, key.get(col));
            Object parent = node.getParentKey() == null ? null : node.getParentKey().get(col);
            WritableDataObject d = new WritableDataObject();
            if (existing.isEmpty()) {
                Row r = new Row(treeId.getTableName());
                for (Object o : treeId.getColumns()) {
                    if (identifying(treeId, (String) o)) {
                        r.set((String) o, treeId.get((String) o));
                    }
                }
                r.set(col, key.get(col));
                r.set(PARENT, parent);
                d.addRow(r);
                DataAccess.add(d);
            } else if (parent != null) {
                Row r = existing.get(0);
                DataObject stored = DataAccess.get(r.getTableName(), r);
                r = stored.getFirstRow(r.getTableName());
                r.set(PARENT, parent);
                stored.updateRow(r);
                DataAccess.update(stored);
            }
        } catch (DataAccessException e) {
            throw new TreeException(e.getMessage(), e);
        }
    }

    /** A query for the Resources (key table) rows of the key's ancestors. */
    public SelectQuery getAncestorQuery(Row treeId, Row key) throws TreeException, com.adventnet.ds.query.QueryConstructionException {
        return keyQuery(key, ancestorIds(treeId, key));
    }

    static SelectQuery keyQuery(Row key, List<Object> ids) {
        String table = key.getTableName();
        SelectQuery q = new SelectQueryImpl(new Table(table));
        q.addSelectColumn(new Column(table, "*"));
        q.setCriteria(new Criteria(new Column(table, keyColumn(key)), ids.isEmpty() ? new Object[] {null} : ids.toArray(), 8));
        return q;
    }
}
