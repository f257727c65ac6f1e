/*
 * EJB home interface; clients obtain mapper remote references through create.
 */
package com.adventnet.nms.topo.mapper.ejb;

import javax.ejb.EJBHome;

public interface MapperRemoteHome extends EJBHome{
	/**
	 * Each call returns a remote stub for getOperations, getProtocols and getProtocol lookups.
	 */
	public MapperRemoteAPI create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
