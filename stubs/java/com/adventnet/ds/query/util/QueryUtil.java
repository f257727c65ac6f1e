/*
 * Stand-in for the query framework's QueryUtil: select queries stored in the tables SelectQuery
 * (QUERYID), SelectTable (TABLEALIAS, TABLENAME; the one without a JoinTable row is the base),
 * SelectColumn (TABLEALIAS, COLUMNNAME, COLUMNINDEX), JoinTable (TABLEALIAS joined to
 * REFERENCEDTABLEALIAS, JOINTYPE), JoinColumns (TABLEALIAS, COLUMNINDEX, BASECOLUMN,
 * REFERENCEDCOLUMN), Criteria (CRITERIAID) with RelationalCriteria (RELCRITERIAID, TABLEALIAS,
 * COLUMNNAME, COMPARATOR, VALUE; ANDed in RELCRITERIAID order) and SortColumn (TABLEALIAS,
 * COLUMNNAME, ISASCENDING); criteria values of the form ${NAME} are template variables.
 */
package com.adventnet.ds.query.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class QueryUtil {
    private static final List<String> TABLES = Arrays.asList("SelectQuery", "SelectTable", "SelectColumn", "JoinTable",
            "JoinColumns", "Criteria", "RelationalCriteria", "SortColumn");

    private QueryUtil() {
    }

    /** The stored query with that id. */
    public static SelectQuery getSelectQuery(Long queryId) throws DataAccessException {
        DataObject all = new com.adventnet.persistence.WritableDataObject();
        for (String t : TABLES) {
            all.merge(DataAccess.get(t, new Criteria(new Column(t, "QUERYID"), queryId, 0)));
        }
        SelectQuery[] q = getSelectQueryFromDO(all);
        if (q.length == 0) {
            throw new DataAccessException("no stored query " + queryId);
        }
        return q[0];
    }

    /** One query per SelectQuery row of the data object, built from its rows of the stored-query tables. */
    public static SelectQuery[] getSelectQueryFromDO(DataObject data) throws DataAccessException {
        List<SelectQuery> queries = new ArrayList<>();
        for (Row sq : rows(data, "SelectQuery", null)) {
            Object id = sq.get("QUERYID");
            List<Row> tables = rows(data, "SelectTable", id);
            List<Row> joins = rows(data, "JoinTable", id);
            HashMap<Object, String> names = new HashMap<>();
            Row base = null;
            for (Row t : tables) {
                names.put(t.get("TABLEALIAS"), (String) t.get("TABLENAME"));
                boolean joined = false;
                for (Row j : joins) {
                    joined |= j.get("TABLEALIAS").equals(t.get("TABLEALIAS"));
                }
                if (!joined && base == null) {
                    base = t;
                }
            }
            SelectQuery q = new SelectQueryImpl(new Table((String) base.get("TABLENAME"), (String) base.get("TABLEALIAS")));
            for (Row j : joins) {
                List<Row> cols = rows(data, "JoinColumns", id);
                cols.removeIf(c -> !c.get("TABLEALIAS").equals(j.get("TABLEALIAS")));
                cols.sort(Comparator.comparing(c -> ((Number) c.get("COLUMNINDEX")).intValue()));
                String[] from = new String[cols.size()];
                String[] to = new String[cols.size()];
                for (int i = 0; i < cols.size(); i++) {
                    from[i] = (String) cols.get(i).get("REFERENCEDCOLUMN");
                    to[i] = (String) cols.get(i).get("BASECOLUMN");
                }
                String ref = (String) j.get("REFERENCEDTABLEALIAS");
                String alias = (String) j.get("TABLEALIAS");
                q.addJoin(new Join(names.get(ref), names.get(alias), from, to, ref, alias, ((Number) j.get("JOINTYPE")).intValue()));
            }
            List<Row> cols = rows(data, "SelectColumn", id);
            cols.sort(Comparator.comparing(c -> ((Number) c.get("COLUMNINDEX")).intValue()));
            for (Row c : cols) {
                q.addSelectColumn(new Column((String) c.get("TABLEALIAS"), (String) c.get("COLUMNNAME")));
            }
            List<Row> rel = rows(data, "RelationalCriteria", id);
            rel.sort(Comparator.comparing(c -> ((Number) c.get("RELCRITERIAID")).intValue()));
            Criteria criteria = null;
            for (Row r : rel) {
                Criteria one = new Criteria(new Column((String) r.get("TABLEALIAS"), (String) r.get("COLUMNNAME")), r.get("VALUE"),
                        ((Number) r.get("COMPARATOR")).intValue());
                criteria = criteria == null ? one : criteria.and(one);
            }
            q.setCriteria(criteria);
            for (Row s : rows(data, "SortColumn", id)) {
                q.addSortColumn(new SortColumn(new Column((String) s.get("TABLEALIAS"), (String) s.get("COLUMNNAME")), Boolean.TRUE.equals(s.get("ISASCENDING"))));
            }
            queries.add(q);
        }
        return queries.toArray(new SelectQuery[0]);
    }

    /** A copy of the criteria whose ${NAME} values are replaced by the map's values; a name the map lacks is an error. */
    public static Criteria getTemplateReplacedCriteria(Criteria criteria, HashMap values) throws com.adventnet.ds.query.QueryConstructionException {
        if (criteria == null) {
            return null;
        }
        List<String> missing = new ArrayList<>();
        Criteria replaced = criteria.mapValues(v -> {
            if (v instanceof String && ((String) v).startsWith("${") && ((String) v).endsWith("}")) {
                String name = ((String) v).substring(2, ((String) v).length() - 1);
                if (!values.containsKey(name)) {
                    missing.add(name);
                }
                return values.get(name);
            }
            return v;
        });
        if (!missing.isEmpty()) {
            throw new com.adventnet.ds.query.QueryConstructionException("no value for " + missing, null);
        }
        return replaced;
    }

    private static List<Row> rows(DataObject data, String table, Object queryId) throws DataAccessException {
        List<Row> list = new ArrayList<>();
        if (!data.containsTable(table)) {
            return list;
        }
        for (Iterator<?> it = data.getRows(table); it.hasNext();) {
            Row r = (Row) it.next();
            if (queryId == null || queryId.equals(r.get("QUERYID"))) {
                list.add(r);
            }
        }
        return list;
    }
}
