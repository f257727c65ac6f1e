/*
 * Lists past scans of the hosts that match a search text, one striped block per scan, with
 * vulnerability counts and action links. It starts with the shared prologue: view context, theme
 * directory and PERSONALIZE flag. It splits the searchtext parameter on commas and spaces into an
 * HTML-encoded, quoted title and writes a header with a Show All or Show Latest toggle. It then
 * asks PersistenceHandler for the resource IDs that match the encoded text and for the scans
 * recorded for each one, and adds IP, scan name and severity counts per row from further lookups.
 * Elapsed time and the row count are only known at the end, so a closing script fills in the
 * header placeholders.
 */
package org.apache.jsp.jsp;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.netvax.client.util.ClientUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class SearchResult_jsp extends HttpJspBase implements JspSourceDependent {
  /**
   * List with one fragment path, filled by the static block and returned as it is by
   * getDependants.
   */
  private static Vector<String> _jspx_dependants = new Vector<String>(1);
  static {
    _jspx_dependants.add("/components/jsp/CommonIncludes.jspf");
  }

  public List getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // No error page, session required (so session is never null), 8192-character buffer,
      // auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');

// A missing VIEW_CTX attribute makes getUniqueId throw NullPointerException, which ends in the
// catch block below.
ViewContext viewContext = (ViewContext)request.getAttribute("VIEW_CTX");                                       //View Context
String uniquekey = viewContext.getUniqueId();
String themeDir = (String)request.getAttribute("THEME_DIR");                                                   //Theme Directory Name
String associateview = viewContext.getReferenceId();
// Only the exact values TRUE or FALSE change the session flag; anything else keeps the current
// value.
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")){
session.setAttribute("PERSONALIZE","TRUE");
}
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")){
session.setAttribute("PERSONALIZE","FALSE");
}/*NO OUTPUT*/;
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");

      out.write("\n\n\n\n\n\n\n\n");

        String result = "";
        // Only the exact text true sets isShowAll. The flag is passed to getScanIDForResourceID
        // and decides which toggle link is drawn.
        final String showAll = request.getParameter("showAll");
        boolean isShowAll = false;
        int totalCount = 0;
        if(showAll != null && showAll.equals("true")){
            isShowAll = true;
        }
        String resourceid = request.getParameter("searchtext");
        // Start of the interval shown as "Searched in ... milliseconds". It covers token parsing,
        // every lookup and the writing of all rows.
        final long startTime = System.currentTimeMillis();
        String search = "";
        if(resourceid != null){
            // Commas become spaces so both act as separators. Example: searchtext web,db 10
            // becomes web db 10, and for tokens the encoder leaves unchanged the loop builds "web"
            // "db" "10" with a trailing space. A missing parameter leaves search empty, so result
            // stays empty.
            search = resourceid.replace(',',' ');
        }
        final StringTokenizer st = new StringTokenizer(search," ");
            while(st.hasMoreElements()){
                String token = (String)st.nextElement();
                token = ClientUtil.encodeToHtml(token);
                result = result + "\"" + token + "\" ";//Append title with each searched value.
            }
        // The whole search text, commas included, is encoded and reused for the toggle links, the
        // highlight script and getResourceId; the tokens only serve the displayed title.
        if(resourceid != null){
            resourceid = ClientUtil.encodeToHtml(resourceid);
        }
        // Text that trims to the word null is blanked for the links and the highlight script.
        if(resourceid != null && resourceid.trim().equals("null")){
            resourceid = "";
        }
        
      out.write("\n<table width=100% border=\"0\" cellspacing=\"0\" cellpadding=\"5\" class=\"mainHeaderLine\">\n<tr><td nowrap><span class=\"bodyTextBold\">Scans performed for : </span><span class=\"srchText\">");
      out.print(result);
      // The totalCount and timeTaken spans start as blank placeholders that the script at the end
      // of the page fills in.
      out.write("</span></td><td nowrap align=\"right\" valign=\"bottom\"><span id=\"totalCount\" class=\"hlpTxt\"><strong>&nbsp</strong></span>&nbsp;&nbsp;|&nbsp;&nbsp;\n ");

 // The link offers the other mode: Show Latest while isShowAll is set, Show All otherwise.
 if(isShowAll){ 
      out.write("\n<a href=\"#\" onClick=\"showLatestSearchResult('");
      out.print(resourceid);
      out.write("','");
      out.print(uniquekey);
      out.write("');\" >Show Latest</a>\n");
 }else{ 
      out.write("\n<a href=\"#\" onClick=\"showAllSearchResult('");
      out.print(resourceid);
      out.write("','");
      out.print(uniquekey);
      out.write("');\" >Show All</a>\n");
 } 
      out.write("\n&nbsp;&nbsp; |&nbsp;&nbsp;<span id=\"timeTaken\" class=\"hlpTxt\"><strong>&nbsp</strong></span></td></tr>\n</table>\n");

         // A blank search, or one whose only token renders as the quoted word null, skips every
         // lookup and shows the no-results table.
         if(result != null && !result.trim().equals("") && !result.trim().equals("\"null\"")){
            List<Long> ridList =  PersistenceHandler.getResourceId(resourceid);
            // Striping: lastType changes only after all scans of one resource are written. Within
            // a resource, even rows take the opposite of lastType and odd rows take lastType.
            // Trace: starting from whiteBg, three rows come out grey, white, grey, and lastType
            // becomes greyBg, so the next resource starts white, grey and the colours keep
            // alternating. A resource with no scans leaves both values unchanged.
            String lastType =  "whiteBg";
            String rowType = "whiteBg";
            // An empty list of resource IDs gets the same no-results table as a blank search.
            if(ridList.size() > 0){
            for(int j = 0; j < ridList.size() ; j++){
                    Long rid  =  ridList.get(j);                                                     // Get Resource Id.
                  TableNavigatorModel model = PersistenceHandler.getScanIDForResourceID(rid, isShowAll);          // Scans recorded for this resource.
                  int rows = model.getRowCount();
                  for (int i = 0; i < rows; i++){
                     // Counts every scan row written across all resources; the final script shows
                     // it as "Showing N results".
                     totalCount++;
                      if(lastType.equals("greyBg")){
                          rowType = "greyBg";
                      }else{
                          rowType = "whiteBg";
                      }
                     Long scanId = (Long)model.getValueAt(i, 0);                                    // Return Scan Id.
                     // rid now holds this row's resource ID, which the IP lookup, counts and links
                     // below use. The outer loop re-reads ridList on each pass, so it is
                     // unaffected.
                     rid = (Long)model.getValueAt(i, 1);                                    // Return Resource Id.
                     Long endTime = (Long)model.getValueAt(i, 2);                                  // Return End Time.
                     // A null end time is shown as a scan still in progress. Otherwise the epoch
                     // milliseconds are formatted by Date.toString in the server's default time
                     // zone.
                     String endDate = "Scanning in progress...";
                      if(endTime != null){
                          endDate = new Date(endTime).toString();
                     }
                     String scanName = (String)model.getValueAt(i, 3);                                  // Return Scan Name. 
                      // A missing name, or the literal text null in that column, is replaced by a
                      // lookup on the scan ID.
                      if(scanName ==null || ((scanName != null) && scanName.equals("null"))){
                         scanName = PersistenceHandler.getScanName(scanId);
                      }
                     String displayName = (String)model.getValueAt(i, 4);                                  // Return the  displayName.
                     String osLogo = ClientUtil.getOsImage(displayName);
                     String networkElementName =  (String)model.getValueAt(i, 5);                                // Return the Network Element Name.
                     String ipAddress = PersistenceHandler.getPrimaryIP(rid);
                     // Counts for levels 1, 2 and 3 are shown as low, medium and high, and total
                     // is their sum; for example, 2 low, 1 medium and 0 high gives 3.
                     final int low = PersistenceHandler.getVulnerabilityCount(scanId, rid,1);          // Getting the Low Vulnerability Count.
                     final int medium = PersistenceHandler.getVulnerabilityCount(scanId,rid,2);        // Getting the Medium Vulnerability Count.
                     final int high = PersistenceHandler.getVulnerabilityCount(scanId, rid,3);          // Getting the High Vulnerability Count.
                     final int total = low + medium + high; 
                      if(i % 2 == 0){
                          if(lastType.equals("greyBg")){
                              rowType = "whiteBg";
                          }else{
                              rowType = "greyBg";
                          }
                      }/*NO OUTPUT*/;
      out.write("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"4\" width=\"100%\" class=\"");
      out.print(rowType);
      out.write("\" style=\"border-bottom:1px solid #E5E5E5;\">\n    <tr>\n      <td width=\"5%\" nowrap>Host :</td>\n      <td colspan=\"2\" nowrap id=\"searchhighlight\"><strong><a href=\"#\" onClick=\"showResourceDetails('");
      out.print(scanId);
      out.write("','");
      out.print(rid);
      out.write("','");
      out.print(uniquekey);
      out.write("');\" class=\"livefeed\"><script>highlightSearchTerms('");
      out.print(networkElementName);
      out.write("</a>&nbsp;[");
      out.print(ipAddress);
      out.write("]','");
      out.print(resourceid);
      out.write("')</script></strong>&nbsp;&nbsp;<span class=\"hlpTxt\">(found in </span>\n      <strong>\n");
      // Users authorized for the showoldreport menu item get the scan name as a link to
      // showResult; everyone else sees plain text.
      if(WebClientUtil.isMenuItemAuthorized("showoldreport", request)) { 
      out.write("\n<a href=\"#\" onClick=\"showResult('");
      out.print(scanId);
      out.write("','");
      out.print(rid);
      out.write("');\" class=\"livefeed\">");
      out.print(scanName);
      out.write("</a>\n");
 }else{ 
      out.write('\n');
      out.print(scanName);
      out.write('\n');
 } 
      out.write("\n      </strong><span class=\"hlpTxt\">)</span>\n      </td>\n    </tr>\n    <tr>\n      <td>&nbsp;</td>\n      <td colspan=\"2\" nowrap>Operating System :&nbsp;<img src=\"");
      out.print(themeDir);
      out.write("/images/");
      out.print(osLogo);
      out.write("\" align=\"absmiddle\">&nbsp;");
      out.print(displayName);
      out.write("</td>\n    </tr>\n    <tr>\n      <td>&nbsp;</td>\n      <td colspan=\"2\" nowrap>Total Vulnerabilities found : <strong>");
      out.print(total);
      out.write("</strong>&nbsp;|&nbsp;<img src=\"");
      out.print(themeDir);
      out.write("/images/high.gif\" align=\"absmiddle\">&nbsp;High : <strong>");
      out.print(high);
      out.write("</strong>&nbsp;|&nbsp;<img src=\"");
      out.print(themeDir);
      out.write("/images/medium.gif\" align=\"absmiddle\">&nbsp;Medium : <strong>");
      out.print(medium);
      out.write("</strong>&nbsp;|&nbsp;<img src=\"");
      out.print(themeDir);
      out.write("/images/low.gif\" align=\"absmiddle\">&nbsp;Low : <strong>");
      out.print(low);
      out.write("</strong>\n      </td>\n    </tr>\n    <tr>\n      <td>&nbsp;</td>\n      <td nowrap>Last Scanned time : ");
      out.print(endDate);
      out.write("</td>\n      <td nowrap align=\"right\">\n");
 // Without the rescan permission the label appears as plain text with no link.
 if(WebClientUtil.isMenuItemAuthorized("rescan", request)) {
      out.write("\n<a href=\"deleteschedule.do?OPERATIONTYPE=RESCAN&SCANID=");
      out.print(scanId);
      out.write("\">Re-Scan</a> \n");
 }else{ 
      out.write("\nRe-Scan\n");
 } 
      out.write("\n| <img src=\"");
      out.print(themeDir);
      // Opens a 250 by 220 popup that lists the report types for this scan.
      out.write("/images/generate_ico.gif\" align=\"absmiddle\"><a href=\"#\" onclick=\"centrePopup('ShowReportTypes.cc?SCANID=");
      out.print(scanId);
      out.write("', 'ShowReportTypes',250,220,1,1);\">Generate Report</a></td>\n    </tr>\n  </tbody>\n</table>\n");

                  } lastType = rowType;
            }
         }else{
             
      out.write("\n\t\t\t   \n\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"10\" width=\"80%\" align=\"center\">\n\t    <tr><td nowrap class=\"errorMsg\">No Results found for the search query.</td></tr>\n      </table>\n\t\t\t   \n\t");
} // End of if ridList
   }else{
    
      out.write("\n\t\t\t   \n\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"10\" width=\"80%\" align=\"center\">\n\t    <tr><td nowrap class=\"errorMsg\">No Results found for the search query.</td></tr>\n      </table>\n\t\t\t   \n\t");
} // End of if result  
         final long end = System.currentTimeMillis();
         final long timetaken = end - startTime;
         
      // Fills the header placeholders now, because time and count are only known after every row
      // is written.
      out.write("\n<script>\nvar timeObj = document.getElementById('timeTaken');\ntimeObj.innerHTML = \"Searched in \"+");
      out.print(timetaken);
      out.write(" +\" milliseconds.\";\nvar totCount = document.getElementById('totalCount');\ntotCount.innerHTML=\"Showing \"+");
      out.print(totalCount);
      out.write("+\" results\";\n</script>");
    } catch (Throwable t) {
      // SkipPageException is dropped. Other errors discard buffered output and go to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path and returns the page context to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
