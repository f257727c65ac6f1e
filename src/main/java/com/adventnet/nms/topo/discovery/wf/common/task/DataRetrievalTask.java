/*
 * Discovers which configured protocol connections can reach a network element, then runs
 * data-retrieval requests over the first one that works. sendDataRetrievalRequest and
 * sendMapperRequest read their settings from persisted configuration, and getMapperResponse does
 * the same work for callers that already hold the settings. All of them probe connections through
 * getSuccessfulConnectionList and then fetch records through sendRequest. The
 * NetworkElementDiscoveryContext is shared state: it holds the working and previous connection
 * lists, the first successful response with its connection and interaction, and the JCA properties
 * that the instance method get hands to connector customization. clearConnection moves the working
 * list into the previous list, and the fallback steps later read that previous list.
 */
package com.adventnet.nms.topo.discovery.wf.common.task;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.ConnectionIDGenerator;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.DataRetrievalResponseRecord;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.PlaceHolderMetaData;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpecFactory;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.workengine.message.ObjectStore;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

/**
 * Static methods do the discovery work. An instance exists only to be passed as the
 * ProtocolContext when a connection spec or record is customized, so the connector can look up
 * placeholder values through get.
 */
public class DataRetrievalTask implements ProtocolContext{
       private static Logger logger = Logger.getLogger(DataRetrievalTask.class.getName());
       /**
        * Store holding the discovery context under the key "NetworkElementDiscoveryContext". get
        * relies on it, and only the one-argument constructor sets it.
        */
       private ObjectStore nestore = null;

       public DataRetrievalTask() {
       }

       public DataRetrievalTask(ObjectStore nestore) {
               this.nestore = nestore;
       }

       /**
        * Runs one configured data retrieval for the element and returns its responses, or null
        * when no record is configured or no connection works. Resource and data-access failures
        * come back as TopoException.
        */
       public static DataRetrievalResponseRecord sendDataRetrievalRequest(ObjectStore store, Row discConf, NetworkElementDiscoveryContext neCtxt ) throws TopoException{
               try
               {
                      // The configuration is looked up by the DATARETRIEVALID of the discovery
                      // row. The same DataObject also supplies the DataRetrievalRecord rows read
                      // below.
                      Row drvlPk = new Row("DataRetrievalConfiguration");
                      drvlPk.set("DATARETRIEVALID", discConf.get("DATARETRIEVALID") );
                      DataObject drvlConfDO = DiscoveryUtil.getConfigurationRecord (drvlPk, "DataRetrievalConfiguration");
                      Row drvlConf = drvlConfDO.getFirstRow("DataRetrievalConfiguration");

                      // Loads the connection specs of this retrieval ordered by CONNECTIONORDER,
                      // so the probe below tries them in that order.
                      Criteria tempCriteria = new Criteria(new Column("DataRetrievalConnectionSpec", "DATARETRIEVALID"), discConf.get("DATARETRIEVALID"), 0);
                      SortColumn srt = new SortColumn(new Column ("DataRetrievalConnectionSpec", "CONNECTIONORDER"), true);
                      DataObject drvlConnDO = DiscoveryUtil.getDO("DataRetrievalConnectionSpec", tempCriteria, srt);
                      List connectionList = DiscoveryUtil.getList( drvlConnDO.getRows("DataRetrievalConnectionSpec"));
                      String interactionID = (String)drvlConf.get("INTERACTIONID");
                      String connectionCriteria = (String)drvlConf.get("CONNECTIONCRITERIA");

                      Iterator recordIt = drvlConfDO.getRows("DataRetrievalRecord");
                      if(recordIt == null || !recordIt.hasNext()){
                              logger.log(Level.FINEST,"Record is null:: for host ::{0}", neCtxt.getRemoteHost());
                              return null;
                      }
                      // These Row objects go straight to sendRequest, which reads RECORDID from
                      // each Row. Only the first record is used to probe connections.
                      List recordList = DiscoveryUtil.getList(recordIt);
                      Row drec = (Row)recordList.get(0);
                      String currRecordID = (String)drec.get("RECORDID");

                      // The probe also caches the first successful response in neCtxt under this
                      // record ID, so sendRequest can reuse it instead of sending that record
                      // again.
                      List successList = getSuccessfulConnectionList (store, connectionList, interactionID, (String)drec.get("RECORDID"), connectionCriteria, neCtxt, false);
                      String tempConnectionID = null;
                      // When no configured connection works and USE_NE_CONNECTION is set, the
                      // connections kept from an earlier discovery pass by clearConnection are
                      // used instead.
                      if( (successList == null || successList.size() == 0) && (Boolean)drvlConf.get("USE_NE_CONNECTION") ){
                              successList = (List) neCtxt.getPreviousConnectionList();
                      }
                      if(successList == null || successList.size() == 0){
                              logger.log(Level.FINEST,"Connection is null:: for host ::{0}", neCtxt.getRemoteHost());
                              return null;
                      }
                      // Only the first working connection carries the requests, even when the
                      // probe returned several.
                      tempConnectionID = (String)successList.get(0);

                      DataRetrievalResponseRecord dRec = sendRequest (tempConnectionID, interactionID, recordList, currRecordID, neCtxt, store, false);
                      return dRec;
               }
               catch(ResourceException dae){
                       throw new TopoException( dae.getMessage(), dae );
               }
               catch( DataAccessException dae ){
                       throw new TopoException( dae.getMessage(), dae );
               }
       }

