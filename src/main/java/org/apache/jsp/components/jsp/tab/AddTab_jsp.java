/*
 * Serves a popup that asks for a name for a new tab or box view and, once a name is submitted,
 * creates that view for the current account and tells the opener window to refresh. _jspService
 * reads the theme and the request parameters. When NewViewName is present, it writes a windowClose
 * script and then calls TabPersonalizationUtil. A TYPE of Box adds the view to a grid, and any
 * other TYPE adds a tab using the TabUrl context parameter. On success the script runs; on failure
 * an alert shows the exception message. Every request then renders the form again, carrying
 * CUSTOMIZEVIEW, UNIQUEID, TYPE and COUNT in hidden fields so a resubmission has the same context.
 */
package org.apache.jsp.components.jsp.tab;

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

public final class AddTab_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.Vector dependants;

  public java.util.List getDependants() {
    return dependants;
  }

  // Escapes a value for use inside a quoted JavaScript string literal.
  private static String escapeJs(Object value) {
    // String.valueOf turns null into the text "null", so a missing parameter is written as that
    // word rather than throwing.
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '\n' || c == '\r') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  // Escapes a value for use in HTML text or a quoted attribute.
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Each input character is examined once, so an & already in the value is encoded a single
      // time and is never encoded again.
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

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext  pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object  page = this;
    JspWriter _jspx_out = null;
    PageContext  _jspx_page_context = null;

	
    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments request a session, an 8192-character output buffer and auto-flush. The
      // content type is set before this call so it is in place before any output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

 
	com.adventnet.client.themes.web.ThemesAPI.getThemesForContext(request.getContextPath());
	com.adventnet.persistence.Row themeRow = com.adventnet.client.themes.web.ThemesAPI.getThemeForAccount(request.getContextPath(), com.adventnet.client.util.web.WebClientUtil.getAccountId());
	// themeRow is used without a null check. If no theme row is returned, the NullPointerException
	// reaches the outer catch, which hands it to the page's error handling.
	String themeDir = (String)themeRow.get("THEME_DIR");
	String viewName = request.getParameter("NewViewName");
	String newViewName=null;
	String type = request.getParameter("TYPE");
	String count = request.getParameter("COUNT");
	
// A missing TYPE defaults to Tab, so the opener-update branch and the tab-creation branch are
// chosen.
if(type == null) {
	type="Tab";
}
// A name is present only on a resubmission of the form below. A first visit skips creation and
// only renders the form.
if(viewName!=null){	
	// Spaces become underscores, so "My Tab" is stored as "My_Tab".
	newViewName = viewName.replace(' ', '_');	
	


      // windowClose is only defined here and is invoked after creation succeeds. For non-Box types
      // it sets the opener's VIEW_NAME to UNIQUEID + "_PERSVIEW_" + account id and selects the tab
      // at COUNT. For Box it refreshes the sub-view instead.
      out.write("<script>function windowClose() {\nvar type = '");
      out.print( escapeJs(type) );
      out.write("';\nif(type != \"Box\"){\nwindow.opener.stateData[\"");
      out.print( escapeJs(request.getParameter("UNIQUEID")));
      out.write("\"][\"VIEW_NAME\"] = '");
      out.print( escapeJs(request.getParameter("UNIQUEID")));
      out.write("' + '_PERSVIEW_' + ");
      out.print( com.adventnet.client.util.web.WebClientUtil.getAccountId());
      out.write("; \n//\t\t\t\twindow.opener.updateState(window.opener.ROOT_VIEW_ID,'_D_RP','PERSONALIZE=true');\nwindow.opener.tabSelected('");
      out.print( escapeJs(request.getParameter("UNIQUEID")));
      out.write("', '");
      out.print( escapeJs(count));
      out.write("',-1);\n}\nelse{\nwindow.opener.refreshSubView('");
      out.print( escapeJs(request.getParameter("UNIQUEID")));
      out.write("');\n}\nwindow.close();\n}</script>\n");
try{			
	// Box adds the named view to the grid of CUSTOMIZEVIEW. Every other type becomes a new tab.
	if(type != null && type.equals("Box") ){
		com.adventnet.client.components.tab.web.TabPersonalizationUtil.addNewViewToGrid( request.getParameter("CUSTOMIZEVIEW"), com.adventnet.client.util.web.WebClientUtil.getAccountId(), newViewName );
	}
	else{
	String url = ((javax.servlet.http.HttpServletRequest)request).getSession().getServletContext().getInitParameter("TabUrl");
	com.adventnet.client.components.tab.web.TabPersonalizationUtil.addNewTab( request.getParameter("CUSTOMIZEVIEW"), com.adventnet.client.util.web.WebClientUtil.getAccountId(), newViewName, url);
	}
      out.write("<script>windowClose();</script>");
}
catch( Exception ex ) { 

      // A failure leaves the popup open, with the form written below, so the user can try another
      // name. A null message is shown as "null".
      out.write("<script>alert(\"Error : \" + '");
      out.print( escapeJs(ex.getMessage()) );
      out.write("');</script>");
}
}


      // Everything from here on is written on every request, whether or not a creation was
      // attempted.
      out.write("\n<link href=\"");
      out.print( themeDir);
      out.write("/styles/style.css\" rel=\"stylesheet\" type=\"text/css\">");
      out.write("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" class=\"logoBar\" height=\"30\"><tr><td class=\"titleText\">New ");
      out.print( escapeHtml(type));
      out.write(" Creation</td></tr></table> ");
      out.write("<script src='");
      out.print( request.getContextPath());
      // The form has no action, so it submits back to this same page, where NewViewName triggers
      // creation. validateData relies on isNotEmpty from the included FormHandling.js.
      out.write("/components/javascript/FormHandling.js' type='text/javascript'></script>\n<script>function validateData(formObj){\nif(isNotEmpty(formObj.NewViewName.value)){\nreturn true;\n}\nalert(\"Please enter a name for new tab\");\nreturn false;\n}</script>\n<form method = \"form\" onSubmit=\"return validateData(this)\"><input type = \"hidden\" name = \"CUSTOMIZEVIEW\"  value = '");
      // Values are HTML-escaped so a quote in a parameter cannot end the single-quoted attribute.
      out.print( escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'>\n<input type = \"hidden\" name = \"UNIQUEID\"  value = '");
      out.print( escapeHtml(request.getParameter("UNIQUEID")));
      out.write("'>\n<input type = \"hidden\" name = \"TYPE\"  value = '");
      out.print( escapeHtml(type));
      out.write("'>\n<input type = \"hidden\" name = \"COUNT\"  value = '");
      out.print( escapeHtml(request.getParameter("COUNT")));
      out.write("'>\n<br>\n<table cellspacing = \"0\" cellpadding = \"10\" border = \"0\" width = \"100%\"><tr><td nowrap > ");
      out.print( escapeHtml(type));
      out.write(" Name </td>\n<td> <input type = \"text\" name = \"NewViewName\" value = \"\"></td></tr> <tr><td colspan = \"2\" align = \"center\"> <input type = \"submit\" value = \"Create\" name = \"AddNewTab\"> </td></tr></table></form>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other error clears the buffered output and is
      // passed to the page's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs after success or failure, so the page context is always returned to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
