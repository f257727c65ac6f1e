/*
 * Works out the type of a network element during discovery by trying candidate type configurations
 * in order, then the type records of the first type that matches. It reads the
 * NetworkElementDiscoveryContext from the workflow object store. Candidates come from the
 * element's own configuration, or else from the network's, and each is run through
 * IdentificationTask. On a matching record it sets the personality, runs DefinitionTask and
 * records TYPENAME and TYPE in the element context. For Switch or Router it also adds or merges
 * that personality's table row into the discovered data object, and the finally block writes the
 * context back to the store on every exit.
 */
package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.DataRetrievalTask;
import com.adventnet.nms.topo.discovery.wf.common.task.DefinitionTask;
import com.adventnet.nms.topo.discovery.wf.common.task.IdentificationTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TypeDiscoveryTask implements Task {

	/**
	 * While true, the first matching type record stops both the record loop and the type loop, so
	 * only one type is ever applied per run.
	 */
	private boolean exitFirst=true;
	
	private static Logger logger =Logger.getLogger(TypeDiscoveryTask.class.getName());
	
	public void executeTask(TaskContext context)throws TaskExecutionException
	{
		Object params[] = { context, context.getTaskConstants() };
		logger.entering("TypeDiscoveryTask", "executeTask", params);
		ObjectStore store = context.getObjectStore();
		NetworkElementDiscoveryContext neCtxt = null;
		try
		{
			neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
			List typeList = getTypeConfigurationList(neCtxt);
			// Null means neither configuration gave any types; the early return still passes
			// through the finally block, so the context is stored again unchanged.
			if (typeList==null)
			{
				return;
			}
			// Cleared before the loop so the map filled for a matching type below starts empty
			// instead of carrying properties from an earlier run.
			neCtxt.setCurrentDiscoveredProperties(null);
			boolean typediscovered = false;
			for (int j = 0; j < typeList.size(); j++)
			{
				Row typeConf = (Row) typeList.get(j);
				// The row is put under CURRENTCONFIGURATION before each identification, and again
				// for each type record, so anything reading that key sees the row now being tried.
				neCtxt.getJCAProperties().put("CURRENTCONFIGURATION", typeConf);
				logger.log(Level.FINEST, "Current Typeconfiguration is {0}", typeConf);
				if(IdentificationTask.executeTask(store, typeConf))
				{
					String typeName = (String) typeConf.get("TYPENAME");
					DataRetrievalTask.clearConnection(neCtxt, typeConf);
					HashMap typeProp = neCtxt.getCurrentDiscoveredProperties();
					if(typeProp==null)
					{
						typeProp = new HashMap();
						neCtxt.setCurrentDiscoveredProperties(typeProp);
					}
					logger.log(Level.FINEST, "TypeProperties is {0}:: for host ::{1}",new Object[]{typeProp,neCtxt.getRemoteHost()});
					List typeRecConfList = getTypeRecConfList(typeName);
					// A matched type with no records ends the outer loop as well, so later types
					// in the list are never tried even though nothing was discovered.
					if(typeRecConfList==null || typeRecConfList.size()==0)
					{
						logger.log(Level.FINEST, " TypeRecords not configured for {0}:: for host ::{1}",new Object[]{typeName,neCtxt.getRemoteHost()});
						break;
					}
					for(int i=0;i<typeRecConfList.size();i++)
					{
						Row currentTypeREConf = (Row) typeRecConfList.get(i);
						neCtxt.getJCAProperties().put("CURRENTCONFIGURATION", currentTypeREConf);
						if(IdentificationTask.executeTask(store, currentTypeREConf))
						{
							logger.log(Level.FINER, "DiscoveredDO is {0}", neCtxt.getDiscoveredDO());
							logger.log(Level.FINEST, "TypeDiscovered is {0}:: for host ::{1}",new Object[]{currentTypeREConf,neCtxt.getRemoteHost()});
							String currentPersonality = (String) currentTypeREConf.get("PERSONALITY");
							// fall back to NetworkElement when the personality has no model
							try{
								// The returned object is thrown away; only whether the call throws
								// matters, and any exception, not only a missing model, causes the
								// fallback.
								ModelingUtil.getDefaultDataObject(currentPersonality);
							    }catch(Exception e)
							       {
								currentPersonality="NetworkElement";
							       }
							logger.log(Level.FINEST, "CURRENTPERSONALITY set is {0}", currentPersonality);
							neCtxt.setCurrentPersonality(currentPersonality);
							DefinitionTask.executeTask(store, currentTypeREConf, true);
							// Fetched again after DefinitionTask so the TYPENAME and TYPE updates
							// below go to the object now held in the store, not to a copy that may
							// have been replaced.
							neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
							neCtxt.getNEContext().set("TYPENAME", currentTypeREConf.get("TYPENAME"));
							neCtxt.getNEContext().set("TYPE", currentTypeREConf.get("TYPE"));

							try
							{
								// Only these two personalities get an extra row in their own
								// table, keyed by the value at column index 1 of the first
								// Resources row. For example, personality "Switch" with a
								// discovered object that has no Switch table gets a Switch row
								// holding that RESOURCEID.
								if(currentPersonality.equals("Switch") || currentPersonality.equals("Router"))
								{
									DataObject dao = neCtxt.getDiscoveredDO();
									// Skipped when the object is empty or already holds the
									// personality's table, so the row is never added twice.
									if(!dao.isEmpty() && !dao.containsTable(currentPersonality))
									{
										Row resourceRow = dao.getFirstRow("Resources");
										Object resourceID = resourceRow.get(1);
										// On first discovery a new row with only RESOURCEID is
										// added; on rediscovery the persisted row for that
										// resource is read and merged instead, keeping its stored
										// columns.
										if(!neCtxt.isRediscovery())
										{
											Row rr = new Row(currentPersonality);
											rr.set("RESOURCEID", resourceID);
											dao.addRow(rr);
											logger.log(Level.FINE, "Switch and Router row added here... "+rr);
										}	
									else
									{
											SelectQuery sql = new SelectQueryImpl(new Table(currentPersonality));
											sql.addSelectColumn(new Column(currentPersonality, "*"));
											Criteria crt = new Criteria(new Column(currentPersonality,"RESOURCEID"),resourceID,0);
											sql.setCriteria(crt);
											DataObject ddd = DiscoveryUtil.getPersistence().get(sql);
											logger.log(Level.FINE, "dddd = "+ddd);
											if(!ddd.isEmpty())
											{
												dao.merge(ddd);
											}
										}
										logger.log(Level.FINE, "DO with switch and router table entries "+dao);
										neCtxt.setDiscoveredDO(dao);
									}	
								}
							}catch(DataAccessException dae)
							{
								// Persistence failures here are only logged; discovery still
								// counts as successful, just without the Switch or Router row.
								logger.logp(Level.WARNING, "TypeDiscoveryTask", "executeTask", dae.getMessage(), dae);
							}catch(RemoteException re)
							{
								logger.logp(Level.WARNING, "TypeDiscoveryTask", "executeTask", re.getMessage(), re);
							}
							if(exitFirst)
							{
								typediscovered = true;
								break;
							}
						}
						else
						{
							logger.log(Level.FINEST, "Identification Failed {0} TypeRecordConfiguration is {1}",new Object[]{neCtxt.getRemoteHost(), currentTypeREConf});
						}
					}
					if(typediscovered)
					{
						break;
					}
				}
				else
				{
					logger.log(Level.FINEST, "Identification Failed {0}", neCtxt.getRemoteHost());
				}
			}
		}catch (TopoException e)
		{
			logger.logp(Level.WARNING, "TypeDiscoveryTask", "executeTask", e.getMessage(), e);
			// The caller sees a TaskExecutionException, and the finally block still stores the
			// context.
			throw new TaskExecutionException(e);
		}finally
		{
			// If the store lookup threw before assignment, neCtxt is still null and null is what
			// gets stored.
			store.addObject("NetworkElementDiscoveryContext",neCtxt);
			logger.exiting("TypeDiscoveryTask", "executeTask", store);
		}	
	}
	
	/**
	 * Returns every TypeRecordConfiguration row whose TYPENAME equals the given name, read through
	 * the configuration record lookup; data access failures are rethrown as TopoException.
	 */
	private List getTypeRecConfList(String typeName) throws TopoException
	{
		try
		{
			Table ent= new Table("TypeRecordConfiguration");
			SelectQuery selectquery = new SelectQueryImpl(ent);
			Column selectAtt=new Column("TypeRecordConfiguration","*");
			selectquery.addSelectColumn(selectAtt);
			Column at = new Column("TypeRecordConfiguration","TYPENAME");
			Criteria ct = new Criteria(at,typeName,0);
			selectquery.setCriteria(ct);
			DataObject tempDO=DiscoveryUtil.getConfigurationRecord(selectquery);
			return DiscoveryUtil.getList(tempDO.getRows("TypeRecordConfiguration"));
		}catch(DataAccessException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
	}

	/**
	 * Has no effect, so a running type discovery cannot be interrupted through this call.
	 */
	public void stopTask()throws TaskExecutionException
	{
	}

	/**
	 * The element-level configuration takes priority; the network configuration is consulted only
	 * when the element one is absent or gives an empty list. When neither gives types the result
	 * is null rather than an empty list, which the caller checks.
	 */
	private List getTypeConfigurationList(NetworkElementDiscoveryContext neCtxt) throws TopoException
	{
			Row neCtxtRow= neCtxt.getNEContext();
   			Row netConf = DiscoveryUtil.getNetworkConfiguration(neCtxtRow);
			Row neConf = DiscoveryUtil.getNetworkElementConfiguration(neCtxtRow);
			List typeList = null;
			logger.log(Level.FINEST, "NetworkElementConfiguration :: {0}", neConf);
			if(neConf!=null)
			{
				typeList = getTypeList(neConf);
			}
			if(typeList==null || typeList.size()==0)
			{ 
				if(netConf!=null)
				{
					typeList = getTypeList(netConf);
				}
			}
			if((typeList==null) || (typeList.size()==0))
			{
					logger.log(Level.FINEST, "TypeConfiguration not configured for Network{0}:: for host ::{1}",new Object[]{netConf,neCtxt.getRemoteHost()});
					return null;
			}
			logger.log(Level.FINEST, "TypeList to be discovered are {0}:: for host ::{1}",new Object[]{typeList,neCtxt.getRemoteHost()});
			return typeList;
	}

	/**
	 * Builds one TYPENAME criterion per relation row and ORs them together. For example, rows with
	 * TYPENAME A and B select TypeConfiguration rows named A or B, in whatever order the lookup
	 * returns them.
	 */
	private List getTypeConfigurationList(List typeRelList,NetworkElementDiscoveryContext neCtxt) throws TopoException
	{
		try
		{
		 	Table ent= new Table("TypeConfiguration");
			SelectQuery selectquery = new SelectQueryImpl(ent);
			Column selectAtt=new Column("TypeConfiguration","*");
			selectquery.addSelectColumn(selectAtt);
			Column at = new Column("TypeConfiguration","TYPENAME");
			Criteria ct=null;
			for(int i=0;i<typeRelList.size();i++)
			{					
				Row relObj= (Row)typeRelList.get(i);
				String typeName=(String)relObj.get("TYPENAME");
				if(ct==null)
				{									
					ct = new Criteria(at,typeName,0);
				}
				else
				{
					Criteria ct2 = new Criteria(at,typeName,0);
					ct=ct.or(ct2);
				}	
			}
			selectquery.setCriteria(ct);
			DataObject tempDO=DiscoveryUtil.getConfigurationRecord(selectquery);
			List typeList =  DiscoveryUtil.getList(tempDO.getRows("TypeConfiguration"));
			logger.log(Level.FINEST, "TypeConfiguration configured are{0}:: for host ::{1}",new Object[] {typeList ,neCtxt.getRemoteHost()});	
			return typeList;
		}catch(DataAccessException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
	}

	/**
	 * Returns null when the configuration row has no TYPEGROUPNAME. Otherwise it joins
	 * TypeRelation to TypeConfiguration on TYPENAME for that group, sorts by the relation's
	 * ORDERID and returns the TypeConfiguration rows. That ORDERID sort is the order in which the
	 * caller tries types.
	 */
	private List getTypeList(Row discConf) throws TopoException
	{
		Object[] param = {discConf};
		logger.entering("TypeDiscoveryRule", "getTypeList", param);
		List retList=null;
		try
		{

			if(discConf.get("TYPEGROUPNAME")==null)
			{
				return retList;
			}
			String tableName="TypeRelation";
			Table ent = new Table(tableName);
			SelectQuery selectquery = new SelectQueryImpl(ent);
			Column selectAtt=new Column(tableName,"*");
			selectquery.addSelectColumn(selectAtt);
			Column at = new Column(tableName,"TYPEGROUPNAME");
			Criteria ct = new Criteria(at,discConf.get("TYPEGROUPNAME"),0);
			selectquery.setCriteria(ct);
			Join toTypeConfiguration = new Join("TypeRelation","TypeConfiguration",new String[]{"TYPENAME"},new String[]{"TYPENAME"},2);
			selectquery.addJoin(toTypeConfiguration);
			Column tConf=new Column("TypeConfiguration","TYPENAME");
			selectquery.addSelectColumn(tConf);
			SortColumn srt = new SortColumn(new Column(tableName,"ORDERID"),true);
			selectquery.addSortColumn(srt);
			if(discConf.get("TYPEGROUPNAME")!=null)
			{
				// Read through the cache persistence, unlike the type record lookup, which goes
				// through the configuration record lookup.
				DataObject tempDO=DiscoveryUtil.getCachePersistence().get(selectquery);
				logger.log(Level.FINEST, "TypeConfiguration and TypeRelation got is {0}",tempDO);
				retList =  DiscoveryUtil.getList(tempDO.getRows("TypeConfiguration"));
			}
			return retList;
		}catch(DataAccessException e)
		{
			throw new TopoException(e.getMessage(),e);
		}catch(RemoteException e)
		{
			throw new TopoException(e.getMessage(),e);
		}finally
		{
			// Runs on every exit, including the early null return, and logs whatever list was
			// built so far.
			logger.exiting("TypeDiscoveryRule", "getTypeList", retList);
		}
	}

}
