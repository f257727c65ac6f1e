package com.adventnet.nms.topo.ejb;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;
import com.adventnet.tree.manager.ejb.TreeManagerRemote;
import com.adventnet.tree.manager.ejb.TreeManagerRemoteHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;


/*
 * This class implements all the container functionality of the TREE package
 * that are required by Topology processor
 */
public class ResourceContainment 
{

  /**
   * Logger name and the class name passed to entering and exiting both come from this value, so
   * the trace entries match the logger.
   */
  private String className = ResourceContainment.class.getName();

  private Logger logger = Logger.getLogger(className);

  private static ResourceContainment tc = null; 
                                // Instance of itself


  // variables required for Tree operations
  private TreeManagerRemote treeManager = null;

  /**
  * private constructor  
  */
  private ResourceContainment() throws TopoException 
  {

     logger.entering(className, "ResourceContainment");
  
     // All four lookup and create failures are rethrown as TopoException with the cause kept, so
     // callers handle a single exception type.
     try 
     {
        // get the naming context
        InitialContext ic = new InitialContext();

        // lookup for the topo tree manager object
        TreeManagerRemoteHome tmrh = 
            (TreeManagerRemoteHome) ic.lookup("TopoTreeManager");

        // retreive the equivalent remote interface of home ie get Remote 
        //instance of TreeManager
        treeManager = tmrh.create();

     }
     catch(TreeException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     catch(NamingException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     catch(RemoteException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     catch(CreateException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     finally
     {
        logger.exiting(className, "ResourceContainment"); 
     }

  }

  /** This function allows to access the singleton instance of this factory
   */
  public static ResourceContainment getInstance() throws TopoException {
    // The instance is built on first use. If the constructor throws, tc stays null and the next
    // call tries the lookup again.
    if(tc == null) {
      tc = new ResourceContainment();
    }
    return tc;
  }

  /** This function returns the List of all ancestors  of the given resourceID in the containment hierarchy
   * @param containerName : The Name of the Container
   * @param resourceID : The ResourceID of Resource
   * @return List : The List of ResourceIDs of all ancestors of the given resourceID
   * @throws TopoException : Exception
   */
  public List getAllAscendants(long resourceID, String   containerName) 
                  throws TopoException 
  {
     Object[] params = {new Long(resourceID), containerName};
     logger.entering(className, "getAllAscendants", params);
     ArrayList list = new ArrayList();
     try {
        // To get the list of ancestors for the element
        Row treeIdentifier = new Row("BaseTopoTreeNode");
        treeIdentifier.set("CONTAINERNAME", containerName);

        Row key = new Row("Resources");
        key.set("RESOURCEID", new Long(resourceID));

        // A null node means the resource has no ancestors in this container's tree. The caller
        // then gets an empty list, not an exception.
        HierarchyNode hn = treeManager.getAncestors(treeIdentifier, key);
      if(hn == null) return list;

        // If getList yields [7, 3, 1], the caller receives [1, 3, 7].
        List tempList = getList(hn, list);
        //The list is returned is in the order from that resource till the root. 
        //Hence the need to reverse the list that is returned from "getList"
        return getReversedList(tempList);
     }
     catch(DataAccessException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     catch(TreeException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     catch(RemoteException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     finally
     {
        logger.exiting(className, "getAllAscendants", list); 
     }
  }
  
  
  // Returns a map from each resource row in rIds to its list of ancestor resource IDs
  public Map getAllAscendants(List rIds,String containerName)throws TopoException
  {
	  logger.entering("ResourceContainment","getAllAscendants",new Object[]{rIds,containerName});
	  HashMap map = new HashMap();
	  try
	  {
		  Row treeIdentifier = new Row("BaseTopoTreeNode");
	      treeIdentifier.set("CONTAINERNAME", containerName);
	      
	      // One remote call serves every row. Results are read back with the same Row objects, so
	      // lookup depends on Row equality.
	      Map hnMap = treeManager.getAncestors(treeIdentifier,rIds);
		  for(int i=0;i<rIds.size();i++)
		  {
			  					  
			  // Every element of rIds must be a Row, or the cast throws ClassCastException.
			  Row row = (Row)rIds.get(i);
			  HierarchyNode node = (HierarchyNode)hnMap.get(row);
			 
			  // Rows with no tree node still get an empty list, so every distinct row in rIds
			  // becomes a key. Duplicate rows share one entry.
			  List list = new ArrayList();
			  if(node != null)
			  {	  
				  List tempList = getList(node,list);
				  list = getReversedList(tempList);
			  }
			  map.put(row,list);
		  }
	  }
     catch(DataAccessException e) 
     {
        
         throw new TopoException(e.getMessage(), e);
     }
     catch(TreeException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     catch(RemoteException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
    finally
    {
    	logger.exiting(className, "getAllAscendants",map);
       
    }
	  return map;
	  
  }
  
  /** This is a helper method that reccursively iterates over the child nodes of the hierarchy node
   * @param HierarchyNode hn
   * @param List list
   * @throws DataAccessException
   * @return List list -the list of resourceids in the appropriate order
   */
  private List getList(HierarchyNode hn, List list) 
          throws DataAccessException
  {
       // Pre-order walk: a node's own RESOURCEID is appended before its children's. Recursion
       // depth equals the depth of the subtree.
       DataObject doo =  hn.getDataObject();
       
	   // Ids are appended to the caller's list in place, and that same list is returned.
	   list.add( doo.getFirstRow("Resources").get("RESOURCEID"));
       
     for(int i=0;i<hn.getChildCount();i++)
     {
	    HierarchyNode h = (HierarchyNode) hn.getChildAt(i);
	    getList(h,list);
     }
     return list;
  }
  
  /** This is a helper method that returns the reversed list
   */
  private List getReversedList(List list) 
  {
    // A null or empty input is returned as the same object, not a copy.
    if(list == null || list.size() == 0)
   		return list;
   	int listLen = list.size();
    // The result is a new list and the input is left unchanged. For example, [a, b, c] gives [c,
    // b, a].
    List retList = new ArrayList();                
    for(int i=listLen-1; i>=0; i--) 
    {
    	retList.add(list.get(i));	
    }	
   	return retList;		   		
  }   


  public List getAllDescendants(long resourceID, String containerName) 
              throws TopoException 
  {
     Object[] params = {new Long(resourceID), containerName};
     logger.entering(className, "getAllDescendants", params); 
     ArrayList list = new ArrayList();
     try 
     {
        // To get the list of descendants for the element
        Row treeIdentifier = new Row("BaseTopoTreeNode");
        treeIdentifier.set("CONTAINERNAME", containerName);

        Row key = new Row("Resources");
        key.set("RESOURCEID", new Long(resourceID));

        // The node is returned with its subtree. Null means the resource is not in this
        // container's tree, and an empty list is returned.
        HierarchyNode hn = treeManager.getNode(treeIdentifier, key);
	if(hn == null) return list;

        // The cast holds because getList returns the same ArrayList it was given.
        list = (ArrayList) getList(hn, list);
	// The pre-order list starts with the resource itself, so dropping index 0 leaves only
	// descendants. For example, 5 with children 8 (child 12) and 9 gives [5, 8, 12, 9], which
	// becomes [8, 12, 9].
	if(list.size() > 0)
     		list.remove(0);
        return list;
     } 
     catch(DataAccessException e) 
     {
         throw new TopoException(e.getMessage(), e);
     } 
     catch(TreeException e) 
     {
         throw new TopoException(e.getMessage(), e);
     } 
     catch(RemoteException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     finally
     {
        logger.exiting(className, "getAllDescendants", list); 
     }
  } 

  public long elementAtLevel(int level, String containerName) 
             throws TopoException 
  {
      long resourceID = -1;

      // not implemented; always returns -1
      return resourceID;
   }

  public int levelOfElement(long resourceID, String containerName) 
            throws TopoException 
  {              
     Object[] params = {new Long(resourceID), containerName};
     logger.entering(className, "levelOfElement", params); 
     try {
       Row treeIdentifier = new Row("BaseTopoTreeNode");
       treeIdentifier.set("CONTAINERNAME", containerName);

       Row key = new Row("Resources");
       key.set("RESOURCEID", new Long(resourceID));

       // The level comes from the tree manager and is passed through unchanged.
       int level = treeManager.levelOfElement(treeIdentifier, key);
       return level;
     } 
     catch(TreeException e) 
     {
         throw new TopoException(e.getMessage(), e);
     } 
     catch(RemoteException e) 
     {
         throw new TopoException(e.getMessage(), e);
     }
     finally
     {
        logger.exiting(className, "levelOfElement"); 
     }
  }

}