       /**
        * Resolves the mapper's connections and operations from mapperDO and hands them to
        * getMapperResponse. Returns null when the resource type or the operations are missing,
        * otherwise a list of DataRetrievalResponseRecord objects.
        */
       public static List sendMapperRequest(ObjectStore store, DataObject mapperDO, NetworkElementDiscoveryContext neCtxt ) throws TopoException{
               Object param[] = {mapperDO};
               logger.entering("DataRetrievalTask","sendRequest",param); 

               try{
                       Row discConf = mapperDO.getFirstRow("DiscoveryMapperConfiguration");
                       String resourcetype = (String)discConf.get("RESOURCETYPE");
                       // Each element is a DiscoveryMapperOperation Row. getMapperResponse reads
                       // OPERATION and PROTOCOL from it because no protocol is passed here.
                       List operations = DiscoveryUtil.getList(mapperDO.getRows("DiscoveryMapperOperation"));
                       Criteria tempCriteria = new Criteria(new Column("DiscoveryMapperConnection", "MAPPERID"), discConf.get("MAPPERID"), 0);
                       SortColumn srt = new SortColumn(new Column ("DiscoveryMapperConnection", "CONNECTIONORDER"), true);
                       DataObject connectionsDO = DiscoveryUtil.getDO("DiscoveryMapperConnection", tempCriteria, srt);
                       List connectionList = DiscoveryUtil.getList( connectionsDO.getRows("DiscoveryMapperConnection"));
                       // The connection query above has already run before these checks, so a
                       // missing type or missing operations still costs that lookup.
                       if(resourcetype == null){
                               logger.log(Level.FINEST,"type is null:: for host ::{0}", neCtxt.getRemoteHost());
                               return null;
                       }
                       if(operations == null || operations.size() == 0){
                               logger.log(Level.FINEST,"Operations not configured for ::{0}:: for host ::{1}" ,new Object[]{discConf, neCtxt.getRemoteHost()});
                               return null;
                       }
                       String connectionCriteria = (String)discConf.get("CONNECTIONCRITERIA");
                       // This may be null, and getMapperResponse then defaults it to true.
                       Boolean useNEConnection = (Boolean)discConf.get("USE_NE_CONNECTION");

                       List respList = getMapperResponse (store, neCtxt, resourcetype, connectionList, operations, connectionCriteria, useNEConnection, null, false);
                       return respList;
               }
               catch(DataAccessException dae){
                       throw new TopoException( dae.getMessage(), dae );
               }                  
       }

