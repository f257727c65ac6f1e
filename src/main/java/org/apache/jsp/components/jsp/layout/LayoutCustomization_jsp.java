/*
 * Renders a grid layout customization page, or saves a submitted layout, for the view that the
 * caller places in the VIEW_CTX request attribute. When CUSTOMIZE_TYPE is present, the page saves
 * the layout through PersonalizationUtil and writes a script that refreshes the opener and closes
 * the window. Otherwise it builds the editing page. Row and column tags walk the view's table
 * model and fill a script array that seeds the drag-and-drop grid. Group names from the
 * AvailableGroups attribute fill a category select, and a ListViewConfigurations view is shown
 * beside the grid. Two static encoders escape request parameters before they are written into HTML
 * attributes or JavaScript strings.
 */
package org.apache.jsp.components.jsp.layout;

import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.util.web.PersonalizationUtil;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;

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
import javax.servlet.jsp.tagext.BodyContent;
import javax.swing.table.TableModel;

public final class LayoutCustomization_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the two included fragments this page depends on; getDependants hands out this same
   * static vector.
   */
  private static java.util.Vector _jspx_dependants;

  static {
    _jspx_dependants = new java.util.Vector(2);
    _jspx_dependants.add("/components/jsp/layout/../CommonIncludes.jspf");
    _jspx_dependants.add("/components/jsp/layout/../table/InitTableVariables.jspf");
  }

  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five HTML-significant characters with entity references and copies every other
   * character unchanged. For example, a<b"c becomes a&lt;b&quot;c. Null input returns null, which
   * JspWriter.print then writes as the text "null".
   */
  private static String encodeHtml(String s) {
    if (s == null) {
      return null;
    }
    // The buffer starts at the input length and grows as entities lengthen the output.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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

  private static String encodeJs(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // The c < 128 test is needed because Character.isLetterOrDigit also accepts non-ASCII
      // letters; with the test, those letters are escaped instead of copied.
      if (c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
        sb.append(c);
      } else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        // Left-pads the hex to four digits; a char is at most 0xFFFF, so the hex is never longer
        // than four.
        for (int j = hex.length(); j < 4; j++) {
          sb.append('0');
        }
        sb.append(hex);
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
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments mean: no error page URL, a session is required, an 8192-byte buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      /*This is the LayoutCustomization.jsp*/
      out.write("<title>View Customization</title>");
// If the attribute is absent, viewContext is null and the next line throws; the catch below passes
// that to handlePageException.
ViewContext viewContext = (ViewContext) request.getAttribute("VIEW_CTX");
														String uniqueId     = viewContext.getUniqueId();
														String COMPONENT_THEME = (String) request.getAttribute("THEME_DIR");
														String referenceId  = viewContext.getReferenceId(); 
														// Only the exact values TRUE and FALSE change the
														// session flag; any other value or no parameter
														// leaves the session attribute as it was.
														if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")){ //NO I18N
														session.setAttribute("PERSONALIZE", "TRUE"); //NO I18N
														}

														if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")){ //NO I18N
														session.setAttribute("PERSONALIZE", "FALSE"); //NO I18N
														}
														
														
														
	// Clicks anywhere in this frame call the parent's hideCustomizationMenu. The parent's
	// includeJS then loads the drag-and-drop and grid scripts into this window.
	out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
	out.write("<script>parent.includeJS('");
	out.print(request.getContextPath());
	out.write("/components/javascript/DragAndDrop.js',window)</script><script>parent.includeJS('");
	out.print(request.getContextPath());
	// windowClose, defined here, refreshes the opener's sub-view named by UNIQUEID and closes the
	// popup; the save branch below calls it.
	out.write("/components/javascript/GridLayout.js',window)</script><script>var pageNumber = 0;\nvar previousPageIndex = 0;\nvar totalPages = 0;\nvar nextPageIndex = 0;\nfunction windowClose() {\nwindow.opener.refreshSubView('");
	out.print(encodeJs(request.getParameter("UNIQUEID")));
	out.write("');\nwindow.close();\n}</script>\n");

String type = request.getParameter("TYPE");
String displayName = request.getParameter("DisplayName");
if(displayName == null)
{
	displayName = "Tab";
}

