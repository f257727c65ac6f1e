/*
 * Home interface whose create() hands out TopoRemote bean references.
 */
package com.adventnet.nms.topo.ejb;

public interface TopoRemoteHome extends javax.ejb.EJBHome {

	public TopoRemote create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
