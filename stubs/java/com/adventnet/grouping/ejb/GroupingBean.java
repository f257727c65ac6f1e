/*
 * Stand-in for the grouping session bean (deployed by host.Server as "Grouping"). A group is an
 * AaaGroups row (GROUPMEMBERTABLENAME: the table holding its members) with GroupMetaData rows:
 * the member table's rows whose GROUPALIAS column holds COLUMNVALUE are the group's members, each
 * named by its MEMBERALIAS column.
 */
package com.adventnet.grouping.ejb;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.grouping.GroupingException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Arrays;
import java.util.Iterator;

public class GroupingBean {
    public void ejbCreate() {
    }

    /** The AaaGroups and GroupMetaData rows of the groups the member (a row carrying RESOURCEID) belongs to; null when none. */
    public DataObject getGroups(Row member) throws GroupingException {
        try {
            DataObject all = DataAccess.get(Arrays.asList("AaaGroups", "GroupMetaData"), (Criteria) null);
            WritableDataObject groups = new WritableDataObject();
            for (Iterator<?> it = all.getRows("GroupMetaData"); it.hasNext();) {
                Row meta = (Row) it.next();
                Row group = all.getFirstRow("AaaGroups", meta);
                String table = (String) group.get("GROUPMEMBERTABLENAME");
                Criteria c = new Criteria(new Column(table, (String) meta.get("GROUPALIAS")), meta.get("COLUMNVALUE"), 0)
                        .and(new Criteria(new Column(table, (String) meta.get("MEMBERALIAS")), member.get("RESOURCEID"), 0));
                if (DataAccess.get(table, c).containsTable(table)) {
                    if (groups.findRow(group) == null) {
                        groups.addRow(group);
                    }
                    groups.addRow(meta);
                }
            }
            groups.clearOperations();
            return groups.isEmpty() ? null : groups;
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(), e);
        }
    }
}
