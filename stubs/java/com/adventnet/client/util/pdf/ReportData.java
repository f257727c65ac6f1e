/*
 * Part of the PDFUtil stand-in (the framework's chart views): the chart data of a scan's report,
 * set as the request attributes the report sections read, computed by the product's
 * PersistenceHandler and GraphUtil: NOTOGENERATE ("true" when the scan found no vulnerability),
 * VULPIEDATA and VULBARDATA (the high, medium and low counts), TOP5HOSTDATA (the counts of the five
 * most vulnerable hosts) and SIZE (how many hosts it shows).
 */
package com.adventnet.client.util.pdf;

import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.netvax.ScanRidCount;
import com.adventnet.netvax.client.util.GraphUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.jfree.data.category.DefaultCategoryDataset;

public class ReportData {
    public static void setAttributes(HttpServletRequest request) throws Exception {
        String scanID = request.getParameter("SCANID");
        if (scanID == null || scanID.trim().isEmpty()) {
            return;
        }
        Long scan = Long.valueOf(scanID.trim());
        if (PersistenceHandler.getVulnerabilityCount(scan) == 0) {
            request.setAttribute("NOTOGENERATE", "true");
        }
        long high = PersistenceHandler.getVulnerabilityCount(scan, 3);
        long medium = PersistenceHandler.getVulnerabilityCount(scan, 2);
        long low = PersistenceHandler.getVulnerabilityCount(scan, 1);
        GraphUtil graphs = new GraphUtil();
        request.setAttribute("VULPIEDATA", graphs.getVulPieDataSet(high, medium, low));
        request.setAttribute("VULBARDATA", graphs.getVulBarDataSet(high, medium, low));
        List<ScanRidCount> hosts = new ArrayList<>(PersistenceHandler.getMostVulnerableHosts(scan));
        Collections.reverse(hosts);
        hosts = hosts.subList(0, Math.min(5, hosts.size()));
        DefaultCategoryDataset top = new DefaultCategoryDataset();
        for (ScanRidCount host : hosts) {
            top.addValue(host.highCount, "High", host.nename);
            top.addValue(host.medCount, "Medium", host.nename);
            top.addValue(host.lowCount, "Low", host.nename);
        }
        request.setAttribute("TOP5HOSTDATA", top);
        request.setAttribute("SIZE", (long) hosts.size());
    }
}