// A present CUSTOMIZE_TYPE means the form is coming back to be saved. Tab or Navigation saves
// through updateTabForAccount, and Grid through updateGridForAccount. Any other value saves
// nothing but still closes the window.
if(request.getParameter("CUSTOMIZE_TYPE") != null){
	if(request.getParameter("CUSTOMIZE_TYPE").equals("Tab") ||  request.getParameter("CUSTOMIZE_TYPE").equals("Navigation") ){ //                     NO OUTPUTENCODING
		PersonalizationUtil.updateTabForAccount(request.getParameter("CUSTOMIZEVIEW"), WebClientUtil.getAccountId(), request);
	}
	
	else if(request.getParameter("CUSTOMIZE_TYPE").equals("Grid")){ //                     NO OUTPUTENCODING
		PersonalizationUtil.updateGridForAccount(request.getParameter("CUSTOMIZEVIEW"), WebClientUtil.getAccountId(), request);
	}
	
	// The return skips the whole editing page; the finally block still releases the page context.
	out.write("<script>windowClose();</script>\n");
	return;
}

	// The cast requires the view model to be a TableViewModel; otherwise a ClassCastException goes
	// to the catch block.
	TableViewModel viewModel = (TableViewModel) viewContext.getViewModel();
	TableModel tableModel = (TableModel) viewModel.getTableModel();
	TableTransformerContext transformerContext = viewModel.getTableTransformerContext();
	viewModel.getTableIterator();
	// The transformer context gets the page context here, and the column body below reads each
	// row's index and associated properties from it.
	transformerContext.setPageContext(pageContext);
	HashMap props = null;

	out.write("\n");
	// The left cell holds the grid area layoutDAC and the TableLayoutForm form, which has three
	// hidden multi-selects and hidden CUSTOMIZEVIEW and UNIQUEID fields. The right cell starts the
	// Available Views panel.
	out.write("\n<table align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"viewLayout\" id=\"gridCustom\"><tr><td width=\"50%\" valign=\"top\" align=\"center\"> <table width=\"75%\" id=\"layoutViews\" cellspacing='0'><tr><td class=\"layoutHeader\">Grid Layout : ");
	out.print(encodeHtml(request.getParameter("CUSTOMIZEVIEW")));
	out.write("</td></tr> <tr><td valign=\"top\" align=\"center\" class=\"layoutViews\"> <div id=\"layoutDAC\">&nbsp;</div>\n<form name=\"TableLayoutForm\" method=\"post\"><select name=\"TL_VIEWNAMES\" class=\"hide\" multiple></select>\n<select name=\"TL_TITLE\" class=\"hide\" multiple></select>\n<select name=\"TL_ROWINDEX\" class=\"hide\" multiple></select>\n<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
	out.print(encodeHtml(request.getParameter("CUSTOMIZEVIEW")));
	out.write("'/>\n<input type = \"hidden\" name = \"UNIQUEID\"  value = '");
	out.print(encodeHtml(request.getParameter("UNIQUEID")));
	out.write("'></form><br> </td></tr></table>\n<br><div class='gridStatus' id=\"statusDAC\">&nbsp;</div><br> </td>\n<td valign=\"top\"> <table id=\"selectViews\" width=\"80%\"><tr><td> <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td class=\"layoutHeader\">Available Views</td></tr> <tr><td class=\"tableHeader\"> <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td nowrap class=\"tableHeader\">&nbsp; Category : \n<select name=\"GroupName\" class=\"selectStyle\" onChange=\"return updateSearchData('ListViewConfigurations', this)\">\n<option value=\"*\">All</option>\n");




	String value = "";
	// AvailableGroups must be a list of Strings. If the attribute is absent, groups.size() throws;
	// an empty list leaves only the All option.
	java.util.ArrayList groups = (java.util.ArrayList) request.getAttribute("AvailableGroups");
	int len = groups.size();
	for(int i=0;i < len;i++)
	{
		value =(String) groups.get ( i );
		// Only a group named exactly Reports is preselected; every other group is written as a
		// plain option.
		if(value.equals("Reports"))
		{
	out.write("\n<option value=\"");
	out.print(value);
	out.write("\" selected>");
	out.print(value);
	out.write("</option>\n");
		}
		else
		{
	out.write("\n<option value=\"");
	out.print(value);
	out.write("\">");
	out.print(value);
	out.write("</option>\n");
		}
	}

	// currentViewNames is declared before the row tag so that each script written in the column
	// body can add to it.
	out.write("\n</select> </td></tr></table> </td></tr>\n<script>var currentViewNames = new Array();</script>\n");
  //components:row
  com.adventnet.client.components.table.web.RowTag _jspx_th_components_row_0 = new com.adventnet.client.components.table.web.RowTag();
  // Follows the tag lifecycle: SKIP_BODY skips the body. Any result other than EVAL_BODY_INCLUDE
  // swaps out for a pushed BodyContent until popBody. The body repeats while doAfterBody returns
  // EVAL_BODY_AGAIN.
  _jspx_th_components_row_0.setPageContext(_jspx_page_context);
  _jspx_th_components_row_0.setParent(null);
  int _jspx_eval_components_row_0 = _jspx_th_components_row_0.doStartTag();
  if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
    if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
      out = _jspx_page_context.pushBody();
      _jspx_th_components_row_0.setBodyContent((BodyContent) out);
      _jspx_th_components_row_0.doInitBody();
    }
    do {
      //components:column
      com.adventnet.client.components.table.web.ColumnTag _jspx_th_components_column_0 = new com.adventnet.client.components.table.web.ColumnTag();
      _jspx_th_components_column_0.setPageContext(_jspx_page_context);
      _jspx_th_components_column_0.setParent(_jspx_th_components_row_0);
      int _jspx_eval_components_column_0 = _jspx_th_components_column_0.doStartTag();
      if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_column_0.setBodyContent((BodyContent) out);
          _jspx_th_components_column_0.doInitBody();
        }
        do {
          // Each body pass writes a script that sets currentViewNames[rowIndex] to a two-element
          // array. For example, row 0 with ChildViewName A and Title B gives currentViewNames[0] =
          // new Array('A','B').
          out.write("<script>currentViewNames[");
          out.print(transformerContext.getRowIndex());
          out.write("] = new Array('");
          out.print(transformerContext.getAssociatedPropertyValue("ChildViewName"));
          out.write("\',\'");
          out.print(transformerContext.getAssociatedPropertyValue("Title"));
          out.write("');</script>");
          int evalDoAfterBody = _jspx_th_components_column_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      // SKIP_PAGE from either tag's doEndTag ends the page at once; finally still runs.
      if (_jspx_th_components_column_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      int evalDoAfterBody = _jspx_th_components_row_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    } while (true);
    // popBody restores out to the enclosing writer, so later writes no longer go into the tag's
    // buffered body.
    if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
      out = _jspx_page_context.popBody();
    }
  }
  if (_jspx_th_components_row_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    return;
  }
  // initGrid runs only after every row script has been written, so it receives the full
  // currentViewNames array and the layoutDAC div id.
  out.write("\n<script>var data = initGrid(currentViewNames, 'layoutDAC');</script>\n<tr><td class=\"tdBody\" valign=\"top\"> ");
  // The helper returns true when its showView tag asks to skip the rest of the page.
  if (_jspx_meth_client_showView_0(_jspx_page_context))
    return;
  out.write("</td></tr>\n<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
  out.print(encodeHtml(request.getParameter("CUSTOMIZEVIEW")));
  out.write("'/>\n<input type=\"hidden\" name=\"CUSTOMIZE_TYPE\" value='");
  // The CUSTOMIZE_TYPE field echoes the TYPE parameter; the save branch above checks a parameter
  // with this name.
  out.print(encodeHtml(request.getParameter("TYPE")));
  out.write("'/></table> </td></tr></table> </td></tr>\n<tr><td class=\"btnPanel\" colspan=\"2\"> <input name=\"Submit\" type=\"button\" class=\"btnStyle\" value=\"Reset\" onClick=\"return resetGrid()\"> \n<input name=\"Submit\" type=\"submit\" class=\"btnStyle\" value=\"Save Changes\" onClick=\"return submitValues(document.TableLayoutForm)\"> \n<input name=\"Submit2\" type=\"button\" class=\"exitBtnStyle\" value=\"Exit\" onClick=\"window.close()\"> </td></tr></table>\t\n<!--div id=\"movableDiv\" class='movable hide'></div-->\n<div id=\"movableDiv\" class='hide' style=\"border: 1px solid #000000; position: absolute; cursor: move;background:#CCCCCC\"></div></html>\n");
    } catch (Throwable t) {
      // SkipPageException is swallowed. For any other throwable, out is reset from a possibly
      // pushed body to the page writer, its buffer is discarded, and the throwable goes to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns, so the page context is always released
      // once it has been obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Renders the ListViewConfigurations view through a body-less ShowViewTag. Returns true only
   * when doEndTag answers SKIP_PAGE, which makes the caller return.
   */
  private boolean _jspx_meth_client_showView_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  client:showView
    com.adventnet.client.view.web.ShowViewTag _jspx_th_client_showView_0 = new com.adventnet.client.view.web.ShowViewTag();
    _jspx_th_client_showView_0.setPageContext(_jspx_page_context);
    _jspx_th_client_showView_0.setParent(null);
    _jspx_th_client_showView_0.setViewName("ListViewConfigurations");
    int _jspx_eval_client_showView_0 = _jspx_th_client_showView_0.doStartTag();
    if (_jspx_th_client_showView_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    return false;
  }
}