    /**
     * Probes connections with the first operation's first record, then runs every operation over
     * the first working connection. Each response that is not null is added to the returned list.
     * If any operation has no protocol or no records in the mapper, null is returned for the whole
     * call, even when earlier operations already produced responses.
     */
    public static List getMapperResponse (ObjectStore store, NetworkElementDiscoveryContext neCtxt, 
                    String resourcetype, List connectionList, List operations, 
                    String connectionCriteria, Boolean useNEConnection, String protocolProvided, boolean isRecordCustomizationRequired) throws TopoException{
               Object param[] = {store, neCtxt};
               logger.entering("DataRetrievalTask","sendRequest",param);

               try{
                       String operation = null;
                       DataObject proto = null;
                       String protocol = null;
                       // A null criteria becomes "first", so probing stops at the first working
                       // connection.
                       if(connectionCriteria == null){
                               connectionCriteria = "first";
                       }
                       if(useNEConnection == null){
                               useNEConnection = new Boolean(true);
                       }
                       // When protocolProvided is set, operations holds plain operation-name
                       // Strings and every operation uses that protocol. Otherwise each element is
                       // a Row carrying its own OPERATION and PROTOCOL.
                       if(protocolProvided != null){
                               operation = (String)operations.get(0);
                               proto = DiscoveryUtil.getMapperAPI().getProtocol(resourcetype, operation, protocolProvided);
                       }
                       else{
                               Row mapOp = (Row)operations.get(0);
                               operation = (String)mapOp.get("OPERATION");
                               protocol = (String)mapOp.get("PROTOCOL");
                               proto = DiscoveryUtil.getMapperAPI().getProtocol(resourcetype, operation, protocol);
                       }
                       // Only the first ProtocolInformation row is used. Its INTERACTIONID is the
                       // interaction used for probing.
                       Iterator it = proto.getRows("ProtocolInformation");
                       if(!it.hasNext()){
                               logger.log(Level.FINEST,"Protocol undefined in Mapper for TYPE :: {0}:: for host ::{1}", new Object[]{resourcetype, neCtxt.getRemoteHost()});
                               return null;
                       }
                       Row r = (Row)it.next ();
                       String interactionID =(String)r.get("INTERACTIONID");
                       // Collects the RECORDID of every RecordInformation row. The first of them
                       // becomes the probe record.
                       Iterator recordIterator = proto.getRows("RecordInformation");
                       List recordList = new ArrayList ();
                       while(recordIterator.hasNext())
                       {
                              Row recordInfo = (Row)recordIterator.next();
                              recordList.add(recordInfo.get("RECORDID"));
                       }
                       if(recordList == null || recordList.size() == 0){
                               logger.log(Level.FINEST,"Record is null:: for host ::{0}", neCtxt.getRemoteHost());
                               return null;
                       }
                       String recordID = (String)recordList.get(0);
                       // A successful probe leaves its response cached in neCtxt under recordID.
                       // That ID is passed to every sendRequest call below, so the cached response
                       // can stand in for that record.
                       List successList = getSuccessfulConnectionList (store, connectionList, interactionID, recordID, connectionCriteria, neCtxt, isRecordCustomizationRequired);

                       String tempConnectionID = null;
                       // Fallback order: first the context's current connection list, then the
                       // list from the previous pass. Both are read only when useNEConnection is
                       // true.
                       if( (successList == null || successList.size() == 0) && useNEConnection.booleanValue() ){
                               successList = (List) neCtxt.getConnectionList();
                               if(successList == null || successList.size() == 0){
                                       successList = (List) neCtxt.getPreviousConnectionList();
                               }
                       }
                       if(successList == null || successList.size() == 0){
                               logger.log(Level.FINEST,"Connection is null:: for host ::{0}", neCtxt.getRemoteHost());
                               return null;
                       }
                       // The chosen list becomes the context's current list, so a later
                       // clearConnection turns it into the previous list.
                       neCtxt.setConnectionList(successList);
                       tempConnectionID = (String)successList.get(0);
                       List respList = new ArrayList ();
                       // The first operation is resolved a second time here. Its protocol,
                       // interaction and records are looked up again for the actual request.
                       for(int i=0; i<operations.size(); i++){
                               if(protocolProvided != null){
                                       operation = (String)operations.get(i);
                                       protocol = protocolProvided;
                               }
                               else{
                                       Row mapOp = (Row)operations.get(i);
                                       operation = (String)mapOp.get("OPERATION");
                                       protocol = (String)mapOp.get("PROTOCOL");
                               }
                               // For example, with operations [A, B], A is resolved and sent
                               // first, then B. If B has no ProtocolInformation, the method
                               // returns null and A's response is dropped.
                               proto = DiscoveryUtil.getMapperAPI().getProtocol(resourcetype, operation, protocol);
                               it = proto.getRows("ProtocolInformation");
                               if(!it.hasNext()){
                                       logger.log(Level.FINEST,"Protocol undefined in Mapper for TYPE :: {0}:: for host ::{1}", new Object[]{resourcetype, neCtxt.getRemoteHost()});
                                       return null;
                               }
                               r = (Row)it.next();
                               interactionID =(String)r.get("INTERACTIONID");
                               recordIterator = proto.getRows("RecordInformation");
                               recordList = new ArrayList ();
                               while(recordIterator.hasNext())
                               {
                                       Row recordInfo = (Row)recordIterator.next();
                                       recordList.add(recordInfo.get("RECORDID"));
                               }
                               if(recordList == null || recordList.size() == 0){
                                       logger.log(Level.FINEST,"Record is null:: for host ::{0}", neCtxt.getRemoteHost());
                                       return null;
                               }
                               // Every operation goes over tempConnectionID, the first working
                               // connection from the probe or the fallback.
                               DataRetrievalResponseRecord dr = sendRequest (tempConnectionID, interactionID, recordList, recordID, neCtxt, store, isRecordCustomizationRequired );
                               if(dr != null){
                                       respList.add(dr);
                               }
                       }
                       return respList;
               }
               catch(DataAccessException dae){
                       throw new TopoException( dae.getMessage(), dae );
               }
               catch(MapperException dae){
                       throw new TopoException( dae.getMessage(), dae );
               }
               catch(ResourceException dae){
                       throw new TopoException( dae.getMessage(), dae );
               }
               catch(RemoteException dae){
                       throw new TopoException( dae.getMessage(), dae );  
               }                  
       }

