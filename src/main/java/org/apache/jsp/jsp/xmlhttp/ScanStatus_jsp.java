/*
 * Renders an HTML fragment listing scan jobs from PersistenceHandler.getJobStatus(). If the list
 * is empty it writes a "No Scans Performed" table with a link. Otherwise it writes one small table
 * per job, holding a status icon, a form that posts the scan ID to nvshowoldreport.do, an optional
 * Stop form, the lower-cased status text and two counts. A "Show All Scans" footer is always
 * written at the end. Any error except SkipPageException discards the buffered output and goes to
 * the page context's error handling, and the page context is released in finally.
 */
package org.apache.jsp.jsp.xmlhttp;

import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.netvax.ScanTCCount;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

public final class ScanStatus_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Not assigned anywhere in the class, so getDependants returns null.
   */
  private static java.util.Vector _jspx_dependants;

  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five HTML-special characters with entities and copies all others. Example: a<b &
   * "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns null, which out.print writes as
   * the text "null".
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    // The initial capacity is the input length, because each input char produces at least one
    // output char.
    StringBuffer sb = new StringBuffer(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Arguments: no error-page URL, session required, an 8192-byte output buffer and autoflush
      // on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n");
 		
		    // Each element is cast to ScanTCCount in the loop below, and one iterator serves both
		    // the empty check and the loop.
		    List scans = PersistenceHandler.getJobStatus();
		    
		    Iterator it = scans.iterator();

 // For an empty list only this message is written; the while loop then runs zero times and the
 // footer still follows.
 if (!it.hasNext()) { 
      out.write("\n<table  width=\"90%\" cellspacing=\"1\" cellpadding=\"0\" align=\"center\" >\n<tr><td>No Scans Performed.<br> <a href=\"javascript:;\" onClick=\"parent.addViewToCA('ScanForm','NewJobStatusView',null,'DEFAULTCONTENTAREA',null,null)\">Scan now</a> </td></tr>\n</table>\n");
 } 
      out.write('\n');
 // i counts the rows written; it picks the row class and numbers the status cells status-0,
 // status-1 and so on.
 int i = 0; 
		    while(it.hasNext()) {
		    ScanTCCount obj = (ScanTCCount) it.next();
		    Long scanID = obj.scanId;
		    String scanName = obj.scanName;
		    int status = obj.status;
		    int count = obj.tccount;
		    String statusString = obj.statusString;
		    String imgDir = "/themes/netvax/images/";
		    // in_progress.gif is the default for every status other than 3 (finished.gif) and 5
		    // (stopped.gif).
		    String img = imgDir + "in_progress.gif";
		    if(status==3) img = imgDir+"finished.gif";
		    if(status==5)img = imgDir+"stopped.gif";
		    String scanParam ="SCANID="+scanID;
		    String rowColor= "oddRow";
		    // Row 0 gets evenRow, row 1 oddRow, row 2 evenRow, and so on.
		    if(i%2==0)
		    	rowColor="evenRow";
		        
		    // Names longer than 15 chars are cut to 14 and get "..": "Weekly network scan" (19
		    // chars) becomes "Weekly network.." (16 chars), while a 15-char name is kept whole.
		    if(scanName.length()>15){ 
		    	scanName = scanName.substring(0,14);
		    	scanName = scanName+"..";
		    }
      out.write("\n    <table cellspacing=\"0\" width=\"100%\" cellpadding=\"0\" border=\"0\" class=\"");
      out.print(rowColor);
      out.write("\">\n    <tr>\n    <td nowrap>\n    <form name=\"scanprogress");
      // The numeric scan ID makes each form name distinct, for example scanprogress42, and is also
      // the hidden SCANID value posted.
      out.print(scanID);
      out.write("\" method=\"post\" action=\"nvshowoldreport.do\" onSubmit=\"handleStateForForm(this)\">\n    <img id=\"statusimg\" src=\"");
      out.print(img);
      out.write("\" title=\"");
      // The status text is entity-escaped here as the icon tooltip and again below in lower case
      // as the visible status.
      out.print(escapeHtml(statusString));
      out.write("\"/>\n    <input name=\"SCANID\" id=\"SCANID\" value=\"");
      out.print(scanID);
      out.write("\" type=\"HIDDEN\">\n    <input name=\"Submit22\" type=\"submit\"  class=\"linkButtons\" value=\"");
      out.print(escapeHtml(scanName));
      out.write("\"/>\n    </form>\n    </td>\n\n    <td align=\"right\">");
// Only status 2 gets a second form, which posts the same scan ID with OPERATIONTYPE=STOPSCAN to
// stopScan.ma.
if(status == 2){
      out.write("\n        <form name=\"scanprogress");
      out.print(scanID);
      out.write("\" method=\"post\" action=\"stopScan.ma\" onSubmit=\"handleStateForForm(this)\">\n        <input name=\"SCANID\" id=\"SCANID\" value=\"");
      out.print(scanID);
      out.write("\" type=\"HIDDEN\">\n        <input name=\"OPERATIONTYPE\" id=\"SCANID\" value=\"STOPSCAN\" type=\"HIDDEN\">\n        <input name=\"Submit22\" type=\"submit\"  class=\"linkButtons\" value=\"Stop\" />&nbsp;\n        </form>\n    ");
}
      // The &nbsp; is written for every status, so the right-hand cell is never empty when no Stop
      // form is shown.
      out.write("&nbsp;</td></tr>\n\n    <tr>\n    <td class=\"success\" style=\"text-align:left; padding-left:25px\" id=\"status-");
      out.print(i);
      out.write("\" nowrap>");
      out.print(escapeHtml(statusString.toLowerCase()));
      out.write("</td>\n    <td nowrap align=\"right\"><span id=\"vulCount\" title=\"Vulnerabilities found\">");
      // The vulnerability count comes straight from the field, and the check count from tccount.
      out.print(obj.vulnCount);
      out.write("</span> | <span id=\"tcCount\" title=\"Vulnerability checks performed\">");
      out.print(count);
      out.write("</span>&nbsp;</td>\n    </tr>\n    </table>\n    ");
 i++; 
		    
} 
      out.write("\n\n<table cellspacing=\"0\" width=\"100%\" cellpadding=\"0\">\n<tr>\n<td width=\"55%\" nowrap align=\"right\" class=\"botNavBg\">\n<input type=\"button\" onClick=\"parent.addViewToCA('JobStatus','NewJobStatusView',null,'DEFAULTCONTENTAREA',null,null)\" class=\"linkButtons\" value=\"Show All Scans\"> </input>&nbsp;&nbsp;\n</td>\n</tr>\n</table>\n\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; other errors first drop buffered output so no
      // half-written table is sent.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike, returning the page context to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
