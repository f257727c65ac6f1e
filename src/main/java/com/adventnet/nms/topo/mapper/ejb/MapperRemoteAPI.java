package com.adventnet.nms.topo.mapper.ejb;

import com.adventnet.persistence.DataObject;

import javax.ejb.EJBObject;

/**
 * Remote EJB view of the mapper. Because it extends EJBObject, every method must declare
 * RemoteException, and clients get an instance from MapperRemoteHome.create() rather than by
 * construction. All three lookups throw MapperException when no mapping is defined for the named
 * map.
 */
public interface MapperRemoteAPI extends EJBObject{
	/**
	 * Get Child Operations of a MappingNode with the given operations.
	 * @param mapName Map's Name
	 * @return DataObject corresponding to the ChildNode
	 * @exception MapperException is thrown when there is no corresponding Mapping defined for this Map
	 */
	public DataObject getOperations(java.lang.String mapName) throws com.adventnet.nms.topo.mapper.MapperException, java.rmi.RemoteException;
	
	/**
	 * Get Protocols for the ChildNode with the given operation.
	 * @param mapName Map's Name
	 * @param operationName Operation Name
	 * @return ChildNode
	 * @exception MapperException is thrown when there is no corresponding Mapping defined for this Map
	 */
	public DataObject getProtocols(java.lang.String mapName, java.lang.String operationName) throws com.adventnet.nms.topo.mapper.MapperException, java.rmi.RemoteException;
	
	/**
	 * Get a Protocol for the ChildNode with the given operation.
	 * @param mapName Map's Name
	 * @param operationName Operation Name
	 * @param protocolName Protocol Name
	 * @return ChildNode
	 * @exception MapperException is thrown when there is no corresponding Mapping defined for this Map
	 */
	public DataObject getProtocol(java.lang.String mapName, java.lang.String operationName, java.lang.String protocolName) throws com.adventnet.nms.topo.mapper.MapperException, java.rmi.RemoteException;
}
