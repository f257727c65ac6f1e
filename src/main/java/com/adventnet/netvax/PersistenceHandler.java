package com.adventnet.netvax;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

/**
 * The client side's access to the scan data: the Persistence bean and the queries the pages and
 * reports share.
 */
public class PersistenceHandler
{
    private static Logger log = Logger.getLogger(PersistenceHandler.class.getName());

    public static PersistenceRemote persistence = null;

    static
    {
        try
        {
            InitialContext ctx = new InitialContext();
            PersistenceRemoteHome home = (PersistenceRemoteHome) ctx.lookup("Persistence");
            persistence = home.create();
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "Persistence bean not found", e);
        }
    }

    /** The rows of the table whose column has the value. */
    public static DataObject getObjects(String table, String column, Object value) throws Exception
    {
        return persistence.get(table, new Criteria(new Column(table, column), value, QueryConstants.EQUAL));
    }

    public static String getScanName(Long scanID) throws Exception
    {
        DataObject dobj = getObjects("ScanInputs", "SCANID", scanID);
        if (!dobj.containsTable("ScanInputs"))
        {
            return String.valueOf(scanID);
        }
        return (String) dobj.getFirstValue("ScanInputs", "SCANNAME");
    }

    /** The five latest scans with their inputs, latest first. */
    public static DataObject getLatest5Scans() throws Exception
    {
        SelectQuery query = scansQuery();
        DataObject all = persistence.get(query);
        DataObject latest = persistence.constructDataObject();
        int count = 0;
        for (Iterator it = all.getRows("VulnerabilityScan"); it.hasNext() && count < 5; count++)
        {
            Row scan = (Row) it.next();
            latest.addRow(scan);
            Row inputs = all.getFirstRow("ScanInputs", inputsKey((Long) scan.get("SCANID")));
            if (inputs != null)
            {
                latest.addRow(inputs);
            }
        }
        return latest;
    }

    /** Every scan, latest first, with its state and its check and vulnerability counts. */
    public static List<ScanTCCount> getJobStatus() throws Exception
    {
        DataObject scans = persistence.get(scansQuery());
        List<ScanTCCount> list = new ArrayList<ScanTCCount>();
        for (Iterator it = scans.getRows("VulnerabilityScan"); it.hasNext();)
        {
            Row scan = (Row) it.next();
            ScanTCCount count = new ScanTCCount();
            count.scanId = (Long) scan.get("SCANID");
            Row inputs = scans.getFirstRow("ScanInputs", inputsKey(count.scanId));
            count.scanName = inputs != null ? (String) inputs.get("SCANNAME") : String.valueOf(count.scanId);
            count.status = ((Integer) scan.get("STATUS")).intValue();
            count.statusString = getStatusString(count.status);
            count.tccount = rows(getObjects("TestReport", "SCANID", count.scanId), "TestReport");
            count.vulnCount = getVulnerabilityCount(count.scanId);
            list.add(count);
        }
        return list;
    }

    static String getStatusString(int status)
    {
        switch (status)
        {
            case 3:
                return "Completed";
            case 5:
                return "Stopped";
            default:
                return "In Progress";
        }
    }

    public static int getVulnerabilityCount(Long scanID) throws Exception
    {
        return getVulnerabilityCount(scanID, null, -1);
    }

    public static int getVulnerabilityCount(Long scanID, int risk) throws Exception
    {
        return getVulnerabilityCount(scanID, null, risk);
    }

    public static int getVulnerabilityCount(Long scanID, Long resourceID) throws Exception
    {
        return getVulnerabilityCount(scanID, resourceID, -1);
    }

    /**
     * The vulnerabilities the scan found (positive checks), on one host when resourceID is given,
     * of one risk (1 low, 2 medium, 3 high) when risk is not -1.
     */
    public static int getVulnerabilityCount(Long scanID, Long resourceID, int risk) throws Exception
    {
        SelectQuery query = new SelectQueryImpl(new Table("TestReport"));
        query.addSelectColumn(new Column("TestReport", "*"));
        String[] tcidCol = new String[]{"TESTCASEID"};
        String[] vulidCol = new String[]{"VULNERABILITYID"};
        query.addJoin(new Join("TestReport", "TestCaseVulnerability", tcidCol, tcidCol, Join.INNER_JOIN));
        query.addJoin(new Join("TestCaseVulnerability", "Vulnerability", vulidCol, vulidCol, Join.INNER_JOIN));
        Criteria crit = new Criteria(new Column("TestReport", "SCANID"), scanID, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(new Column("TestReport", "RESULT"), "POSITIVE", QueryConstants.EQUAL));
        if (resourceID != null)
        {
            crit = crit.and(new Criteria(new Column("TestReport", "RESOURCEID"), resourceID, QueryConstants.EQUAL));
        }
        if (risk != -1)
        {
            crit = crit.and(new Criteria(new Column("Vulnerability", "RISKFACTOR"), new Integer(risk), QueryConstants.EQUAL));
        }
        query.setCriteria(crit);
        return rows(persistence.get(query), "TestReport");
    }

    private static SelectQuery scansQuery()
    {
        SelectQuery query = new SelectQueryImpl(new Table("VulnerabilityScan"));
        query.addSelectColumn(new Column("VulnerabilityScan", "*"));
        query.addSelectColumn(new Column("ScanInputs", "*"));
        String[] scanidCol = new String[]{"SCANID"};
        query.addJoin(new Join("VulnerabilityScan", "ScanInputs", scanidCol, scanidCol, Join.LEFT_JOIN));
        query.addSortColumn(new SortColumn(new Column("VulnerabilityScan", "SCANID"), false));
        return query;
    }

    private static Row inputsKey(Long scanID)
    {
        Row key = new Row("ScanInputs");
        key.set("SCANID", scanID);
        return key;
    }

    private static int rows(DataObject dobj, String table) throws Exception
    {
        int count = 0;
        for (Iterator it = dobj.getRows(table); it.hasNext(); it.next())
        {
            count++;
        }
        return count;
    }
}
