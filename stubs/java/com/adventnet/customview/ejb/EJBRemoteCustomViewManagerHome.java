/* Stand-in for the custom view manager session bean's home (JNDI "TableViewManager"). */
package com.adventnet.customview.ejb;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EJBRemoteCustomViewManagerHome extends EJBHome {
    EJBRemoteCustomViewManager create() throws CreateException, RemoteException;
}
