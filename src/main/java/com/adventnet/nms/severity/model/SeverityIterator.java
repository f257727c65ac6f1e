package com.adventnet.nms.severity.model;

import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will allow us to iterate through our list of severities.
 * <br>
 * This object represents a positional list.  Understands the idea of position or index
 * within the dataset.  And hence not immediately suitable for traversing the hierarchy of
 * our severity nodes.
 * <p>
 * The positions follow the order of the rows in the 'SeverityNode' table of the DataObject.<br>
 * The initial position will be zero and assuming there are 10 severities, the highest 
 * position will be nine. Consider position to be an integer index like that of Java arrays .
 */
public class SeverityIterator implements Serializable {
	/**
	 * Static, so the logger is not part of the serialized state of this Serializable iterator.
	 */
	private static Logger logger = Logger.getLogger(SeverityIterator.class.getName());
	
	//This indicates the currently maintained SeverityNode
	private Row currentSeverityNode = null;

	//This indicates the position for the current SeverityNode
	private int currentSeverityNodeIndex = 0;

	//This is used for reference of the other information
	//about the nodes.
	private DataObject dataObject = null;	

	//List of severity nodes maintained.
	private List severityNodeList = null;	


	/**
	 * Constructor, receives the DataObject with the Severity Tree nodes.
	 * <br>
	 * This will extract all the rows in the 'SeverityNode' table and store it 
	 * internally.
	 */
	public SeverityIterator ( DataObject dObject )
		throws SeverityException
	{
		dataObject = dObject;
		// The list is built once here, so rows added to or removed from the DataObject later are
		// not seen by this iterator.
		severityNodeList = getSeverityNodeList(dObject);
		// On an empty list the current node stays null and the index stays 0. The lowest, highest
		// and move methods then throw IndexOutOfBoundsException.
		if ( severityNodeList.size() > 0 ) {
			currentSeverityNodeIndex = 0;
			currentSeverityNode = 
				((Row) severityNodeList.get(currentSeverityNodeIndex));
		}
	}

	/**
	 * Returns the severity node at the current position, or null if the list is empty.
	 */
	public Row getCurrentSeverityNode()
	{
		logger.log(Level.FINEST, "Going to return : {0}", currentSeverityNode);
		return currentSeverityNode;
	}

	/**
	 * This gets the Row object just before the current severity node available in our
	 * iterator.  This will update the current severity node information to point to the
	 * severity node returned in this method also.
	 */
	public Row getPreviousSeverityNode()
	{
		int tempInt = currentSeverityNodeIndex;

		logger.log(Level.FINEST, "getPreviousSeverityNode() called.");

		tempInt = tempInt-1;
		// The row is fetched before the index is stored. Moving back past position 0 makes
		// ArrayList.get throw IndexOutOfBoundsException, and the position and current node stay as
		// they were. Check hasPrevious() first.
		currentSeverityNode = ((Row) severityNodeList.get(tempInt));
		
		currentSeverityNodeIndex = tempInt;

		logger.log(
			Level.FINEST,
			"getPreviousSeverityNode() : Going to return SeverityNode : {0}", 
			currentSeverityNode);

		return currentSeverityNode;
	}//End of getPreviousSeverityNode()


