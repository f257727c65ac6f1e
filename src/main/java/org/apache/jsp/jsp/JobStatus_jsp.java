/*
 * Renders a job status page inside a frame. It reads the VIEW_CTX and THEME_DIR request attributes
 * and stores the PERSONALIZE request parameter in the session. It then writes the menu-variable
 * script for "namescan", the "ScansQuickView" view inside a table, and the "JobStatusDAC" dynamic
 * content area. Each tag helper returns true when the tag's doEndTag asks to skip the page, and
 * _jspService then returns at once without writing the rest. Errors other than SkipPageException
 * clear the buffer and go to the page context, and finally always releases it.
 */
package org.apache.jsp.jsp;

import com.adventnet.client.action.web.MenuVariablesGenerator;
import com.adventnet.client.view.dynamiccontentarea.web.DynamicContentAreaTag;
import com.adventnet.client.view.web.ShowViewTag;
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
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class JobStatus_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Lists the shared include fragment that this page depends on, so it is recompiled when that
   * fragment changes.
   */
  private static java.util.Vector _jspx_dependants;

  static {
    _jspx_dependants = new java.util.Vector(1);
    _jspx_dependants.add("/components/jsp/CommonIncludes.jspf");
  }

  public java.util.List getDependants() {
    return _jspx_dependants;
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
      // VIEW_CTX must hold a ViewContext, because the next line calls it directly and a null would
      // throw into the catch block.
      viewCtx = (ViewContext)request.getAttribute("VIEW_CTX");
      viewCtx.getUniqueId();
      String themeDir = (String) request.getAttribute("THEME_DIR");
      viewCtx.getReferenceId();

      // Only the exact, case-sensitive values "TRUE" and "FALSE" change the session flag. Any
      // other value, or no parameter, leaves the earlier session setting as it was.
      if ((request.getParameter("PERSONALIZE")!=null) && (request.getParameter("PERSONALIZE").equals("TRUE")))
      {
        session.setAttribute("PERSONALIZE","TRUE");
      }
      if ((request.getParameter("PERSONALIZE")!=null) && (request.getParameter("PERSONALIZE").equals("FALSE")))
      {
        session.setAttribute("PERSONALIZE","FALSE");
      }

      // A click anywhere in this document calls hideCustomizationMenu on the parent window, so the
      // page expects to be loaded in a frame.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");

      out.write("\n\n\n\n\n\n\n");

      out.print(MenuVariablesGenerator.generateMenuVariableScript("namescan",pageContext));
      out.write("\n<table width=\"100%\" border='0' align=\"center\" cellpadding='0' cellspacing=\"0\" style=\"margin-top:10px;\">\n<tr><td valign=\"top\">");
      // Returning here skips the closing table markup, but finally still releases the page
      // context.
      if (callShowView(_jspx_page_context))
        return;
      out.write(" </td></tr>\n</table>\n");
      if (callDynamicContentArea(_jspx_page_context))
        return;
      out.write('\n');
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Creates a new top-level showView tag for "ScansQuickView", with no parent, and runs its start
   * and end. It returns true only when doEndTag returns SKIP_PAGE.
   */
  private boolean callShowView(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  client:showView
    ShowViewTag _jspx_th_adventnet_showView_0 = new ShowViewTag();
    _jspx_th_adventnet_showView_0.setPageContext(_jspx_page_context);
    _jspx_th_adventnet_showView_0.setParent(null);
    _jspx_th_adventnet_showView_0.setViewName("ScansQuickView");
    int _jspx_eval_adventnet_showView_0 = _jspx_th_adventnet_showView_0.doStartTag();
    if (_jspx_th_adventnet_showView_0.doEndTag()==Tag.SKIP_PAGE)
      return true;
    return false;
  }

  /**
   * Works the same way as callShowView, for the dynamic content area named "JobStatusDAC": it
   * returns true only when doEndTag returns SKIP_PAGE.
   */
  private boolean callDynamicContentArea(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  client:dynamicContentArea
    DynamicContentAreaTag _jspx_th_adventnet_dynamicContentArea_0 = new DynamicContentAreaTag();
    _jspx_th_adventnet_dynamicContentArea_0.setPageContext(_jspx_page_context);
    _jspx_th_adventnet_dynamicContentArea_0.setParent(null);
    _jspx_th_adventnet_dynamicContentArea_0.setName("JobStatusDAC");
    int _jspx_eval_adventnet_dynamicContentArea_0 = _jspx_th_adventnet_dynamicContentArea_0.doStartTag();
    if (_jspx_th_adventnet_dynamicContentArea_0.doEndTag()==Tag.SKIP_PAGE)
      return true;
    return false;
  }
}
