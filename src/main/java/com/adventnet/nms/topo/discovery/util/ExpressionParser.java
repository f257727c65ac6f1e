/*
 * Evaluates a boolean expression over criterion ids by recursive descent. applyCriteria builds a
 * parser over the tokenized expression. or() and and() read tokens through the shared pos index,
 * and term() handles either a parenthesised group or a single id, which evaluate() checks against
 * its criteria row. "and" binds tighter than "or", so "1 or 2 and 3" means 1 or (2 and 3). A
 * parser serves one evaluation, and any token left unread rejects the expression.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies match criteria to what was discovered of an element. Each criteria row (CRITERIAID,
 * PROPERTYNAME, COMPARATOR, VALUE) compares one property: a discovered property of that name, or
 * a "Table.COLUMN" of the discovered DataObject's first row of the table. Comparators: equals,
 * notequals, contains, startswith, endswith, like (a regular expression). The expression joins
 * criteria ids with "and", "or" and parentheses ("1 and (2 or 3)"); without one, every criterion
 * must hold.
 */
public class ExpressionParser
{
    private static Logger logger = Logger.getLogger(ExpressionParser.class.getName());

    private final String[] tokens;
    /**
     * The index of the next unread token, advanced by term() and by the operator loops.
     */
    private int pos = 0;
    private final List criteriaRows;
    private final HashMap props;
    private final DataObject discoveredDO;

    private ExpressionParser(String expression, List criteriaRows, HashMap props, DataObject discoveredDO)
    {
        // Parentheses are padded with spaces so that "1 and(2 or 3)" splits into 1, and, (, 2, or,
        // 3, ). The trim keeps split from producing a leading empty token.
        this.tokens = expression.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+");
        this.criteriaRows = criteriaRows;
        this.props = props;
        this.discoveredDO = discoveredDO;
    }

    public static boolean applyCriteria(List criteriaRows, String criteriaExpr, HashMap props, DataObject discoveredDO) throws TopoException
    {
        Object[] params = {criteriaRows, criteriaExpr, props};
        logger.entering("ExpressionParser", "applyCriteria", params);
        // A missing expression becomes "id1 and id2 ..." over all rows; no rows at all means the
        // element matches.
        if (criteriaExpr == null || criteriaExpr.trim().length() == 0)
        {
            StringBuffer all = new StringBuffer();
            for (int i = 0; i < criteriaRows.size(); i++)
            {
                all.append(i > 0 ? " and " : "").append(((Row) criteriaRows.get(i)).get("CRITERIAID"));
            }
            criteriaExpr = all.toString();
            if (criteriaExpr.length() == 0)
            {
                return true;
            }
        }
        ExpressionParser parser = new ExpressionParser(criteriaExpr, criteriaRows, props, discoveredDO);
        boolean result = parser.or();
        // Leftover tokens mean a malformed expression. For example, "1 2" stops after 1 and throws
        // on 2, and a stray ")" is caught the same way.
        if (parser.pos != parser.tokens.length)
        {
            throw new TopoException("Unexpected " + parser.tokens[parser.pos] + " in criteria " + criteriaExpr);
        }
        logger.exiting("ExpressionParser", "applyCriteria", Boolean.valueOf(result));
        return result;
    }

    private boolean or() throws TopoException
    {
        boolean value = and();
        while (pos < tokens.length && tokens[pos].equalsIgnoreCase("or"))
        {
            pos++;
            // The non-short-circuit | calls and() even when value is already true, so every listed
            // criterion is evaluated and an unknown id throws regardless of the result.
            value = and() | value;
        }
        return value;
    }

    private boolean and() throws TopoException
    {
        boolean value = term();
        while (pos < tokens.length && tokens[pos].equalsIgnoreCase("and"))
        {
            pos++;
            // The same holds for &: every term is evaluated even after a false one.
            value = term() & value;
        }
        return value;
    }

    private boolean term() throws TopoException
    {
        if (pos >= tokens.length)
        {
            throw new TopoException("Incomplete criteria expression");
        }
        String token = tokens[pos++];
        if (token.equals("("))
        {
            boolean value = or();
            // An opening parenthesis must be closed right after its inner expression.
            if (pos >= tokens.length || !tokens[pos++].equals(")"))
            {
                throw new TopoException("Missing ) in criteria expression");
            }
            return value;
        }
        return evaluate(token);
    }

    private boolean evaluate(String id) throws TopoException
    {
        for (int i = 0; i < criteriaRows.size(); i++)
        {
            Row row = (Row) criteriaRows.get(i);
            // Ids are compared as strings with CRITERIAID, and the first matching row is used.
            if (id.equals(String.valueOf(row.get("CRITERIAID"))))
            {
                Object actual = property((String) row.get("PROPERTYNAME"));
                String expected = (String) row.get("VALUE");
                // The comparator is lower-cased, so its case in the row does not matter.
                String comparator = ((String) row.get("COMPARATOR")).toLowerCase();
                String value = actual == null ? null : actual.toString();
                logger.log(Level.FINEST, "Criteria {0}: {1} {2} {3}", new Object[] {id, value, comparator, expected});
                if (comparator.equals("notequals"))
                {
                    // Here null counts as a value: a null property differs from a non-null
                    // expected value, and null against null is equal, giving false.
                    return value == null ? expected != null : !value.equals(expected);
                }
                if (value == null || expected == null)
                {
                    // Every other comparator is false when either side is null.
                    return false;
                }
                if (comparator.equals("equals")) return value.equals(expected);
                if (comparator.equals("contains")) return value.indexOf(expected) >= 0;
                if (comparator.equals("startswith")) return value.startsWith(expected);
                if (comparator.equals("endswith")) return value.endsWith(expected);
                // String.matches needs the whole value to match, so "Linux.*" matches "Linux 2.6"
                // but "Linux" does not.
                if (comparator.equals("like")) return value.matches(expected);
                throw new TopoException("Unknown comparator " + comparator + " in criteria " + id);
            }
        }
        throw new TopoException("No criteria " + id);
    }

    private Object property(String name) throws TopoException
    {
        if (props != null && props.containsKey(name))
        {
            // A name present in the property map wins even when its value is null; the DataObject
            // is then not consulted.
            return props.get(name);
        }
        int dot = name.indexOf('.');
        // The name needs text before its first dot. "Resources.DISPLAYTYPE" reads DISPLAYTYPE from
        // the first Resources row, and a missing table gives null.
        if (dot > 0 && discoveredDO != null)
        {
            try
            {
                Row row = discoveredDO.getFirstRow(name.substring(0, dot));
                return row == null ? null : row.get(name.substring(dot + 1));
            }
            catch (DataAccessException e)
            {
                throw new TopoException(e.getMessage(), e);
            }
        }
        return null;
    }
}
