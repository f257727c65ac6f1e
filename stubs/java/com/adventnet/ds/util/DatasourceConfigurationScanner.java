/*
 * Stand-in for the persistence framework's DatasourceConfigurationScanner: reads
 * datasource-configuration.xml into rows of DataSource, Adapter and AdapterProperties
 * (meta-dd.xml). Plain form:
 *   <datasource-configuration>
 *     <datasource name="default" adapter="mysql" adapter-class="com.adventnet.db.adapter.DBAdapter">
 *       <property name="jndiname" value="NetvaxDS"/>
 *     </datasource>
 *   </datasource-configuration>
 */
package com.adventnet.ds.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.PersistenceException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DatasourceConfigurationScanner {
    private static DataObject dataSourceInfo = new WritableDataObject();
    private final Document document;

    public DatasourceConfigurationScanner(Document document) {
        this.document = document;
    }

    public void visitDocument() throws PersistenceException {
        DataObject data = new WritableDataObject();
        try {
            NodeList sources = document.getElementsByTagName("datasource");
            for (int i = 0; i < sources.getLength(); i++) {
                Element ds = (Element) sources.item(i);
                Row dsRow = new Row("DataSource");
                dsRow.set("DSNAME", ds.getAttribute("name"));
                data.addRow(dsRow);
                Row adapter = new Row("Adapter");
                adapter.set("DSID", dsRow.get("DSID"));
                adapter.set("ADAPTERNAME", ds.getAttribute("adapter"));
                adapter.set("ADAPTERCLASS", ds.getAttribute("adapter-class"));
                data.addRow(adapter);
                NodeList props = ds.getElementsByTagName("property");
                for (int j = 0; j < props.getLength(); j++) {
                    Element p = (Element) props.item(j);
                    Row prop = new Row("AdapterProperties");
                    prop.set("DSID", dsRow.get("DSID"));
                    prop.set("PROPNAME", p.getAttribute("name"));
                    prop.set("PROPVALUE", p.getAttribute("value"));
                    data.addRow(prop);
                }
            }
        } catch (DataAccessException | RuntimeException e) {
            throw new PersistenceException("bad datasource configuration: " + e.getMessage(), e);
        }
        dataSourceInfo = data;
    }

    /** The rows read by the last visitDocument. */
    public static DataObject getDataSourceInfoDo() {
        return dataSourceInfo;
    }
}
