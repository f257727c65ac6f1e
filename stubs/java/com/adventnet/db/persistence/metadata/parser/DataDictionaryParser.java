/*
 * Stand-in for the persistence framework's DataDictionaryParser. Reads the plain schema form used
 * in src/main/resources:
 *   <data-dictionary name="...">
 *     <table name="T">
 *       <column name="C" type="BIGINT|INTEGER|CHAR|BOOLEAN|..." size="255" nullable="false"
 *               generated="true" default="..."/>
 *       <primary-key columns="C D"/>  <unique columns="E"/>
 *       <foreign-key reference="M" columns="C" reference-columns="C" on-delete="cascade"/>
 *     </table>
 *   </data-dictionary>
 * A foreign key's master table is in the same file (earlier) or in a dictionary loaded before.
 */
package com.adventnet.db.persistence.metadata.parser;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataDictionaryParser {
    private final Document document;
    private final String source;
    private DataDictionary dd;

    public DataDictionaryParser(Document document, String source) {
        this.document = document;
        this.source = source;
    }

    public void parseDocument() throws MetaDataException {
        Element root = document.getDocumentElement();
        String name = root.getAttribute("name");
        if (name.isEmpty()) {
            throw new MetaDataException("data-dictionary without a name in " + source);
        }
        dd = new DataDictionary(name);
        for (Element t : children(root, "table")) {
            TableDefinition td = new TableDefinition(t.getAttribute("name"));
            List<String> pk = new ArrayList<>();
            for (Element k : children(t, "primary-key")) {
                pk.addAll(words(k.getAttribute("columns")));
            }
            td.setPrimaryKey(new PrimaryKeyDefinition(pk));
            for (Element c : children(t, "column")) {
                String col = c.getAttribute("name");
                String size = c.getAttribute("size");
                td.getColumnList().add(new ColumnDefinition(td.getTableName(), col, c.getAttribute("type"),
                        size.isEmpty() ? 0 : Integer.parseInt(size),
                        !pk.contains(col) && !"false".equals(c.getAttribute("nullable")),
                        "true".equals(c.getAttribute("generated")),
                        c.hasAttribute("default") ? c.getAttribute("default") : null));
            }
            for (String col : pk) {
                column(td, col);
            }
            for (Element u : children(t, "unique")) {
                td.getUniqueKeys().add(words(u.getAttribute("columns")));
            }
            for (Element f : children(t, "foreign-key")) {
                String ref = f.getAttribute("reference");
                TableDefinition master = dd.getTableDefinitionByName(ref);
                if (master == null) {
                    master = MetaDataUtil.getTableDefinitionByName(ref);
                }
                List<String> locals = words(f.getAttribute("columns"));
                List<String> refs = words(f.getAttribute("reference-columns"));
                List<ForeignKeyColumnDefinition> cols = new ArrayList<>();
                for (int i = 0; i < locals.size(); i++) {
                    cols.add(new ForeignKeyColumnDefinition(column(td, locals.get(i)), column(master, refs.get(i))));
                }
                String fkName = f.hasAttribute("name") ? f.getAttribute("name")
                        : td.getTableName() + "_FK" + (td.getForeignKeyList().size() + 1);
                td.getForeignKeyList().add(new ForeignKeyDefinition(fkName, td.getTableName(), master.getTableName(),
                        cols, "cascade".equals(f.getAttribute("on-delete"))));
            }
            dd.getTableDefinitions().add(td);
        }
    }

    public DataDictionary getDataDictionary() {
        return dd;
    }

    private ColumnDefinition column(TableDefinition td, String name) throws MetaDataException {
        ColumnDefinition cd = td.getColumnDefinitionByName(name);
        if (cd == null) {
            throw new MetaDataException("no column " + name + " in table " + td.getTableName() + " (" + source + ")");
        }
        return cd;
    }

    private static List<String> words(String s) {
        return s.trim().isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.trim().split("[\\s,]+")));
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
