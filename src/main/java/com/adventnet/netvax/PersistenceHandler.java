/*
 * Reads scan, host and vulnerability data through one Persistence bean, looked up once when the
 * class loads, and turns it into the lists, counts and table models that pages and reports use.
 * Most methods either fetch rows by one column value through getObjects or build a SelectQuery
 * with joins, reusing scansQuery for scans with their inputs and addressQuery for the
 * address-to-element joins. Rows of a joined table are matched back to their scan with the key row
 * from inputsKey. Every method except getStatusString goes through the static persistence field,
 * so all of them depend on the lookup in the static block having succeeded.
 */
package com.adventnet.netvax;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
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

    /**
     * Set only by the static block below; it stays null when the lookup or create fails, so later
     * queries fail with a NullPointerException instead of the class failing to load.
     */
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
            // The failure is only logged; the class still loads and the error surfaces at the
            // first query.
            log.log(Level.SEVERE, "Persistence bean not found", e);
        }
    }

    /** The rows of the table whose column has the value. */
    public static DataObject getObjects(String table, String column, Object value) throws Exception
    {
        // An equality criterion on table.column. Most single-table lookups below go through this.
        return persistence.get(table, new Criteria(new Column(table, column), value, QueryConstants.EQUAL));
    }

    public static String getScanName(Long scanID) throws Exception
    {
        DataObject dobj = getObjects("ScanInputs", "SCANID", scanID);
        // A scan with no ScanInputs row is named by its id, so scan 42 shows as "42".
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
        // A fresh DataObject collects only the chosen rows, so the caller never sees the other
        // scans from the full query.
        DataObject latest = persistence.constructDataObject();
        int count = 0;
        // The loop stops after five scans or when the rows run out, so three scans give all three.
        // Rows follow scansQuery's SCANID-descending sort, so with scans 1 to 8 the result holds
        // 8, 7, 6, 5 and 4.
        for (Iterator it = all.getRows("VulnerabilityScan"); it.hasNext() && count < 5; count++)
        {
            Row scan = (Row) it.next();
            latest.addRow(scan);
            // The key row holds only SCANID. Because ScanInputs is left-joined, a scan may have no
            // inputs row, and then only the scan row is added.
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
            // Same fallback as getScanName: a scan without inputs is named by its id.
            count.scanName = inputs != null ? (String) inputs.get("SCANNAME") : String.valueOf(count.scanId);
            // STATUS is unboxed here, so a null status throws a NullPointerException.
            count.status = ((Integer) scan.get("STATUS")).intValue();
            count.statusString = getStatusString(count.status);
            // tccount counts every TestReport row of the scan, whatever its result, while
            // vulnCount below counts only positive ones. Each scan therefore costs two more
            // queries.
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
            // Only 3 and 5 are final; any other value, including ones not listed here, reads as In
            // Progress.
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
        // A null resource means every host, and -1 means no risk filter.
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
        // Inner joins drop TestReport rows whose test case has no linked Vulnerability row, so
        // such positives are not counted.
        query.addJoin(new Join("TestReport", "TestCaseVulnerability", tcidCol, tcidCol, Join.INNER_JOIN));
        query.addJoin(new Join("TestCaseVulnerability", "Vulnerability", vulidCol, vulidCol, Join.INNER_JOIN));
        Criteria crit = new Criteria(new Column("TestReport", "SCANID"), scanID, QueryConstants.EQUAL);
        // Only reports whose RESULT is the string POSITIVE count as vulnerabilities.
        crit = crit.and(new Criteria(new Column("TestReport", "RESULT"), "POSITIVE", QueryConstants.EQUAL));
        if (resourceID != null)
        {
            crit = crit.and(new Criteria(new Column("TestReport", "RESOURCEID"), resourceID, QueryConstants.EQUAL));
        }
        if (risk != -1)
        {
            // The risk filter applies to the joined Vulnerability row, so risk 3 keeps only
            // reports whose vulnerability has RISKFACTOR 3.
            crit = crit.and(new Criteria(new Column("Vulnerability", "RISKFACTOR"), new Integer(risk), QueryConstants.EQUAL));
        }
        query.setCriteria(crit);
        return rows(persistence.get(query), "TestReport");
    }

    /** The name of the network element. */
    public static String getHostName(Long resourceID) throws Exception
    {
        return (String) getObjects("NetworkElement", "RESOURCEID", resourceID).getFirstValue("NetworkElement", "NETWORKELEMENTNAME");
    }

    /** The IPv4 addresses of the network element's interfaces. */
    public static List<String> getIpAddresses(Long resourceID) throws Exception
    {
        SelectQuery query = addressQuery();
        // NEComponent.NETWORKELEMENTID holds the element's resource id, which narrows the address
        // joins to one element.
        query.setCriteria(new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceID, QueryConstants.EQUAL));
        List<String> list = new ArrayList<String>();
        for (Iterator it = persistence.get(query).getRows("IPv4Address"); it.hasNext();)
        {
            list.add((String) ((Row) it.next()).get("ADDRESS"));
        }
        return list;
    }

    /** The first of the network element's IPv4 addresses, or "-". */
    public static String getPrimaryIP(Long resourceID) throws Exception
    {
        List<String> list = getIpAddresses(resourceID);
        // An element with no address gives "-", so callers always get a printable value.
        return list.isEmpty() ? "-" : list.get(0);
    }

    /**
     * The network elements named by the search text, by name or by IPv4 address: commas and spaces
     * separate the names and addresses.
     */
    public static List<Long> getResourceId(String searchText) throws Exception
    {
        List<String> terms = new ArrayList<String>();
        for (StringTokenizer st = new StringTokenizer(searchText.replace(',', ' '), " "); st.hasMoreTokens();)
        {
            terms.add(st.nextToken());
        }
        List<Long> list = new ArrayList<Long>();
        // Blank text returns an empty list without querying, so no IN criterion is ever built from
        // an empty array.
        if (terms.isEmpty())
        {
            return list;
        }
        // Every term is tried as an element name.
        DataObject byName = persistence.get("NetworkElement", new Criteria(new Column("NetworkElement", "NETWORKELEMENTNAME"), terms.toArray(), QueryConstants.IN));
        for (Iterator it = byName.getRows("NetworkElement"); it.hasNext();)
        {
            list.add((Long) ((Row) it.next()).get("RESOURCEID"));
        }
        SelectQuery query = addressQuery();
        // The same terms are tried as IPv4 addresses; one term may match both ways.
        query.setCriteria(new Criteria(new Column("IPv4Address", "ADDRESS"), terms.toArray(), QueryConstants.IN));
        for (Iterator it = persistence.get(query).getRows("NEComponent"); it.hasNext();)
        {
            Long rid = (Long) ((Row) it.next()).get("NETWORKELEMENTID");
            // Name matches come first. An element found again by address is skipped, so each id
            // appears once.
            if (!list.contains(rid))
            {
                list.add(rid);
            }
        }
        return list;
    }

    /**
     * The scans of the network element, latest first, or only the latest: scan id, resource id,
     * end time (null while it runs), scan name, the element's display type (its OS) and name.
     */
    public static TableNavigatorModel getScanIDForResourceID(Long resourceID, boolean showAll) throws Exception
    {
        SelectQuery query = new SelectQueryImpl(new Table("ResourceScanStatus"));
        query.addSelectColumn(new Column("ResourceScanStatus", "*"));
        query.addSelectColumn(new Column("VulnerabilityScan", "*"));
        query.addSelectColumn(new Column("ScanInputs", "*"));
        String[] scanidCol = new String[]{"SCANID"};
        query.addJoin(new Join("ResourceScanStatus", "VulnerabilityScan", scanidCol, scanidCol, Join.INNER_JOIN));
        // The left join keeps scans that have no ScanInputs row; their SCANNAME cell is null.
        query.addJoin(new Join("VulnerabilityScan", "ScanInputs", scanidCol, scanidCol, Join.LEFT_JOIN));
        query.setCriteria(new Criteria(new Column("ResourceScanStatus", "RESOURCEID"), resourceID, QueryConstants.EQUAL));
        // Descending SCANID puts the latest scan first, which is the one kept when showAll is
        // false.
        query.addSortColumn(new SortColumn(new Column("VulnerabilityScan", "SCANID"), false));
        DataObject scans = persistence.get(query);
        Row resource = getObjects("Resources", "RESOURCEID", resourceID).getFirstRow("Resources");
        // A missing Resources row leaves the display type null instead of failing.
        String displayType = resource == null ? null : (String) resource.get("DISPLAYTYPE");
        String neName = getHostName(resourceID);
        Vector rows = new Vector();
        // With showAll false the loop stops once one row is added, so only the latest scan is
        // kept. An element with no scans gives an empty model.
        for (Iterator it = scans.getRows("VulnerabilityScan"); it.hasNext() && (showAll || rows.isEmpty());)
        {
            Row scan = (Row) it.next();
            Long scanID = (Long) scan.get("SCANID");
            Row inputs = scans.getFirstRow("ScanInputs", inputsKey(scanID));
            // The cell order must match the column names built below.
            rows.add(new Vector(Arrays.asList(scanID, resourceID, scan.get("ENDTIME"),
                inputs == null ? null : inputs.get("SCANNAME"), displayType, neName)));
        }
        return new DefaultTableNavigatorModel(rows, new Vector(Arrays.asList("SCANID", "RESOURCEID", "ENDTIME", "SCANNAME", "DISPLAYTYPE", "NETWORKELEMENTNAME")));
    }

    /** The hosts the scan found vulnerable, with their counts by risk, the most vulnerable last. */
    public static List<ScanRidCount> getMostVulnerableHosts(Long scanID) throws Exception
    {
        // Each positive report names a host, so only hosts with at least one positive report
        // appear.
        DataObject reports = persistence.get("TestReport", new Criteria(new Column("TestReport", "SCANID"), scanID, QueryConstants.EQUAL)
            .and(new Criteria(new Column("TestReport", "RESULT"), "POSITIVE", QueryConstants.EQUAL)));
        Map<Long, ScanRidCount> hosts = new LinkedHashMap<Long, ScanRidCount>();
        for (Iterator it = reports.getRows("TestReport"); it.hasNext();)
        {
            Long rid = (Long) ((Row) it.next()).get("RESOURCEID");
            // The LinkedHashMap holds each host once, in first-seen order, so the name query and
            // the three count queries run once per host, not per report.
            if (!hosts.containsKey(rid))
            {
                ScanRidCount count = new ScanRidCount();
                count.nename = getHostName(rid);
                count.highCount = getVulnerabilityCount(scanID, rid, 3);
                count.medCount = getVulnerabilityCount(scanID, rid, 2);
                count.lowCount = getVulnerabilityCount(scanID, rid, 1);
                hosts.put(rid, count);
            }
        }
        List<ScanRidCount> list = new ArrayList<ScanRidCount>(hosts.values());
        // Sorts ascending by high, then medium, then low counts, so a host with 2/0/0 sorts after
        // one with 1/5/5. The counts are never negative, so the subtraction cannot overflow.
        Collections.sort(list, new Comparator<ScanRidCount>()
        {
            public int compare(ScanRidCount a, ScanRidCount b)
            {
                if (a.highCount != b.highCount)
                {
                    return a.highCount - b.highCount;
                }
                if (a.medCount != b.medCount)
                {
                    return a.medCount - b.medCount;
                }
                return a.lowCount - b.lowCount;
            }
        });
        return list;
    }

    /** A network element's addresses: IPv4Address - Address - NEInterface - NEComponent (NETWORKELEMENTID). */
    private static SelectQuery addressQuery()
    {
        SelectQuery query = new SelectQueryImpl(new Table("IPv4Address"));
        query.addSelectColumn(new Column("IPv4Address", "*"));
        query.addSelectColumn(new Column("NEComponent", "*"));
        String[] aidCol = new String[]{"ADDRESSID"};
        String[] ridCol = new String[]{"RESOURCEID"};
        query.addJoin(new Join("IPv4Address", "Address", aidCol, aidCol, Join.INNER_JOIN));
        // Address joins NEInterface on ADDRESSID = NEINTERFACEADDRESSID, linking each address to
        // its interface.
        query.addJoin(new Join("Address", "NEInterface", aidCol, new String[]{"NEINTERFACEADDRESSID"}, Join.INNER_JOIN));
        query.addJoin(new Join("NEInterface", "NEComponent", ridCol, ridCol, Join.INNER_JOIN));
        return query;
    }

    /**
     * Every scan, latest first, with ScanInputs left-joined so that scans without inputs are still
     * listed.
     */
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

    /**
     * A key row with only SCANID set; getFirstRow uses it to pick one scan's ScanInputs row out of
     * a joined result.
     */
    private static Row inputsKey(Long scanID)
    {
        Row key = new Row("ScanInputs");
        key.set("SCANID", scanID);
        return key;
    }

    /**
     * Counts by walking the iterator, since only an iterator is used here to reach the rows of the
     * table.
     */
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
