/*
 * Stand-in for the persistence framework's Criteria: a condition on columns, either a comparison
 * (column, value or column, comparator from QueryConstants; IN takes an array or a collection;
 * a null value with EQUAL/NOT_EQUAL means IS NULL/IS NOT NULL) or two criteria joined by AND/OR.
 * It is evaluated in memory against a Row and turned into parameterised SQL.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Criteria implements Serializable, Cloneable {
    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;
    private final String operator;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = null;
        this.right = null;
        this.operator = null;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria(this, "AND", other);
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria(this, "OR", other);
    }

    /** A copy whose compared values are mapped by f (QueryUtil's template replacement). */
    public Criteria mapValues(java.util.function.UnaryOperator<Object> f) {
        return operator != null ? new Criteria(left.mapValues(f), operator, right.mapValues(f)) : new Criteria(column, f.apply(value), comparator);
    }

    /** The column compared (for AND/OR, the first one's). */
    public Column getColumn() {
        return operator != null ? left.getColumn() : column;
    }

    /** True when the row satisfies this criteria; columns are read from the row by name. */
    public boolean matches(Row row) {
        if (operator != null) {
            return operator.equals("AND") ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        Object actual = row.get(column.getColumnName());
        Object expected = value instanceof Column ? row.get(((Column) value).getColumnName()) : value;
        switch (comparator) {
            case QueryConstants.EQUAL: return compare(actual, expected) == 0;
            case QueryConstants.NOT_EQUAL: return compare(actual, expected) != 0;
            case QueryConstants.GREATER_EQUAL: return actual != null && expected != null && compare(actual, expected) >= 0;
            case QueryConstants.GREATER_THAN: return actual != null && expected != null && compare(actual, expected) > 0;
            case QueryConstants.LESS_EQUAL: return actual != null && expected != null && compare(actual, expected) <= 0;
            case QueryConstants.LESS_THAN: return actual != null && expected != null && compare(actual, expected) < 0;
            case QueryConstants.IN: case QueryConstants.NOT_IN:
                boolean found = false;
                for (Object v : values(expected)) {
                    found |= compare(actual, v) == 0;
                }
                return found == (comparator == QueryConstants.IN);
            default: throw new IllegalArgumentException("unsupported comparator " + comparator);
        }
    }

    /** The SQL condition, with its values appended to params in order. */
    public String toSQL(List<Object> params) {
        if (operator != null) {
            return "(" + left.toSQL(params) + " " + operator + " " + right.toSQL(params) + ")";
        }
        String col = column.toSQL();
        if (comparator == QueryConstants.IN || comparator == QueryConstants.NOT_IN) {
            List<Object> vals = values(value);
            if (vals.isEmpty()) {
                return comparator == QueryConstants.IN ? "(1=0)" : "(1=1)";
            }
            StringBuilder sb = new StringBuilder("(" + col + (comparator == QueryConstants.IN ? " IN (" : " NOT IN ("));
            for (int i = 0; i < vals.size(); i++) {
                sb.append(i == 0 ? "?" : ",?");
                params.add(vals.get(i));
            }
            return sb.append("))").toString();
        }
        if (value == null && (comparator == QueryConstants.EQUAL || comparator == QueryConstants.NOT_EQUAL)) {
            return "(" + col + (comparator == QueryConstants.EQUAL ? " IS NULL)" : " IS NOT NULL)");
        }
        String op;
        switch (comparator) {
            case QueryConstants.EQUAL: op = " = "; break;
            case QueryConstants.NOT_EQUAL: op = " <> "; break;
            case QueryConstants.GREATER_EQUAL: op = " >= "; break;
            case QueryConstants.GREATER_THAN: op = " > "; break;
            case QueryConstants.LESS_EQUAL: op = " <= "; break;
            case QueryConstants.LESS_THAN: op = " < "; break;
            default: throw new IllegalArgumentException("unsupported comparator " + comparator);
        }
        if (value instanceof Column) {
            return "(" + col + op + ((Column) value).toSQL() + ")";
        }
        params.add(value);
        return "(" + col + op + "?)";
    }

    private static List<Object> values(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.valueOf(a.toString()).compareTo(Boolean.valueOf(b.toString()));
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        if (a.equals(b)) {
            return 0;
        }
        // Values that are not equal but read alike (two rows' generated ids not yet made) differ.
        int c = a.toString().compareTo(b.toString());
        return c != 0 ? c : Integer.compare(System.identityHashCode(a), System.identityHashCode(b)) | 1;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toString() {
        List<Object> params = new ArrayList<>();
        return toSQL(params) + " " + params;
    }
}
