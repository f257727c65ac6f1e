/*
 * Stand-in for the persistence framework's DSPropScanner: reads the properties of a data
 * source's managed connection factory, as the application server's JCA MBean gives them:
 *   <properties><config-property name="ConnectionURL" type="java.lang.String">jdbc:...</config-property>...</properties>
 */
package com.adventnet.ds.util;

import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DSPropScanner {
    public Map parseDSElement(Element element) {
        Map<String, String> props = new HashMap<>();
        NodeList list = element.getElementsByTagName("config-property");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            props.put(p.getAttribute("name"), p.getTextContent().trim());
        }
        return props;
    }
}
