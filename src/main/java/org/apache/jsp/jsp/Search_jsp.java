/*
 * Renders a one-field search form for the search results view. After the shared prologue, which
 * reads the view context and theme directory and records the PERSONALIZE flag, it asks the parent
 * window to load three form scripts into this frame. It then writes a form whose submit calls
 * showSearchResult with the view's unique ID. The text field is named searchtext, the parameter
 * SearchResult_jsp reads, and it is checked in the browser with
 * isEmptyORisAlphaNumericDotDashComma when it loses focus.
 */
package org.apache.jsp.jsp;

import com.adventnet.client.view.web.ViewContext;

import java.io.IOException;
import java.util.List;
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

public final class Search_jsp extends HttpJspBase implements JspSourceDependent {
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

// A missing VIEW_CTX attribute makes getUniqueId throw NullPointerException, which is handled in
// the catch block.
ViewContext viewContext = (ViewContext)request.getAttribute("VIEW_CTX");                                       //View Context
String uniquekey = viewContext.getUniqueId();
String themeDir = (String)request.getAttribute("THEME_DIR");                                                   //Theme Directory Name
String associateview = viewContext.getReferenceId();
// Only the exact values TRUE or FALSE change the session flag; any other value leaves it as it
// was.
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")){
session.setAttribute("PERSONALIZE","TRUE");
}
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")){
session.setAttribute("PERSONALIZE","FALSE");
}/*NO OUTPUT*/;
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");

      out.write("\n\n\n\n\n\n<script>parent.includeJS(\"/javascript/checkform.js\",window)</script>\n<script>parent.includeJS(\"/javascript/general.js\",window)</script>\n<script>parent.includeJS(\"");
      // Only FormHandling.js is prefixed with the context path; the other two script paths start
      // at the server root.
      out.print(request.getContextPath());
      // Returning the value of showSearchResult lets that function cancel the normal form
      // submission by returning false.
      out.write("/components/javascript/FormHandling.js\",window)</script>\n<form name =\"searchForm\" onSubmit=\"return showSearchResult(this,'");
      out.print(uniquekey);
      // The FRHost_DIV element, hidden at first, is the placeholder for the field's error message.
      out.write("');\" alerttype=\"Custom\">\n<table valign=\"top\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\">\n<tr>\n<td nowrap align=\"center\"><input name=\"searchtext\" type=\"text\" class=\"txtbox\" size=\"23\" validatemethod=\"isEmptyORisAlphaNumericDotDashComma\" errormsg=\"Please enter a valid search text\" onblur=\"validateElement('isEmptyORisAlphaNumericDotDashComma',this);\" id =\"FRHost\" onFocus=\"hideBubble()\">&nbsp;<input name=\"search\" type=\"submit\" class=\"searchBtn\" value=\"  \">\n<div id=\"FRHost_DIV\" class=\"errorMsg hide\">&nbsp;</div></td><!-- Error message placeholder -->\n</tr>\n</table>\n</form>\n\n\n");
    } catch (Throwable t) {
      // SkipPageException is dropped. Other errors clear any buffered output and go to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, returning the page context to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
