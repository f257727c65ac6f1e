/*
 * Remote EJB home whose create call yields an IPRemoteAPI reference.
 */
package com.adventnet.protocol.ip.ejb;

public interface IPRemoteHome extends javax.ejb.EJBHome {
    IPRemoteAPI create() throws javax.ejb.CreateException,java.rmi.RemoteException;
	
}
