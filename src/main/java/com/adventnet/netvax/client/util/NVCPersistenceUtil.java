package com.adventnet.netvax.client.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.netvax.TopoHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class NVCPersistenceUtil
{
  /**
   * Method to test to check whether Methods execute
   */
  public static void testworking()
  {

  }

  /**
   * Method to get DataObject which contains details about the requested Report
   *
   * @param scanID ID of the Scan for which the report details are requested
   * @return DataObject which contains report details
   */
  public static DataObject getReportDetails(String scanID, Criteria additionalCrit) throws Exception
  {

    /* Creating master Table*/
    Table baseTable = new Table("TestReport");

    /* Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /* Select all Columns*/
    Column selectCol = new Column("TestReport", "*");
    query.addSelectColumn(selectCol);

    String[] scanidCol = new String[]{"SCANID"};

    /* Performing sub-query for report details*/
    selectCol = new Column("VulnerabilityScan", "*");
    query.addSelectColumn(selectCol);

    Join joinScan = new Join("TestReport", "VulnerabilityScan", scanidCol,
        scanidCol, Join.INNER_JOIN);
    query.addJoin(joinScan);

    /* Details about scan inputs*/
    selectCol = new Column("ScanInputs", "*");
    query.addSelectColumn(selectCol);

    Join joinDetails = new Join("VulnerabilityScan", "ScanInputs", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinDetails);

    String[] portidCol = new String[]{"PORTID"};

    /* Details about PortID*/
    selectCol = new Column("OpenPorts", "*");
    query.addSelectColumn(selectCol);

    joinDetails = new Join("TestReport", "OpenPorts", portidCol, portidCol,
        Join.LEFT_JOIN);
    query.addJoin(joinDetails);

    String[] ridCol = new String[]{"RESOURCEID"};

    /* Details about ResourceID*/
    selectCol = new Column("Resources", "*");
    query.addSelectColumn(selectCol);

    Join joinr1 = new Join("TestReport", "Resources", ridCol, ridCol,
        Join.INNER_JOIN);
    query.addJoin(joinr1);

    String[] neidCol = new String[]{"NETWORKELEMENTID"};

    /* Detail about NEComponent*/
    selectCol = new Column("NEComponent", "*");
    query.addSelectColumn(selectCol);

    Join joinr2 = new Join("Resources", "NEComponent", ridCol, neidCol,
        Join.INNER_JOIN);
    query.addJoin(joinr2);

    /* details of NeInterface*/
    selectCol = new Column("NEInterface", "*");
    query.addSelectColumn(selectCol);

    Join joinr3 = new Join("NEComponent", "NEInterface", ridCol, ridCol,
        Join.INNER_JOIN);
    query.addJoin(joinr3);

    String[] neIidCol = new String[]{"NEINTERFACEADDRESSID"};
    String[] aidCol = new String[]{"ADDRESSID"};

    /* Detail about Address*/
    selectCol = new Column("Address", "*");
    query.addSelectColumn(selectCol);

    Join joinr4 = new Join("NEInterface", "Address", neIidCol, aidCol,
        Join.INNER_JOIN);
    query.addJoin(joinr4);

    /* Detail about IPv4Address*/
    selectCol = new Column("IPv4Address", "*");
    query.addSelectColumn(selectCol);

    Join joinr5 = new Join("Address", "IPv4Address", aidCol, aidCol,
        Join.INNER_JOIN);
    query.addJoin(joinr5);

    /* Detail about Network Element*/
    selectCol = new Column("NetworkElement", "*");
    query.addSelectColumn(selectCol);

    Join joinr6 = new Join("Resources", "NetworkElement", ridCol, ridCol,
        Join.INNER_JOIN);
    query.addJoin(joinr6);

    /* Performing sub-query to get TestCaseVulnerability from ID*/
    String[] tcidCol = new String[]{"TESTCASEID"};
    selectCol = new Column("TestCaseVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join1 = new Join("TestReport", "TestCaseVulnerability", tcidCol,
        tcidCol, Join.INNER_JOIN);
    query.addJoin(join1);

    /* Performing sub-query to get Vulnerability from ID*/
    String[] vulidCol = new String[]{"VULNERABILITYID"};
    selectCol = new Column("Vulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join2 = new Join("TestCaseVulnerability", "Vulnerability", vulidCol,
        vulidCol, Join.INNER_JOIN);
    query.addJoin(join2);

    /* Detail about VulnerabilityReference*/
    selectCol = new Column("VulnerabilityReference", "*");
    query.addSelectColumn(selectCol);

    Join join3 = new Join("Vulnerability", "VulnerabilityReference", vulidCol,
        vulidCol, Join.LEFT_JOIN);
    query.addJoin(join3);

    /* Performing sub-query to get RiskFactor from ID*/
    String[] risCol11 = new String[]{"RISKFACTOR"};
    String[] risCol12 = new String[]{"RISKFACTORID"};
    selectCol = new Column("RiskFactor", "*");
    query.addSelectColumn(selectCol);

    Join join4 = new Join("Vulnerability", "RiskFactor", risCol11, risCol12,
        Join.INNER_JOIN);
    query.addJoin(join4);

    /* Performing sub-query to get VulnerabilityCategory from ID*/
    String[] catIdCol = new String[]{"CATEGORYID"};
    selectCol = new Column("VulnerabilityCategory", "*");
    query.addSelectColumn(selectCol);

    Join join5 = new Join("Vulnerability", "VulnerabilityCategory", catIdCol,
        catIdCol, Join.LEFT_JOIN);
    query.addJoin(join5);

    /* Performing sub-query to get ServiceVulnerability from ID*/
    selectCol = new Column("ServiceVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join6 = new Join("Vulnerability", "ServiceVulnerability", vulidCol,
        vulidCol, Join.LEFT_JOIN);
    query.addJoin(join6);

    /* Performing sub-query to get DefService from ServiceVulnerability from ID*/
    String[] serIdCol = new String[]{"SERVICEID"};
    selectCol = new Column("DefService", "*");
    query.addSelectColumn(selectCol);

    Join join7 = new Join("ServiceVulnerability", "DefService", serIdCol,
        serIdCol, Join.LEFT_JOIN);
    query.addJoin(join7);

    /* Creating Criteria */

    Column col = new Column("TestReport", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);

    Column col2 = new Column("TestReport", "RESULT");
    Criteria crit2 = new Criteria(col2, "POSITIVE", QueryConstants.EQUAL);

    Criteria totalCrit = crit1.and(crit2);

    if (additionalCrit != null)
    {
      totalCrit = totalCrit.and(additionalCrit);
    }

    query.setCriteria(totalCrit);

    /* Adding Sort Columns*/
    Column sortCol = new Column("RiskFactor", "RISKFACTORID");
    SortColumn sCol = new SortColumn(sortCol, false);
    query.addSortColumn(sCol);

    /* Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * Method to get DataObject which contains Scan Input details for the requested Scan
   *
   * @param scanID ID of the Scan for which the Input details are requested
   * @return DataObject which contains Scan Input Details
   */
  public static DataObject getScanInputs(String scanID) throws Exception
  {
    Column col2 = new Column("ScanInputs", "SCANID");
    Criteria crit = new Criteria(col2, new Long(scanID), QueryConstants.EQUAL);
    DataObject dobj1 = PersistenceHandler.persistence.get("ScanInputs", crit);
    boolean isInstant = dobj1.containsTable("ScanInputs");

    /*Creating master Table*/
    Table baseTable = new Table("VulnerabilityScan");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/

    Column selectCol = new Column("VulnerabilityScan", "*");
    query.addSelectColumn(selectCol);

    String[] scanidCol = new String[]
        {
            "SCANID"};
    String[] subScanID = new String[]
        {"SUBSCANID"};
    String[] groupID = new String[]
        {"GROUPID"};
    String scanIputjointype = "VulnerabilityScan";

    if (!isInstant)
    {
      /*getting scheduledscan*/
      selectCol = new Column("ScheduledScan", "*");
      query.addSelectColumn(selectCol);
      Join joinr1 = new Join("VulnerabilityScan", "ScheduledScan", scanidCol, subScanID,
          Join.LEFT_JOIN);
      query.addJoin(joinr1);
      scanIputjointype = "ScheduledScan";
    }

    /*joining Scaninputs*/

    selectCol = new Column("ScanInputs", "*");
    query.addSelectColumn(selectCol);

    Join joinDetails = new Join(scanIputjointype, "ScanInputs", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinDetails);

    /*joining HOSTS*/
    selectCol = new Column("ScanHosts", "*");
    query.addSelectColumn(selectCol);

    Join joinr2 = new Join("ScanInputs", "ScanHosts", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinr2);

    /*joining RANGE*/
    selectCol = new Column("ScanRange", "*");
    query.addSelectColumn(selectCol);

    Join joinr3 = new Join("ScanInputs", "ScanRange", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*joining ScanAddressGroup*/
    selectCol = new Column("ScanAddressGroup", "*");
    query.addSelectColumn(selectCol);

    joinr3 = new Join("ScanInputs", "ScanAddressGroup", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*joining AddressGroupTable*/

    selectCol = new Column("AddressGroup", "*");
    query.addSelectColumn(selectCol);
    joinr3 = new Join("ScanAddressGroup", "AddressGroup", groupID,
        groupID, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*joining AddressGroupHosts*/

    selectCol = new Column("AddressGroupHosts", "*");
    query.addSelectColumn(selectCol);
    joinr3 = new Join("AddressGroup", "AddressGroupHosts", groupID,
        groupID, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*joining AddressGroupRange*/

    selectCol = new Column("AddressGroupRange", "*");
    query.addSelectColumn(selectCol);
    joinr3 = new Join("AddressGroup", "AddressGroupRange", groupID,
        groupID, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*joining VulnerabilityGroup*/
    selectCol = new Column("ScanVulnGroup", "*");
    query.addSelectColumn(selectCol);
    joinr3 = new Join("ScanInputs", "ScanVulnGroup", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    selectCol = new Column("VulnerabilityGroup", "*");
    query.addSelectColumn(selectCol);
    joinr3 = new Join("ScanVulnGroup", "VulnerabilityGroup", groupID,
        groupID, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*joining ScanMail*/

    selectCol = new Column("ScanMail", "*");
    query.addSelectColumn(selectCol);
    joinr3 = new Join("ScanInputs", "ScanMail", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*joining Ticket Criteria*/

    selectCol = new Column("TicketCriteria", "*");
    query.addSelectColumn(selectCol);
    joinr3 = new Join("ScanInputs", "TicketCriteria", scanidCol,
        scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinr3);

    /*Creating Criteria */
    Column col = new Column("VulnerabilityScan", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);

    query.setCriteria(crit1);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * Method to get DataObject which contains details about the requested Detail Report
   *
   * @param scanID     ID of the Scan for which the report details are requested
   * @param templateID ID of Template based on which the filter must be applied to
   * @return DataObject which contains detail report details
   */
  public static DataObject getDetailReports(String scanID, String templateID, Criteria additionalCrit) throws Exception
  {

    /*Creating master Table*/
    Table baseTable = new Table("TestReport");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/

    Column selectCol = new Column("TestReport", "*");
    query.addSelectColumn(selectCol);

    String[] scanidCol = new String[]
        {"SCANID"};

    /*Performing sub-query for report details*/
    selectCol = new Column("VulnerabilityScan", "*");
    query.addSelectColumn(selectCol);

    Join joinScan = new Join("TestReport", "VulnerabilityScan", scanidCol, scanidCol,
        Join.INNER_JOIN);
    query.addJoin(joinScan);

    /*Details about scan inputs*/
    selectCol = new Column("ScanInputs", "*");
    query.addSelectColumn(selectCol);

    Join joinDetails = new Join("VulnerabilityScan", "ScanInputs", scanidCol, scanidCol,
        Join.LEFT_JOIN);
    query.addJoin(joinDetails);

    String[] portidCol = new String[]
        {"PORTID"};

    /*Details about portID*/
    selectCol = new Column("OpenPorts", "*");
    query.addSelectColumn(selectCol);

    joinDetails = new Join("TestReport", "OpenPorts", portidCol, portidCol, Join.LEFT_JOIN);
    query.addJoin(joinDetails);

    String[] ridCol = new String[]
        {"RESOURCEID"};

    /*Details about resource*/

    selectCol = new Column("Resources", "*");
    query.addSelectColumn(selectCol);

    Join joinr1 = new Join("TestReport", "Resources", ridCol, ridCol, Join.INNER_JOIN);
    query.addJoin(joinr1);

    String[] neidCol = new String[]
        {"NETWORKELEMENTID"};

    /*Details about NEComponent*/

    selectCol = new Column("NEComponent", "*");
    query.addSelectColumn(selectCol);

    Join joinr2 = new Join("Resources", "NEComponent", ridCol, neidCol, Join.INNER_JOIN);
    query.addJoin(joinr2);

    /*Details about NeInterface*/

    selectCol = new Column("NEInterface", "*");
    query.addSelectColumn(selectCol);

    Join joinr3 = new Join("NEComponent", "NEInterface", ridCol, ridCol, Join.INNER_JOIN);
    query.addJoin(joinr3);

    /*Details about Address*/
    String[] neIidCol = new String[]
        {"NEINTERFACEADDRESSID"};
    String[] aidCol = new String[]
        {"ADDRESSID"};

    selectCol = new Column("Address", "*");
    query.addSelectColumn(selectCol);

    Join joinr4 = new Join("NEInterface", "Address", neIidCol, aidCol, Join.INNER_JOIN);
    query.addJoin(joinr4);

    /*Details about IPV4 address*/

    selectCol = new Column("IPv4Address", "*");
    query.addSelectColumn(selectCol);

    Join joinr5 = new Join("Address", "IPv4Address", aidCol, aidCol, Join.INNER_JOIN);
    query.addJoin(joinr5);

    /*Details about NetworkElement*/

    selectCol = new Column("NetworkElement", "*");
    query.addSelectColumn(selectCol);

    Join joinr6 = new Join("Resources", "NetworkElement", ridCol, ridCol, Join.INNER_JOIN);
    query.addJoin(joinr6);

    /*Performing sub-query to get TestCaseVulnerability from ID*/
    String[] tcidCol = new String[]
        {"TESTCASEID"};
    selectCol = new Column("TestCaseVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join1 = new Join("TestReport", "TestCaseVulnerability", tcidCol, tcidCol, Join.INNER_JOIN);
    query.addJoin(join1);

    /* Performing sub-query to get Vulnerability from ID*/
    String[] vulidCol = new String[]
        {"VULNERABILITYID"};
    selectCol = new Column("Vulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join2 = new Join("TestCaseVulnerability", "Vulnerability", vulidCol, vulidCol, Join.INNER_JOIN);
    query.addJoin(join2);

    /* Detail about VulnerabilityReference*/
    selectCol = new Column("VulnerabilityReference", "*");
    query.addSelectColumn(selectCol);

    Join join3 = new Join("Vulnerability", "VulnerabilityReference", vulidCol, vulidCol, Join.LEFT_JOIN);
    query.addJoin(join3);

    /* Performing sub-query to get RiskFactor from ID*/
    String[] risCol11 = new String[]
        {"RISKFACTOR"};
    String[] risCol12 = new String[]
        {"RISKFACTORID"};
    selectCol = new Column("RiskFactor", "*");
    query.addSelectColumn(selectCol);

    Join join4 = new Join("Vulnerability", "RiskFactor", risCol11, risCol12, Join.INNER_JOIN);
    query.addJoin(join4);

    /* Detail about ReportRiskFilter */
    selectCol = new Column("ReportRiskFilter", "*");
    query.addSelectColumn(selectCol);

    join4 = new Join("RiskFactor", "ReportRiskFilter", risCol12, risCol12, Join.INNER_JOIN);
    query.addJoin(join4);

    /* Performing sub-query to get VulnerabilityCategory from ID*/
    String[] catIdCol = new String[]
        {"CATEGORYID"};
    selectCol = new Column("VulnerabilityCategory", "*");
    query.addSelectColumn(selectCol);

    Join join5 = new Join("Vulnerability", "VulnerabilityCategory", catIdCol, catIdCol, Join.LEFT_JOIN);
    query.addJoin(join5);

    /* Detail about ReportCategoryFilter */
    selectCol = new Column("ReportCategoryFilter", "*");
    query.addSelectColumn(selectCol);

    join5 = new Join("VulnerabilityCategory", "ReportCategoryFilter", catIdCol, catIdCol, Join.INNER_JOIN);
    query.addJoin(join5);

    /* Performing sub-query to get ServiceVulnerability from ID*/
    selectCol = new Column("ServiceVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join6 = new Join("Vulnerability", "ServiceVulnerability", vulidCol, vulidCol, Join.LEFT_JOIN);
    query.addJoin(join6);

    /* Performing sub-query to get DefService from ServiceVulnerability from ID*/
    String[] serIdCol = new String[]
        {"SERVICEID"};
    selectCol = new Column("DefService", "*");
    query.addSelectColumn(selectCol);

    Join join7 = new Join("ServiceVulnerability", "DefService", serIdCol, serIdCol, Join.LEFT_JOIN);
    query.addJoin(join7);

    /* Detail about ReportServiceFilter */
    selectCol = new Column("ReportServiceFilter", "*");
    query.addSelectColumn(selectCol);

    join7 = new Join("DefService", "ReportServiceFilter", serIdCol, serIdCol, Join.INNER_JOIN);
    query.addJoin(join7);

    /* Creating Criteria */
    Column col = new Column("TestReport", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);

    Column col2 = new Column("TestReport", "RESULT");
    Criteria crit2 = new Criteria(col2, "POSITIVE", QueryConstants.EQUAL);

    Column col3 = new Column("ReportRiskFilter", "TEMPLATEID");
    Criteria crit3 = new Criteria(col3, new Long(templateID), QueryConstants.EQUAL);

    Column col4 = new Column("ReportCategoryFilter", "TEMPLATEID");
    Criteria crit4 = new Criteria(col4, new Long(templateID), QueryConstants.EQUAL);

    Column col5 = new Column("ReportServiceFilter", "TEMPLATEID");
    Criteria crit5 = new Criteria(col5, new Long(templateID), QueryConstants.EQUAL);

    Criteria totalCrit = crit1.and(crit2).and(crit3).and(crit4).and(crit5);

    if (additionalCrit != null)
    {
      totalCrit = totalCrit.and(additionalCrit);
    }

    query.setCriteria(totalCrit);

    /* Adding Sort Columns*/

    Column sortCol = new Column("RiskFactor", "RISKFACTORID");
    SortColumn sCol = new SortColumn(sortCol, false);
    query.addSortColumn(sCol);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * Method to get DataObject which contains Vulnerability Category details
   *
   * @return DataObject which contains VulnerabilityCategory details
   */
  public static DataObject getVulnerabilityCategory() throws Exception
  {

    /*Creating master Table*/
    Table vulcat = new Table("VulnerabilityCategory");

    /*Creating select query and adding criteria*/
    SelectQuery query2 = new SelectQueryImpl(vulcat);

    /* Select all Columns*/
    Column selectCol2 = new Column("VulnerabilityCategory", "*");
    query2.addSelectColumn(selectCol2);
    DataObject vulcatdobj = PersistenceHandler.persistence.get(query2);
    return vulcatdobj;
  }

  /**
   * Method to get DataObject which contains Vulnerability scan details
   *
   * @param scanID ID of Scan for which details are requested
   * @return DataObject which contains Vulnerability scan details
   */
  public static DataObject getVulnerabilityScan(String scanID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("VulnerabilityScan");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("VulnerabilityScan", "*");
    query.addSelectColumn(selectCol);

    /*Creating Criteria */
    if (scanID != null)
    {
      Column col = new Column("VulnerabilityScan", "SCANID");
      Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);
      query.setCriteria(crit1);
    }

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * Method to get DataObject which contains Vulnerability scan details
   *
   * @param scanID ID of Scan for which details are requested
   * @return DataObject which contains Vulnerability scan details
   */
  public static DataObject getVulScanDetails(String scanID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("VulnerabilityScan");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("VulnerabilityScan", "*");
    query.addSelectColumn(selectCol);

    String[] scanidCol = new String[]
        {"SCANID"};
    /*Details about scanid*/
    selectCol = new Column("ScanInputs", "*");
    query.addSelectColumn(selectCol);

    Join joinScan = new Join("VulnerabilityScan", "ScanInputs", scanidCol, scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    /*Creating Criteria */
    if (scanID != null && !scanID.equals("null"))
    {
      Column col = new Column("VulnerabilityScan", "SCANID");
      Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);
      query.setCriteria(crit1);
    }

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);  
    
    return dobj;
  }

  /**
   * Method to get Mail details for sending Reports
   *
   * @return DataObject which contains Mail details for sending Reports
   */
  public static DataObject getRemReportConf() throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("RemReportConf");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("RemReportConf", "*");
    query.addSelectColumn(selectCol);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * Method to get Mail details for sending Executive Reports
   *
   * @return DataObject which contains Mail details for sending Executive Reports
   */
  public static DataObject getExeReportConf() throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("ExeReportConf");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/

    Column selectCol = new Column("ExeReportConf", "*");
    query.addSelectColumn(selectCol);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * Method to get DataObject which contains General Details for the requested resource
   *
   * @param resourceID ID of the resource for which the details has to be requested for
   * @return DataObject which contains General Details for the requested resource
   */
  public static DataObject getGeneralDetails(String resourceID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("Resources");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("Resources", "*");
    query.addSelectColumn(selectCol);

    /*Performing sub-query to get NetworkElement from ID*/
    String[] ridCol = new String[]
        {"RESOURCEID"};

    selectCol = new Column("NetworkElement", "*");
    query.addSelectColumn(selectCol);

    Join join = new Join("Resources", "NetworkElement", ridCol, ridCol, Join.INNER_JOIN);
    query.addJoin(join);

    /*Performing sub-query to get NEComponent from ID*/
    String[] neidCol = new String[]
        {"NETWORKELEMENTID"};

    selectCol = new Column("NEComponent", "*");
    query.addSelectColumn(selectCol);

    join = new Join("NetworkElement", "NEComponent", ridCol, neidCol, Join.INNER_JOIN);
    query.addJoin(join);

    /*Performing sub-query to get NEInterface from ID*/
    selectCol = new Column("NEInterface", "*");
    query.addSelectColumn(selectCol);

    join = new Join("NEComponent", "NEInterface", ridCol, ridCol, Join.INNER_JOIN);
    query.addJoin(join);

    /*Creating Criteria and adding to Query*/
    Column col = new Column("Resources", "RESOURCEID");
    Criteria crit = new Criteria(col, new Long(resourceID), QueryConstants.EQUAL);
    query.setCriteria(crit);

    selectCol = new Column("ResourceDeviceMapper", "*");
    query.addSelectColumn(selectCol);

    join = new Join("Resources", "ResourceDeviceMapper", ridCol, ridCol, Join.LEFT_JOIN);
    query.addJoin(join);

    String[] deviceIdCol = new String[]
        {"DEVICEID"};

    selectCol = new Column("DeviceInfo", "*");
    query.addSelectColumn(selectCol);

    join = new Join("ResourceDeviceMapper", "DeviceInfo", deviceIdCol, deviceIdCol, Join.LEFT_JOIN);
    query.addJoin(join);

    String[] oscol = new String[]
        {"OSID"};
    String[] prodcol = new String[]
        {"PRODUCTID"};

    selectCol = new Column("Product", "*");
    query.addSelectColumn(selectCol);

    join = new Join("DeviceInfo", "Product", oscol, prodcol, Join.LEFT_JOIN);
    query.addJoin(join);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject rdobj = PersistenceHandler.persistence.get(query);
    return rdobj;
  }

  /**
   * Method to get DataObject which contains Scan status  for the requested resource
   *
   * @param resourceID ID of the resource for which the details has to be requested for
   * @param scanID     ID of the scan for which details are requested
   * @return DataObject which contains Scan status for the requested resource
   */
  public static DataObject getResScanStatus(String resourceID, String scanID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable2 = new Table("ResourceScanStatus");

    /*Creating select query and adding criteria*/
    SelectQuery query2 = new SelectQueryImpl(baseTable2);

    /*Select all Columns*/
    Column selectCol2 = new Column("ResourceScanStatus", "*");
    query2.addSelectColumn(selectCol2);

    /*Creating Criteria for ResourceID and ScanID*/
    Column col2 = new Column("ResourceScanStatus", "RESOURCEID");
    Criteria crit2 = new Criteria(col2, new Long(resourceID), QueryConstants.EQUAL);

    Column col3 = new Column("ResourceScanStatus", "SCANID");
    Criteria crit3 = new Criteria(col3, new Long(scanID), QueryConstants.EQUAL);

    Criteria totalCrit = crit2.and(crit3);

    query2.setCriteria(totalCrit);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject rssdobj = PersistenceHandler.persistence.get(query2);
    return rssdobj;
  }

  /**
   * Method to get DataObject which contains Vulnerability details
   *
   * @param vulnerabilityID ID of the vulnerability for which the details has to be requested for
   * @return DataObject which contains Vulnerability details
   */
  public static DataObject getVulnerabilityDetails(String vulnerabilityID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("Vulnerability");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("Vulnerability", "*");
    query.addSelectColumn(selectCol);

    /*Performing sub-query to get VulnerabilityReference*/
    String[] tcidCol = new String[]
        {"VULNERABILITYID"};

    selectCol = new Column("VulnerabilityReference", "*");
    query.addSelectColumn(selectCol);

    Join join = new Join("Vulnerability", "VulnerabilityReference", tcidCol, tcidCol, Join.LEFT_JOIN);
    query.addJoin(join);

    /*Performing sub-query to get RiskFactor from ID*/
    String[] tcidCol11 = new String[]
        {"RISKFACTOR"};
    String[] tcidCol12 = new String[]
        {"RISKFACTORID"};

    selectCol = new Column("RiskFactor", "*");
    query.addSelectColumn(selectCol);

    Join join2 = new Join("Vulnerability", "RiskFactor", tcidCol11, tcidCol12, Join.LEFT_JOIN);
    query.addJoin(join2);

    /*Performing sub-query to get VulnerabilityCategory from ID*/
    String[] catIdCol = new String[]
        {"CATEGORYID"};

    selectCol = new Column("VulnerabilityCategory", "*");
    query.addSelectColumn(selectCol);

    Join join3 = new Join("Vulnerability", "VulnerabilityCategory", catIdCol, catIdCol, Join.LEFT_JOIN);
    query.addJoin(join3);

    /*Performing sub-query to get DefService from ServiceVulnerability from ID*/
    selectCol = new Column("ServiceVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join4 = new Join("Vulnerability", "ServiceVulnerability", tcidCol, tcidCol, Join.LEFT_JOIN);
    query.addJoin(join4);

    String[] serIdCol = new String[]
        {"SERVICEID"};

    selectCol = new Column("DefService", "*");
    query.addSelectColumn(selectCol);

    Join join5 = new Join("ServiceVulnerability", "DefService", serIdCol, serIdCol, Join.LEFT_JOIN);
    query.addJoin(join5);

    /*Creating Criteria */
    Column col = new Column("Vulnerability", "VULNERABILITYID");
    Criteria crit = new Criteria(col, new Long(vulnerabilityID), QueryConstants.EQUAL);

    query.setCriteria(crit);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * Method to get DataObject which contains Patch details
   *
   * @param patchID ID of the patch for which the details has to be requested for
   * @return DataObject which contains Patch details
   */
  public static DataObject getPatchDetails(String patchID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("Patch");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("Patch", "*");
    query.addSelectColumn(selectCol);

    /* Joining Bulletin table to get bulletin details of Patch table*/
    String[] bulletinidcol = new String[]
        {"BULLETINID"};
    selectCol = new Column("Bulletin", "*");
    query.addSelectColumn(selectCol);

    Join join1 = new Join("Patch", "Bulletin", bulletinidcol, bulletinidcol, Join.LEFT_JOIN);
    query.addJoin(join1);

    /*Performing sub-query to get MSSeverity from ID*/
    String[] impsevcol = new String[]
        {"IMPACTSEVERITYID"};
    String[] sevcol = new String[]
        {"SEVERITYID"};
    selectCol = new Column("MSSeverity", "*");
    query.addSelectColumn(selectCol);

    Join join12 = new Join("Bulletin", "MSSeverity", impsevcol, sevcol, Join.LEFT_JOIN);
    query.addJoin(join12);

    /* Joining Location table to get Location details for the requested patch*/
    String[] plocidCol = new String[]
        {"PATCHLOCATIONID"};
    String[] locidCol = new String[]
        {"LOCATIONID"};
    selectCol = new Column("Location", "*");
    query.addSelectColumn(selectCol);

    Join join2 = new Join("Patch", "Location", plocidCol, locidCol, Join.LEFT_JOIN);
    query.addJoin(join2);

    /*Joining AffectedProduct table to get AffectedProduct for the requested patch*/
    String[] pidCol = new String[]
        {"PATCHID"};
    selectCol = new Column("AffectedProduct", "*");
    query.addSelectColumn(selectCol);

    Join join3 = new Join("Patch", "AffectedProduct", pidCol, pidCol, Join.LEFT_JOIN);
    query.addJoin(join3);

    /*Joining Product table to get product details for the requested patch*/
    String[] productidCol = new String[]
        {"PRODUCTID"};

    selectCol = new Column("Product", "*");
    query.addSelectColumn(selectCol);

    Join join4 = new Join("AffectedProduct", "Product", productidCol, productidCol, Join.LEFT_JOIN);
    query.addJoin(join4);

    /*Creating Criteria */

    Column col = new Column("Patch", "PATCHID");
    Criteria crit = new Criteria(col, patchID, QueryConstants.EQUAL);

    query.setCriteria(crit);

    /*Fetching data from DataObject and returning it*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * This Method is used for fetching details from a particular
   * table based on the table name given
   *
   * @param tableName - Name of the table to be fetched
   * @return DataObject which contains the details of the table
   */
  public static DataObject getTable(String tableName) throws Exception
  {
    /*Creating  Table*/
    Table baseTable = new Table(tableName);

    /*Creating select query*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column(tableName, "*");
    query.addSelectColumn(selectCol);

    /*Fetching data from DataObject and returning it*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * This Method is used for fetching the incomplete and Currently scanning scans
   * Method to get the currently Scanning Scans
   *
   * @return DataObject which contains the currently Scanning details
   */
  public static DataObject getScansInProgress() throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("VulnerabilityScan");
    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /* Select all Columns*/
    Column selectCol = new Column("VulnerabilityScan", "*");
    query.addSelectColumn(selectCol);

    String[] scidCol = new String[]
        {"SCANID"};
    String[] subscidCol = new String[]
        {"SUBSCANID"};
    selectCol = new Column("ScheduledScan", "*");
    query.addSelectColumn(selectCol);

    Join join = new Join("VulnerabilityScan", "ScheduledScan", scidCol,
        subscidCol, Join.LEFT_JOIN);
    query.addJoin(join);

    /* Get ScanInputs - Instant Scans */
    selectCol = new Column("ScanInputs", "*");
    query.addSelectColumn(selectCol);

    join = new Join("ScheduledScan", "ScanInputs", scidCol, scidCol,
        Join.LEFT_JOIN);
    query.addJoin(join);

    /* Get ScanInputs - Manual Scans*/
    selectCol = new Column("ScanInputs1", "*");
    query.addSelectColumn(selectCol);

    join = new Join("VulnerabilityScan", "ScanInputs", scidCol, scidCol,
        "VulnerabilityScan", "ScanInputs1", Join.LEFT_JOIN);
    query.addJoin(join);

    /* Creating Criteria */
    Column col = new Column("VulnerabilityScan", "STARTTIME");
    Criteria crit1 = new Criteria(col, new Long(-1), QueryConstants.NOT_EQUAL);

    Column col2 = new Column("VulnerabilityScan", "ENDTIME");
    Criteria crit2 = new Criteria(col2, null, QueryConstants.EQUAL);

    Criteria totalCrit = crit1.and(crit2);
    query.setCriteria(totalCrit);

    /*Fetching data from DataObject and returning it*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * This Method is used for fetching the ResourceScanStatus rows of a scan joined with their Resources
   *
   * @param scanID this is the string format of scanID
   * @return Returns the dataobject with the resource scan status and resource details
   */
  public static DataObject getOsDetected(String scanID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("ResourceScanStatus");

    /*Creating select query */
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("ResourceScanStatus", "*");
    query.addSelectColumn(selectCol);

    String[] ridCol = new String[]
        {"RESOURCEID"};
    selectCol = new Column("Resources", "*");
    query.addSelectColumn(selectCol);

    Join joinr1 = new Join("ResourceScanStatus", "Resources", ridCol, ridCol, Join.INNER_JOIN);
    query.addJoin(joinr1);

    /*Creating Criteria */
    Column col = new Column("ResourceScanStatus", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);
    query.setCriteria(crit1);

    /*Fetching data from DataObject and returning it */
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * This Method is used for fetching the ResourceScanStatus with the scanID passed as arguement
   *
   * @param scanID this is the string format of scanID
   * @return Returns the ResourceScanStatus dataobject with the scanID passed as parameter
   */
  public static DataObject getResscanStatus(String scanID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("ResourceScanStatus");

    /*Creating select query */
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("ResourceScanStatus", "*");
    query.addSelectColumn(selectCol);

    /*Creating Criteria */
    Column col = new Column("ResourceScanStatus", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);
    query.setCriteria(crit1);

    /*Fetching data from DataObject and returning it */
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * This Method is used for fetching the Services that are vulnerable for the parameter passed
   *
   * @param scanID this is the string format of scanID
   * @param resID  ID of the resource
   * @return returns the data object with the details of the service vulnerable
   */
  public static DataObject getServiceForResource(String scanID, Long resID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("TestReport");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("TestReport", "*");
    query.addSelectColumn(selectCol);

    /*Performing sub-query to get TestCaseVulnerability from ID*/

    String[] tcidCol = new String[]
        {"TESTCASEID"};
    selectCol = new Column("TestCaseVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join1 = new Join("TestReport", "TestCaseVulnerability", tcidCol, tcidCol, Join.LEFT_JOIN);
    query.addJoin(join1);

    /* Performing sub-query to get Vulnerability from ID*/
    String[] vulidCol = new String[]
        {"VULNERABILITYID"};
    selectCol = new Column("Vulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join2 = new Join("TestCaseVulnerability", "Vulnerability", vulidCol, vulidCol, Join.INNER_JOIN);
    query.addJoin(join2);

    /* Performing sub-query to get ServiceVulnerability from ID*/
    selectCol = new Column("ServiceVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join6 = new Join("Vulnerability", "ServiceVulnerability", vulidCol, vulidCol, Join.LEFT_JOIN);
    query.addJoin(join6);

    /* Performing sub-query to get DefService from ServiceVulnerability from ID*/
    String[] serIdCol = new String[]
        {"SERVICEID"};
    selectCol = new Column("DefService", "*");
    query.addSelectColumn(selectCol);

    Join join7 = new Join("ServiceVulnerability", "DefService", serIdCol, serIdCol, Join.LEFT_JOIN);
    query.addJoin(join7);

    /*Creating Criteria */

    Column col = new Column("TestReport", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);

    Column col2 = new Column("TestReport", "RESOURCEID");
    Criteria crit2 = new Criteria(col2, resID, QueryConstants.EQUAL);

    Criteria totalCrit = crit1.and(crit2);
    query.setCriteria(totalCrit);

    /*Creating DataObject and Fetching data from Persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);

    return dobj;
  }

  /**
   * This Method is used to get the Report Template details based on the value passed
   *
   * @param templateId ID of the template that is assigned by the system
   * @return returns the data object that holds the values of the report template selected
   */
  public static DataObject getReportTemplateDetails(String templateId) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("ReportTemplate");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("ReportTemplate", "*");
    query.addSelectColumn(selectCol);

    String[] templateID = new String[]
        {"TEMPLATEID"};

    /*Performing sub-query to get Report Service Filter*/
    selectCol = new Column("ReportServiceFilter", "*");
    query.addSelectColumn(selectCol);

    Join join1 = new Join("ReportTemplate", "ReportServiceFilter", templateID, templateID, Join.LEFT_JOIN);
    query.addJoin(join1);

    String[] serviceID = new String[]
        {"SERVICEID"};

    selectCol = new Column("DefService", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ReportServiceFilter", "DefService", serviceID, serviceID, Join.LEFT_JOIN);
    query.addJoin(join1);

    /*Performing sub-query to get Report Category Filter*/
    selectCol = new Column("ReportCategoryFilter", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ReportTemplate", "ReportCategoryFilter", templateID, templateID, Join.LEFT_JOIN);
    query.addJoin(join1);

    String[] categoryID = new String[]
        {"CATEGORYID"};

    selectCol = new Column("VulnerabilityCategory", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ReportCategoryFilter", "VulnerabilityCategory", categoryID, categoryID, Join.LEFT_JOIN);
    query.addJoin(join1);

    /*Performing sub-query to get Report Risk Filter*/
    selectCol = new Column("ReportRiskFilter", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ReportTemplate", "ReportRiskFilter", templateID, templateID, Join.LEFT_JOIN);
    query.addJoin(join1);

    String[] riskfactorID = new String[]
        {"RISKFACTORID"};

    selectCol = new Column("RiskFactor", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ReportRiskFilter", "RiskFactor", riskfactorID, riskfactorID, Join.LEFT_JOIN);
    query.addJoin(join1);

    //Performing sub-query to get view configuration

    String[] viewName = new String[]
        {"VIEWNAME"};

    selectCol = new Column("ViewConfiguration", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ReportTemplate", "ViewConfiguration", viewName, viewName, Join.INNER_JOIN);
    query.addJoin(join1);

    selectCol = new Column("ACTableLayoutChildConfig", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ViewConfiguration", "ACTableLayoutChildConfig", viewName, viewName, Join.LEFT_JOIN);
    query.addJoin(join1);

    selectCol = new Column("AdditionalViewParams", "*");
    query.addSelectColumn(selectCol);

    join1 = new Join("ViewConfiguration", "AdditionalViewParams", viewName, viewName, Join.LEFT_JOIN);
    query.addJoin(join1);

//Creating Criteria for fetching the details of a particular templateID 
    Column col = new Column("ReportTemplate", "TEMPLATEID");
    Criteria crit1 = new Criteria(col, new Long(templateId), QueryConstants.EQUAL);
    query.setCriteria(crit1);

    /*Fetching all the values from DataObject and returning*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  /**
   * This Method is used to get the most Prevalant Vulnerablity for a particular scan
   *
   * @param scanID ID of the scan that is assigned by the system
   * @return returns the map of vulnerability description to occurrence count
   */
  public static HashMap getMostPrevalantVulnerabilities(String scanID) throws Exception
  {
    //To hold the data
    LinkedHashMap mostPrevalantVul = new LinkedHashMap();

    /*Creating master Table*/
    Table baseTable = new Table("TestReport");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("TestReport", "*");
    query.addSelectColumn(selectCol);

    /*Performing sub-query to get TestCaseVulnerability from ID*/
    String[] tcidCol = new String[]
        {"TESTCASEID"};
    selectCol = new Column("TestCaseVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join1 = new Join("TestReport", "TestCaseVulnerability", tcidCol, tcidCol, Join.INNER_JOIN);
    query.addJoin(join1);

    /*Grouping by column*/
    String[] vulidCol = new String[]
        {"VULNERABILITYID"};
    selectCol = new Column("Vulnerability", "VULNERABILITYID");
    query.addSelectColumn(selectCol);

    List grbyCols = new ArrayList();
    grbyCols.add(selectCol);

    GroupByClause gbc = new GroupByClause(grbyCols);
    query.setGroupByClause(gbc);

    selectCol = new Column("Vulnerability", "SHORTDESC");
    query.addSelectColumn(selectCol);

    /*counts the number of same vulnerabilities */
    selectCol = new Column("Vulnerability", "VULNERABILITYID");

    selectCol = selectCol.count();

    /*storing the count value with an alias - VULNERABILITYCOUNT */
    selectCol.setColumnAlias("VULNERABILITYCOUNT");
    selectCol.setTableAlias("VulnerabilityCount");
    query.addSelectColumn(selectCol);

    /*Sorting in descending order based on Vulnerability count */
    SortColumn sCol = new SortColumn(selectCol, false);
    query.addSortColumn(sCol);

    Join join2 = new Join("TestCaseVulnerability", "Vulnerability", vulidCol, vulidCol, Join.INNER_JOIN);
    query.addJoin(join2);

    /*Creating Criteria */
    Column col = new Column("TestReport", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);

    Column col2 = new Column("TestReport", "RESULT");
    Criteria crit2 = new Criteria(col2, "POSITIVE", QueryConstants.EQUAL);

    Criteria totalCrit = crit1.and(crit2);
    query.setCriteria(totalCrit);

    DataSet dataSet = null;
    Connection conn = null;
    try
    {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = relAPI.getConnection();
      relAPI.getSelectSQL(query);
      dataSet = relAPI.executeQuery(query, conn);
      if (dataSet != null)
      {
        while (dataSet.next())
        {
          String desc = (String) dataSet.getValue("SHORTDESC");
          Integer count2 = (Integer) dataSet.getValue("VULNERABILITYCOUNT");

          Integer count = count2;

          mostPrevalantVul.put(desc, count);

        }

      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataSet != null)
        {
          dataSet.close();
        }
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return mostPrevalantVul;
  }

  /**
   * This Method is used to get most Vulnerable Services for a particular scan
   *
   * @param scanID ID of the scan that is assigned by the system
   * @return Returns the map of service name to vulnerability count
   */
  public static HashMap getMostVulnerableService(String scanID) throws Exception
  {
    //To hold the data
    LinkedHashMap mostVulSer = new LinkedHashMap();

    /*Creating master Table*/
    Table baseTable = new Table("TestReport");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("TestReport", "*");
    query.addSelectColumn(selectCol);

    /*Performing sub-query to get TestCaseVulnerability from ID*/
    String[] tcidCol = new String[]
        {"TESTCASEID"};
    selectCol = new Column("TestCaseVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join1 = new Join("TestReport", "TestCaseVulnerability", tcidCol, tcidCol, Join.INNER_JOIN);
    query.addJoin(join1);

    /*Performing sub-query to get Vulnerability from ID*/
    String[] vulidCol = new String[]
        {"VULNERABILITYID"};
    selectCol = new Column("Vulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join2 = new Join("TestCaseVulnerability", "Vulnerability", vulidCol, vulidCol, Join.INNER_JOIN);
    query.addJoin(join2);

    /* Performing sub-query to get ServiceVulnerability from ID*/

    selectCol = new Column("ServiceVulnerability", "*");
    query.addSelectColumn(selectCol);

    Join join6 = new Join("Vulnerability", "ServiceVulnerability", vulidCol, vulidCol, Join.LEFT_JOIN);
    query.addJoin(join6);

    /* Performing sub-query to get DefService from ServiceVulnerability from ID*/
    String[] serIdCol = new String[]
        {"SERVICEID"};

    /*Grouping by column*/
    selectCol = new Column("DefService", "SERVICEID");

    query.addSelectColumn(selectCol);

    List grbyCols = new ArrayList();
    grbyCols.add(selectCol);

    GroupByClause gbc = new GroupByClause(grbyCols);
    query.setGroupByClause(gbc);

    selectCol = new Column("DefService", "SERVICENAME");
    query.addSelectColumn(selectCol);

    selectCol = new Column("DefService", "SERVICEID");
    selectCol = selectCol.count();

    /*storing the count value with an alias - ServiceCount */
    selectCol.setColumnAlias("SERVICECOUNT");
    selectCol.setTableAlias("ServiceCount");
    query.addSelectColumn(selectCol);

    /*Sorting in descending order based on service count */
    SortColumn sCol = new SortColumn(selectCol, false);
    query.addSortColumn(sCol);

    Join join7 = new Join("ServiceVulnerability", "DefService", serIdCol, serIdCol, Join.LEFT_JOIN);
    query.addJoin(join7);

    /*Creating Criteria */

    Column col = new Column("TestReport", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);

    Column col2 = new Column("TestReport", "RESULT");
    Criteria crit2 = new Criteria(col2, "POSITIVE", QueryConstants.EQUAL);

    Criteria totalCrit = crit1.and(crit2);
    query.setCriteria(totalCrit);

    DataSet dataSet = null;
    Connection conn = null;

    try
    {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = relAPI.getConnection();
      relAPI.getSelectSQL(query);
      dataSet = relAPI.executeQuery(query, conn);
      if (dataSet != null)
      {
        while (dataSet.next())
        {
          String desc = (String) dataSet.getValue("SERVICENAME");

          Integer count = (Integer) dataSet.getValue("SERVICECOUNT");
          mostVulSer.put(desc, count);

        }

      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataSet != null)
        {
          dataSet.close();
        }
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return mostVulSer;
  }

  /**
   * This Method is used to get the open ports and their counts for a particular scan
   *
   * @param scanID ID of the scan that is assigned by the system
   * @return Returns the map of port to port count
   */
  public static HashMap getOpenPorts(String scanID) throws Exception
  {
    //To hold the data
    LinkedHashMap mostVulSer = new LinkedHashMap();

    /*Creating master Table*/
    Table baseTable = new Table("OpenPorts");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Grouping by column*/
    Column selectCol = new Column("OpenPorts", "PORT");
    query.addSelectColumn(selectCol);

    List grbyCols = new ArrayList();
    grbyCols.add(selectCol);

    GroupByClause gbc = new GroupByClause(grbyCols);
    query.setGroupByClause(gbc);

    selectCol = new Column("OpenPorts", "PORT");
    selectCol = selectCol.count();

    /*storing the count value with an alias - PortCount */
    selectCol.setColumnAlias("PORTCOUNT");
    selectCol.setTableAlias("Port Count");
    query.addSelectColumn(selectCol);

    /*Sorting in descending order based on Port count */
    SortColumn sCol = new SortColumn(selectCol, false);
    query.addSortColumn(sCol);

    /*Creating Criteria */

    Column col = new Column("OpenPorts", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);
    query.setCriteria(crit1);

    DataSet dataSet = null;
    Connection conn = null;

    try
    {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = relAPI.getConnection();
      relAPI.getSelectSQL(query);
      dataSet = relAPI.executeQuery(query, conn);
      if (dataSet != null)
      {
        while (dataSet.next())
        {
          Integer desc = (Integer) dataSet.getValue("PORT");         //PORT
          Integer count = (Integer) dataSet.getValue("PORTCOUNT");   //PORTCOUNT

          mostVulSer.put(desc, count);

        }

      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataSet != null)
        {
          dataSet.close();
        }
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return mostVulSer;
  }

  /**
   * This Method is used to get the running services and their counts for a particular scan
   *
   * @param scanID ID of the scan that is assigned by the system
   * @return Returns the map of service name to service count
   */
  public static HashMap getRunningServices(String scanID) throws Exception
  {
    //To hold the data
    LinkedHashMap mostVulSer = new LinkedHashMap();

    /*Creating master Table*/
    Table baseTable = new Table("OpenPorts");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Grouping by column*/
    Column selectCol = new Column("OpenPorts", "SERVICENAME");
    query.addSelectColumn(selectCol);

    List grbyCols = new ArrayList();
    grbyCols.add(selectCol);

    GroupByClause gbc = new GroupByClause(grbyCols);
    query.setGroupByClause(gbc);

    selectCol = new Column("OpenPorts", "SERVICENAME");
    selectCol = selectCol.count();

    /*storing the count value with an alias - ServiceCount */
    selectCol.setColumnAlias("SERVICECOUNT");
    selectCol.setTableAlias("ServiceCount");
    query.addSelectColumn(selectCol);

    /*Sorting in descending order based on Service count */
    SortColumn sCol = new SortColumn(selectCol, false);
    query.addSortColumn(sCol);

    /*Creating Criteria */

    Column col = new Column("OpenPorts", "SCANID");
    Criteria crit1 = new Criteria(col, new Long(scanID), QueryConstants.EQUAL);
    query.setCriteria(crit1);

    DataSet dataSet = null;
    Connection conn = null;

    try
    {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = relAPI.getConnection();
      relAPI.getSelectSQL(query);
      dataSet = relAPI.executeQuery(query, conn);
      if (dataSet != null)
      {
        while (dataSet.next())
        {
          String desc = (String) dataSet.getValue("SERVICENAME");    //SERVICENAME
          Integer count = (Integer) dataSet.getValue("SERVICECOUNT");   //SERVICECOUNT

          mostVulSer.put(desc, count);
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataSet != null)
        {
          dataSet.close();
        }
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return mostVulSer;
  }

  public static DataObject getMissingPatchDetails(String resID, Criteria crit) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("ResourceDeviceMapper");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("ResourceDeviceMapper", "*");
    query.addSelectColumn(selectCol);

    String[] devidCol = new String[]
        {"DEVICEID"};
    /*Details about DeviceToPatch*/
    selectCol = new Column("DeviceToPatch", "*");
    query.addSelectColumn(selectCol);

    Join joinScan = new Join("ResourceDeviceMapper", "DeviceToPatch", devidCol, devidCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    String[] patchidCol = new String[]
        {"PATCHID"};
    /*Details about PatchId*/
    selectCol = new Column("Patch", "*");
    query.addSelectColumn(selectCol);

    joinScan = new Join("DeviceToPatch", "Patch", patchidCol, patchidCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    /*Joining Location table to get Location details for the requested patch*/
    String[] plocidCol = new String[]
        {"PATCHLOCATIONID"};
    String[] locidCol = new String[]
        {"LOCATIONID"};
    selectCol = new Column("Location", "*");
    query.addSelectColumn(selectCol);

    Join join2 = new Join("Patch", "Location", plocidCol, locidCol, Join.LEFT_JOIN);
    query.addJoin(join2);

    /*Details about Bulletin*/
    String[] bulletinidCol = new String[]
        {"BULLETINID"};
    selectCol = new Column("Bulletin", "*");
    query.addSelectColumn(selectCol);

    joinScan = new Join("Patch", "Bulletin", bulletinidCol, bulletinidCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    /*Details about MSSeverity*/
    String[] impactidCol = new String[]
        {"IMPACTSEVERITYID"};
    String[] seridCol = new String[]
        {"SEVERITYID"};

    selectCol = new Column("MSSeverity", "*");
    query.addSelectColumn(selectCol);

    joinScan = new Join("Bulletin", "MSSeverity", impactidCol, seridCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    /*Creating Criteria */

    Column col = new Column("ResourceDeviceMapper", "RESOURCEID");
    Criteria crit1 = new Criteria(col, new Long(resID), QueryConstants.EQUAL);

    Column col2 = new Column("DeviceToPatch", "STATUS");
    Criteria crit2 = new Criteria(col2, "Missing", QueryConstants.EQUAL);

    Criteria totalCrit = crit1.and(crit2);

    if (crit != null)
    {
      totalCrit = totalCrit.and(crit);
    }

    query.setCriteria(totalCrit);

    /*Sorting the details based on Impact Severity ID*/
    Column sortCol = new Column("Bulletin", "IMPACTSEVERITYID");
    SortColumn sCol = new SortColumn(sortCol, false);
    query.addSortColumn(sCol);

    /*Fetching values from DataObject and returning */
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  public static boolean isDiscoveryCompleted() throws Exception
  {

    /*Creating master Table*/
    Table baseTable = new Table("JobStatus");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("JobStatus", "*");
    query.addSelectColumn(selectCol);

    Column col = new Column("JobStatus", "STATUS");
    Criteria crit1 = new Criteria(col, new Integer(1), QueryConstants.EQUAL);
    query.setCriteria(crit1);

    DataObject dobj = PersistenceHandler.persistence.get(query);
    if (dobj.containsTable("JobStatus"))
    {
      return false;
    }
    return true;
  }

  public static boolean isDiscoveryCompleted(String disID) throws Exception
  {

    /*Creating master Table*/
    Table baseTable = new Table("DiscoveryToResourceMapping");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("DiscoveryToResourceMapping", "*");
    query.addSelectColumn(selectCol);

    String[] scanidCol = new String[]
        {"JOBID"};

    selectCol = new Column("JobStatus", "*");
    query.addSelectColumn(selectCol);

    Join joinScan = new Join("DiscoveryToResourceMapping", "JobStatus", scanidCol, scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    Column col = new Column("DiscoveryToResourceMapping", "JOBID");
    Criteria crit1 = new Criteria(col, new Integer(-1), QueryConstants.NOT_EQUAL);

    Column col2 = new Column("DiscoveryToResourceMapping", "DISCOVERYID");
    Criteria crit2 = new Criteria(col2, new Long(disID), QueryConstants.EQUAL);

    Criteria totalCriteria = crit1.and(crit2);
    query.setCriteria(totalCriteria);

    DataObject dobj = PersistenceHandler.persistence.get(query);
    if (dobj.containsTable("DiscoveryToResourceMapping") && !dobj.containsTable("JobStatus"))
    {
      return false;
    }

    baseTable = new Table("DiscoveryToResourceMapping");
    query = new SelectQueryImpl(baseTable);

    selectCol = new Column("DiscoveryToResourceMapping", "*");
    query.addSelectColumn(selectCol);
    String[] scanidCol2 = new String[]
        {"JOBID"};

    selectCol = new Column("JobStatus", "*");
    query.addSelectColumn(selectCol);

    joinScan = new Join("DiscoveryToResourceMapping", "JobStatus", scanidCol2, scanidCol2, Join.INNER_JOIN);
    query.addJoin(joinScan);

    col = new Column("JobStatus", "STATUS");
    crit1 = new Criteria(col, new Integer(1), QueryConstants.EQUAL);

    col2 = new Column("DiscoveryToResourceMapping", "DISCOVERYID");
    crit2 = new Criteria(col2, new Long(disID), QueryConstants.EQUAL);

    totalCriteria = crit1.and(crit2);
    query.setCriteria(totalCriteria);

    dobj = PersistenceHandler.persistence.get(query);
    if (dobj.containsTable("JobStatus"))
    {
      return false;
    }
    return true;
  }

  public static HashMap getDiscoveredStatus(String disID) throws Exception
  {

    /*Creating master Table*/
    Table baseTable = new Table("DiscoveryToResourceMapping");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("DiscoveryToResourceMapping", "*");
    query.addSelectColumn(selectCol);

    Column col2 = new Column("DiscoveryToResourceMapping", "DISCOVERYID");
    Criteria crit2 = new Criteria(col2, new Long(disID), QueryConstants.EQUAL);

    query.setCriteria(crit2);

    DataObject dobj = PersistenceHandler.persistence.get(query);

    int toatalCount = 0;
    int notAlive = 0;
    int completed = 0;

    for (Iterator itv = dobj.getRows("DiscoveryToResourceMapping"); itv.hasNext();)
    {
      Row r = (Row) itv.next();

      if (r.get("RESOURCEID") != null)
      {
        completed++;
      }
      toatalCount++;
    }
    Boolean isCompleted = isDiscoveryCompleted(disID);
    if (isCompleted)
    {
      notAlive = toatalCount - completed;
    }

    HashMap temp = new HashMap();
    temp.put("COMPLETED", new Long(completed));
    temp.put("TOTAL", new Long(toatalCount));
    temp.put("NOTALIVE", new Long(notAlive));
    temp.put("ISCOMPLETED", isCompleted);
    return temp;

  }

  public static Long getLatestDiscovery() throws Exception
  {

    /*Creating master Table*/
    Table baseTable = new Table("Discovery");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Selecting the maximum discovery ID*/
    Column selectCol = new Column("Discovery", "DISCOVERYID");
    selectCol = selectCol.maximum();
    selectCol.setColumnAlias("MAXDISCOVERY");

    query.addSelectColumn(selectCol);

    PersistenceHandler.persistence.get(query);

    DataSet dataSet = null;
    Connection conn = null;
    Long desc = null;

    try
    {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = relAPI.getConnection();
      relAPI.getSelectSQL(query);
      dataSet = relAPI.executeQuery(query, conn);
      if (dataSet != null)
      {
        while (dataSet.next())
        {
          desc = (Long) dataSet.getValue(1);
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataSet != null)
        {
          dataSet.close();
        }
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (desc != null)
    {
      return desc;
    }
    return new Long(-1);
  }

  public static DataObject getCompletedResourcesScan(String scanID) throws Exception
  {
    /*Creating master Table*/
    Table baseTable = new Table("VulnerabilityScan");

    /*Creating select query and adding criteria*/
    SelectQuery query = new SelectQueryImpl(baseTable);

    /*Select all Columns*/
    Column selectCol = new Column("VulnerabilityScan", "*");
    query.addSelectColumn(selectCol);

    String[] scanidCol = new String[]
        {"SCANID"};
    /*Details about scanid*/
    selectCol = new Column("ScanInputs", "*");
    query.addSelectColumn(selectCol);

    Join joinScan = new Join("VulnerabilityScan", "ScanInputs", scanidCol, scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    selectCol = new Column("ResourceScanStatus", "*");
    query.addSelectColumn(selectCol);

    joinScan = new Join("VulnerabilityScan", "ResourceScanStatus", scanidCol, scanidCol, Join.LEFT_JOIN);
    query.addJoin(joinScan);

    /*Sorting the details based on Scan ID*/
    Column sortCol = new Column("VulnerabilityScan", "SCANID");
    SortColumn sCol = new SortColumn(sortCol, false);
    query.addSortColumn(sCol);

    Column col = new Column("ResourceScanStatus", "STATUS");
    Criteria crit1 = new Criteria(col, new Long(3L), QueryConstants.EQUAL);
    if (scanID != null)
    {
      Column col2 = new Column("VulnerabilityScan", "SCANID");
      Criteria crit2 = new Criteria(col2, new Long(scanID), QueryConstants.EQUAL);
      crit1 = crit1.and(crit2);
    }
    query.setCriteria(crit1);

    /*Creating DataObject and Fetching data from persistence*/
    DataObject dobj = PersistenceHandler.persistence.get(query);
    return dobj;
  }

  public static long getScanCompletionPercentage(String scanID) throws Exception
  {
    long percentage = 0;
    {
      if (!TopoHandler.isDiscoveryCompleted(new Long(scanID)))
      {
        return percentage;
      }
    }
    long pertemp = 0;

    DataObject dobj = NVCPersistenceUtil.getCompletedResourcesScan(scanID);
    if (dobj.containsTable("VulnerabilityScan"))
    {
      Row vulRow = dobj.getRow("VulnerabilityScan");
      Integer neCount = (Integer) vulRow.get("NECOUNT");

      int necompleted = 0;

      for (Iterator it2 = dobj.getRows("ResourceScanStatus"); it2.hasNext();)
      {
        necompleted++;
        it2.next();
      }
      // completed network element scans make up 80% of the progress
      if (neCount.longValue() != 0L)
      {
        pertemp = (necompleted * 80) / neCount.longValue();
      }
    }
    // the finished discovery accounts for the remaining 20%
    percentage = pertemp + 20L;

    return percentage;

  }

  public static DataObject getLatest5Scans() throws Exception
  {
    return PersistenceHandler.getLatest5Scans();
  }

  public static String getScanName(String scanID) throws Exception
  {
    return PersistenceHandler.getScanName(new Long(scanID));
  }
}