       /**
        * Tries each connection in order by executing the given interaction with the given record.
        * Returns the IDs whose response status is 1, or null when connectionList is null or empty.
        * The returned list is also stored as the context's current connection list, even when it
        * is empty. The first successful response, with its connection and interaction, is cached
        * in the context for sendRequest.
        */
       private static List getSuccessfulConnectionList (ObjectStore store, List connectionList, String interactionID, String recordID, String connectionCriteria, NetworkElementDiscoveryContext neCtxt, boolean isRecordCustomizationRequired) throws TopoException{
               logger.entering("DataRetrievalTask","getSuccessfulConnectionList", new Object[] {connectionList, interactionID, recordID, connectionCriteria});
               List successList = null;
               if(connectionList == null || connectionList.size() == 0){
                       return null;
               }
               try{
                       InitialContext ic = new InitialContext();
                       ProtocolConnectionSpec conSpec = null;
                       // The interaction spec and the record are fetched once and shared by all
                       // connections tried.
                       ProtocolInteractionSpec iSpec = DiscoveryUtil.getRAConfigurationAPI().getInteractionSpec(new SegmentationParameters(), interactionID);
                       Record iRec = DiscoveryUtil.getRAConfigurationAPI().getRecord(new SegmentationParameters(), recordID);

                       successList = new ArrayList(); 

                       for (int i=0; i<connectionList.size(); i++){
                               Object currentConnectionSpec = connectionList.get(i);
                               String connectionID = null;
                               // Entries are either Rows carrying CONNECTIONID (data-retrieval and
                               // mapper configuration) or plain ID Strings (context connection
                               // lists), so both forms are accepted.
                               if(currentConnectionSpec instanceof Row){
                                       connectionID = (String)((Row)currentConnectionSpec).get("CONNECTIONID");
                               }
                               else{
                                       connectionID = (String)currentConnectionSpec;
                               }

                               conSpec = DiscoveryUtil.getRAConfigurationAPI().getConnectionSpec(new SegmentationParameters(), connectionID);
                               // The connector factory is found in JNDI under "java:/connector/"
                               // followed by the spec's protocol. A lookup failure ends the whole
                               // probe with a TopoException.
                               ProtocolConnectionFactory connFactory = (ProtocolConnectionFactory)ic.lookup("java:/connector/"+ conSpec.getProtocol());
                               try{
                                       ProtocolConnectionSpecFactory connSpecFactory = connFactory.getProtocolConnectionSpecFactory();
                                       String tempKey = null;
                                       HashMap hm = neCtxt.getJCAProperties();
                                       if( hm == null){
                                               hm = new HashMap();
                                       }
                                       // A "$" prefix marks a connection to be generated for this
                                       // host. For "$ip", the key "ip" maps to the ID from
                                       // ConnectionIDGenerator while the spec is customized, so
                                       // get can return it. The generated ID, not "$ip", is what
                                       // gets recorded on success.
                                       if(connectionID.startsWith("$")){
                                               String tempConnectionID = ConnectionIDGenerator.getConnectionID (conSpec, neCtxt.getRemoteHost());
                                               tempKey = connectionID.substring(1);
                                               logger.log(Level.FINEST, "Adding {0} value {1}" , new Object[]{tempKey, tempConnectionID});
                                               hm.put(tempKey, tempConnectionID);
                                               neCtxt.setJCAProperties(hm);
                                               connectionID = tempConnectionID;
                                       }
                                       // The connector may fill placeholders in the spec by
                                       // calling get on this new task, which reads the context
                                       // from store.
                                       conSpec = connSpecFactory.customizeConnectionSpec(conSpec,new DataRetrievalTask(store));
                                       // The temporary key is removed afterwards, so it does not
                                       // stay in the context's JCA properties.
                                       if(tempKey != null){
                                               hm.remove(tempKey);
                                               neCtxt.setJCAProperties(hm);
                                       }
                               }
                               catch (ResourceException re){
                                       // A customization failure is only logged. The uncustomized
                                       // spec is then used to open the connection.
                                       logger.log(Level.WARNING,"{0}:: for host ::{1}",new Object[]{re.getMessage(),neCtxt.getRemoteHost()});
                               }
                               Connection con = null;
                               // A connection that cannot be opened is skipped silently. con stays
                               // null and the loop moves on to the next entry.
                               try{
                                       con = connFactory.getConnection(conSpec);
                               }
                               catch(ResourceException e)
                               {
                               }
                               ProtocolRecordFactory protocolRecordFactory = connFactory.getProtocolRecordFactory();

                               logger.log(Level.FINEST, "Connection fetched is {0}", con);
                               if(con != null)
                               {
                                       Interaction ixn = null;
                                       boolean closeConnection = true;
                                       try{ 
                                               String[] params = null;
                                               // iRec is reassigned, so the customized record is
                                               // the one used for every later connection in this
                                               // loop.
                                               if(isRecordCustomizationRequired){
                                                       iRec = protocolRecordFactory.customizeRecord(iRec, new DataRetrievalTask(store), params);
                                               }
                                               ixn = con.createInteraction();
                                               // A ResourceException from execute is not caught per
                                               // connection. It leaves the loop and becomes a
                                               // TopoException, so the remaining connections are
                                               // not tried.
                                               ProtocolResponseRecord oRec = (ProtocolResponseRecord)ixn.execute(iSpec, iRec );

                                               // Status 1 counts as success. Any other status skips
                                               // the entry without adding it.
                                               if(oRec.getStatus() == 1) {
                                               successList.add(connectionID);
                                               //Check if the connection spec already exists, else add the customized one to the table
                                               ProtocolConnectionSpec tempConSpec = null;
                                               try{
                                                       // A generated ID has no stored spec yet. The lookup
                                                       // then fails or returns null, and the customized
                                                       // spec is saved so sendRequest can find it by that
                                                       // ID.
                                                       tempConSpec = DiscoveryUtil.getRAConfigurationAPI().getConnectionSpec(new SegmentationParameters(), connectionID);
                                               }catch(Exception e){}
                                               if(tempConSpec == null)
                                               {
                                               logger.log(Level.FINEST, "Connection Spec added is {0}", conSpec);
                                               DiscoveryUtil.getRAConfigurationAPI().addConnectionSpec(new SegmentationParameters(), conSpec);	
                                               }
                                               // Only the first success in a run is cached. Later
                                               // successes under a criteria other than "first"
                                               // leave it unchanged.
                                               if(neCtxt.getSuccessResponse() == null)
                                               {
                                               logger.log(Level.FINEST, "Response added as success response is {0}", oRec);
                                                neCtxt.setSuccessResponse(oRec);
                                               neCtxt.setSuccessConnection(con);
                                               neCtxt.setSuccessInteraction(ixn);
                                               }
                                               else
                                               {
                                               logger.log(Level.FINEST, "success response not null {0}", neCtxt.getSuccessResponse());
                                               }
                                               // Any criteria other than "first", compared
                                               // case-insensitively, keeps probing. For connections
                                               // A, B and C, where A fails and B and C succeed,
                                               // "first" yields [B] and any other value yields [B,
                                               // C].
                                               if(connectionCriteria.equalsIgnoreCase("first"))
                                               {
                                                break;
                                               }
                                               }
                                       }finally{
                                                // The interaction and connection are closed in every
                                                // case, including when they were just cached in the
                                                // context.
                                                if(ixn != null)
                                                 {
                                                         ixn.close();
                                                 }
                                               con.close();
                                       }
                               }
                       }
                       // Replaces the context's connection list with the result, even an empty
                       // one. This is why getMapperResponse reads the context list again when it
                       // falls back.
                       neCtxt.setConnectionList(successList);
                       return successList;
               }
               catch(NamingException dae){
                       logger.logp(Level.WARNING,"DataRetrievalTask", "getSuccessfulConnectionList", dae.getMessage()+ neCtxt.getRemoteHost(), dae );
                       throw new TopoException( dae.getMessage(), dae );
               }
               catch(ResourceException re){
                       logger.log(Level.SEVERE, "ResourceException occured while trying to getSuccessfulConnectionList for host : {0} with message : {1}", new Object[]{neCtxt.getRemoteHost(),re.getMessage()});
                       logger.log(Level.FINEST, "ResourceException trace : ", re);
                       throw new TopoException( re.getMessage(), re );
               }
               catch(RemoteException dae){
                       logger.logp(Level.WARNING,"DataRetrievalTask", "getSuccessfulConnectionList", dae.getMessage()+ neCtxt.getRemoteHost(), dae );
                       throw new TopoException( dae.getMessage(), dae );
               }
               finally
               {
                     logger.exiting("DataRetrievalTask","getSuccessfulConnectionList", successList);
               }
       }

