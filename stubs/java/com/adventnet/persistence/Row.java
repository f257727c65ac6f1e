/*
 * Stand-in for the persistence framework's Row: the values of one row of a table defined in a
 * loaded data dictionary, read and set by column name or 1-based index. A new row holds the
 * schema's default values and a placeholder for each column the database generates; it records
 * which columns were set since it was read or written (for UPDATE and for the callers).
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Row implements Serializable, Cloneable {
    private final String tableName;
    private final String alias;
    private final TableDefinition td;
    private Object[] values;
    private Object[] original;
    private ArrayList<Integer> changed = new ArrayList<>();
    private boolean fresh = true;

    public Row(String tableName) {
        this(tableName, tableName);
    }

    public Row(String tableName, String alias) {
        try {
            this.td = MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (MetaDataException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        this.tableName = td.getTableName();
        this.alias = alias;
        List<ColumnDefinition> cols = td.getColumnList();
        values = new Object[cols.size()];
        for (int i = 0; i < values.length; i++) {
            ColumnDefinition cd = cols.get(i);
            values[i] = cd.isGenerated() ? new UniqueValue(tableName + "." + cd.getColumnName()) : cd.convert(cd.getDefaultValue());
        }
        original = values.clone();
    }

    public String getTableName() {
        return tableName;
    }

    public TableDefinition getTableDefinition() {
        return td;
    }

    public List getColumns() {
        return td.getColumnNames();
    }

    public List getPKColumns() {
        return td.getPrimaryKey().getColumnList();
    }

    /** The value of a column; a column this table does not have reads as null. */
    public Object get(String columnName) {
        int i = td.getColumnIndex(columnName, false);
        return i < 1 ? null : values[i - 1];
    }

    /** The value at a 1-based column index. */
    public Object get(int index) {
        return values[index - 1];
    }

    public void set(String columnName, Object value) {
        int i = td.getColumnIndex(columnName, false);
        if (i < 1) {
            throw new IllegalArgumentException("no column " + columnName + " in table " + tableName);
        }
        set(i, value);
    }

    public void set(int index, Object value) {
        // a date or time given for a number column (ms) is kept as its number
        values[index - 1] = value instanceof java.util.Date ? td.getColumnList().get(index - 1).convert(value) : value;
        if (!changed.contains(index)) {
            changed.add(index);
        }
    }

    /** The 1-based indices of the columns set since the row was read or written, or null. */
    public List getChangedColumnIndices() {
        return changed.isEmpty() ? null : new ArrayList<>(changed);
    }

    /** The values as they were when the row was read or written, by 0-based column position. */
    public List getOriginalValues() {
        return Arrays.asList(original.clone());
    }

    /** Marks the current values as the stored ones (after a read or a write). */
    public void markClean() {
        original = values.clone();
        changed = new ArrayList<>();
        fresh = false;
    }

    /** True when the database still has to generate one of the values. */
    boolean hasPlaceholder() {
        for (Object v : values) {
            if (v instanceof UniqueValue) {
                return true;
            }
        }
        return false;
    }

    /** The placeholders among the values. */
    List<Object> placeholders() {
        List<Object> l = new ArrayList<>();
        for (Object v : values) {
            if (v instanceof UniqueValue) {
                l.add(v);
            }
        }
        return l;
    }

    /** Replaces every occurrence of a value (a placeholder) by another. */
    void replace(Object from, Object to) {
        for (int i = 0; i < values.length; i++) {
            if (from.equals(values[i])) {
                values[i] = to;
            }
        }
    }

    /**
     * The 1-based columns a row used as a key stands for: those set on a new row, or every
     * non-null value of a row that was read or written.
     */
    List<Integer> keyColumns() {
        List<Integer> cols = new ArrayList<>();
        for (int i = 1; i <= values.length; i++) {
            if (fresh ? changed.contains(i) : values[i - 1] != null) {
                cols.add(i);
            }
        }
        return cols;
    }

    /** True when this row has the values of the key row in its key columns (numbers by value). */
    boolean matches(Row key) {
        if (!key.tableName.equals(tableName)) {
            return false;
        }
        for (int i : key.keyColumns()) {
            if (!sameValue(key.values[i - 1], values[i - 1])) {
                return false;
            }
        }
        return true;
    }

    /** True when the primary-key values of both rows are the same. */
    boolean samePK(Row other) {
        if (!other.tableName.equals(tableName) || getPKColumns().isEmpty()) {
            return other == this;
        }
        for (Object col : getPKColumns()) {
            if (!sameValue(get((String) col), other.get((String) col))) {
                return false;
            }
        }
        return true;
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue()
                    && ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    public boolean equals(Object o) {
        return o instanceof Row && ((Row) o).tableName.equals(tableName) && Arrays.equals(((Row) o).values, values);
    }

    public int hashCode() {
        return tableName.hashCode() * 31 + Arrays.hashCode(values);
    }

    public Object clone() {
        try {
            Row r = (Row) super.clone();
            r.values = values.clone();
            r.original = original.clone();
            r.changed = new ArrayList<>(changed);
            return r;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(tableName).append('{');
        List<String> names = td.getColumnNames();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(names.get(i)).append('=').append(values[i]);
        }
        return sb.append('}').toString();
    }
}
