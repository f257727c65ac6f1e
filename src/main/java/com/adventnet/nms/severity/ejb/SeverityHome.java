package com.adventnet.nms.severity.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface; create() is the only shown way to obtain a Severity.
 */
public interface SeverityHome extends EJBHome {

        /**
         * This is the method that will be used to get an instance of the Severity object.
	 */
	public Severity create() throws CreateException, RemoteException;
}
