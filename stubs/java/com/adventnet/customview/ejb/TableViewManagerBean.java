/*
 * Stand-in for the custom view manager session bean (deployed by host.Server as "TableViewManager"):
 * runs the request's query through RelationalAPI and returns all its rows as a table navigator model
 * whose columns are the query's column names.
 */
package com.adventnet.customview.ejb;

import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import java.sql.Connection;
import java.util.Vector;

public class TableViewManagerBean {
    public void ejbCreate() {
    }

    public ViewData getData(CustomViewRequest request) throws Exception {
        Vector rows = new Vector();
        Vector columns = new Vector();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DataSet ds = RelationalAPI.getInstance().executeQuery(request.getSelectQuery(), c);
            try {
                for (int i = 1; i <= ds.getColumnCount(); i++) {
                    columns.add(ds.getColumnName(i));
                }
                while (ds.next()) {
                    Vector row = new Vector();
                    for (int i = 1; i <= columns.size(); i++) {
                        row.add(ds.getValue(i));
                    }
                    rows.add(row);
                }
            } finally {
                ds.close();
            }
        }
        return new ViewData(new DefaultTableNavigatorModel(rows, columns));
    }
}
