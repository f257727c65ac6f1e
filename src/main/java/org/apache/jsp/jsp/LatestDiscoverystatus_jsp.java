/*
 * Shows progress for the discovery named by the DISCOVERYID parameter. It looks up the total,
 * completed and not-alive counts and a completion flag, and works out a whole-number percentage.
 * It writes hidden inputs holding the id, the flag and the completed count. While progress is
 * under 100 percent, a script polls DiscoveryRefresh.jsp every 5 seconds and updates the display
 * in place. A missing DISCOVERYID becomes "-1", which skips the lookup and the status table but
 * still writes the script functions and hidden inputs.
 */
package org.apache.jsp.jsp;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.netvax.client.util.NVCPersistenceUtil;

import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class LatestDiscoverystatus_jsp extends HttpJspBase
    implements JspSourceDependent {

  private static java.util.Vector _jspx_dependants;

  static {
    _jspx_dependants = new java.util.Vector(1);
    _jspx_dependants.add("/components/jsp/CommonIncludes.jspf");
  }

  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  // Escapes HTML special characters so request values can be written into attribute values
  private static String escapeHtml(String value) {
    // For example, an id of 12"x becomes 12&quot;x, so it cannot end the value attribute it is
    // written into.
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write('\n');
      ViewContext viewCtx = null;
      viewCtx = (ViewContext)request.getAttribute("VIEW_CTX");
      viewCtx.getUniqueId();
      String themeDir = (String) request.getAttribute("THEME_DIR");
      viewCtx.getReferenceId();

      // Only the exact strings "TRUE" or "FALSE" update the session flag, and any other value
      // leaves it unchanged.
      if ((request.getParameter("PERSONALIZE")!=null) && (request.getParameter("PERSONALIZE").equals("TRUE")))
      {
        session.setAttribute("PERSONALIZE","TRUE");
      }
      if ((request.getParameter("PERSONALIZE")!=null) && (request.getParameter("PERSONALIZE").equals("FALSE")))
      {
        session.setAttribute("PERSONALIZE","FALSE");
      }

      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");

      // Asks the parent frame to load xmlhttp.js into this window before the polling script below
      // uses parent.getHTTPObject.
      out.write("\n\n\n\n<script>parent.includeJS(\"/javascript/xmlhttp.js\",window)</script>\n");

       String discoveryID = request.getParameter("DISCOVERYID");
    if(discoveryID==null)
    {
    // "-1" marks that no discovery was chosen, and the checks below test for this value.
    discoveryID="-1";
    }
     // These values stay null when no lookup happens, so the hidden inputs then print the text
     // "null".
     Long totalCount=null;
     Long completed=null;
     Long notAlive=null;
     Boolean status=null;
     long percentage=0;
    if(discoveryID !=null && !discoveryID.equals("-1"))
    {

    // The returned map must hold Long values under TOTAL, COMPLETED and NOTALIVE and a Boolean
    // under ISCOMPLETED, because the casts and the arithmetic below rely on those types.
    HashMap temp=NVCPersistenceUtil.getDiscoveredStatus(discoveryID);

     totalCount=(Long)temp.get("TOTAL");
     completed=(Long)temp.get("COMPLETED");
     notAlive=(Long)temp.get("NOTALIVE");
     status=(Boolean)temp.get("ISCOMPLETED");
    // Keeps the division below from dividing by zero when the total is 0.
    if(totalCount==0)
    {
    percentage=0;
    }
    else
    {
    // Hosts found not alive count as done. For example, with 3 completed, 1 not alive and a total
    // of 8, (4*100)/8 gives 50. Long division truncates, so 1 of 3 gives 33.
    percentage=((completed+notAlive)*100)/totalCount;
    }
    
    }

      // The refresh response is a comma-separated list. Index 0 is the total, 1 the completed
      // count, 3 the percentage and 4 the completion flag. When the flag is "true", the progress
      // cells switch to the completed style and the LatestDiscoveredHost view is scheduled to
      // refresh with 10 as the argument.
      out.write("\n<script>\nvar http2 = parent.getHTTPObject(); // We create the HTTP Object\nvar refreshstate;\n\n\nfunction handleHttpResponse() {\n  if (http2.readyState == 4)\n {\n \n    results = http2.responseText.split(\",\");\n    var obj = document.getElementById(\"discoverystate\");\n    obj.value=results[4];\n    var discValue = document.getElementById(\"discValue\");\n    discValue.innerHTML=results[1]+\"/\"+results[0];\n  \n    if(obj.value==\"true\")\n    {\n//   var discoveredobj2 = document.getElementById(\"deadValue\");\n//    discoveredobj2.innerHTML=results[2];\n    document.getElementById('progressPane').className='hide';\n    document.getElementById('progressPaneChange').className='success';\n    document.getElementById('discValue').className='success';\n    document.getElementById('percentage').className='hide';\n//    document.getElementById('notalive').className='';\n    parent.scheduleViewForRefresh('LatestDiscoveredHost',10);\n    }\n    else\n    {\n    var percentage = document.getElementById(\"percentage\");\n    percentage.innerHTML=results[3]+\"%\";\n");
      // completedstate keeps the last completed count, so the host view is refreshed only when
      // that count changes. updateDiscoverStatus returns at once after discoverystate becomes
      // "true"; otherwise it sends an async GET with the current id.
      out.write("//    var progressimage = document.getElementById(\"progressimage\");\n//    progressimage.width=results[3]+\"%\";\n    }\n    var obj2 = document.getElementById(\"completedstate\");\n    if(obj2.value==results[1])\n    {\n    return;\n    }\n    else\n    {\n    obj2.value=results[1];\n    parent.scheduleViewForRefresh('LatestDiscoveredHost',10);\n    }\n}\n}\n\n\nfunction updateDiscoverStatus()\n {\n    var zipValue = document.getElementById(\"discoveryID\").value;\n    var obj = document.getElementById(\"discoverystate\");\n    if(obj.value==\"true\")\n    {\n    return;\n    clearInterval(refreshstate);\n    parent.scheduleViewForRefresh('LatestDiscoveredHost',10);\n    }\n    var url = \"jsp/xmlhttp/DiscoveryRefresh.jsp?DISCOVERYID=\"+zipValue;\n    http2.open(\"GET\", url, true);\n    http2.onreadystatechange = handleHttpResponse;\n    http2.send(null);\n }\n \n</script>\n\n<input name=\"discoveryID\" id=\"discoveryID\" type=\"HIDDEN\" value=\"");
      // The id comes straight from the request parameter, so it is escaped before going into the
      // attribute.
      out.print(escapeHtml(discoveryID) );
      out.write("\">\n<input name=\"discoverystate\" id=\"discoverystate\" type=\"HIDDEN\" value=\"");
      // A Boolean prints as "true" or "false", which the script compares against "true".
      out.print(status );
      out.write("\">\n<input name=\"completedstate\" id=\"completedstate\" type=\"HIDDEN\" value=\"");
      out.print(completed );
      out.write("\">\n");

    // The status table is written only for a real discovery id.
    if(!discoveryID.equals("-1"))
    {

      out.write("\n    <table  border=\"0\" width=\"100%\" cellpadding=\"3\" cellspacing=\"0\" >\n    <tr>\n    <td align=\"right\" width=\"99%\" nowrap>Discovery Status :</td>\n    <td id='progressPane' align='left'><img src=\"");
      out.print(themeDir );
      out.write("/images/in_progress.gif\"  align=\"absmiddle\"></td><td id=\"percentage\" class=\"progressMsg\">");
      out.print(percentage);
      out.write("%</span></td>\n    <td id=\"progressPaneChange\" class=\"hide\" style=\"text-align:left\">Completed.</td>\n    <td id='discoveredhost' align='right' nowrap>\n    [Discovered Hosts :&nbsp;\n    <strong><span class='progressMsg' id=\"discValue\">");
      out.print(completed );
      out.write('/');
      out.print(totalCount );
      out.write("</span></strong>&nbsp;\n    ]&nbsp;&nbsp;\n    </td>\n    \n    \n    </tr>\n");

     // Below 100 percent, polling starts every 5000 ms and its handle is kept in refreshstate. At
     // 100 or above, the page shows the completed state straight away with no polling.
     if(percentage<100)
     {

      out.write("\n    <script>\n      refreshstate=setInterval('updateDiscoverStatus();',5000);\n    </script>\n");

     }
     else
     {

      out.write("\n    <script>\n        document.getElementById('progressPane').className='hide';\n        document.getElementById('progressPaneChange').className='success';\n        document.getElementById('discValue').className='success';\n        document.getElementById('percentage').className='hide';\n      //  document.getElementById('notalive').className='';\n    </script>\n");

     }

    }

      out.write("\n</table>\n\n\n");
    } catch (Throwable t) {
      // SkipPageException means the page stopped on purpose, so only other failures clear the
      // output and are passed to the page context.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every exit path, including after a handled error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
