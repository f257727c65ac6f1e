package com.adventnet.nms.severity.ejb;

import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.severity.model.SeverityIterator;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the severity bean, obtained through SeverityHome.create(). Every call can
 * fail with RemoteException as well as SeverityException, so callers must handle both. The int
 * overloads identify a node by severity value and the String overloads by severity id. The compare
 * methods promise only the sign of the result: positive when the first argument ranks higher, zero
 * when equal and negative when lower. Callers should test against zero rather than for 1 or -1.
 */
public interface Severity extends EJBObject {

	/**
	 * This method returns the SeverityNode having given set of key - value pairs.
	 */
	public DataObject getSeverityNode(Row criteriaRow) throws RemoteException, SeverityException;

	/**
	 * This method returns the SeverityNode with severityValue given.
	 */
	public DataObject getSeverityNode(int severityValue) throws RemoteException,
			SeverityException;

	/**
	 * This method returns all the SeverityNode objects with an associated criticality.
	 */
	public DataObject getSeverityNodesWithCriticality() throws RemoteException,
			SeverityException;

	/**
	 * This method returns all the SeverityNode objects without an associated criticality.
	 */
	public DataObject getSeverityNodesWithNoCriticality() throws RemoteException,
			SeverityException;

	/**
	 * This method returns all the SeverityNode objects present.
	 */
	public DataObject getSeverityNodes() throws RemoteException, SeverityException;

	/**
	 * This method returns true if the given severity node exists in the system
	 */
	public boolean contains(String severityId) throws RemoteException, SeverityException;

	/**
	 * This method returns true if the given severity node exists in the system given
	 * are severityValue
	 */
	public boolean contains(int severityValue) throws RemoteException, SeverityException;

	/**
	 * This method returns a SeverityIterator to iterate through the list of severity nodes in
	 * the system.
	 * <p>
	 * The iteration will begin from the position '0' of the list of severity nodes.<br>
	 * You can use the various methods in the SeverityIterator that may be
	 * used for passing around the list.
	 */
	public SeverityIterator getSeverityIterator() throws RemoteException, SeverityException;

	/**
	 * This method will return an integer based on the comparison of two severity values.
	 * If the severity given by 'severityValue1' is has a higher level than the severity given
	 * by 'severityValue2', will return a positive value (not necessarily one). If both severity
	 * values are equal, will return '0' (zero). If the severity value given by 'severityValue1' 
	 * is less than than the severity value 'severityValue2', will return a negative value (not 
	 * necessarily (-1)).
	 */
	public int compare(int severityValue1, int severityValue2) throws RemoteException,
			SeverityException;

	/**
	 * This method will return an integer based on the comparison of two severity nodes.
	 * If the severity node given by 'sevId1' is has a higher level than the severity node given
	 * by 'sevId2', will return a positive value (not necessarily one). If both severity ids are 
	 * equal, will return '0' (zero). If the severity node given by 'sevId1' is less than than
	 * the severity node 'sevId2', will return a negative value (not necessarily (-1)).
	 */
	public int compare(String sevId1, String sevId2) throws RemoteException, SeverityException;
}
