/*
 * Stand-in for the web client framework's view model (what ViewContext.getModel() gives): the
 * view's configuration, read from the database (ViewConfiguration with its table-view and layout
 * rows), and the data compiled for it. A signed-in account that personalized the view sees its copy
 * (<view>_PERSVIEW_<account id>, see PersonalizationUtil).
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
        DataObject personalized = com.adventnet.authentication.util.AuthUtil.getUserCredential() == null ? null
                : configuration(viewName + "_PERSVIEW_" + com.adventnet.authentication.util.AuthUtil.getUserCredential().getUserId());
        this.viewConfiguration = personalized != null && personalized.containsTable("ViewConfiguration") ? personalized : configuration(viewName);
    }

    /** The stored configuration of a view (its ViewConfiguration row and its table-view and layout rows). */
    static DataObject configuration(String viewName) throws DataAccessException {
        return DataAccess.get(Arrays.asList("ViewConfiguration", "ACTableViewConfig", "ACTableJoin", "ACColumnConfiguration",
                "ACGridLayoutConfig", "ACGridLayoutChildConfig", "ACTableLayoutChildConfig", "ACTabChildConfig"),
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
