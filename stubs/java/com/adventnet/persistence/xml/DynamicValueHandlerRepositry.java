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