	/**
	 * It sets the pointer position to n intervals before the current position and returns
	 * the SeverityNode at that position.  As specified in the example 
	 * In a set of 10 Severity Nodes, if the current position is 5 and if the parameter 
	 * given is 3(intervals) the 2nd position is reached and the corresponding Severity
	 * Node is returned.
	 * 
	 * @throws IllegalArgumentException if previousIndex is negative
	 */	
	public Row getPreviousSeverityNode(int previousIndex)
	{
		if (previousIndex < 0) { 
			throw new IllegalArgumentException(
				"Invalid argument.  Negative input is not allowed : "+
				previousIndex);
		}

		int tempInt = currentSeverityNodeIndex;

		logger.log(
			Level.FINEST, 
			"getPreviousSeverityNode() called for nth node : {0}", 
			new Integer(previousIndex));

		// Position 5 with previousIndex 3 gives 2. Position 2 with previousIndex 3 gives -1, and
		// the get below throws without moving. A previousIndex of 0 returns the current node.
		tempInt = tempInt - previousIndex;
		currentSeverityNode = ((Row) severityNodeList.get(tempInt));
		
		currentSeverityNodeIndex = tempInt;

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}", currentSeverityNode);
		return currentSeverityNode;
	}//End of getPreviousSeverityNode( int )


	/**
	 * This gets the Row object just next to the current severity node available in our
	 * iterator.  This will update the current severity node information to point to the
	 * severity node returned in this method also.
	 */
	public Row getNextSeverityNode()
	{
		int tempInt = currentSeverityNodeIndex;
		
		logger.log(Level.FINEST, "getNextSeverityNode() called.");

		tempInt = tempInt+1;
		// The row is fetched before the index is stored, so stepping past the last row throws
		// IndexOutOfBoundsException and leaves the position unchanged. Check hasNext() first.
		currentSeverityNode = ((Row) severityNodeList.get(tempInt));
		
		currentSeverityNodeIndex = tempInt;

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}", currentSeverityNode);

		return currentSeverityNode;
	}//End of getNextSeverityNode()


	/**
	 * This sets the iterator to point at the (position + n) SeverityNode from the current
	 * position.  As specified in the example 
	 * In a set of 10 Severity Nodes, if the current position is 2 and if the parameter 
	 * given is 3(intervals) the 5th position is reached and the corresponding Severity
	 * Node is returned.
	 * 
	 * @throws IllegalArgumentException if nextIndex is negative
	 */
	public Row getNextSeverityNode(int nextIndex)
	{
		if (nextIndex < 0) {
			throw new IllegalArgumentException(
				"Invalid argument.  Negative input is not allowed.");
		}
		int tempInt = currentSeverityNodeIndex;

		logger.log(Level.FINEST, "Called with nextIndex {0}", new Integer(nextIndex));

		// Position 2 with nextIndex 3 gives 5. In a list of 5 rows that is out of range, so get
		// throws and the position is unchanged.
		tempInt = (tempInt+nextIndex);
		currentSeverityNode = ((Row) severityNodeList.get(tempInt));
	
		currentSeverityNodeIndex = tempInt;

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}" , currentSeverityNode);

		return currentSeverityNode;
	}//End of getNextSeverityNode(int)


	/**
	 * This sets the iterator internally to the first SeverityNode in the list.
	 */
	public Row getLowestSeverityNode()
	{
		logger.log(Level.FINEST, "getLowestSeverityNode() called.");

		currentSeverityNodeIndex = 0;
		currentSeverityNode = ((Row) severityNodeList.get(currentSeverityNodeIndex));

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}" , currentSeverityNode);
		
		return currentSeverityNode;
	}


	/**
	 * This sets the iterator internally to the last SeverityNode in the list.
	 */
	public Row getHighestSeverityNode()
	{
		logger.log(Level.FINEST, "getHighestSeverityNode() called.");

		// With an empty list this is -1, and the get below throws.
		currentSeverityNodeIndex = severityNodeList.size()-1;
		currentSeverityNode = ((Row) severityNodeList.get(currentSeverityNodeIndex));

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}" , currentSeverityNode);
		
		return currentSeverityNode;
	}//End of getHighestSeverityNode()


	/**
	 * Returns true if the next index exists when we issue the getNextSeverityNode() method.
	 * Internally uses the hasNext(int) method.
	 */
	public boolean hasNext()
	{
		return hasNext(1);
	}//End of hasNext()


	/**
	 * Returns true if the nextIndex (+n) exists when we issue the getNextSeverityNode( n )
	 * method on this SeverityIterator object.
	 * 
	 * @throws IllegalArgumentException if nextIndex is negative
	 */
	public boolean hasNext( int nextIndex )
	{
		if (nextIndex < 0) {
			throw new IllegalArgumentException(
				"Invalid argument.  Negative input is not allowed : "+
				nextIndex);
		}
		// With 10 rows at position 8, hasNext(1) is true since 9 < 10, and hasNext(2) is false.
		// hasNext(0) is true whenever the list is not empty.
		if (currentSeverityNodeIndex+nextIndex < severityNodeList.size() ) {
			return true;
		}
		return false;
	}//End of hasNext( int )


	/**
	 * Returns true if the previous index exists when we issue the getPreviousSeverityNode() method.
	 * Internally uses the hasPrevious( int ) method.
	 */
	public boolean hasPrevious()
	{
		return hasPrevious(1);
	}//End of hasPrevious()


	/**
	 * Returns true if the previousIndex (-n) exists when we issue the 
	 * getPreviousSeverityNode( n ) method on this SeverityIterator object.
	 * 
	 * @throws IllegalArgumentException if previousIndex is negative
	 */
	public boolean hasPrevious( int previousIndex )
	{
		if (previousIndex < 0) {
			throw new IllegalArgumentException(
				"Invalid argument.  Negative input is not allowed : "+
				previousIndex);
		}
		// At position 2, hasPrevious(2) is true and hasPrevious(3) is false. hasPrevious(0) is
		// always true, even on an empty list, so it does not show that a node exists.
		if (currentSeverityNodeIndex-previousIndex >= 0) {
			return true;
		}
		return false;
	}//End of hasPrevious( int )

	/**
	 * This will return an integer describing the size of the list of severity nodes that can
	 * be accessed from this iterator object.
	 */
	public int size()
	{
		return severityNodeList.size();
	}//End of size()


	/**
	 * This will search for specified severity node in the list of severitynodes that
	 * this object contains.
	 * <br>
	 * If found will sets the internal position to indicate the position of the
	 * severity node.
	 * <p>
	 * If not found, will throw a SeverityException telling that this requested severity
	 * node does not exist in the system.
	 */
	public Row getSeverityNode(String severityId)
		throws SeverityException
	{
		boolean matched = false;
		int size = severityNodeList.size();

		// This is a linear scan in list order, and with duplicate ids the first match wins. A null
		// severityId never matches and ends in SeverityException. A row whose SEVERITYID is null
		// makes equals throw NullPointerException. On a miss the position is left unchanged.
		for (int i=0 ; i<size ; i++ ) {
			Row row = (Row) severityNodeList.get(i);
			String severityIdValue = 
				(String) row.get("SEVERITYID");

			if (severityIdValue.equals(severityId)) {
				matched = true;
				currentSeverityNode = row;
				currentSeverityNodeIndex = i;
				break;
			}
		}
		if (!matched) {
			throw new SeverityException(
				"SeverityNode with severityId : "+severityId+
				" does not exist in the system."
				);
		}
		return currentSeverityNode;
	}

	/**
	 * This will search for specified severity node in the list of severitynodes that
	 * this object contains.  Here we give the severity value for identification.
	 * <br>
	 * If found will sets the internal position to indicate the position of the
	 * severity node.
	 * <p>
	 * If not found, will throw a SeverityException telling that this requested severity
	 * node does not exist in the system.
	 */
	public Row getSeverityNode(int severityValue)
		throws SeverityException
	{
		boolean matched = false;
		int size = severityNodeList.size();

		// The same rules as the String lookup apply: the first matching value wins and the
		// position is unchanged on a miss. Every row's SEVERITYVALUE must be a non-null Integer,
		// or the cast or unboxing throws.
		for (int i=0 ; i<size ; i++ ) {
			Row row = (Row) severityNodeList.get(i);
			int severityValueArg = 
				((Integer) row.get("SEVERITYVALUE")).intValue();
			if (severityValue == severityValueArg) {
				matched = true;
				currentSeverityNode = row;
				currentSeverityNodeIndex = i;
				break;
			}
		}
		if (!matched) {
			throw new SeverityException(
				"SeverityNode with severityId : "+severityValue+
				" does not exist in the system."
				);
		}
		return currentSeverityNode;
	}

	/**
	 * This will return the severity node information as a List object using the DataObject
	 * passed.
	 * <br>
	 * Severity nodes will be consecutive from 0 to n-1 rows.
	 */
	private List getSeverityNodeList ( DataObject dObject )
		throws SeverityException
	{
		Iterator iterator = null;
		try {
			// A persistence failure is wrapped so callers of the constructor see only
			// SeverityException.
			iterator = dObject.getRows( "SeverityNode" );
		}
		catch( DataAccessException de ) {
			throw new SeverityException("Exception while fetching rows from DataObject passed.", de);
		}//End of catch block

		// Rows keep the order getRows returns them in, and that order defines every position used
		// by this iterator.
		List list = new ArrayList();

		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			list.add(row);
		}
		return list;
	}//End of getSeverityNodeList()

}//End of SeverityIterator.java