       /**
        * Opens a connection for connectionID and builds one DataRetrievalResponseRecord holding a
        * response per record. recordList may contain Rows with RECORDID or plain ID Strings.
        * Naming, resource and remote failures become TopoException. The interaction and connection
        * are closed when the method ends, whatever the outcome.
        */
       private static DataRetrievalResponseRecord sendRequest (String connectionID, String interactionID, List recordList, String tempRecordID, NetworkElementDiscoveryContext neCtxt, ObjectStore store, boolean isRecordCustomizationRequired ) throws TopoException, ResourceException{
               Object param[] = {connectionID, interactionID, recordList};
               logger.entering("DataRetrievalTask","sendRequest",param); 
               Connection con = null;
               Interaction ixn = null;
               try{
                       InitialContext ic = new InitialContext();
                       ProtocolConnectionSpec conSpec = DiscoveryUtil.getRAConfigurationAPI().getConnectionSpec(new SegmentationParameters(), connectionID);
                       // The factory is found the same way as during probing, from the spec's
                       // protocol under "java:/connector/".
                       ProtocolConnectionFactory connFactory = (ProtocolConnectionFactory)ic.lookup("java:/connector/"+ conSpec.getProtocol());
                       con = connFactory.getConnection(conSpec);
                       ProtocolRecordFactory protocolRecordFactory = connFactory.getProtocolRecordFactory();
                       DataRetrievalResponseRecord drRespRec = new DataRetrievalResponseRecord();

                       ixn = con.createInteraction();
                       // A single interaction and interaction spec serve every record in the list.
                       ProtocolInteractionSpec iSpec = DiscoveryUtil.getRAConfigurationAPI().getInteractionSpec(new SegmentationParameters(), interactionID);
                       for (int i=0; i<recordList.size(); i++)
                       {
                               Object tempRec = recordList.get(i);
                               String recordID = null;
                               if(tempRec instanceof Row){
                                       recordID = (String)((Row)tempRec).get("RECORDID");
                               }
                               else{
                                       recordID = (String)tempRec;
                               }
                               ProtocolResponseRecord outputRecord = (ProtocolResponseRecord)neCtxt.getSuccessResponse();
                               // For the probe record (matched case-insensitively), the response
                               // cached by getSuccessfulConnectionList is reused instead of
                               // executing again. For records [R1, R2] with tempRecordID R1, R1 is
                               // reused and R2 is executed.
                               if(recordID.equalsIgnoreCase( tempRecordID) && outputRecord != null){
                                      logger.log(Level.FINEST,"already collected data for RecordID {0} in getSuccessfulConnectionList :: response is {1}" ,new Object[]{recordID, outputRecord});
                                      drRespRec.addResponse(recordID, outputRecord);
                                      drRespRec.addInteraction( neCtxt.getSuccessInteraction());
                                      drRespRec.addConnection( neCtxt.getSuccessConnection());
                                      // The cache is cleared once used, so a later call for the
                                      // same record ID executes it afresh.
                                      neCtxt.setSuccessResponse(null);
                                      neCtxt.setSuccessInteraction(null);
                                      neCtxt.setSuccessConnection(null);
                               }
                               else{
                                      // Records are fetched by ID for each call. They are
                                      // customized through a new task backed by store only when
                                      // isRecordCustomizationRequired is set.
                                      Record iRec = DiscoveryUtil.getRAConfigurationAPI().getRecord(new SegmentationParameters(), recordID);
                                      String[] params = null;
                                      if(isRecordCustomizationRequired)
                                      {
                                           iRec = protocolRecordFactory.customizeRecord(iRec, new DataRetrievalTask(store), params);
                                      }
                                      outputRecord = (ProtocolResponseRecord)ixn.execute(iSpec, iRec );
                                      drRespRec.addInteraction(ixn);
                                      drRespRec.addConnection(con);
                                      drRespRec.addResponse(recordID, outputRecord);
                               }
                       }
                       logger.exiting("DataRetrievalTask","sendRequest", drRespRec.getResponseMap());
                       return drRespRec;
               }
               catch(NamingException e)
               {
                       throw new TopoException( e.getMessage(), e );
               }
               catch(ResourceException e)
               {
                       throw new TopoException( e.getMessage(), e );
               }
               catch(RemoteException e)
               {
                       throw new TopoException( e.getMessage(), e );
               }
               finally
               {
                     if(ixn != null)
                     {
                             ixn.close();
                     }
                     if(con != null)
                     {
                             con.close();
                     }
               }
       }

