/*
 * Renders the first step ("Layout Properties") of a wizard for building a custom view as one HTML
 * page. It records a PERSONALIZE request flag in the session, then writes the whole head, script
 * and form inside the body of a ViewInitializerTag, whose return codes decide whether that body is
 * skipped, written directly or buffered. The LayoutType parameter picks both the preview container
 * style and the argument passed to the client-side initColumns on load, with request values
 * escaped by escapeForScript before they enter script text. After the tag, hidden drag-and-drop
 * templates are appended. Any failure clears buffered output and goes to the page context's error
 * handling, and the page context is always released.
 */
package org.apache.jsp.components.jsp.cvtab.viewcreation;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.ViewInitializerTag;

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

public final class CreateViewForm_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Lists the one included fragment this page depends on; it is filled once in the static block
   * and never changed afterwards.
   */
  private static java.util.Vector _jspx_dependants;

  static {
    _jspx_dependants = new java.util.Vector(1);
    _jspx_dependants.add("/components/jsp/CommonIncludes.jspf");
  }

  /**
   * Returns the shared static vector itself, so every caller sees the same list instance.
   */
  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  // Escapes every non-alphanumeric character as \\uXXXX so the value is safe inside a
  // JavaScript string literal, also when that literal sits in an HTML attribute.
  private static String escapeForScript(String value) {
    // A null input yields null, and JspWriter.print(String) writes a null as the text "null", so
    // an absent parameter shows up as that word inside the script literal.
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Only ASCII letters and digits pass through; any other char, including non-ASCII letters,
      // spaces, quotes and backslashes, is escaped.
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Writes the page in a fixed order: session flag, frame click hook, the tag-wrapped HTML
   * document, then the trailing templates; the try, catch and finally blocks wrap all of it so
   * errors and cleanup are handled in one place.
   */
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
      // The content type is set before the page context and its writer are obtained, so it is in
      // place before any output is written.
      response.setContentType("text/html");
      // Arguments are: no error page URL, a session is required, an 8192-byte buffer, and
      // auto-flush on; requiring a session is why the session used below is never null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	    // The caller must store a ViewContext under VIEW_CTX; if it is missing, the next call
	    // throws a NullPointerException that ends in the catch block below.
	    ViewContext viewctx = (ViewContext)request.getAttribute("VIEW_CTX");
	    viewctx.getUniqueId();
	    // THEME_DIR is printed later into the insert-indicator background image URL; if it is
	    // absent the URL starts with the text "null".
	    String themeDir = (String)request.getAttribute("THEME_DIR");
	    viewctx.getReferenceId();
	    
		// Only the exact, case-sensitive values "TRUE" and "FALSE" change the session flag; any
		// other value, or no parameter, leaves whatever value the session already holds.
		if(request.getParameter("PERSONALIZE") != null && (request.getParameter("PERSONALIZE")).equals("TRUE")){
		session.setAttribute("PERSONALIZE","TRUE");
		}
		
		if(request.getParameter("PERSONALIZE") != null && (request.getParameter("PERSONALIZE")).equals("FALSE")){
		session.setAttribute("PERSONALIZE","FALSE");
		}

      // Written before the tag runs, so this script comes before the <html> element in the output;
      // it points every click in the document at the parent window's hideCustomizationMenu.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");

	// A new handler is made for each request and given this page's context; a null parent marks it
	// as a top-level tag.
	ViewInitializerTag _jspx_th_client_viewInitializer_0 = new ViewInitializerTag();
	_jspx_th_client_viewInitializer_0.setPageContext(_jspx_page_context);
	_jspx_th_client_viewInitializer_0.setParent(null);

	// SKIP_BODY drops the whole HTML document below; EVAL_BODY_INCLUDE writes it straight to the
	// page; any other result buffers it.
	int _jspx_eval_client_viewInitializer_0 = _jspx_th_client_viewInitializer_0.doStartTag();
	if (_jspx_eval_client_viewInitializer_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
		if (_jspx_eval_client_viewInitializer_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
			// In the buffered case out becomes a BodyContent, so everything written in the loop
			// goes to the tag, which decides what reaches the response.
			out = _jspx_page_context.pushBody();
			_jspx_th_client_viewInitializer_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent)out);
			_jspx_th_client_viewInitializer_0.doInitBody();
		}
		// The whole document is written once per pass, and the loop repeats only while doAfterBody
		// returns EVAL_BODY_AGAIN.
		do {
			out.write("<html>");
			out.write("<head>");
			out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
			out.write("<title>Custom View Creation</title>");
			out.write("<link href=\"");
			out.print( request.getContextPath() );
			out.write("/themes/opmanager/styles/cust_styles.css\" rel=\"stylesheet\" type=\"text/css\">");
			out.write("<script src='");
			out.print( request.getContextPath() );
			out.write("/components/javascript/viewcreation/CreateViewForm.js' type='text/javascript'></script>\n");
			out.write("<script src='");
			out.print( request.getContextPath() );
			out.write("/components/javascript/viewcreation/AutoCompleteQuerySpecific.js' type='text/javascript'></script>\n");
			out.write("<script src='");
			out.print( request.getContextPath() );
			out.write("/components/javascript/viewcreation/AutoCompleteDataSpecific.js' type='text/javascript'></script>\n");
			out.write("<script src='");
			out.print( request.getContextPath() );
			out.write("/components/javascript/viewcreation/TmpTableConstants.js' type='text/javascript'></script>\n");
			out.write("<script src='");
			out.print( request.getContextPath() );
			out.write("/components/javascript/DragAndDrop.js' type='text/javascript'></script>\n");
			out.write("<script src='");
			out.print( request.getContextPath() );
			out.write("/components/javascript/Personalization.js' type='text/javascript'></script>\n");
			out.write("<script src='");
			out.print( request.getContextPath() );
			out.write("/components/javascript/PropertySheetLayout.js' type='text/javascript'></script>\n");
			out.write("<link rel='StyleSheet' HREF='");
			out.print( request.getContextPath() );
			out.write("/themes/opmanager/styles/CustomViewCreation.css' type='text/css' />");
			out.write("<link rel='StyleSheet' HREF='");
			out.print( request.getContextPath() );
			out.write("/themes/opmanager/styles/tableStyles.css' type='text/css' />");

// A missing LayoutType defaults to "Table", so type is never null when it is compared and escaped
// below.
String type = request.getParameter("LayoutType");
if(type == null)
{
	type = "Table";
}

      out.write("\n");
      out.write("<style>\n");
      out.write(".MouseHoverStyle {\n");
      out.write("border: 1px solid #000000;\n");
      out.write("}\n");
      out.write(".MouseOutStyle {\n");
      out.write("border: 1px solid #FFFFFF;\n");
      out.write("}\n");
      out.write(".TableSelection {\n");
      out.write("border: 2px solid BLUE;\n");
      out.write("background-color : #ddddff;\n");
      out.write("}\n");
      out.write(".wkContent1, .wkContentEdit {\n");
      out.write("background-color: #51A9F1;\n");
      out.write("padding:2px;\n");
      out.write("font: normal 11px Verdana, Arial, Helvetica, sans-serif;\n");
      out.write("color: #000000;\n");
      out.write("cursor: move;\n");
      out.write("text-align:left;\n");
      out.write("}\n");
      out.write(".wkContent1 {\n");
      out.write("width:150px;\n");
      out.write("white-space:nowrap;\n");
      out.write("border-top:1px solid #FFFFFF;\n");
      out.write("border-left:1px solid #FFFFFF;\n");
      out.write("border-bottom:1px solid #000000;\n");
      out.write("}\n");
      out.write(".wkContentEdit {\n");
      out.write("border-top:1px solid #FFFFFF;\n");
      out.write("border-bottom:1px solid #000000;\n");
      out.write("border-right:1px solid #000000;\n");
      out.write("}\n");
      out.write("</style>        \n");
      out.write("<script>function setAdvanced()\n");
      out.write("{\n");
      out.write("var adv =  document.getElementById(\"advButton\");\n");
      out.write("adv.value = \"Advanced\"; \n");
      out.write("}</script>\n");
      out.write("<div id=\"_ViewDesc\"></div>\n");
      // For "Table", initColumns adds one column per TmpViewColumn row when exactly one
      // TmpViewDetails row exists, and a single empty column otherwise; the two column layouts are
      // built into previewTableContainerRow by initPSLayout; any other type runs none of these
      // branches.
      out.write("<script>//initialize table \n");
      out.write("function initColumns(type)\n");
      out.write("{\n");
      out.write("if(type == \"Table\"){\n");
      out.write("var detRows = daob.getRowsForTable(\"TmpViewDetails\");\n");
      out.write("if(detRows && detRows.length == 1)\n");
      out.write("{\n");
      out.write("var rows = daob.getRowsForTable(\"TmpViewColumn\");\n");
      out.write("// iterate all the rows in the table \n");
      out.write("for(var index in rows)\n");
      out.write("{\n");
      out.write("//TODO: Handle case sensitivity\n");
      out.write("addColumnToTable(rows[index][COLUMNID] );    \n");
      out.write("}\n");
      out.write("}\n");
      out.write("else\n");
      out.write("{\n");
      out.write("addColumnToTable(); \n");
      out.write("}\n");
      out.write("}\n");
      out.write("else if(type == \"SingleColumn\"){\n");
      out.write("initPSLayout(daob, 'previewTableContainerRow','SingleColumn');\n");
      out.write("}\n");
      out.write("else if(type == \"DoubleColumn\"){\n");
      out.write("initPSLayout(daob, 'previewTableContainerRow','DoubleColumn');\n");
      out.write("}\n");
      out.write("//Focus the first column   \n");
      out.write("if(firstInputFieldID)\n");
      out.write("{ \n");
      out.write("onfocusElem = document.getElementById(firstInputFieldID);\n");
      out.write("onfocusElem.className = \"TableSelection\";\n");
      out.write("resetAllUIComponents();\n");
      out.write("showColumnPropertiesInUI(onfocusElem.id);\n");
      out.write("}\n");
      out.write("//initialize the drop down components\n");
      out.write("initializeComponents(\"TABLENAME_COLNAME\",'handleMoreElements','");
      out.print(escapeForScript(request.getParameter("connection")));
      out.write("') ;\n");
      out.write("initializeAutoFill(\"LINKVIEW_OR_ACTIONNAME\",\"ISLINKVIEW\", \"/mc/LinkViewFetchServlet.dat?\",'handleMoreElements',15);\n");
      out.write("}</script></head>\n");
      // The type sits in a double-quoted script string inside a single-quoted HTML attribute, and
      // escaping both quote kinds keeps it inside both; "Table" passes unchanged.
      out.write("<body onload='initColumns(\"");
      out.print(escapeForScript(type));
      out.write("\")' ><form  action=\"CreateViewForm.ve\" name=\"mainForm\" method=\"get\"  ><input type=\"hidden\" value=\"\" name=\"xmlData\" >\n");
      out.write("<input type=\"hidden\" value=\"");
      // Printed without escaping; a missing operationType attribute yields the text "null" as the
      // field value.
      out.print( request.getAttribute("operationType"));
      out.write("\" name=\"operationType\" >\n");
      // Stays "false" for Save; only the View Xml button sets it to "true" before submitting.
      out.write("<input type=\"hidden\" value=\"false\" name=\"viewxml\" >\n");
      out.write("<input type=\"hidden\" name=\"viewtitle\" >\n");
      out.write("<table width=\"95%\"  border=\"0\" align=\"center\" cellpadding=\"2\" cellspacing=\"4\" class=\"tabBorder\"><tr align=\"center\"><td width=\"15%\" nowrap class=\"tabOn\"><img src=\"");
      out.print(request.getContextPath());
      out.write("/themes/opmanager/images/step1_on.gif\" width=\"21\" height=\"21\" align=\"absmiddle\">&nbsp;Layout Properties </td> <td width=\"15%\" nowrap class=\"tabOff\"><img src=\"");
      out.print(request.getContextPath());
      out.write("/themes/opmanager/images/step2_off.gif\" width=\"21\" height=\"21\" align=\"absmiddle\">&nbsp;Criteria</td> <td width=\"15%\" nowrap class=\"tabOff\"><img src=\"");
      out.print(request.getContextPath());
      out.write("/themes/opmanager/images/step3_off.gif\" width=\"21\" height=\"21\" align=\"absmiddle\">&nbsp;Page Properties</td> <td width=\"90%\">&nbsp;</td></tr></table> <table width=\"90%\"  border=\"0\" align=\"center\" cellpadding=\"2\" cellspacing=\"0\"><tr><td class=\"notesContent\"><strong>Note :</strong> User _$ to fetch dynamic data in each field. </td></tr></table>\n");
      out.write("<br>\n");
      out.write("<table width=\"90%\"  border=\"0\" align=\"center\" cellpadding=\"2\" cellspacing=\"0\"><tr><td><table width=\"70%\"  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"editAreaBorder\"><tr><td nowrap class=\"editAreaMenuBar\">&nbsp;&nbsp;LAYOUT AREA </td> <td align=\"right\" class=\"editAreaMenuBar\"><a href=\"#\">Undo</a> | <a href=\"#\">Redo</a> | <a  href=\"#\"  onClick=\"addColumnToTable()\">Add Column</a> | <a href=\"#\">Delete Column</a>&nbsp;&nbsp;&nbsp;</td></tr>\n");
      out.write("<tr align=\"center\"><td height=\"90\" colspan=\"2\" class=\"editAreaBg\" style=\"padding:23px;\"> <!---   Preview Table --> \n");
// Only "Table" gets a fixed-height scrolling box; every other type, including unknown ones, gets a
// box of fixed width and free height.
if(type.equals("Table"))
{
      out.write("\n");
      out.write("<div style=\"width: 750px; height:140px; overflow:auto\" >");
}
else
{
      out.write("\n");
      out.write("<div style=\"width: 750px;\" >");

}

      out.write("\n");
      // This row's id is the one passed to initPSLayout in the script above, so preview columns
      // for those layouts are built inside it.
      out.write("<table   style=\"border:1px #FF0000\" cellpadding=\"0\" cellspacing=\"1\" bgcolor=\"#CBC0AB\"  ><tr id=\"previewTableContainerRow\" class=\"tableHeader\"></tr></table></div>\n");
      out.write("<!---   Preview Table --> </td></tr></table>\n");
      out.write("<table width=\"70%\"  border=\"0\" cellpadding=\"2\" cellspacing=\"0\" class=\"confTable\" id=\"COLUMN_PROPERTIES\" ><tr align=\"center\"><td height=\"24\" align=\"left\" class=\"confHdrBg\"><span class=\"confHdrText\">Column Properties</span></td></tr> <tr align=\"center\"><td height=\"24\" align=\"left\" class=\"confBg\"><table width=\"100%\"  border=0 cellpadding=\"0\" cellspacing=\"0\" class=\"level1\"><tr align=\"right\" ><td width=\"34%\" align=\"left\" valign=\"top\" class=\"tableMarginAndBorder\"><table width=\"100%\"  border=\"0\" cellpadding=\"2\" cellspacing=\"0\" class=\"tableMargin\"><tr><td class=\"confContent\"><label for=\"label\">Display Name:</label> <br>\n");
      out.write("<input name=\"DISPLAYNAME\" type=\"text\" class=\"txtField\" id=\"label\" size=\"30\" onkeyup=\"keyUpUpdate(this,'DISPLAYNAME')\" ></td></tr></table>\n");
      out.write("<table width=\"100%\"  border=\"0\" cellpadding=\"2\" cellspacing=\"0\" class=\"tableMargin\"><tr><td width=\"38%\" nowrap class=\"confContent\">Link / Action :<br> <input name=\"LINKVIEW_OR_ACTIONNAME\" type=\"text\" class=\"txtField\" size=\"35\">\n");
      out.write("<input name=\"ISLINKVIEW\" id=\"ISLINKVIEW\" type=\"hidden\" class=\"txtField\"   size=\"25\"></td>\n");
      out.write("<td width=\"62%\" nowrap class=\"confContent\">&nbsp;</td></tr></table></td> <td width=\"37%\" align=\"left\" valign=\"top\" nowrap class=\"tableMarginAndBorder\"><table width=\"100%\"   cellpadding=\"2\" cellspacing=\"0\" class=\"tableMargin\"><tr><td nowrap class=\"confContent\">DB Column\n");
      out.write("<label for=\"label4\">:</label>\n");
      out.write("<br>\n");
      out.write("<input name=\"TABLENAME_COLNAME\" id=\"TABLENAME_COLNAME\" type=\"text\" class=\"txtField\" size=\"30\"></td></tr>\n");
      out.write("<tr><td nowrap class=\"confContent\">Open In<br> <select name=\"select3\" class=\"txtField\" disabled>\n");
      out.write("<option selected>Same Window</option>\n");
      out.write("<option>New Window</option>\n");
      out.write("<option>In-line View [Swipe]</option>\n");
      out.write("<option>Pop Up Window</option>\n");
      out.write("</select></td></tr></table></td>\n");
      out.write("<td width=\"29%\" valign=\"top\" class=\"confContent\"><table width=\"100%\"   cellpadding=\"0\" cellspacing=\"0\"><tr class=\"confContent\"><td><input type=\"checkbox\" name=\"VISIBLE\" value=\"true\" onclick=\"focusLost(); updatePreview()\"></td> <td width=\"99%\" nowrap>Show by default </td></tr> <tr><td><input type=\"checkbox\" name=\"SORTENABLED\" value=\"true\" onclick=\"focusLost(); updatePreview()\" ></td> <td nowrap> Sorting</td></tr>\n");
      out.write("<tr><td><input type=\"checkbox\" name=\"SEARCHENABLED\" value=\"false\" onclick=\"focusLost(); updatePreview()\" ></td> <td nowrap> <label for=\"label40\">Searching</label></td></tr></table>\n");
      out.write("<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\"><tr class=\"confContent\"><td>&nbsp; </td></tr></table></td></tr> <tr align=right><td colspan='3' width=\"60%\" align=\"right\" nowrap  ><input type=\"button\" name=\"advButton\"   value=\"Advanced\" onclick='toggleAdvanced()' > </td></tr></table>\n");
      // The advanced block starts visible; the Advanced button calls toggleAdvanced to hide or
      // show it.
      out.write("<Div id=\"advanced\" style=\"display: block;\" >\n");
      out.write("<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\"><tr><td width=\"33%\" valign=\"top\" class=\"tableMarginAndBorder\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\"><tr><td nowrap class=\"confContent\">Prefix Text: </td> <td width=\"99%\"><input name=\"PREFIX_TEXT\" type=\"text\" class=\"txtField\"  size=\"30\"  onkeyup=\"keyUpUpdate(this,'PREFIX_TEXT')\"   ></td> <td width=\"99%\">&nbsp;</td></tr> <tr><td nowrap class=\"confContent\">Suffix Text: </td> <td><input name=\"SUFFIX_TEXT\" type=\"text\" class=\"txtField\" size=\"30\" onkeyup=\"keyUpUpdate(this,'SUFFIX_TEXT')\"  ></td> <td>&nbsp;</td></tr> <tr><td class=\"confContent\">Format:</td> <td><select name=\"DATE_FORMAT\" class=\"txtField\"> <option value=\"\" selected>None</option> \n");
      out.write("<option value=\"EEE, MMM dd yyyy\" >Thursday, April 05 2005</option>\n");
      out.write("<option value=\"MMM dd, yyyy\">April 05, 2005</option>\n");
      out.write("<option value=\"dd-MMM-yyyy\">05-Apr-2005</option>\n");
      out.write("</select></td>\n");
      out.write("<td>&nbsp;</td></tr></table></td> <td width=\"99%\" valign=\"top\" class=\"confContent\"><table width=\"100%\"  border=\"0\" cellpadding=\"2\" cellspacing=\"0\"><tr><td nowrap class=\"confContent\">Prefix Icon:</td> <td width=\"99%\"><input name=\"ICON\" type=\"text\" class=\"txtField\" onkeyup=\"keyUpUpdate(this,'PREFIX_ICON')\" size=\"30\"></td></tr> <tr><td nowrap class=\"confContent\"><label for=\"label37\">Suffix Icon:</label></td> <td><input name=\"SUFFIX_ICON\" type=\"text\" class=\"txtField\"  onkeyup=\"keyUpUpdate(this,'SUFFIX_ICON')\"  size=\"30\"></td></tr> <tr><td nowrap class=\"confContent\">Default Text: </td> <td><input name=\"DEFAULT_TEXT\" type=\"text\" class=\"txtField\" size=\"30\"></td></tr></table></td></tr></table> </Div> </td></tr></table></td></tr></table>\n");
      out.write("<br>\n");
      out.write("<br>\n");
      out.write("<table width=\"90%\"  border=\"0\" align=\"center\" cellpadding=\"4\" cellspacing=\"0\" class=\"btnPanel\"><tr><td width=\"55%\" align=\"left\" nowrap><input type=\"button\" name=\"Submit3\" value=\"&lt;&lt; Back\"> <input type=\"button\" name=\"Submit4\" value=\"Next &gt;&gt;\"> </td>\n");
      out.write("<td width=\"60%\" align=\"left\" nowrap>&nbsp;\n");
      // Both buttons mark the form as submitted and return false so the button's default action
      // does not also run; handleSubmit does the submit.
      out.write("<input type=\"button\" name=\"view_xml\" value=\"View Xml\" onclick='this.form.submitted = true; document.mainForm.viewxml.value = \"true\" ;handleSubmit(); return false;' >  \n");
      out.write("<input name=\"Submit\" type=\"button\" value=\"Save\" onclick=\"this.form.submitted = true; handleSubmit(); return false;\" >\n");
      out.write("<input name=\"Submit2\" type=\"button\" value=\"Cancel\"></td></tr></table></form></body></html>");
			// Any result other than EVAL_BODY_AGAIN ends the loop after one more full copy of the
			// document.
			int evalDoAfterBody = _jspx_th_client_viewInitializer_0.doAfterBody();
			if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
				break;
		} while (true);
		// Mirrors the condition that pushed the body, so out is restored to the enclosing writer
		// only when a BodyContent was pushed.
		if (_jspx_eval_client_viewInitializer_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
			out = _jspx_page_context.popBody();
		}
	}
	// On SKIP_PAGE the trailing templates are not written; the finally block still releases the
	// page context.
	if (_jspx_th_client_viewInitializer_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
		return;

      out.write("\n");
      // Written after the tag, so these hidden elements come after </html> in the output; the
      // 'hide' class keeps the floating drag box and the GridView template out of view.
      out.write("<div id=\"movableDiv\" class='hide' style=\"width:175px;background-color:transparent; position: absolute; cursor: default;filter:alpha(opacity=75);-moz-opacity:0.5;opacity: 0.9;\"><table cellspacing='0' cellpadding='0' width='175px'><tr><td class=\"smContent\" id='movableDivContent'></td></tr></table></div> <DIV id='GridView' class='hide'>\n");
      out.write("<TABLE border='0' cellpadding='0' cellspacing='0' width='100%' onMouseOver='enableViewSelection(document.getElementById(\"_ev$ID\"))'>\n");
      out.write("<TR>\n");
      out.write("<td colspan=\"3\"> <div id=\"_indicator1$ID\" style=\"float:left;position:relative;top:-2;width:100%;\" class='hide'>&nbsp;</div>\n");
      // The $ID, $VN, $TITLE, $DESC and $DISPLAYNAME tokens are written literally; the same $TITLE
      // serves as the edit button's id and as the argument to showColumnPropertiesInUI.
      out.write("<div viewId = '$ID' viewName='$VN' title='$TITLE' desc='$DESC' id=\"_indicator2$ID\" style=\"float:left;position:relative;top:-2;width:100%;border-left:2px solid #000000;height:12px; border-right:2px solid #000000;background-image:url(");
      out.print(themeDir );
      out.write("/images/insertIndication.gif);background-repeat:repeat-x \" class='hide'>&nbsp;</div> \n");
      out.write("<div id=\"_indicator3$ID\" style=\"float:left;position:relative;top:-2;width:100%;\" class='hide'>&nbsp;</div></td>\n");
      out.write("</TR>\t\n");
      out.write("<TR>\n");
      out.write("<td colspan='2' class=\"wkContent1\" id='_ev$ID' nowrap viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" viewName='$VN' title='$TITLE' desc='$DESC'>&nbsp;<input name=\"Button\" type=\"button\" class=\"wkDragPipe\" value=\" \" style='cursor:move'>&nbsp;&nbsp;&nbsp;<span id=\"dispName$TITLE\">$DISPLAYNAME</span></td> <td width='20px'class=\"wkContentEdit\"><input id=\"$TITLE\" value=\"E\" name=\"Submit\" type=\"button\" class=\"closeButton\" onClick='showColumnPropertiesInUI(\"$TITLE\",false); onfocusElem=this;'></td></tr></table> </DIV>\n");
      out.write("<div id=\"Testing\"></div>\n");
    } catch (Throwable t) {
      // A SkipPageException only marks an early end of the page, so it is ignored with no error
      // handling.
      if (!(t instanceof SkipPageException)){
        // Resets out to the page's own writer, since an error inside the tag body can leave out
        // pointing at the pushed BodyContent.
        out = _jspx_out;
        // Drops output still held in the buffer so the error output does not follow a half-written
        // page.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // The null check covers a failure before the page context was obtained; in that case the
        // error is not passed on.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return on SKIP_PAGE and after any caught error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
