/*
 * Stand-in for the persistence framework's WritableDataObject, the DataObject implementation:
 * rows by table in insertion order, and the list of inserts, updates and deletes made to them,
 * which DataAccess.update applies and the DataModelTopic notice carries.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.xml.Xml2DoConverter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

public class WritableDataObject implements DataObject {
    private LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();
    private ArrayList<ActionInfo> operations = new ArrayList<>();

    public WritableDataObject() {
    }

    /** The rows an XML element holds, in the form Xml2DoConverter reads. */
    public WritableDataObject(Element element) throws DataAccessException {
        Xml2DoConverter.fill(this, element);
    }

    private List<Row> list(String tableName) {
        List<Row> l = tables.get(tableName);
        return l == null ? new ArrayList<>() : l;
    }

    public boolean containsTable(String tableName) {
        return !list(tableName).isEmpty();
    }

    public boolean isEmpty() {
        for (List<Row> l : tables.values()) {
            if (!l.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public List getTableNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            if (!e.getValue().isEmpty()) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    public Row getRow(String tableName) {
        return getFirstRow(tableName);
    }

    public Row getRow(String tableName, Criteria criteria) {
        Iterator<Row> it = getRows(tableName, criteria);
        return it.hasNext() ? it.next() : null;
    }

    public Row getFirstRow(String tableName) {
        List<Row> l = list(tableName);
        return l.isEmpty() ? null : l.get(0);
    }

    public Row getFirstRow(String tableName, Row key) {
        Iterator<Row> it = getRows(tableName, key);
        return it.hasNext() ? it.next() : null;
    }

    /** The first row of the table joined to the key row by the join's columns (the key on either side of it). */
    public Row getFirstRow(String tableName, Row key, com.adventnet.ds.query.Join join) {
        boolean keyIsBase = !key.getTableName().equals(join.getReferencedTable().getTableName());
        String[] mine = keyIsBase ? join.getReferencedColumns() : join.getBaseColumns();
        String[] theirs = keyIsBase ? join.getBaseColumns() : join.getReferencedColumns();
        for (Row r : list(tableName)) {
            boolean same = true;
            for (int i = 0; i < mine.length; i++) {
                same &= Row.sameValue(r.get(mine[i]), key.get(theirs[i]));
            }
            if (same) {
                return r;
            }
        }
        return null;
    }

    /** Joins kept with the rows (the query's joins that relate them). */
    public void addJoin(com.adventnet.ds.query.Join join) {
        joins.add(join);
    }

    private final List<com.adventnet.ds.query.Join> joins = new ArrayList<>();

    public Object getFirstValue(String tableName, String columnName) {
        Row r = getFirstRow(tableName);
        return r == null ? null : r.get(columnName);
    }

    public Iterator get(String tableName, String columnName) {
        List<Object> values = new ArrayList<>();
        for (Row r : list(tableName)) {
            values.add(r.get(columnName));
        }
        return values.iterator();
    }

    public Iterator getRows(String tableName) {
        return new ArrayList<>(list(tableName)).iterator();
    }

    /** The rows of the table that have the key row's values, or, for a row of another table, that it is linked to by a foreign key. */
    public Iterator getRows(String tableName, Row key) {
        List<Row> found = new ArrayList<>();
        for (Row r : list(tableName)) {
            if (key == null || (key.getTableName().equals(tableName) ? r.matches(key) : linked(r, key) || linked(key, r) || siblings(r, key) || joined(r, key))) {
                found.add(r);
            }
        }
        return found.iterator();
    }

    /** True when both rows refer to the same row of a third table (an NEInterface and its IPInterface, by RESOURCEID). */
    private static boolean siblings(Row a, Row b) {
        com.adventnet.db.persistence.metadata.TableDefinition ta = a.getTableDefinition();
        com.adventnet.db.persistence.metadata.TableDefinition tb = b.getTableDefinition();
        if (ta == null || tb == null) {
            return false;
        }
        for (com.adventnet.db.persistence.metadata.ForeignKeyDefinition fa : ta.getForeignKeyList()) {
            for (com.adventnet.db.persistence.metadata.ForeignKeyDefinition fb : tb.getForeignKeyList()) {
                if (!fa.getMasterTableName().equals(fb.getMasterTableName()) || fa.getForeignKeyColumns().size() != fb.getForeignKeyColumns().size()) {
                    continue;
                }
                boolean same = true;
                for (int i = 0; i < fa.getForeignKeyColumns().size(); i++) {
                    Object v = a.get(fa.getForeignKeyColumns().get(i).getLocalColumnDefinition().getColumnName());
                    same &= v != null && fa.getForeignKeyColumns().get(i).getReferencedColumnDefinition().getColumnName()
                            .equals(fb.getForeignKeyColumns().get(i).getReferencedColumnDefinition().getColumnName())
                            && Row.sameValue(v, b.get(fb.getForeignKeyColumns().get(i).getLocalColumnDefinition().getColumnName()));
                }
                if (same) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when a foreign key of slave's table to master's table has the same values in both rows. */
    private static boolean linked(Row slave, Row master) {
        return refersTo(slave, master, false);
    }

    /** True when a join kept with the rows joins the two rows' tables and the rows have the same values on its columns. */
    private boolean joined(Row a, Row b) {
        for (com.adventnet.ds.query.Join j : joins) {
            if (j.getBaseColumns() == null) {
                continue;
            }
            String base = j.getBaseTableAlias(), ref = j.getReferencedTable().getTableName();
            Row rb = a.getTableName().equals(base) && b.getTableName().equals(ref) ? a : b.getTableName().equals(base) && a.getTableName().equals(ref) ? b : null;
            if (rb == null) {
                continue;
            }
            Row rr = rb == a ? b : a;
            boolean same = true;
            for (int i = 0; i < j.getBaseColumns().length; i++) {
                Object v = rb.get(j.getBaseColumns()[i]);
                same &= v != null && Row.sameValue(v, rr.get(j.getReferencedColumns()[i]));
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    public Iterator getRows(String tableName, Criteria criteria) {
        List<Row> found = new ArrayList<>();
        for (Row r : list(tableName)) {
            if (criteria == null || criteria.matches(r)) {
                found.add(r);
            }
        }
        return found.iterator();
    }

    public Row findRow(Row row) {
        for (Row r : list(row.getTableName())) {
            if (r == row || r.samePK(row)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The given row with the rows of the given tables that refer to it, directly or through
     * other rows taken, by the foreign keys of the schema; then the rows related to those (below).
     */
    public DataObject getDataObject(List tableNames, Row row) {
        WritableDataObject slice = new WritableDataObject();
        slice.joins.addAll(joins);
        List<Row> taken = new ArrayList<>();
        taken.add(row);
        for (int i = 0; i < taken.size(); i++) {
            Row master = taken.get(i);
            for (Object t : tableNames) {
                for (Row r : list((String) t)) {
                    if (!taken.contains(r) && refersTo(r, master, false)) {
                        taken.add(r);
                    }
                }
            }
        }
        // The given tables still without rows are then joined one by one, each once, along the first
        // path that reaches it from the rows taken, either way along a foreign key or a join of the
        // query the rows came from (a scan's details of one host: its scan row does not lead back to
        // other hosts' results, as the results' table is already joined).
        java.util.Set<String> joinedTables = new java.util.HashSet<>();
        for (Row r : taken) {
            joinedTables.add(r.getTableName());
        }
        for (List<Row> level = new ArrayList<>(taken); !level.isEmpty();) {
            List<Row> next = new ArrayList<>();
            for (Object t : tableNames) {
                for (Row r : joinedTables.contains(t) ? List.<Row>of() : list((String) t)) {
                    for (Row m : level) {
                        if (linked(r, m) || linked(m, r) || joined(r, m)) {
                            next.add(r);
                            break;
                        }
                    }
                }
            }
            for (Row r : next) {
                joinedTables.add(r.getTableName());
            }
            taken.addAll(next);
            level = next;
        }
        for (Row r : taken) {
            slice.tables.computeIfAbsent(r.getTableName(), k -> new ArrayList<>()).add(r);
        }
        return slice;
    }

    /** As linked, or, when cascading, only by a foreign key whose rows go with the master row. */
    private static boolean refersTo(Row slave, Row master, boolean cascading) {
        com.adventnet.db.persistence.metadata.TableDefinition td = slave.getTableDefinition();
        for (ForeignKeyDefinition fk : td == null ? List.<ForeignKeyDefinition>of() : td.getForeignKeyList()) {
            if (!fk.getMasterTableName().equals(master.getTableName()) || (cascading && !fk.isCascade())) {
                continue;
            }
            boolean all = true;
            for (ForeignKeyColumnDefinition c : fk.getForeignKeyColumns()) {
                Object v = slave.get(c.getLocalColumnDefinition().getColumnName());
                all &= v != null && Row.sameValue(v, master.get(c.getReferencedColumnDefinition().getColumnName()));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    public void addRow(Row row) {
        tables.computeIfAbsent(row.getTableName(), k -> new ArrayList<>()).add(row);
        operations.add(new ActionInfo(ActionInfo.INSERT, row, null));
    }

    public void updateRow(Row row) {
        Row old = findRow(row);
        List<Row> l = tables.computeIfAbsent(row.getTableName(), k -> new ArrayList<>());
        if (old == null) {
            l.add(row);
        } else if (old != row) {
            l.set(l.indexOf(old), row);
        }
        for (int i = 0; i < operations.size(); i++) {
            ActionInfo op = operations.get(i);
            if (op.getValue() == old || op.getValue() == row) {
                if (op.getOperation() != ActionInfo.DELETE) {
                    operations.set(i, new ActionInfo(op.getOperation(), row, op.getCause()));
                    return;
                }
            }
        }
        operations.add(new ActionInfo(ActionInfo.UPDATE, row, null));
    }

    public void deleteRow(Row row) {
        Row old = findRow(row);
        if (old != null) {
            list(row.getTableName()).remove(old);
            // the rows that refer to it by a cascading foreign key go with it, as in the store
            for (String t : new ArrayList<>(tables.keySet())) {
                for (Row r : new ArrayList<>(list(t))) {
                    if (refersTo(r, old, true)) {
                        deleteRow(r);
                    }
                }
            }
        }
        for (Iterator<ActionInfo> it = operations.iterator(); it.hasNext();) {
            ActionInfo op = it.next();
            if (old != null && op.getValue() == old) {
                it.remove();
                if (op.getOperation() == ActionInfo.INSERT) {
                    return;
                }
            }
        }
        operations.add(new ActionInfo(ActionInfo.DELETE, old == null ? row : old, null));
    }

    public void deleteRows(String tableName, Criteria criteria) {
        for (Iterator<Row> it = getRows(tableName, criteria); it.hasNext();) {
            deleteRow(it.next());
        }
    }

    public void set(String tableName, String columnName, Object value) {
        for (Iterator<Row> it = getRows(tableName); it.hasNext();) {
            Row r = it.next();
            r.set(columnName, value);
            updateRow(r);
        }
    }

    /** Takes in the other object's rows that this one lacks, and its changes. */
    public void merge(DataObject other) throws DataAccessException {
        for (Object t : other.getTableNames()) {
            for (Iterator<Row> it = other.getRows((String) t); it.hasNext();) {
                Row r = it.next();
                if (findRow(r) == null) {
                    tables.computeIfAbsent(r.getTableName(), k -> new ArrayList<>()).add(r);
                }
            }
        }
        operations.addAll(other.getOperations());
    }

    public List getOperations() {
        return new ArrayList<>(operations);
    }

    /** The changes that turn this object's rows into the other's: its new rows added, changed rows updated, rows it lacks deleted. */
    public DataObject diff(DataObject other) throws DataAccessException {
        WritableDataObject d = new WritableDataObject();
        for (Object t : other.getTableNames()) {
            for (Iterator<Row> it = other.getRows((String) t); it.hasNext();) {
                Row r = it.next();
                Row mine = findRow(r);
                if (mine == null) {
                    d.addRow(r);
                } else if (!mine.toString().equals(r.toString())) {
                    d.updateRow(r);
                }
            }
        }
        for (String t : new ArrayList<>(tables.keySet())) {
            for (Row r : new ArrayList<>(list(t))) {
                if (other.findRow(r) == null) {
                    d.put(r);
                    d.deleteRow(r);
                }
            }
        }
        return d;
    }

    /** Adds a row read from the store (no change recorded) unless it is already held. */
    void put(Row row) {
        if (findRow(row) == null) {
            tables.computeIfAbsent(row.getTableName(), k -> new ArrayList<>()).add(row);
        }
    }

    /** Records a change made to the store, with its row (for the DataModelTopic notice). */
    void record(int operation, Row row) {
        if (operation != ActionInfo.DELETE) {
            tables.computeIfAbsent(row.getTableName(), k -> new ArrayList<>()).add(row);
        }
        operations.add(new ActionInfo(operation, row, null));
    }

    public void clearOperations() {
        operations.clear();
    }

    /** Replaces a placeholder by the generated value in every row. */
    void replace(Object from, Object to) {
        for (List<Row> l : tables.values()) {
            for (Row r : l) {
                r.replace(from, to);
            }
        }
    }

    public Object clone() {
        WritableDataObject c = new WritableDataObject();
        Map<Row, Row> copies = new IdentityHashMap<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            List<Row> l = new ArrayList<>();
            for (Row r : e.getValue()) {
                Row copy = (Row) r.clone();
                copies.put(r, copy);
                l.add(copy);
            }
            c.tables.put(e.getKey(), l);
        }
        for (ActionInfo op : operations) {
            Row r = copies.get(op.getValue());
            c.operations.add(new ActionInfo(op.getOperation(), r == null ? (Row) op.getValue().clone() : r, op.getCause()));
        }
        // The copy's rows to be added get their own generated values (shared among its rows as in
        // the original), so a copy added beside the original is another resource.
        Map<Object, Object> fresh = new HashMap<>();
        List<Row> rows = new ArrayList<>();
        c.tables.values().forEach(rows::addAll);
        c.operations.forEach(op -> rows.add(op.getValue()));
        for (Row r : rows) {
            for (Object v : r.placeholders()) {
                r.replace(v, fresh.computeIfAbsent(v, k -> ((UniqueValue) k).fresh()));
            }
        }
        return c;
    }

    public String toString() {
        return "DataObject" + tables + " operations " + operations;
    }
}
