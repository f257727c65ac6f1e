/*
 * Stand-in for the web client framework's view model (what ViewContext.getModel() gives): the
 * view's configuration, read from the database (ViewConfiguration with its table-view and layout
 * rows), and the data compiled for it.
 */
package com.adventnet.client.view.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WebViewModel {
    private final String viewName;
    private final DataObject viewConfiguration;
    private final Map<String, Object> compiledData = new HashMap<>();

    WebViewModel(String viewName) throws DataAccessException {
        this.viewName = viewName;
        this.viewConfiguration = DataAccess.get(Arrays.asList("ViewConfiguration", "ACTableViewConfig", "ACTableJoin",
                "ACColumnConfiguration", "ACGridLayoutConfig", "ACGridLayoutChildConfig", "ACTableLayoutChildConfig"),
                new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
    }

    public String getViewName() {
        return viewName;
    }

    public DataObject getViewConfiguration() {
        return viewConfiguration;
    }

    public Object getCompiledData(String key) {
        return compiledData.get(key);
    }

    public void addCompiledData(String key, Object value) {
        compiledData.put(key, value);
    }
}
