/*
 * Stand-in for the persistence framework's TableDSMappingScanner: reads a table-ds-mapping.xml
 * (which data source holds which table) into TableDSMapping rows, in Xml2DoConverter's form:
 *   <table-ds-mapping><TableDSMapping TABLENAME="T" DSNAME="default"/></table-ds-mapping>
 */
package com.adventnet.ds.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import org.w3c.dom.Document;

public class TableDSMappingScanner {
    private static final TableDSMappingScanner INSTANCE = new TableDSMappingScanner();
    private static DataObject mapping = new WritableDataObject();

    public static TableDSMappingScanner getInstance() {
        return INSTANCE;
    }

    public synchronized void visitDocument(Document document) throws DataAccessException {
        DataObject data = new WritableDataObject();
        Xml2DoConverter.fill(data, document.getDocumentElement());
        mapping = data;
    }

    /** The rows read by the last visitDocument. */
    public static DataObject getTableDSMapping() {
        return mapping;
    }
}
