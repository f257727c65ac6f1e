/*
 * Serves the grid layout customization page for the view named by the CUSTOMIZEVIEW request
 * parameter. _jspService reads the view context and theme directory from request attributes and
 * copies a TRUE or FALSE PERSONALIZE parameter into the session. A request carrying
 * selectedViewList saves the layout, and one carrying RESTORE removes the account's personalized
 * view; either way the page writes a close script and stops. Otherwise it writes hidden HTML
 * templates, a heading, an optional help popup, the layout area, a JavaScript array with one entry
 * per row of the view's table model, action buttons, and a sidebar with a category list and an
 * embedded ListViewConfigurations view. escapeHtml is applied to request parameters and group
 * names written into markup.
 */
package org.apache.jsp.components.jsp.layout;

import com.adventnet.client.components.table.web.ColumnTag;
import com.adventnet.client.components.table.web.RowTag;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.util.web.PersonalizationUtil;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.UserPersonalizationAPI;
import com.adventnet.client.view.web.ShowViewTag;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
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

/**
 * One servlet class answers every request for this page through _jspService. Implementing
 * JspSourceDependent lets the container read getDependants and see which included fragments this
 * page is built from.
 */
public final class GridLayoutCustomization_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the fragments and templates this page includes, relative to its own folder. The list
   * is filled once in the static block and shared by all instances.
   */
  private static java.util.Vector _jspx_dependants;

  static {
    // The capacity of 5 matches the five paths added below.
    _jspx_dependants = new java.util.Vector(5);
    _jspx_dependants.add("/components/jsp/layout/../CommonIncludes.jspf");
    _jspx_dependants.add("/components/jsp/layout/viewTemplates.html");
    _jspx_dependants.add("/components/jsp/layout/../table/InitTableVariables.jspf");
    _jspx_dependants.add("/components/jsp/layout/HowToPers.jspf");
    _jspx_dependants.add("/components/jsp/layout/RightBar.jspf");
  }

  /**
   * Returns the static vector itself, not a new list, so every caller sees the same five entries.
   */
  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  // Escapes request values before they are written into the page markup
  private static String escapeHtml(String value) {
    // A null input gives the four letters "null", which is what JspWriter.print writes for a null
    // String. A missing parameter therefore shows the same text whether or not it passes through
    // here.
    if (value == null) {
      return "null";
    }
    // The capacity starts at the input length. Each entity adds three to five characters, and the
    // builder grows when it needs to.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each character is handled once, so the '&' inside a produced entity is never escaped
      // again. For example, "O'Neil & <Co>" becomes "O&#39;Neil &amp; &lt;Co&gt;". Both quote
      // kinds are encoded because results are written into single-quoted and double-quoted
      // attributes alike.
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Handles one request from start to finish: it sets up the page context, takes one of three
   * branches (save, restore, or render), and always releases the context in the finally block.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // These locals are declared as null outside the try so that catch and finally can test them
    // even when setup fails early.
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
      // getPageContext is called with no error page URL, a session required, an 8192-character
      // buffer and autoflush on. Because the page is buffered, the catch block can discard partial
      // output.
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context creates the writer, so the response is
      // sent as HTML.
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Holds on to the original writer. Tag bodies below replace out with pushed body content,
      // and the catch block needs this reference to write the error.
      _jspx_out = out;

      out.write("<title>View Customization</title>");
      // VIEW_CTX must be present as a request attribute. If it is missing, getUniqueId throws a
      // NullPointerException, which the catch block passes to handlePageException.
      ViewContext viewContext = (ViewContext)request.getAttribute("VIEW_CTX");
      String uniqueId = viewContext.getUniqueId();
      String themeDir1 = (String)request.getAttribute("THEME_DIR");
      String refId = viewContext.getReferenceId();
      // Only the exact, case-sensitive strings TRUE and FALSE change the session flag. For
      // example, "true" or a missing parameter leaves any earlier session value as it was.
      if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE"))
		session.setAttribute("PERSONALIZE","TRUE");
	  if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE"))
        session.setAttribute("PERSONALIZE","FALSE");
	 

      // A click anywhere in this document calls hideCustomizationMenu on the parent window. The
      // includeJS calls load the personalization, drag-and-drop and layout scripts from the
      // parent, and each path is prefixed with the context path.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
      out.write("<script>parent.includeJS('");
      out.print(request.getContextPath());
      out.write("/components/javascript/Personalization.js',window)</script><script>parent.includeJS('");
      out.print(request.getContextPath());
      out.write("/components/javascript/DragAndDrop.js',window)</script><script>parent.includeJS('");
      out.print(request.getContextPath());
      // windowClose refreshes the view in the window that opened this one, then closes this
      // window. Both the save branch and the restore branch use it.
      out.write("/components/javascript/GridAndTabLayout.js',window)</script><script>function windowClose() {\nwindow.opener.refreshCurrentView();\nwindow.close();\n}</script>\n");

String viewName = request.getParameter("TYPE");
String niceViewName = request.getParameter("DisplayName");
if(niceViewName == null)
    niceViewName = "Tab";

// The save check comes before the restore check, so a request that carries both selectedViewList
// and RESTORE only saves. Its return skips all later output, but the finally block still releases
// the page context.
if(request.getParameter("selectedViewList") != null)
{
	// Stores the grid for the current account under the view named by CUSTOMIZEVIEW. The whole
	// request is passed along with the name.
	PersonalizationUtil.updateGridForAccount(request.getParameter("CUSTOMIZEVIEW"), WebClientUtil.getAccountId(), request );
	out.write("<script>windowClose();</script>\n");
	return;
}
// This branch is reached only when selectedViewList is absent. Only the presence of RESTORE is
// checked, not its value.
if(request.getParameter("RESTORE") != null)
{
	// This removes the current account's personalized copy of the view named by CUSTOMIZEVIEW,
	// then writes the same close script as the save branch and stops there.
	UserPersonalizationAPI.removePersonalizedView(request.getParameter("CUSTOMIZEVIEW"), WebClientUtil.getAccountId());
	out.write("<script>windowClose();</script>\n");
	return;
}

      // The next writes emit hidden templates whose tokens, such as $ID, $TITLE, $HEIGHT, $VN,
      // $DESC, $RID and $CID, stay literal in the markup. The page never fills them in itself.
      // EditMode is the resize frame, and its Back button calls disableEdit.
      out.write("<DIV id='EditMode' class='hide'>\n\t<TABLE width='100%' border='0' align=\"center\" cellpadding='0' cellspacing='0' class='resizeView'>\n\t\t<TR>\n\t\t\t<TD>&nbsp;</td>\n\t\t\t<TD align=\"center\" nowrap>$TOPIMAGES</TD>\n\t\t\t<TD>&nbsp;</TD>\n\t\t</TR>\t\n\t\t<TR>\n\t\t\t<TD width='1px'>$LEFTIMAGES</TD>\n\t\t\t<TD align='center' height='$HEIGHTpx'>$TITLE<br><button onClick='javascript:disableEdit()' class='backButton'>Back to Drag Mode</button></TD>\n\t\t\t<TD width='1px' align=\"right\">$RIGHTIMAGES</TD>\n\t\t</TR>\n\t\t<TR>\n\t\t\t<TD>&nbsp;</td>\n\t\t\t<TD align=\"center\" nowrap>$BOTTOMIMAGES</TD>\n\t\t\t<TD>&nbsp;</TD>\n\t\t</TR>\t\n\t</TABLE>\n</DIV>\n\n");
      // PlacedView is a view already placed in the layout. It has a drag handle, a Resize button
      // that calls enableEdit, a close button that calls removeView, and rowIndex and colIndex
      // attributes on the content cell _ev$ID.
      out.write("<DIV id='PlacedView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width='100%' onMouseOver='executeElementCall(\"enableViewSelection\",document.getElementById(\"_ev$ID\"))'>\n\t\t<TR>\n\t\t\t<td colspan=\"3\"><div id=\"_indicator1$ID\" style=\"float:left;position:relative;top:-2;width:100%;height:20px;background: #FBF997;border :1px solid #D9D48C;text-align:center;font-weight:bold;vertical-align:middle;\" class='hide'>Insert Here&nbsp;</div></td>\n");
      out.write("\t\t</tr>\n\t\t<tr>\n\t\t\t<td class=\"wkTopLeft\">&nbsp;</td>\n\t\t\t<td class=\"wkTopBg\">\n\t\t\t\t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td nowrap onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;<input name=\"Button\" type=\"button\" class=\"wkDragButton\" value=\" \">&nbsp;</td>\n\t\t\t\t\t\t<td nowrap>&nbsp;<input name=\"Submit\" type=\"button\" class=\"resizeButton\" value=\"Resize\" onClick='return enableEdit($ID)'>&nbsp;</td>\n\t\t\t\t\t\t<td width=\"90%\" id='_ev$ID_d' onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;</td>\n           \t<td nowrap><input type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'>&nbsp;</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\n\t\t\t</TD>\t \n\t\t\t<td class=\"wkTopRight\">&nbsp;</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td height='$HEIGHTpx' colspan=\"3\" class=\"wkContent\" id='_ev$ID' rowIndex='$RID' colIndex='$CID' viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" class='editViewTitle' viewName='$VN' title='$TITLE' desc='$DESC'>$TITLE</td>\n\t\t</tr>\n");
      out.write("\t</table>\n</DIV>\n\n");
      // DummyView and EndDummyView are empty cells that share the id pattern _ev$ID_dv. Only the
      // first shows the text "(Empty Cell)", and they use different CSS classes.
      out.write("<DIV id='DummyView' class='hide'>\n\t<TABLE border='0' cellpadding='3' class='emptyCell' cellspacing='0' width='100%' height='75px' onMouseOver='executeElementCall(\"enableViewSelection\",document.getElementById(\"_ev$ID_dv\"))'>\n\t\t<TR><TD  height='$HEIGHTpx' id='_ev$ID_dv' rowIndex='$RID' colIndex='$CID' viewId = '$ID' align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>(Empty Cell)</TD></TR>\n\t</TABLE>\t\n</DIV>\n<DIV id='EndDummyView' class='hide'>\n\t<TABLE border='0' cellpadding='3' class='emptyCellEnd' cellspacing='0' width='100%' height='75px' onMouseOver='executeElementCall(\"enableViewSelection\",document.getElementById(\"_ev$ID_dv\"))'>\n\t\t<TR><TD  height='$HEIGHTpx' id='_ev$ID_dv' rowIndex='$RID' colIndex='$CID' viewId = '$ID' align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>&nbsp;</TD></TR>\n\t</TABLE>\t\n</DIV>\n\n");
      // GridView is like PlacedView but has no Resize button and no rowIndex or colIndex
      // attributes, and its table is fixed at 275px wide.
      out.write("<DIV id='GridView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width=\"275px\" align='center' onMouseOver='enableViewSelection(document.getElementById(\"_ev$ID\"))'>\n");
      out.write("\t\t<TR>\n\t\t\t<td colspan=\"3\"><div id=\"_indicator1$ID\" style=\"float:left;position:relative;top:-2;width:100%;height:20px;background: #FBF997;border :1px solid #D9D48C;text-align:center;font-weight:bold;vertical-align:middle;\" class='hide'>Insert Here&nbsp;</div></td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td class=\"wkTopLeft\">&nbsp;</td>\n\t\t\t<td class=\"wkTopBg\">\n\t\t\t\t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td nowrap onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;<input name=\"Button\" type=\"button\" class=\"wkDragButton\" value=\" \">&nbsp;</td>\n\t\t\t\t\t\t<td width=\"90%\" id='_ev$ID_d' onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;</td>\n           \t<td nowrap><input type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'>&nbsp;</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\n\t\t\t</TD>\t \n\t\t\t<td class=\"wkTopRight\">&nbsp;</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td height='$HEIGHTpx' colspan=\"3\" class=\"wkContent\" id='_ev$ID' viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" class='editViewTitle' viewName='$VN' title='$TITLE' desc='$DESC'>$TITLE</td>\n");
      out.write("\t\t</tr>\n\t</table>\n</DIV>\n");
      // TabView draws a horizontal tab. Its insert indicator takes its background image from the
      // theme directory, so themeDir1 must be a path prefix that ends without a slash.
      out.write("<DIV id='TabView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width='97%' onMouseOver='enableViewSelection(document.getElementById(\"_ev$ID\"))'>\n\t\t<TR>\n\t\t\t<td>\n\t\t\t\t<div id=\"_indicator1$ID\" style=\"float:right;position:relative;border-top:2px solid #000000; border-bottom:2px solid #000000;background-image:url(");
      out.print(themeDir1);
      out.write("/images/vt_insertIndication.gif);background-repeat:repeat-y;height:20px;width:8px;top:-2px\" class='hide'>&nbsp;</div>\n\t\t\t</td> \n\t\t\t<td class=\"wkTopLeft\">&nbsp;</td>\n\t\t\t<td class=\"wkContentTab\" id='_ev$ID' nowrap viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>$TITLE</td>\n     \t<td class=\"wkContentTab\"><input type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'>&nbsp;</td>\n\t\t\t<td class=\"wkTopRight\">&nbsp;</td>\n\t\t</tr>\n\t</table>\t\n</DIV>\n\n");
      // RemovedGridView is the sidebar entry for a removed component. Its id is RV$ID, it starts a
      // drag on mouse down, and it shows the description on hover.
      out.write("<DIV id='RemovedGridView' class='hide'>\n\t<table align=\"center\" cellspacing='0' cellpadding='0' width='225px' id='RV$ID' class='cursor viewNotSelected' onMouseDown=\"startDrag(event,'RV$ID')\" viewName='$VN' title='$TITLE' desc='$DESC' onMouseOver='showDescription(this)' onMouseOut='hideDescription()'>\n\t\t<tr>\n\t\t\t<td class=\"smTopLeft\">&nbsp;</td>\n\t\t\t<td  class=\"smTopBg\">&nbsp;<button class=\"smDragButton\" value=\" \">&nbsp;</td>\n\t\t\t<td class=\"smTopRight\">&nbsp;</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td colspan=\"3\" class=\"smContent\">$TITLE</td>\n");
      out.write("\t\t</tr>\n\t</table><br>\n</DIV>\t\n\n");
      // VTabView is a vertical tab row with a drag pipe, a title and a close button.
      out.write("<DIV id='VTabView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width='100%' onMouseOver='enableViewSelection(document.getElementById(\"_ev$ID\"))'>\n\t\t<TR>\n\t\t\t<td colspan=\"3\"><div id=\"_indicator1$ID\" style=\"float:left;position:relative;top:-2;width:100%;height:20px;background: #FBF997;border :1px solid #D9D48C;text-align:center;font-weight:bold;vertical-align:middle;\" class='hide'>Insert Here&nbsp;</div></td>\n\t\t</TR>\t\n\t\t<TR>\n\t\t\t<td colspan='2' class=\"wkContent\" id='_ev$ID' nowrap viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>&nbsp;<input name=\"Button\" type=\"button\" class=\"wkDragPipe\" value=\" \" style='cursor:move'>&nbsp;&nbsp;&nbsp;$TITLE</td>\n     \t<td width='20px'class=\"wkContent\"><input name=\"Submit\" type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'></td>\n\t\t</tr>\n\t</table>\t\n</DIV>\n");
// The view model must be a TableViewModel, or the cast throws and the catch block handles the
// exception.
TableViewModel tvm = (TableViewModel)viewContext.getViewModel();
TableModel model1 = (TableModel)tvm.getTableModel();
TableTransformerContext tableTransformerContext = tvm.getTableTransformerContext();
// The iterator this returns is not kept.
tvm.getTableIterator();
// The page context is set on the transformer context before the RowTag and ColumnTag loop below
// reads row indexes and property values from it.
tableTransformerContext.setPageContext(pageContext);
HashMap props = null;


      out.write('\n');
      // The heading shows the escaped CUSTOMIZEVIEW value. For example, a view named "A&B" is
      // shown as "A&amp;B", and a missing parameter is shown as "null".
      out.write("\n<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"3\"><tr><td class=\"pageHeading\">");
      out.print( "Grid Layout Customization" );
      out.write(" - ");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write(" Page </td></tr></table> ");
      out.write("<table width=\"100%\" height=\"615px\"  border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td valign=\"top\" nowrap><br> ");
      // hideHelp and closeHelp both remove the Layer1 popup from the page. closeHelp also sends
      // HelpPref=Acknowledged through handleSubRequest, but only when the "Dont Show this Again"
      // checkbox is ticked.
      out.write("<script>function hideHelp() {\ndocument.getElementById(\"Layer1\").parentNode.removeChild(document.getElementById(\"Layer1\"));//className = 'hide';\n}\nfunction closeHelp() {\nif(document.getElementById(\"ckbox\").checked){\nhandleSubRequest('UpdateUserPreference.ma?PREFNAME=HelpPref&PREFVALUE=Acknowledged',null,true);\n}\ndocument.getElementById(\"Layer1\").parentNode.removeChild(document.getElementById(\"Layer1\"));//className = 'hide';\n}</script>\n");
      out.write("<table width=\"100%\"  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"notesBg\" align=\"center\"><tr><td height=\"50\" valign=\"top\"> <table width=\"90%\"  border=\"0\" cellpadding=\"3\" cellspacing=\"1\" align=\"center\" class='notesHeading'><tr><td valign=\"top\" width=\"22\"><img src=\"");
      out.print(themeDir1);
      out.write("/images/clip.gif\" width=\"22\" height=\"28\"></td> <td class=\"notesContent\" id='_ViewDesc'> <p>Drag and Drop the components to the Layout Area. Rearrange them and build your own page layout.</p> </td></tr></table> </td></tr></table>\n");

// The help popup is written only while the account has no HelpPref value. Once closeHelp stores
// Acknowledged, or any other value is stored, later requests skip the popup.
String showHelpAlert = UserPersonalizationAPI.getUserPreference("HelpPref", WebClientUtil.getAccountId());
if(showHelpAlert == null)
{

      // The popup is a 350px-wide box framed by nine theme images. The [x] link calls hideHelp,
      // and the Close button calls closeHelp.
      out.write("\n<div id=\"Layer1\" style=\"position:absolute; left:30%; top:30%; z-index:1;padding:5px;background:#FFFFFF;\"><table width=\"350\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td><img src=\"");
      out.print(themeDir1);
      out.write("/images/tp_leftTop.gif\" width=\"9\" height=\"28\"></td> <td width=\"99%\" background=\"");
      out.print(themeDir1);
      out.write("/images/tp_topBg.gif\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td><strong>Did you Know ? </strong></td> <td align=\"right\" nowrap><a href=\"javascript:hideHelp();\">[x]</a></td></tr></table></td> <td align=\"right\"><img src=\"");
      out.print(themeDir1);
      out.write("/images/tp_rightTop.gif\" width=\"9\" height=\"28\"></td></tr> <tr><td background=\"");
      out.print(themeDir1);
      out.write("/images/tp_leftBg.gif\">&nbsp;</td> <td height=\"150\" valign=\"top\" bgcolor=\"#f5f5f5\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr valign=\"top\"><td height=\"10\" colspan=\"2\" class=\"notesContent\">&nbsp;</td></tr> <tr><td valign=\"top\"><img src=\"");
      out.print(themeDir1);
      out.write("/images/help.gif\" width=\"100\" height=\"50\" style=\"border-top:2px solid #999999;border-left:2px solid #999999;border-bottom:2px solid #FFFFFF;border-right:2px solid #FFFFFF; padding:5px; margin:5px\"></td> <td><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"3\"><tr><td colspan=\"2\" valign=\"top\">Use <strong>Drag and Drop</strong> to </td></tr>\n<tr><td width=\"9%\" align=\"right\" valign=\"top\"><img src=\"");
      out.print(themeDir1);
      out.write("/images/tp_bullet.gif\" width=\"8\" height=\"8\"></td> <td width=\"91%\" valign=\"top\" class=\"notesContent\">rearrange the Layout.</td></tr> <tr><td align=\"right\" valign=\"top\"><img src=\"");
      out.print(themeDir1);
      out.write("/images/tp_bullet.gif\" width=\"8\" height=\"8\"></td> <td valign=\"top\" class=\"notesContent\">add <strong>New </strong>components to Layout from <strong>Sidebar</strong>. </td></tr></table></td></tr> <tr><td valign=\"top\" nowrap>&nbsp;</td> <td align=\"right\" valign=\"top\">&nbsp;</td></tr> <tr><td valign=\"top\" nowrap>&nbsp;</td> <td valign=\"top\"><input type=\"button\" name=\"Button\" style=\"width:80px\" value=\"Close\" onClick='closeHelp()'></td></tr> <tr><td valign=\"top\" nowrap>&nbsp;</td> <td align=\"right\" valign=\"top\">&nbsp;</td></tr> <tr><td colspan=\"2\" valign=\"top\" nowrap><input type=\"checkbox\" name=\"checkbox\" value=\"checkbox\" id='ckbox'> Dont Show this Again. &nbsp;</td></tr></table></td>\n<td background=\"");
      out.print(themeDir1);
      out.write("/images/tp_rightBg.gif\">&nbsp;</td></tr> <tr><td><img src=\"");
      out.print(themeDir1);
      out.write("/images/tp_leftBottom.gif\" width=\"9\" height=\"8\"></td> <td background=\"");
      out.print(themeDir1);
      out.write("/images/tp_bottomBg.gif\"><img src=\"");
      out.print(themeDir1);
      out.write("/images/tp_bottomBg.gif\" width=\"9\" height=\"8\"></td> <td><img src=\"");
      out.print(themeDir1);
      out.write("/images/tp_rightBottom.gif\" width=\"9\" height=\"8\"></td></tr></table></div> ");

}

      out.write('\n');
      // layoutDAC is the drop area that initLayout fills. TableLayoutForm has no action attribute,
      // so it posts back to this page, and a posted selectedViewList sends that request into the
      // save branch at the top.
      out.write("\n<table width=\"90%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"editAreaBorder\"><tr><td nowrap class=\"editAreaMenuBar\">&nbsp;&nbsp;LAYOUT AREA </td> <td align=\"right\" class=\"editAreaMenuBar\">&nbsp;</td></tr> <tr><td height=\"400px\" colspan=\"2\" class=\"editAreaBg\" id='layoutDAC'>&nbsp;</td></tr> <tr><td class=\"editAreaMenuBar\">&nbsp;</td> <td align=\"right\" class=\"editAreaMenuBar\"> <form name=\"TableLayoutForm\" method=\"post\"><select name=\"selectedViewList\" class=\"hide\" multiple></select>\n");
      // CUSTOMIZEVIEW and UNIQUEID travel with the form so the save branch knows which view to
      // update.
      out.write("<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'/>\n");
      out.write("<input type = \"hidden\" name = \"UNIQUEID\"  value = '");
      out.print(escapeHtml(request.getParameter("UNIQUEID")));
      out.write("'></form>\n");
      // currentViewNames is declared here, before the tag loop, because the loop writes scripts
      // that assign into it.
      out.write("<br>\n<script>var currentViewNames = new Array();</script>\n");
      //  RowTag
      RowTag _jspx_th_components_row_0 = new RowTag();
      _jspx_th_components_row_0.setPageContext(pageContext);
      _jspx_th_components_row_0.setParent(null);
      int _jspx_eval_components_row_0 = _jspx_th_components_row_0.doStartTag();
      if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // From here on, out points at the tag's body content. That is why the matching popBody
          // must run, and why the catch block restores _jspx_out.
          out = _jspx_page_context.pushBody();
          _jspx_th_components_row_0.setBodyContent((BodyContent) out);
          _jspx_th_components_row_0.doInitBody();
        }
        // The do-while runs the body at least once whenever doStartTag did not skip it.
        do {
          //  ColumnTag
          ColumnTag _jspx_th_components_column_0 = new ColumnTag();
          _jspx_th_components_column_0.setPageContext(pageContext);
          _jspx_th_components_column_0.setParent(_jspx_th_components_row_0);
          int _jspx_eval_components_column_0 = _jspx_th_components_column_0.doStartTag();
          if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            // The column follows the same rule as the row: it buffers only when doStartTag returns
            // something other than EVAL_BODY_INCLUDE.
            if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              out = _jspx_page_context.pushBody();
              _jspx_th_components_column_0.setBodyContent((BodyContent) out);
              _jspx_th_components_column_0.doInitBody();
            }
            do {
              // Writes one script per pass in the form currentViewNames[rowIndex] = new
              // Array('name','title','desc'). For example, row 0 with ChildViewName Inbox, Title
              // My Inbox and an empty Description gives currentViewNames[0] = new
              // Array('Inbox','My Inbox',''). If the column body runs twice for the same row, the
              // second script overwrites that entry.
              out.write("<script>currentViewNames[");
              out.print(tableTransformerContext.getRowIndex());
              out.write("] = new Array('");
              // Each value passes through WebClientUtil.getEscapedString before it is placed
              // inside a single-quoted JavaScript string.
              out.print(WebClientUtil.getEscapedString((String)tableTransformerContext.getAssociatedPropertyValue("ChildViewName")));
              out.write('\'');
              out.write(',');
              out.write('\'');
              out.print(WebClientUtil.getEscapedString((String)tableTransformerContext.getAssociatedPropertyValue("Title")));
              out.write('\'');
              out.write(',');
              out.write('\'');
              out.print(WebClientUtil.getEscapedString((String)tableTransformerContext.getAssociatedPropertyValue("Description")));
              out.write("');</script>");
            } while (_jspx_th_components_column_0.doAfterBody() == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
            // popBody runs only when pushBody ran, which keeps the writer stack balanced.
            if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
              out = _jspx_page_context.popBody();
          }
          // SKIP_PAGE from either tag ends the response at this point. The finally block still
          // releases the page context.
          if (_jspx_th_components_column_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            return;
          }
        } while (_jspx_th_components_row_0.doAfterBody() == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
        if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = _jspx_page_context.popBody();
      }
      if (_jspx_th_components_row_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }

      // initLayout runs once, after every row script has filled currentViewNames. It builds the
      // Grid layout inside the layoutDAC cell and keeps its result in the script variable data.
      out.write("\n<script>var data = initLayout(currentViewNames, 'layoutDAC', 'Grid');</script> </td></tr></table>\n<table align='center'><tr><td align='center'><br> ");

	DataObject dobj = null;
	// Looks up a view context for the view being customized, passing CUSTOMIZEVIEW for both of the
	// first two arguments. It then reads that view's configuration DataObject and takes its first
	// ViewConfiguration row.
	dobj = ViewContext.getViewContext(request.getParameter("CUSTOMIZEVIEW"), request.getParameter("CUSTOMIZEVIEW"), request).getModel().getViewConfiguration();
	Row row = dobj.getFirstRow("ViewConfiguration");
	Object usersid = row.get("ACCOUNT_ID");
	// The Default Settings form is written only when that row's ACCOUNT_ID is null.
	if(usersid==null)
	{
		out.print(row);
	
      // This second form carries RESTORE=true, CUSTOMIZEVIEW and TYPE. When it is submitted back
      // to this page, the restore branch at the top removes the personalized view.
      out.write("<form><input name=\"Restore\" type=\"submit\" class=\"btnStyle\" value=\"Default Settings\" onClick=\"return submitValues(document.TableLayoutForm)\"> \n<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'/>\n<input type=\"hidden\" name=\"TYPE\" value='");
      out.print(escapeHtml(request.getParameter("TYPE")));
      out.write("'/>\n<input type=\"hidden\" name=\"RESTORE\" value='true'/></form>\n");

	}
	
      // Reset calls resetGrid, Save Changes calls submitValues on TableLayoutForm, and Exit only
      // closes the window without saving.
      out.write(" </td>\n<td> <br> <input name=\"Submit\" type=\"button\" class=\"btnStyle\" value=\"Reset\" onClick=\"return resetGrid()\"> \n<input name=\"Submit\" type=\"submit\" class=\"btnStyle\" value=\"Save Changes\" onClick=\"return submitValues(document.TableLayoutForm)\"> \n<input name=\"Submit2\" type=\"button\" class=\"exitBtnStyle\" value=\"Exit\" onClick=\"window.close()\"> </td></tr></table> </td>\n");
      // The sidebar can be hidden or shown with hidePane and showPane. The search form also
      // carries CUSTOMIZEVIEW, and each section header toggles its rows through expandCollapse.
      out.write("\n<td width='10px' id='_HIDEPANE' class=\"paneBg show\"><input type='button' class='hideSideBar' onClick='hidePane()'></td> <td width='10px' id='_SHOWPANE' class=\"paneBg hide\"><input type='button' class='showSideBar' onclick='showPane()'></td> <td id = '_PANE' width=\"24%\" valign=\"top\" class=\"rightBg\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><table width='100%' cellspacing=\"0\" cellpadding='0'><tr><td class='sideBarTitle'> SIDEBAR </td></tr>\n<tr><td class=\"sideBarHdr\"> <input type='button' class='collapse' onClick=\"expandCollapse('_SearchTab', 'srcImg')\" id='srcImg'>\n<a href=\"javascript:expandCollapse('_SearchTab', 'srcImg')\">&nbsp;Search for Components</a> </td></tr>\n<tr id='_SearchTab' class='hide'><td align=\"center\" nowrap valign='middle'> <br><form name='viewSearch' onSubmit='return searchViews(document.viewSearch.Title)'>&nbsp;&nbsp;Search : <input name='Title' value=''>&nbsp;&nbsp;<button class='resizeButton' style='width:24px' value=''>Go</button><br><br>\n<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'/></form> </td></tr>\n<tr id='orgTab1' class='show'><td class=\"sideBarHdr\"> <input type='button' class='collapse' onClick=\"expandCollapse('_RmTab', 'rmImg')\" id='rmImg'>\n<a href=\"javascript:expandCollapse('_RmTab', 'rmImg')\">&nbsp;Recently Removed Components</a> </td></tr>\n<tr><td nowrap class='hide' align='center' id='_RmTab'> <br><input type='button' class='warning'>&nbsp;&nbsp;No components removed recently<br><br></td></tr>\n<tr id='orgTab2' class='show'><td class=\"sideBarHdr\"> <input type='button' class='expand'onClick=\"expandCollapse('_AvlTab', 'avlImg')\" id='avlImg'>\n<a href=\"javascript:expandCollapse('_AvlTab', 'avlImg')\">&nbsp;Available Components</a> </td></tr>\n<tr id='_AvlTab' class='show'><td nowrap class=\"toolbarBg\">View Category :\n");
      // The category list always starts with All, whose value is "*". Changing the selection calls
      // updateSearchData for ListViewConfigurations.
      out.write("<select id='groupSearch' name=\"GroupName\" class=\"selectStyle\" onChange=\"return updateSearchData('ListViewConfigurations', this)\">\n<option value=\"*\">All</option>\n");

		// AvailableGroups must be present as an ArrayList of Strings in the request attributes. If
		// it is null, list.size throws, and handlePageException deals with it.
		ArrayList list = (ArrayList)request.getAttribute("AvailableGroups");
		String defaultGroup = request.getParameter("DefaultGroup");
		
		int listsize = list.size();
		for(int i=0; i<listsize; i++)
		{
			String str = (String)list.get(i);
			// The match is exact and case-sensitive. For example, with groups [Mail, Tasks] and
			// DefaultGroup=Tasks, only Tasks is marked selected. Without a DefaultGroup, no option
			// is marked, so the browser shows All, the first option.
			if(defaultGroup != null && str.equals(defaultGroup))
			{
			
      out.write("\n<option value=\"");
      out.print(escapeHtml(str));
      out.write("\" selected>");
      out.print(escapeHtml(str));
      out.write("</option>\n");

		}
		else
		{
		
      out.write("\n<option value=\"");
      out.print(escapeHtml(str));
      out.write('"');
      out.write('>');
      out.print(escapeHtml(str));
      out.write("</option>\n");

		}
	}

      out.write("\n</select> </td></tr>\n<tr class='show' id='views'><td> ");
      //  client:showView
      ShowViewTag _jspx_th_client_showView_0 = new ShowViewTag();
      _jspx_th_client_showView_0.setPageContext(pageContext);
      _jspx_th_client_showView_0.setParent(null);
      _jspx_th_client_showView_0.setViewName("ListViewConfigurations");
      int _jspx_eval_client_showView_0 = _jspx_th_client_showView_0.doStartTag();
      if (_jspx_th_client_showView_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      // dummyTab1 and dummyTab2 are hidden copies of the two section headers, with no ids on their
      // toggle buttons.
      out.write("</td></tr> <tr id='dummyTab1' class='hide'><td class=\"sideBarHdr\"> <input type='button' class='collapse'onClick=\"expandCollapse('_RmTab', 'rmImg')\">\n<a href=\"javascript:expandCollapse('_RmTab', 'rmImg')\">&nbsp;Recently Removed Components</a> </td></tr>\n<tr id='dummyTab2' class='hide'><td class=\"sideBarHdr\"> <input type='button' class='collapse' onClick=\"expandCollapse('_AvlTab', 'avlImg')\">\n<a href=\"javascript:expandCollapse('_AvlTab', 'avlImg')\">&nbsp;Available Components</a> </td></tr></table> </td>\n<div id='timeToLoad' class='hide'></div>\n");
      // movableDiv is a hidden, semi-transparent box about 250px wide. Its content cell
      // movableDivContent is there to show the component being dragged.
      out.write("</tr></table>\n<div id=\"movableDiv\" class='hide' style=\"width:250px;background-color:transparent; position: absolute; cursor: default;filter:alpha(opacity=25);-moz-opacity:0.5;opacity: 0.5;\"><table cellspacing='0' cellpadding='0' width='250px'><tr><td class=\"smTopLeft\">&nbsp;</td> <td  class=\"smTopBg\">&nbsp;</td> <td class=\"smTopRight\">&nbsp;</td></tr> <tr><td colspan=\"3\" class=\"smContent\" id='movableDivContent'></td></tr></table></div> ");
    } catch (Throwable t) {
      // Any Throwable lands here. A SkipPageException ends the page without further handling; any
      // other error restores the original writer, clears buffered output, and goes to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // A buffer size of zero means there is nothing buffered to clear, so clearBuffer is
        // skipped.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // This runs on every path, including the early returns and the exception path, so the page
      // context is always given back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
