package com.adventnet.nms.severity.util;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.severity.model.SeverityIterator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

/**
 * The SeverityConfigurationUtil is the delegate class for SeverityBean.
 */
public class SeverityConfigurationUtil
{
  private static Logger logger;
  static {
    logger = Logger.getLogger(SeverityConfigurationUtil.class.getName());
  }

  /**
   * Singleton instance of the SeverityConfigurationUtil class
   */
  private static SeverityConfigurationUtil severityUtil = null;
  /**
   * Passing "*" as the column name selects every column of SeverityNode.
   */
  private static final String SELECTALLCOLUMNS = "*";

  /**
   * Lookup name for configuration record
   */
  private String configurationRecordStr = "ConfigurationRecord";

  /**
   * Session bean reference for ConfigurationRecord  
   */
  private ConfigurationRecord crBean = null;

  /**
   * Segmentation Parameter can be used to specify segement params 
   */
  private SegmentationParameters segParam = null;



  /**
   * Instances are created only through getInstance.
   */
  private SeverityConfigurationUtil() {
  }

  /**
   * This method can be used for getting Singleton instance of this Class
   *
   * @return Instace of SeverityConfigurationUtil class.
   */
  public synchronized static SeverityConfigurationUtil getInstance(){
    // The class-level lock means only one instance is built and initialised. Other callers wait
    // until init has finished.
    if( severityUtil != null ) return severityUtil;
    severityUtil = new SeverityConfigurationUtil();
    severityUtil.init();
    return severityUtil;
  }

        private void init() {
          // Both values are kept for the life of the singleton, so the tier-id property is read
          // only once.
          segParam = constructSegmentationParam();
          crBean = getConfigurationAPI();
        }

  /**
   * Initialize the ConfigurationRecord Session bean object.
   * This will be used for getting the Severity configuration
   * details from the ConfigurationStorage.
   */
  private  ConfigurationRecord getConfigurationAPI()
  {
     try{
        // The default JNDI environment is used, and the name in configurationRecordStr is looked
        // up exactly as given.
        InitialContext context = new InitialContext();
        logger.log(
                   Level.FINER,
                   "Going to look up for ConfigurationRecord session bean."
                  );       
        ConfigurationRecordHome crHome = (ConfigurationRecordHome)context.lookup(configurationRecordStr);
        ConfigurationRecord crBean = crHome.create();
        return crBean;
     }catch(Exception e){
       logger.log( Level.SEVERE, "Execption while lookingup ConfigurationRecord SessionBean", e);
       // Any lookup or create failure is rethrown as an unchecked EJBException that carries only
       // the message. The full cause is logged just above.
       throw new javax.ejb.EJBException(e.getMessage());
     }
  }

  /**
   * Construct the segmentParam
   */
  private SegmentationParameters constructSegmentationParam() {
    SegmentationParameters segParam = new SegmentationParameters();
    // If the tier-id property is not set, null is passed as the tier id.
    segParam.setDrivenModuleTierId(System.getProperty("tier-id"));
    return segParam ;
  }

  /**
   * Fetches the records matching the given query.
   */
  private DataObject getDO(SelectQuery selectQuery) throws SeverityException {
    DataObject dataObject = null;
    try{
        // Every query uses the same segment parameters. RemoteException and CISException are both
        // wrapped in SeverityException, with the query text in the message.
        dataObject = crBean.getRecord(segParam, selectQuery);
     }catch( RemoteException re ){
        throw new SeverityException( "RemoteException while getting Records for SelectQuery"+selectQuery, re );
     }catch( CISException ce ){
        throw new SeverityException( "CIS Exception while fetching Records for SelectQuery "+selectQuery, ce );
     }
    return dataObject;
  }

   /**
   * Get the DataObject for the SeverityId
   * @param row the row holding the severityId for the severity node, which is associated
   *       with the ApplicationEvent or a Fault.
   * @return DataObject will have the details of the SeverityNode
   */
  public DataObject getSeverityNode ( Row row) throws SeverityException {
    DataObject dataObject = null;
    try{
      // The record is fetched using the key values set on the given row.
      dataObject = crBean.getRecord(segParam, row);
    }catch( RemoteException re ){
       throw new SeverityException( "RemoteException while fetching SeverityNode for SeverityId : "+row, re );
    }catch( CISException ce ){
       throw new SeverityException( "CIS Exception while fetching SeverityNode for SeverityId : "+row, ce );
    }
    return dataObject;
  }

