/*
 * Stand-in for the persistence framework's DynamicValueHandlerRepositry: registers a module's
 * dynamic value handlers (the class that works out a column's value) from
 * conf/dynamic-value-handlers.xml, plain form:
 *   <dynamic-value-handlers><handler table="T" column="C" class="..."/></dynamic-value-handlers>
 */
package com.adventnet.persistence.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DynamicValueHandlerRepositry {
    private static final Map<String, String> HANDLERS = new ConcurrentHashMap<>();

    /** Whether a handler is registered for the column (any column of the table when column is null). */
    static boolean hasHandler(String table, String column) {
        if (column != null) {
            return HANDLERS.containsKey(table + "." + column);
        }
        for (String key : HANDLERS.keySet()) {
            if (key.startsWith(table + ".")) {
                return true;
            }
        }
        return false;
    }

    /** The registered handler of the column, or null. */
    public static Object getDVHandlerTemplate(String table, String column) {
        String handler = HANDLERS.get(table + "." + column);
        return handler == null ? null : new DVHandlerTemplate(table, column, handler, new java.util.Properties());
    }

    public void parse(URL url) throws SAXException {
        try (InputStream in = url.openStream()) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("handler");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                HANDLERS.put(e.getAttribute("table") + "." + e.getAttribute("column"), e.getAttribute("class"));
            }
        } catch (IOException | ParserConfigurationException e) {
            throw new SAXException("cannot read " + url + ": " + e.getMessage(), e);
        }
    }
}
