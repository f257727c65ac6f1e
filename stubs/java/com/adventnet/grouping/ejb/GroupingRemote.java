/* Stand-in for the grouping session bean's remote interface (JNDI "Grouping"). */
package com.adventnet.grouping.ejb;

import com.adventnet.grouping.GroupingException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface GroupingRemote extends EJBObject {
    DataObject getGroups(Row member) throws GroupingException, RemoteException;
}
