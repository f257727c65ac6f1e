/*
 * Declares the remote interface of a topology EJB. Clients get it from TopoRemoteHome.create() and
 * call discovery control, resource create, read, update and delete, status and locking operations
 * through it. Every method declares java.rmi.RemoteException, as an interface extending EJBObject
 * requires, alongside TopoException, so callers must handle both. Arguments and results cross the
 * remote boundary by serialization, so a DataObject or Row passed in is a copy, and changes made
 * to it after the call are not seen by the bean.
 */
package com.adventnet.nms.topo.ejb;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface TopoRemote extends javax.ejb.EJBObject {

	/**
	 * The three startDiscovery overloads differ only by argument type: none, a boolean flag, or a
	 * Row.
	 */
	public void startDiscovery() throws java.rmi.RemoteException, TopoException;
	
	public void startDiscovery(boolean isImport) throws java.rmi.RemoteException, TopoException;
	
	public void stopDiscovery() throws java.rmi.RemoteException, TopoException;
	
	public void startDiscovery(Row networkRow) throws java.rmi.RemoteException, TopoException;
	
	public void stopDiscovery(Row networkRow) throws java.rmi.RemoteException, TopoException;

	/**
	 * Takes a boxed Long, so a literal null passed to stopDiscovery is ambiguous between this and
	 * the Row overload and will not compile without a cast.
	 */
	public void stopDiscovery(Long neResId) throws java.rmi.RemoteException,TopoException;
	
	public void startNetworkElementDiscovery(Row networkRow) throws java.rmi.RemoteException,TopoException;
	
	public void startNetworkDiscovery(long networkId) throws java.rmi.RemoteException, TopoException;

	public void stopNetworkDiscovery(long networkId) throws java.rmi.RemoteException, TopoException;
	
	public void refreshDiscovery(long networkId) throws java.rmi.RemoteException, TopoException; 

	public DataObject addResource(DataObject resourceData) throws java.rmi.RemoteException, TopoException;
	
	public DataObject addResourceInNewTransaction(DataObject resourceData) throws java.rmi.RemoteException, TopoException;
	
	public DataObject addDOInNewTransaction(DataObject resourceData) throws java.rmi.RemoteException, TopoException;
	
	public DataObject getResource(Row resIdentifier) throws java.rmi.RemoteException, TopoException;
	
	public boolean isResourcePresent(Row resIdentifier) throws java.rmi.RemoteException,TopoException;
	
	/**
	 * Resources can be fetched by a list of identifier rows or by a SelectQuery, and both return a
	 * single DataObject.
	 */
	public DataObject getResources(List resIdentifiers) throws java.rmi.RemoteException, TopoException;
	
	public DataObject getResources(SelectQuery query) throws java.rmi.RemoteException, TopoException;
		
	public DataObject getNetworkElements(String networkName) throws java.rmi.RemoteException, TopoException;
	
	public DataObject getNEInterfaces(String neName) throws java.rmi.RemoteException, TopoException;
	
	public DataObject getNEComponents(String neName) throws java.rmi.RemoteException, TopoException;
	
	public DataObject getAllGroups() throws java.rmi.RemoteException, TopoException; 
	
	public DataObject updateResource(DataObject resourceData) throws java.rmi.RemoteException, TopoException;
	
	public DataObject updateResourceInNewTransaction(DataObject resourceData) throws java.rmi.RemoteException, TopoException;
	
	public DataObject updateResources(SelectQuery query,Map columnValuePair) throws java.rmi.RemoteException, TopoException;
	public void updateStatus(DataObject statusData) throws java.rmi.RemoteException, TopoException;
	public void setContactState(Row resourceRow , boolean state) throws java.rmi.RemoteException, TopoException ;
	
	public void deleteResource(Row resIdentifier) throws java.rmi.RemoteException, TopoException;
	
	public void deleteResources(List resIdentifiers) throws java.rmi.RemoteException, TopoException;
	
	/**
	 * deleteResources accepts either a List of identifiers or a Criteria, and the overload is
	 * picked by the static type of the argument.
	 */
	public void deleteResources(Criteria criteria) throws java.rmi.RemoteException, TopoException;
	
	public int getReflectedStatus(Row resIdentifier) throws java.rmi.RemoteException, TopoException;
	
	public boolean isManaged(Row resIdentifier) throws java.rmi.RemoteException, TopoException;
	
	
	/**
	 * lockAndGetResource returns a DataObject for a single Row, while lockResources takes a List
	 * and returns nothing.
	 */
	public DataObject lockAndGetResource(Row resIdentifier) throws java.rmi.RemoteException, TopoException;
		
	public void lockResources(List resIdentifiers) throws java.rmi.RemoteException, TopoException;
	
	
	public void discoverComponent(Long resourceID,HashMap networkData) throws java.rmi.RemoteException, TopoException;

	/**
	 * discover and discoverWithoutTx take the same parameters: a boxed network element resource ID
	 * and a source Row.
	 */
	public void discover(Long neResId, Row sourceResourceRow) throws java.rmi.RemoteException, TopoException;

	public void discoverWithoutTx(Long neResId, Row sourceResourceRow) throws java.rmi.RemoteException, TopoException;
}
