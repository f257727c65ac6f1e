/*
 * Renders an HTML table cell that embeds one of two views, chosen by a "showall" flag, through
 * ShowViewTag. It reads the ViewContext and theme directory from request attributes and copies a
 * PERSONALIZE request parameter of "TRUE" or "FALSE" into the session. The flag comes from the
 * request parameter, or from the view context's state when the parameter is absent, and the chosen
 * value is written back into that state so later requests without the parameter keep the same
 * choice. Each private helper builds and runs one tag, and a SKIP_PAGE result makes the service
 * method return at once.
 */
package org.apache.jsp.jsp;

import com.adventnet.client.view.web.ViewContext;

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

public final class Assets_jsp extends HttpJspBase
    implements
    org.apache.jasper.runtime.JspSourceDependent {

     /**
      * Paths of included fragments, returned by getDependants so the JSP container can tell when
      * an included file has changed.
      */
     private static java.util.Vector dependants;

    static {
        dependants = new java.util.Vector(1);
        dependants.add("/components/jsp/CommonIncludes.jspf");
    }

    public java.util.List getDependants() { return dependants; }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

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
      // Arguments are: no error page URL, a session is required (so session is non-null below), an
      // 8192-byte buffer and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                    null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');

ViewContext vc = (ViewContext)request.getAttribute("VIEW_CTX");
vc.getUniqueId();
String tDir = (String)request.getAttribute("THEME_DIR");
vc.getReferenceId();

// The match is case-sensitive: "true" or any other value leaves the session attribute unchanged.
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE"))
{
		session.setAttribute("PERSONALIZE","TRUE");

}
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE"))
{
	
		session.setAttribute("PERSONALIZE","FALSE");
}


      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
      out.write('\n');
 
String showAll = request.getParameter("showall");


      out.write("\n<table width=\"100%\" border='0' align=\"center\" cellpadding='1' cellspacing=\"0\">\n");
 
// Fall back to the value kept in the view context's state from an earlier request.
if( showAll == null ) {
	showAll = (String)vc.getStateParameter("showall");
}


      out.write("\n\n<tr>\n<td colspan='2'>\n");

// Traces: "false" renders LatestDiscoveredHost; any other non-"true" value, such as "x", leaves
// the cell empty and does not update the state; null or "true" takes the else branch.
if( showAll != null && !showAll.equals("true") ) {

        if(showAll!=null && showAll.equals("false")){
		vc.setStateParameter("showall","false");
      out.write('\n');
      if (_jspx_meth_ShowViewTag_0(_jspx_page_context))
        return;
      out.write('\n');

   	}
}
else {
	// Reached when showAll is null or "true", so a first visit with no stored state shows
	// DiscoveredResources and stores "true".
	vc.setStateParameter("showall","true");

      out.write("    \n\n");
      if (_jspx_meth_ShowViewTag_1(_jspx_page_context))
        return;
      out.write("    \n");

}

      out.write("\n</td>\n</tr>\n</table>\n\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; anything else discards buffered output, if the
      // writer buffers, before the page context handles the error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit path, including the early returns after SKIP_PAGE.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Runs the tag with no parent, passing the view name and a showall=false parameter string; only
   * doEndTag's result is examined, and true tells the caller to stop rendering.
   */
  private boolean _jspx_meth_ShowViewTag_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    com.adventnet.client.view.web.ShowViewTag _jspx_th_show_ShowViewTag_0 = new com.adventnet.client.view.web.ShowViewTag();
    _jspx_th_show_ShowViewTag_0.setPageContext(_jspx_page_context);
    _jspx_th_show_ShowViewTag_0.setParent(null);
    _jspx_th_show_ShowViewTag_0.setViewName("LatestDiscoveredHost");
    _jspx_th_show_ShowViewTag_0.setViewParams("showall=false");
    _jspx_th_show_ShowViewTag_0.doStartTag();
    if (_jspx_th_show_ShowViewTag_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }

                                    return false;
  }

  /**
   * Same as the other helper but for the DiscoveredResources view with showall=true.
   */
  private boolean _jspx_meth_ShowViewTag_1(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    com.adventnet.client.view.web.ShowViewTag _jspx_th_show_ShowViewTag_1 = new com.adventnet.client.view.web.ShowViewTag();
    _jspx_th_show_ShowViewTag_1.setPageContext(_jspx_page_context);
    _jspx_th_show_ShowViewTag_1.setParent(null);
    _jspx_th_show_ShowViewTag_1.setViewName("DiscoveredResources");
    _jspx_th_show_ShowViewTag_1.setViewParams("showall=true");
    _jspx_th_show_ShowViewTag_1.doStartTag();
    if (_jspx_th_show_ShowViewTag_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }

    return false;
  }
}