  /**
   * Get the DataObject for the SeverityValue
   * @param severityValue the severityValue for the severity node, which is associated
   *       with the ApplicationEvent or a Fault.
   * @return DataObject will have the details of the SeverityNode
   */
  public DataObject getSeverityNode ( int severityValue ) throws SeverityException {

    SelectQuery selectQuery = getSelectQueryForSeverityValue(severityValue);
    return getDO(selectQuery);
  }

  /**
    *  Returns DataObject, having all the SeverityNodes  which have criticality
    *  SELECT * FROM SEVERITYNODE WHERE SEVERITYVALUE > 0 ORDER BY SEVERITYVALUE ASC
    *  @return a DataObject for associated all the Severityid. Object
    *          will be ordered in descending order of their criticality
    */
  public DataObject getSeverityNodesWithCriticality () throws SeverityException {

      //Select Columns
      SelectQuery selectQuery = new SelectQueryImpl(new Table("SeverityNode"));
      selectQuery.addSelectColumn(new Column("SeverityNode", SELECTALLCOLUMNS));

      // Order by clause and Criteria
      selectQuery.addSortColumn(new SortColumn("SeverityNode", "SEVERITYVALUE", true));
      Column whereColumn = new Column("SeverityNode", "SEVERITYVALUE");

      // 5 : greater than
      Criteria criteria = new Criteria(whereColumn, new Long(0), 5);
      selectQuery.setCriteria(criteria);

      return getDO(selectQuery);
    }

  /**
    *  Returns DataObject, having all the SeverityNodes which does not have criticality.
    *  SELECT * FROM SEVERITYNODE WHERE SEVERITYVALUE < 0 ORDER BY SEVERITYVALUE ASC
    *  @return a DataObject for associated all the Severityid. Object
    *          will be ordered in descending order of their criticality
    */
  public DataObject getSeverityNodesWithNoCriticality () throws SeverityException {

      //Select Columns
      SelectQuery selectQuery = new SelectQueryImpl(new Table("SeverityNode"));
      selectQuery.addSelectColumn(new Column("SeverityNode", SELECTALLCOLUMNS));

      // Order by clause and Criteria
      selectQuery.addSortColumn(new SortColumn("SeverityNode", "SEVERITYVALUE", true));
      Column whereColumn = new Column("SeverityNode", "SEVERITYVALUE");

      // 7 : less than
      Criteria criteria = new Criteria(whereColumn, new Long(0), 7);
      selectQuery.setCriteria(criteria);

      return getDO(selectQuery);
  }

  /**
    *  Returns DataObject, having all the SeverityNodes.
    *  SELECT * FROM SEVERITYNODE ORDER BY SEVERITYVALUE ASC
    *  @return a DataObject for associated all the Severityid. Object
    *          will be ordered in descending order of their criticality
    */
  public DataObject getSeverityNodes () throws SeverityException {

      //Select Columns
      SelectQuery selectQuery = new SelectQueryImpl(new Table("SeverityNode"));
      selectQuery.addSelectColumn(new Column("SeverityNode", SELECTALLCOLUMNS));

      // Order by clause
      selectQuery.addSortColumn(new SortColumn("SeverityNode", "SEVERITYVALUE", true));
      return getDO(selectQuery);
  }


  /**
   *  Method to check weather the object with the SeverityId exist in the database.
   *  @return true, if SeverityId exist in the database. false, if SeverityId does not exist.
   */
  public boolean contains ( String severityId ) throws SeverityException {
    boolean contained = false;
    DataObject dataObject = null;
    try{
      Row row = new Row( "SeverityNode" );
      row.set("SEVERITYID", severityId);
      dataObject = crBean.getRecord(segParam, row);
      // An empty result means no SeverityNode row has this SEVERITYID.
      if(!dataObject.isEmpty()){
        contained = true;
      }
    }catch( RemoteException re ){
       throw new SeverityException( "RemoteException while fetching SeverityNode for SeverityId : "+severityId, re );
    }catch( CISException ce ){
       throw new SeverityException( "CIS Exception while fetching SeverityNode for SeverityId : "+severityId, ce );
    }
    return contained;
  }

