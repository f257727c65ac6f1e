/* Stand-in for the custom view manager session bean's remote interface (JNDI "TableViewManager"). */
package com.adventnet.customview.ejb;

import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface EJBRemoteCustomViewManager extends EJBObject {
    ViewData getData(CustomViewRequest request) throws Exception, RemoteException;
}
