/* Stand-in for the custom view manager's request: the query whose rows the view shows. */
package com.adventnet.customview;

import com.adventnet.ds.query.SelectQuery;
import java.io.Serializable;

public class CustomViewRequest implements Serializable {
    private final SelectQuery selectQuery;

    public CustomViewRequest(SelectQuery selectQuery) {
        this.selectQuery = selectQuery;
    }

    public SelectQuery getSelectQuery() {
        return selectQuery;
    }
}