  /**
   * Method to check weather the object with the severityValue exist in the database or not.
   * @return true, if SeverityValue exist in the database. false, if SeverityValue does not exist.
   */
  public boolean contains( int severityValue ) throws SeverityException {
    boolean contained = false;
    DataObject dataObject = null;
    SelectQuery selectQuery = getSelectQueryForSeverityValue(severityValue);
    dataObject = getDO(selectQuery);
    // Any number of matching rows counts as present.
    if(!dataObject.isEmpty()){
      contained = true;
    }
    return contained;
  }

  /**
    * Returns iterator of DataObject, having all the SeverityId, which are configured in the system.
    * The iterator will be in the order of their criticality in decending order.
    * ie, SeverityNode with lesser value will be at the end of the list
    *
    * @return a iterator of  DataObject for all the Severity node. The iterator will be ordered in 
    *         in the descending order of SeverityValue field in severity node
    */
  public SeverityIterator getSeverityIterator () throws SeverityException {
    // Only nodes with SEVERITYVALUE above zero go into the iterator. Zero and negative nodes are
    // left out.
    DataObject dataObject = getSeverityNodesWithCriticality();
    SeverityIterator severityIterator = new SeverityIterator(dataObject);
    return severityIterator;
  }

  /**
   * Compares the order of two SeverityId. 
   * ie, returns 0 if they have same order, return 1 if second parameter is lesser than the first one, otherwise
   * return -1
   * @return 0, if both have same SeverityValue
   *             1, if severityId2 has lesser order than severityId1
   *             -1, if severityId2 has greater order than severityId1
   *  @throws SeverityException 
   */

  public int compare ( int severityValue1, int severityValue2) throws SeverityException {
    int returnValue = 0;
    // Negative values mark nodes without criticality and are rejected with an unchecked exception.
    // Zero is accepted.
    if(severityValue1 < 0 ){
      String exceptionStr = "Non Criticality node with severityValue : "+severityValue1+" cannot be compared with other Severity nodes.";
      throw new IllegalArgumentException(exceptionStr);
    }
    if(severityValue2 < 0 ){
      String exceptionStr = "Non Criticality node with severityValue : "+severityValue2+" cannot be compared with other Severity nodes.";
      throw new IllegalArgumentException(exceptionStr);
    }
    // The result is 1 when the first value is greater. For example, compare(4, 2) is 1 and
    // compare(2, 4) is -1.
    if(severityValue1 == severityValue2){
      returnValue = 0;
    }else if(severityValue1 > severityValue2){
      returnValue = 1;
    }else{
      returnValue = -1;
    }
    return returnValue;
  }


  public int compare ( String severityId1, String severityId2) throws SeverityException {

    // Null ids are rejected before any record is fetched.
    validateInput(severityId1);
    validateInput(severityId2);
    
    int returnValue = 0;
    // Each id costs one record fetch. The values are then compared by the int overload.
    int severityValue1 = getSeverityValueForSeverityId(severityId1);
    int severityValue2 = getSeverityValueForSeverityId(severityId2);

    return compare(severityValue1, severityValue2);
  }

  /**
   * Only null is rejected. Empty strings pass.
   */
  private void validateInput(Object obj) throws SeverityException {
    if(obj==null){
      throw new SeverityException("Invalid parameter.  Parameter cannot be null");
    }
  }

  private SelectQuery getSelectQueryForSeverityValue(int severityValue){
      SelectQueryImpl sQuery = new SelectQueryImpl(new Table("SeverityNode"));

      //Select Columns
      Column selectColumn = new Column("SeverityNode", SELECTALLCOLUMNS);
      sQuery.addSelectColumn(selectColumn);

      //Criteria (0 : equal)
      Criteria criteria = new Criteria(new Column("SeverityNode", "SEVERITYVALUE"), new Integer(severityValue), 0);
      sQuery.setCriteria(criteria);

     return sQuery;
  }

  private int getSeverityValueForSeverityId(String severityId) throws SeverityException {
    Row row = new Row("SeverityNode" );
    row.set("SEVERITYID", severityId);
    DataObject dObject = getSeverityNode(row);
    Iterator iterator = null;
    Integer intObj = null;
    try{
      // SEVERITYVALUE is taken from the first SeverityNode row, and the cast assumes the column is
      // held as an Integer.
      intObj = (Integer)dObject.getFirstValue("SeverityNode", "SEVERITYVALUE" );
    }catch(DataAccessException de){
      throw new SeverityException("Exception while getting Rows from DataObject.",de);
    }
    return intObj.intValue();
  }
}
