/*
 * Renders a fixed four-step getting-started panel as HTML inside a view frame. Each request gets a
 * page context from the default JspFactory, reads the view context and theme directory from
 * request attributes, and records a PERSONALIZE choice in the session. It then writes static
 * markup whose step images are prefixed with the theme directory. Any failure other than
 * SkipPageException discards buffered output and goes to the page context's exception handling,
 * and the page context is released on every path once the factory is obtained.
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

public final class QuickStart_jsp extends HttpJspBase implements JspSourceDependent {
  /**
   * Paths of the fragments this page includes; it holds one entry, added by the static block
   * below.
   */
  private static Vector<String> _jspx_dependants = new Vector<String>(1);
  static {
    _jspx_dependants.add("/components/jsp/CommonIncludes.jspf");
  }

  /**
   * Returns the shared list itself, so the container can tell when the included
   * CommonIncludes.jspf fragment changes.
   */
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
      // Arguments: no error page URL, a session is required, an 8192-character buffer, and
      // auto-flush on. Because a session is required, session below is never null, and output past
      // 8192 characters is flushed instead of failing.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");
      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");

// If the VIEW_CTX attribute is missing, getUniqueId throws NullPointerException, which the catch
// block passes to handlePageException.
ViewContext viewContext = (ViewContext)request.getAttribute("VIEW_CTX");                                       //View Context
String uniquekey = viewContext.getUniqueId();
String themeDir = (String)request.getAttribute("THEME_DIR");                                                   //Theme Directory Name
String associateview = viewContext.getReferenceId();
// Only the exact values TRUE or FALSE change the session flag; any other value, or no parameter,
// leaves whatever PERSONALIZE value the session already holds.
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")){
session.setAttribute("PERSONALIZE","TRUE");
}
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")){
session.setAttribute("PERSONALIZE","FALSE");
}/*NO OUTPUT*/;
      // A click anywhere in this frame calls the parent window's hideCustomizationMenu handler.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");

      out.write("\n\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"5\" align=\"center\">\n<tr>\n<td colspan=\"2\" nowrap class=\"mainHeaderLine\" height=\"35\">\n<span style=\"font: bold 16px Arial;\">Getting Started</span>\n</td>\n</tr>\n<tr class=\"primaryOptionBg\">\n<td class='hlpTxt' valign=\"top\" nowrap>\n<img src=\"");
      // A null THEME_DIR attribute prints as the text null, which gives image paths such as
      // null/images/step1.gif.
      out.print(themeDir);
      out.write("/images/step1.gif\"></td><td class='hlpTxt' valign=\"top\" ><strong>Ensure that the machine that runs the ScanFi server has internet access.</strong><br>\nScanFi needs to get the vulnerability tests from the Central Repository Server to perform the scans.\nIf the internet access is through a proxy server, configure it in <strong style=\"color: #0A6A00\">Admin-->Proxy Settings</strong></td></tr>\n<tr class=\"primaryOptionBg\"><td class=\"hlpTxt\" valign=\"top\" nowrap><img src=\"");
      out.print(themeDir);
      out.write("/images/step2.gif\"></td><td class=\"hlpTxt\" valign=\"top\"><strong>Perform Vulnerability Database update.</strong><br>\nGet the vulnerability tests from the central repository server through <strong style=\"color: #0A6A00\">Admin -->Vulnerability Updates.</strong>\nIf you want ScanFi to automatically download the vulnerability updates, configure it here.</td></tr>\n<tr class=\"primaryOptionBg\"><td class=\"hlpTxt\" valign=\"top\"nowrap><img src=\"");
      out.print(themeDir);
      out.write("/images/step3.gif\"></td><td class=\"hlpTxt\" valign=\"top\"><strong>Verify whether your installation of ScanFi contains the vulnerability tests.</strong><br>\nThis can be done from <strong style=\"color: #0A6A00\">Reports-->Knowledge Base</strong> page. Both the Vulnerability Knowledge Base and the Patches Knowledge Base should have entries present.\n</td></tr>\n<tr class=\"primaryOptionBg\"><td class=\"hlpTxt\" valign=\"top\" nowrap><img src=\"");
      out.print(themeDir);
      out.write("/images/step4.gif\"></td><td class=\"hlpTxt\" valign=\"top\"><strong>ScanFi is now ready to scan your network for vulnerabilities.</strong></td></tr>\n\n<tr>\n<td class='hlpTxt' valign=\"top\" nowrap>\n&nbsp;\n</td>\n<td style=\"color:#666666;\" valign=\"top\" ><strong>Note :</strong>This popup will not be shown once you have done these initial configurations. You can also view these steps in <strong>Support-->Getting Started</strong>\n</td></tr>\n\n</td>\n</tr>\n</table>\n<span id=\"timeToLoad\" class=\"hide\"></span>\n");
    } catch (Throwable t) {
      // SkipPageException means the page ended its output on purpose, so it is dropped without
      // clearing the buffer or calling the error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards output still in the buffer so the error response is not mixed with partial page
        // markup; it is skipped when the writer has no buffer.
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
