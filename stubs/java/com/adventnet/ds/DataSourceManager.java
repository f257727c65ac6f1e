/*
 * Stand-in for the persistence framework's DataSourceManager: the database adapter of each data
 * source of the configuration DatasourceConfigurationScanner read (the Adapter row's ADAPTERCLASS).
 */
package com.adventnet.ds;

import com.adventnet.ds.util.DatasourceConfigurationScanner;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.Row;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSourceManager {
    private static DataSourceManager instance = new DataSourceManager();
    private final Map<String, Object> adapters = new HashMap<>();

    public static DataSourceManager getInstance() {
        return instance;
    }

    /** Makes the adapters of the configured data sources. */
    public static synchronized void init() throws PersistenceException {
        DataSourceManager m = new DataSourceManager();
        DataObject info = DatasourceConfigurationScanner.getDataSourceInfoDo();
        try {
            for (Iterator<?> it = info.getRows("DataSource"); it.hasNext();) {
                Row ds = (Row) it.next();
                Row key = new Row("Adapter");
                key.set("DSID", ds.get("DSID"));
                String cls = (String) info.getFirstRow("Adapter", key).get("ADAPTERCLASS");
                m.adapters.put((String) ds.get("DSNAME"),
                        Thread.currentThread().getContextClassLoader().loadClass(cls).getDeclaredConstructor().newInstance());
            }
        } catch (DataAccessException | ReflectiveOperationException e) {
            throw new PersistenceException("cannot make the database adapters: " + e.getMessage(), e);
        }
        instance = m;
    }

    /** The adapter of the named data source, or null. */
    public Object getDSAdapter(String dsName) {
        return adapters.get(dsName);
    }
}
