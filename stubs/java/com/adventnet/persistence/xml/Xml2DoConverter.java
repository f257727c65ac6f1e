/*
 * Stand-in for the persistence framework's Xml2DoConverter: turns a data file into a DataObject.
 * Plain form: under the root element, each element is a row of the table its tag names, its
 * attributes the column values; an element nested in a row is a row of a table that refers to it,
 * whose foreign-key columns take the outer row's values (generated ids included).
 *   <data><ConfFile URL="conf/x.xml" HANDLERCLASS="..."/></data>
 */
package com.adventnet.persistence.xml;

import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataEntityResolver;
import com.adventnet.db.persistence.metadata.MetaDataErrorHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Xml2DoConverter {
    private Xml2DoConverter() {
    }

    public static DataObject transform(URL url) throws DataAccessException, SAXException, IOException {
        return transform(url, false);
    }

    /** Reads the file at the URL; validate asks for a validating parse against the file's DTD. */
    public static DataObject transform(URL url, boolean validate) throws DataAccessException, SAXException, IOException {
        try (InputStream in = url.openStream()) {
            InputSource source = new InputSource(in);
            source.setSystemId(url.toString());
            return transform(source, validate);
        }
    }

    public static DataObject transform(InputSource source) throws DataAccessException, SAXException, IOException {
        return transform(source, false);
    }

    private static DataObject transform(InputSource source, boolean validate) throws DataAccessException, SAXException, IOException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setValidating(validate);
        DocumentBuilder b;
        try {
            b = f.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        b.setEntityResolver(new MetaDataEntityResolver());
        b.setErrorHandler(new MetaDataErrorHandler());
        return new WritableDataObject(b.parse(source).getDocumentElement());
    }

    /** Adds the rows the element holds to the DataObject. */
    public static void fill(DataObject data, Element root) throws DataAccessException {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                addRow(data, (Element) n, null);
            }
        }
    }

    private static void addRow(DataObject data, Element e, Row outer) throws DataAccessException {
        Row row;
        try {
            row = new Row(e.getTagName());
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                row.set(a.getName(), row.getTableDefinition().getColumnDefinitionByName(a.getName()).convert(a.getValue()));
            }
        } catch (IllegalArgumentException x) {
            throw new DataAccessException(x.getMessage(), x);
        }
        if (outer != null) {
            for (ForeignKeyDefinition fk : row.getTableDefinition().getForeignKeyList()) {
                if (fk.getMasterTableName().equals(outer.getTableName())) {
                    for (ForeignKeyColumnDefinition c : fk.getForeignKeyColumns()) {
                        row.set(c.getLocalColumnDefinition().getColumnName(), outer.get(c.getReferencedColumnDefinition().getColumnName()));
                    }
                }
            }
        }
        data.addRow(row);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                addRow(data, (Element) n, row);
            }
        }
    }
}
