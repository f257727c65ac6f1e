/* Stand-in for the persistence framework's SBCache: table names by their schema-browser id (SB_Tables). */
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

public class SBCache {
    private SBCache() {
    }

    public static String getTableName(Object tableId) throws DataAccessException {
        return (String) DataAccess.get("SB_Tables", new Criteria(new Column("SB_Tables", "TABLEID"), tableId, 0))
                .getFirstValue("SB_Tables", "TABLENAME");
    }
}