       /**
        * Callback that connectors use to resolve placeholders. "REMOTE_HOST", in any case, returns
        * the element's remote host. Any other key is looked up, as given, in the context's JCA
        * properties. Returns null when there are no properties or the key is absent.
        */
       public Object get(Object key ,PlaceHolderMetaData pd) {
               logger.log(Level.FINEST,"get {0}", key);
               String keystr = key.toString();
               // The context is read from the store on every call. This is how the temporary "$"
               // connection keys added during probing become visible.
               NetworkElementDiscoveryContext neCtxt  = (NetworkElementDiscoveryContext)nestore.getObject("NetworkElementDiscoveryContext");
               Object val = null;

               if (key.toString().equalsIgnoreCase("REMOTE_HOST")) {
                        val = neCtxt.getRemoteHost();
                }
                else if (neCtxt.getJCAProperties() != null)
                {
                        val = neCtxt.getJCAProperties().get(key);
                }
               logger.log(Level.FINEST," key {0} val returned {1} ", new Object[] {keystr, val});
               return val;
       }

      /**
       * Makes the current connection list the previous one and empties the current list. Nothing
       * changes when the current list is already null. Later calls then try the configured
       * connections first and use the previous list only as a fallback.
       */
      public static void clearConnection(NetworkElementDiscoveryContext neCtxt, Row typeConf){       
              if(neCtxt.getConnectionList() == null){
                      return;
              }
              neCtxt.setPreviousConnectionList( neCtxt.getConnectionList() );
              neCtxt.setConnectionList( null );
      }
}
