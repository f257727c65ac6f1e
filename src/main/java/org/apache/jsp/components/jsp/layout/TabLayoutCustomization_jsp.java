/*
 * Renders the tab-layout customization page for one view and also handles the two form posts the
 * page makes back to itself. A request carrying selectedViewList saves the arranged tabs for the
 * current account, writes a script that refreshes the opener and closes the window, then stops.
 * Otherwise the page writes hidden HTML templates and a help popup. It then walks the current
 * table view's rows into a client-side currentViewNames array and hands it to initLayout. It ends
 * with restore and save buttons, a sidebar of component groups and the ListViewConfigurations
 * view, and a drag ghost div sized by TYPE. Request attributes VIEW_CTX, THEME_DIR and
 * AvailableGroups must be set before this page runs.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.swing.table.TableModel;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class TabLayoutCustomization_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the fragments and templates this page pulls in, which getDependants reports; five
   * entries are added once in the static block and the same Vector is shared by every call.
   */
  private static Vector _jspx_dependants;

  static {
    _jspx_dependants = new Vector(5);
    _jspx_dependants.add("/components/jsp/layout/../CommonIncludes.jspf");
    _jspx_dependants.add("/components/jsp/layout/viewTemplates.html");
    _jspx_dependants.add("/components/jsp/layout/../table/InitTableVariables.jspf");
    _jspx_dependants.add("/components/jsp/layout/HowToPers.jspf");
    _jspx_dependants.add("/components/jsp/layout/RightBar.jspf");
  }

  /**
   * Returns the shared Vector itself rather than a copy, so callers see and could change the same
   * list.
   */
  public List getDependants() {
    return _jspx_dependants;
  }

  /**
   * Produces text for HTML bodies and for attribute values in either quote style; the hidden
   * inputs use single quotes, so the &#39; case is required. It is a single pass, so existing
   * entities are escaped again: "&lt;" becomes "&amp;lt;". Null input returns null.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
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

  private static String escapeJs(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole page in order. The early returns for a save, or for a tag that asks to skip
   * the page, still pass through the finally block that releases the page context.
   */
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
      // Arguments are: no error page, a session is required, an 8192-char buffer, and auto-flush
      // on; the buffer is what lets the catch block discard partial output before error handling.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("<title>View Customization</title>");
      // Precondition: the request must carry a ViewContext under VIEW_CTX, since it is
      // dereferenced at once and later supplies the table model.
      ViewContext vc = (ViewContext) request.getAttribute("VIEW_CTX");
      String viewName = vc.getUniqueId();
      String themeDir = (String) request.getAttribute("THEME_DIR");
      String refId    = vc.getReferenceId();
      // Only the exact values TRUE and FALSE change the session flag; an absent or other value
      // leaves whatever the session already holds.
      if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")) {
        session.setAttribute("PERSONALIZE", "TRUE");
      }
      if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")) {
        session.setAttribute("PERSONALIZE", "FALSE");
      }

      // The included scripts are loaded through the parent's includeJS into this window, so the
      // page expects to run inside a frame or window whose parent defines includeJS and
      // hideCustomizationMenu.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
      out.write("<script>parent.includeJS('");
      out.print(request.getContextPath());
      out.write("/components/javascript/Personalization.js',window)</script>");
      out.write("<script>parent.includeJS('");
      out.print(request.getContextPath());
      out.write("/components/javascript/DragAndDrop.js',window)</script>");
      out.write("<script>parent.includeJS('");
      out.print(request.getContextPath());
      out.write("/components/javascript/GridAndTabLayout.js',window)</script>");
      out.write("<script>function windowClose() {\n");
      out.write("window.opener.refreshCurrentView();\n");
      out.write("window.close();\n");
      out.write("}\n");
      // When CUSTOMIZEVIEW is missing, escapeJs returns null and JspWriter.print writes the text
      // null, so the variable holds the string 'null'.
      out.write("var CUSTOMIZE_VIEWNAME = '");
      out.print(escapeJs(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'</script>\n");

    // TYPE selects the client layout mode passed to initLayout and the drag ghost style at the
    // end; DisplayName falls back to "Tab" when absent.
    String type = request.getParameter("TYPE");
    String displayText = request.getParameter("DisplayName");
    if(displayText == null) {
       displayText = "Tab";
    }

    // Save path: the posted form's selectedViewList triggers the account update, and the return
    // stops all further output, so the response holds only the close script.
    if((request.getParameter("selectedViewList")) != null) {
          PersonalizationUtil.updateTabForAccount(request.getParameter("CUSTOMIZEVIEW"),WebClientUtil.getAccountId(),request);
          out.write("<script>windowClose();</script>\n");
          return; 
    }
    // Restore path, posted by the Default Settings form below with RESTORE=true: the account's
    // personalized copy of the view is removed and the close script is written, but rendering then
    // continues rather than returning.
    if((request.getParameter("RESTORE")) != null) {
        UserPersonalizationAPI.removePersonalizedView(request.getParameter("CUSTOMIZEVIEW"), WebClientUtil.getAccountId());
        out.write("<script>windowClose();</script>\n");
    }

      // Hidden DIV templates (EditMode, PlacedView, DummyView, EndDummyView, GridView, TabView,
      // RemovedGridView, VTabView) are written as-is. The $ID, $TITLE, $VN, $DESC, $RID, $CID and
      // $HEIGHT tokens stay literal in the output, and no Java code here fills them.
      out.write("<DIV id='EditMode' class='hide'>\n\t<TABLE width='100%' border='0' align=\"center\" cellpadding='0' cellspacing='0' class='resizeView'>\n\t\t<TR>\n\t\t\t<TD>&nbsp;</td>\n\t\t\t<TD align=\"center\" nowrap>$TOPIMAGES</TD>\n\t\t\t<TD>&nbsp;</TD>\n\t\t</TR>\t\n\t\t<TR>\n\t\t\t<TD width='1px'>$LEFTIMAGES</TD>\n\t\t\t<TD align='center' height='$HEIGHTpx'>$TITLE<br><button onClick='javascript:disableEdit()' class='backButton'>Back to Drag Mode</button></TD>\n\t\t\t<TD width='1px' align=\"right\">$RIGHTIMAGES</TD>\n\t\t</TR>\n\t\t<TR>\n\t\t\t<TD>&nbsp;</td>\n\t\t\t<TD align=\"center\" nowrap>$BOTTOMIMAGES</TD>\n\t\t\t<TD>&nbsp;</TD>\n\t\t</TR>\t\n\t</TABLE>\n</DIV>\n\n<DIV id='PlacedView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width='100%' onMouseOver='executeElementCall(\"enableViewSelection\",document.getElementById(\"_ev$ID\"))'>\n\t\t<TR>\n\t\t\t<td colspan=\"3\"><div id=\"_indicator1$ID\" style=\"float:left;position:relative;top:-2;width:100%;height:20px;background: #FBF997;border :1px solid #D9D48C;text-align:center;font-weight:bold;vertical-align:middle;\" class='hide'>Insert Here&nbsp;</div></td>\n");
      out.write("\t\t</tr>\n\t\t<tr>\n\t\t\t<td class=\"wkTopLeft\">&nbsp;</td>\n\t\t\t<td class=\"wkTopBg\">\n\t\t\t\t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td nowrap onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;<input name=\"Button\" type=\"button\" class=\"wkDragButton\" value=\" \">&nbsp;</td>\n\t\t\t\t\t\t<td nowrap>&nbsp;<input name=\"Submit\" type=\"button\" class=\"resizeButton\" value=\"Resize\" onClick='return enableEdit($ID)'>&nbsp;</td>\n\t\t\t\t\t\t<td width=\"90%\" id='_ev$ID_d' onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;</td>\n           \t<td nowrap><input type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'>&nbsp;</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\n\t\t\t</TD>\t \n\t\t\t<td class=\"wkTopRight\">&nbsp;</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td height='$HEIGHTpx' colspan=\"3\" class=\"wkContent\" id='_ev$ID' rowIndex='$RID' colIndex='$CID' viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" class='editViewTitle' viewName='$VN' title='$TITLE' desc='$DESC'>$TITLE</td>\n\t\t</tr>\n");
      out.write("\t</table>\n</DIV>\n\n<DIV id='DummyView' class='hide'>\n\t<TABLE border='0' cellpadding='3' class='emptyCell' cellspacing='0' width='100%' height='75px' onMouseOver='executeElementCall(\"enableViewSelection\",document.getElementById(\"_ev$ID_dv\"))'>\n\t\t<TR><TD  height='$HEIGHTpx' id='_ev$ID_dv' rowIndex='$RID' colIndex='$CID' viewId = '$ID' align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>(Empty Cell)</TD></TR>\n\t</TABLE>\t\n</DIV>\n<DIV id='EndDummyView' class='hide'>\n\t<TABLE border='0' cellpadding='3' class='emptyCellEnd' cellspacing='0' width='100%' height='75px' onMouseOver='executeElementCall(\"enableViewSelection\",document.getElementById(\"_ev$ID_dv\"))'>\n\t\t<TR><TD  height='$HEIGHTpx' id='_ev$ID_dv' rowIndex='$RID' colIndex='$CID' viewId = '$ID' align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>&nbsp;</TD></TR>\n\t</TABLE>\t\n</DIV>\n\n<DIV id='GridView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width=\"275px\" align='center' onMouseOver='enableViewSelection(document.getElementById(\"_ev$ID\"))'>\n");
      out.write("\t\t<TR>\n\t\t\t<td colspan=\"3\"><div id=\"_indicator1$ID\" style=\"float:left;position:relative;top:-2;width:100%;height:20px;background: #FBF997;border :1px solid #D9D48C;text-align:center;font-weight:bold;vertical-align:middle;\" class='hide'>Insert Here&nbsp;</div></td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td class=\"wkTopLeft\">&nbsp;</td>\n\t\t\t<td class=\"wkTopBg\">\n\t\t\t\t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td nowrap onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;<input name=\"Button\" type=\"button\" class=\"wkDragButton\" value=\" \">&nbsp;</td>\n\t\t\t\t\t\t<td width=\"90%\" id='_ev$ID_d' onMouseDown=\"startDrag(event, '_ev$ID')\" style=\"cursor:move\">&nbsp;</td>\n           \t<td nowrap><input type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'>&nbsp;</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\n\t\t\t</TD>\t \n\t\t\t<td class=\"wkTopRight\">&nbsp;</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td height='$HEIGHTpx' colspan=\"3\" class=\"wkContent\" id='_ev$ID' viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" class='editViewTitle' viewName='$VN' title='$TITLE' desc='$DESC'>$TITLE</td>\n");
      // Only the TabView template embeds the theme directory, for its insert-indicator image;
      // THEME_DIR is printed without escaping.
      out.write("\t\t</tr>\n\t</table>\n</DIV>\n<DIV id='TabView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width='97%' onMouseOver='enableViewSelection(document.getElementById(\"_ev$ID\"))'>\n\t\t<TR>\n\t\t\t<td>\n\t\t\t\t<div id=\"_indicator1$ID\" style=\"float:right;position:relative;border-top:2px solid #000000; border-bottom:2px solid #000000;background-image:url(");
      out.print(themeDir);
      out.write("/images/vt_insertIndication.gif);background-repeat:repeat-y;height:20px;width:8px;top:-2px\" class='hide'>&nbsp;</div>\n\t\t\t</td> \n\t\t\t<td class=\"wkTopLeft\">&nbsp;</td>\n\t\t\t<td class=\"wkContentTab\" id='_ev$ID' nowrap viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>$TITLE</td>\n     \t<td class=\"wkContentTab\"><input type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'>&nbsp;</td>\n\t\t\t<td class=\"wkTopRight\">&nbsp;</td>\n\t\t</tr>\n\t</table>\t\n</DIV>\n\n<DIV id='RemovedGridView' class='hide'>\n\t<table align=\"center\" cellspacing='0' cellpadding='0' width='225px' id='RV$ID' class='cursor viewNotSelected' onMouseDown=\"startDrag(event,'RV$ID')\" viewName='$VN' title='$TITLE' desc='$DESC' onMouseOver='showDescription(this)' onMouseOut='hideDescription()'>\n\t\t<tr>\n\t\t\t<td class=\"smTopLeft\">&nbsp;</td>\n\t\t\t<td  class=\"smTopBg\">&nbsp;<button class=\"smDragButton\" value=\" \">&nbsp;</td>\n\t\t\t<td class=\"smTopRight\">&nbsp;</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td colspan=\"3\" class=\"smContent\">$TITLE</td>\n");
      out.write("\t\t</tr>\n\t</table><br>\n</DIV>\t\n\n<DIV id='VTabView' class='hide'>\n\t<TABLE border='0' cellpadding='0' cellspacing='0' width='100%' onMouseOver='enableViewSelection(document.getElementById(\"_ev$ID\"))'>\n\t\t<TR>\n\t\t\t<td colspan=\"3\"><div id=\"_indicator1$ID\" style=\"float:left;position:relative;top:-2;width:100%;height:20px;background: #FBF997;border :1px solid #D9D48C;text-align:center;font-weight:bold;vertical-align:middle;\" class='hide'>Insert Here&nbsp;</div></td>\n\t\t</TR>\t\n\t\t<TR>\n\t\t\t<td colspan='2' class=\"wkContent\" id='_ev$ID' nowrap viewId = '$ID' onMouseDown=\"startDrag(event, '_ev$ID')\" align=\"center\" viewName='$VN' title='$TITLE' desc='$DESC'>&nbsp;<input name=\"Button\" type=\"button\" class=\"wkDragPipe\" value=\" \" style='cursor:move'>&nbsp;&nbsp;&nbsp;$TITLE</td>\n     \t<td width='20px'class=\"wkContent\"><input name=\"Submit\" type=\"button\" class=\"closeButton\" onClick='removeView($ID, true)'></td>\n\t\t</tr>\n\t</table>\t\n</DIV>\n");
      
// The ViewContext's model must be a TableViewModel. The transformer context is given this page
// context before the row and column tags below read row values from it.
TableViewModel viewModel = (TableViewModel)vc.getViewModel();
TableModel tableModel = (TableModel)viewModel.getTableModel();
TableTransformerContext tableTransformerContext = viewModel.getTableTransformerContext();
viewModel.getTableIterator();
tableTransformerContext.setPageContext(pageContext);
HashMap table_attrnmap_cellrender = null;
      out.write('\n');
      // The page title shows CUSTOMIZEVIEW through escapeHtml, so markup in the parameter is shown
      // as text; e.g. <b> prints as &lt;b&gt;.
      out.write("\n<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"3\"><tr><td class=\"pageHeading\">Tab Layout Customization - ");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write(" Page </td></tr></table> <table width=\"100%\" height=\"515px\"  border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td valign=\"top\" nowrap><br> ");
      // hideHelp just removes the popup, while closeHelp first saves HelpPref=Acknowledged when
      // the checkbox is ticked, which makes the preference check below non-null on later loads.
      out.write("<script>function hideHelp() {\n");
      out.write("document.getElementById(\"Layer1\").parentNode.removeChild(document.getElementById(\"Layer1\"));//className = 'hide';\n");
      out.write("}\n");
      out.write("function closeHelp() {\n");
      out.write("if(document.getElementById(\"ckbox\").checked){\n");
      out.write("handleSubRequest('UpdateUserPreference.ma?PREFNAME=HelpPref&PREFVALUE=Acknowledged',null,true);\n");
      out.write("}\n");
      out.write("document.getElementById(\"Layer1\").parentNode.removeChild(document.getElementById(\"Layer1\"));//className = 'hide';\n");
      out.write("}</script>\n");
      out.write("<table width=\"100%\"  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"notesBg\" align=\"center\"><tr><td height=\"50\" valign=\"top\"> <table width=\"90%\"  border=\"0\" cellpadding=\"3\" cellspacing=\"1\" align=\"center\" class='notesHeading'><tr><td valign=\"top\" width=\"22\"><img src=\"");
      out.print(themeDir);
      out.write("/images/clip.gif\" width=\"22\" height=\"28\"></td> <td class=\"notesContent\" id='_ViewDesc'> <p>Drag and Drop the components to the Layout Area. Rearrange them and build your own page layout.</p> </td></tr></table> </td></tr></table>\n");
      // The help popup is written only while the account has no HelpPref value; any stored value,
      // not just Acknowledged, suppresses it.
      String value = UserPersonalizationAPI.getUserPreference("HelpPref", WebClientUtil.getAccountId());
      if(value == null) {
      out.write("\n<div id=\"Layer1\" style=\"position:absolute; left:30%; top:30%; z-index:1;padding:5px;background:#FFFFFF;\"><table width=\"350\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td><img src=\"");
      out.print(themeDir);
      out.write("/images/tp_leftTop.gif\" width=\"9\" height=\"28\"></td> <td width=\"99%\" background=\"");
      out.print(themeDir);
      out.write("/images/tp_topBg.gif\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td><strong>Did you Know ? </strong></td> <td align=\"right\" nowrap><a href=\"javascript:hideHelp();\">[x]</a></td></tr></table></td> <td align=\"right\"><img src=\"");
      out.print(themeDir);
      out.write("/images/tp_rightTop.gif\" width=\"9\" height=\"28\"></td></tr> <tr><td background=\"");
      out.print(themeDir);
      out.write("/images/tp_leftBg.gif\">&nbsp;</td> <td height=\"150\" valign=\"top\" bgcolor=\"#f5f5f5\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr valign=\"top\"><td height=\"10\" colspan=\"2\" class=\"notesContent\">&nbsp;</td></tr> <tr><td valign=\"top\"><img src=\"");
      out.print(themeDir);
      out.write("/images/help.gif\" width=\"100\" height=\"50\" style=\"border-top:2px solid #999999;border-left:2px solid #999999;border-bottom:2px solid #FFFFFF;border-right:2px solid #FFFFFF; padding:5px; margin:5px\"></td> <td><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"3\"><tr><td colspan=\"2\" valign=\"top\">Use <strong>Drag and Drop</strong> to </td></tr>\n");
      out.write("<tr><td width=\"9%\" align=\"right\" valign=\"top\"><img src=\"");
      out.print(themeDir);
      out.write("/images/tp_bullet.gif\" width=\"8\" height=\"8\"></td> <td width=\"91%\" valign=\"top\" class=\"notesContent\">rearrange the Layout.</td></tr> <tr><td align=\"right\" valign=\"top\"><img src=\"");
      out.print(themeDir);
      out.write("/images/tp_bullet.gif\" width=\"8\" height=\"8\"></td> <td valign=\"top\" class=\"notesContent\">add <strong>New </strong>components to Layout from <strong>Sidebar</strong>. </td></tr></table></td></tr> <tr><td valign=\"top\" nowrap>&nbsp;</td> <td align=\"right\" valign=\"top\">&nbsp;</td></tr> <tr><td valign=\"top\" nowrap>&nbsp;</td> <td valign=\"top\"><input type=\"button\" name=\"Button\" style=\"width:80px\" value=\"Close\" onClick='closeHelp()'></td></tr> <tr><td valign=\"top\" nowrap>&nbsp;</td> <td align=\"right\" valign=\"top\">&nbsp;</td></tr> <tr><td colspan=\"2\" valign=\"top\" nowrap><input type=\"checkbox\" name=\"checkbox\" value=\"checkbox\" id='ckbox'> Dont Show this Again. &nbsp;</td></tr></table></td>\n");
      out.write("<td background=\"");
      out.print(themeDir);
      out.write("/images/tp_rightBg.gif\">&nbsp;</td></tr> <tr><td><img src=\"");
      out.print(themeDir);
      out.write("/images/tp_leftBottom.gif\" width=\"9\" height=\"8\"></td> <td background=\"");
      out.print(themeDir);
      out.write("/images/tp_bottomBg.gif\"><img src=\"");
      out.print(themeDir);
      out.write("/images/tp_bottomBg.gif\" width=\"9\" height=\"8\"></td> <td><img src=\"");
      out.print(themeDir);
      out.write("/images/tp_rightBottom.gif\" width=\"9\" height=\"8\"></td></tr></table></div> ");
}
      out.write('\n');
      // The TableLayoutForm's hidden multi-select selectedViewList is the field whose presence
      // triggers the save path above. layoutDAC is the cell id later handed to initLayout as the
      // layout container.
      out.write("\n<table width=\"90%\"  border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"editAreaBorder\"><tr><td nowrap class=\"editAreaMenuBar\">&nbsp;&nbsp;LAYOUT AREA </td> <td align=\"right\" class=\"editAreaMenuBar\">&nbsp;</td></tr> <tr><td height=\"100\" colspan=\"2\" class=\"editAreaBg\" id='layoutDAC'>&nbsp;</td></tr> <tr><td class=\"editAreaMenuBar\">&nbsp;</td> <td align=\"right\" class=\"editAreaMenuBar\"> <form name=\"TableLayoutForm\" method=\"post\"><select name=\"selectedViewList\" class=\"hide\" multiple></select>\n");
      out.write("<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'/>\n");
      out.write("<input type = \"hidden\" name = \"UNIQUEID\"  value = '");
      out.print(escapeHtml(request.getParameter("UNIQUEID")));
      out.write("'></form>\n");
      out.write("<br>\n");
      out.write("<script>var currentViewNames = new Array();</script>\n");
      // Row tag protocol: doStartTag returning SKIP_BODY skips all rows. A return of 1
      // (EVAL_BODY_INCLUDE) writes straight to the page, and any other non-skip value pushes a
      // BodyContent that becomes out until popBody restores it. The do-while repeats the body once
      // per row for as long as doAfterBody answers EVAL_BODY_AGAIN.
      RowTag _jspx_th_components_row_0 = new RowTag();
      _jspx_th_components_row_0.setPageContext(_jspx_page_context);
      _jspx_th_components_row_0.setParent(null);
      int _jspx_eval_components_row_0 = _jspx_th_components_row_0.doStartTag();
      if (_jspx_eval_components_row_0 != Tag.SKIP_BODY) {
        if (_jspx_eval_components_row_0 != 1) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_row_0.setBodyContent((BodyContent) out);
          _jspx_th_components_row_0.doInitBody();
        }
        int evalDoAfterBody;
        do {
          // A fresh ColumnTag is created for each row pass with the row tag as parent, and follows
          // the same start, optional push, repeat and pop sequence inside it.
          ColumnTag _jspx_th_components_column_0 = new ColumnTag();
          _jspx_th_components_column_0.setPageContext(_jspx_page_context);
          _jspx_th_components_column_0.setParent(_jspx_th_components_row_0);
          int _jspx_eval_components_column_0 = _jspx_th_components_column_0.doStartTag();
          if (_jspx_eval_components_column_0 != Tag.SKIP_BODY) {
            if (_jspx_eval_components_column_0 != 1) {
              out = _jspx_page_context.pushBody();
              _jspx_th_components_column_0.setBodyContent((BodyContent) out);
              _jspx_th_components_column_0.doInitBody();
            }
            int evalColumnAfterBody;
            do {
              // Each pass writes currentViewNames[rowIndex] as a three-item array of child view
              // name, title and description, each passed through WebClientUtil.getEscapedString. A
              // row index of 2 with values Inbox, Mail and Recent therefore becomes
              // currentViewNames[2] = new Array('Inbox','Mail','Recent').
              out.write("<script>currentViewNames[");
              out.print(tableTransformerContext.getRowIndex());
              out.write("] = new Array('");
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
              evalColumnAfterBody = _jspx_th_components_column_0.doAfterBody();
            } while (evalColumnAfterBody == BodyTag.EVAL_BODY_AGAIN);
            // Pops only when this tag pushed, so out returns to the row tag's writer before the
            // column's doEndTag runs.
            if (_jspx_eval_components_column_0 != 1) {
              out = _jspx_page_context.popBody();
            }
          }
          // A SKIP_PAGE from either tag's doEndTag ends the page immediately; the finally block
          // still releases the context.
          if (_jspx_th_components_column_0.doEndTag() == Tag.SKIP_PAGE) {
            return;
          }
          evalDoAfterBody = _jspx_th_components_row_0.doAfterBody();
        } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
        if (_jspx_eval_components_row_0 != 1) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_row_0.doEndTag() == Tag.SKIP_PAGE) {
        return;
      }
      // initLayout runs after the whole currentViewNames array exists and after the hidden
      // templates are in the DOM, and TYPE is passed through escapeJs.
      out.write("\n<script>var data = initLayout(currentViewNames, 'layoutDAC', '");
      out.print(escapeJs(type));
      out.write("');</script> </td></tr></table>\n<table align='center'><tr><td align='center' nowrap><br> ");
// Loads the configuration of the view named by CUSTOMIZEVIEW and reads its first ViewConfiguration
// row; the Default Settings form appears only when that row's ACCOUNT_ID is null.
DataObject dataObject = ViewContext.getViewContext(request.getParameter("CUSTOMIZEVIEW"), request.getParameter("CUSTOMIZEVIEW"), request).getModel().getViewConfiguration();
Row vcRow = dataObject.getFirstRow("ViewConfiguration");
 if(vcRow.get("ACCOUNT_ID") == null) {
      // Submitting this form sends CUSTOMIZEVIEW, TYPE and RESTORE=true back to this page, which
      // takes the restore path at the top.
      out.write("<form><input name=\"Restore\" type=\"submit\" class=\"btnStyle\" value=\"Default Settings\"> \n");
      out.write("<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'/>\n");
      out.write("<input type=\"hidden\" name=\"TYPE\" value='");
      out.print(escapeHtml(request.getParameter("TYPE")));
      out.write("'/>\n");
      out.write("<input type=\"hidden\" name=\"RESTORE\" value='true'/></form>\n");
}
      out.write(" </td>\n");
      out.write("<td> <br> <input name=\"Submit\" type=\"button\" class=\"btnStyle\" value=\"Reset\" onClick=\"return resetGrid()\"> \n");
      // submitValues receives the TableLayoutForm, whose post returns to this page; the save path
      // is taken only when selectedViewList arrives in that post.
      out.write("<input name=\"Submit\" type=\"submit\" class=\"btnStyle\" value=\"Save Changes\" onClick=\"return submitValues(document.TableLayoutForm)\"> \n");
      out.write("<input name=\"Submit2\" type=\"button\" class=\"exitBtnStyle\" value=\"Exit\" onClick=\"window.close()\"> </td></tr></table> </td>\n");
      out.write("\n");
      out.write("<td width='10px' id='_HIDEPANE' class=\"paneBg show\"><input type='button' class='hideSideBar' onClick='hidePane()'></td> <td width='10px' id='_SHOWPANE' class=\"paneBg hide\"><input type='button' class='showSideBar' onclick='showPane()'></td> <td id = '_PANE' width=\"24%\" valign=\"top\" class=\"rightBg\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><table width='100%' cellspacing=\"0\" cellpadding='0'><tr><td class='sideBarTitle'> SIDEBAR </td></tr>\n");
      out.write("<tr><td class=\"sideBarHdr\"> <input type='button' class='collapse' onClick=\"expandCollapse('_SearchTab', 'srcImg')\" id='srcImg'>\n");
      out.write("<a href=\"javascript:expandCollapse('_SearchTab', 'srcImg')\">&nbsp;Search for Components</a> </td></tr>\n");
      // The search form calls searchViews on submit and carries CUSTOMIZEVIEW along as a hidden
      // field, escaped the same way as the other hidden inputs.
      out.write("<tr id='_SearchTab' class='hide'><td align=\"center\" nowrap valign='middle'> <br><form name='viewSearch' onSubmit='return searchViews(document.viewSearch.Title)'>&nbsp;&nbsp;Search : <input name='Title' value=''>&nbsp;&nbsp;<button class='resizeButton' style='width:24px' value=''>Go</button><br><br>\n");
      out.write("<input type=\"hidden\" name=\"CUSTOMIZEVIEW\" value='");
      out.print(escapeHtml(request.getParameter("CUSTOMIZEVIEW")));
      out.write("'/></form> </td></tr>\n");
      out.write("<tr id='orgTab1' class='show'><td class=\"sideBarHdr\"> <input type='button' class='collapse' onClick=\"expandCollapse('_RmTab', 'rmImg')\" id='rmImg'>\n");
      out.write("<a href=\"javascript:expandCollapse('_RmTab', 'rmImg')\">&nbsp;Recently Removed Components</a> </td></tr>\n");
      out.write("<tr><td nowrap class='hide' align='center' id='_RmTab'> <br><input type='button' class='warning'>&nbsp;&nbsp;No components removed recently<br><br></td></tr>\n");
      out.write("<tr id='orgTab2' class='show'><td class=\"sideBarHdr\"> <input type='button' class='expand'onClick=\"expandCollapse('_AvlTab', 'avlImg')\" id='avlImg'>\n");
      out.write("<a href=\"javascript:expandCollapse('_AvlTab', 'avlImg')\">&nbsp;Available Components</a> </td></tr>\n");
      out.write("<tr id='_AvlTab' class='show'><td nowrap class=\"toolbarBg\">View Category :\n");
      out.write("<select id='groupSearch' name=\"GroupName\" class=\"selectStyle\" onChange=\"return updateSearchData('ListViewConfigurations', this)\">\n");
      out.write("<option value=\"*\">All</option>\n");
// AvailableGroups must be a request attribute holding group name strings. Each becomes an option
// after the fixed All (*) option, and the one equal to the DefaultGroup parameter is marked
// selected. With no DefaultGroup, none is selected, so All shows first. Names are printed without
// escaping.
ArrayList groupNames = (ArrayList)request.getAttribute("AvailableGroups");
String defaultGroup =  request.getParameter("DefaultGroup");
String groupName = null;
for(int k=0,groupSize=groupNames.size();k<groupSize;k++){
  groupName = (String)groupNames.get(k);
  if(defaultGroup != null && groupName.equals(defaultGroup)){
      out.write("\n<option value=\"");
      out.print(groupName);
      out.write("\" selected>");
      out.print(groupName);
      out.write("</option>\n");
}else{
    out.write("\n<option value=\"");
    out.print(groupName);
    out.write("\">");
    out.print(groupName);
    out.write("</option>\n");
  }
}
      out.write("\n</select> </td></tr>\n");
      out.write("<tr class='show' id='views'><td> ");
      // Renders the ListViewConfigurations view into the sidebar; a true result means a tag asked
      // to skip the rest of the page.
      if (_jspx_meth_client_showView_0(_jspx_page_context))
        return;
      out.write("</td></tr> <tr id='dummyTab1' class='hide'><td class=\"sideBarHdr\"> <input type='button' class='collapse'onClick=\"expandCollapse('_RmTab', 'rmImg')\">\n");
      out.write("<a href=\"javascript:expandCollapse('_RmTab', 'rmImg')\">&nbsp;Recently Removed Components</a> </td></tr>\n");
      out.write("<tr id='dummyTab2' class='hide'><td class=\"sideBarHdr\"> <input type='button' class='collapse' onClick=\"expandCollapse('_AvlTab', 'avlImg')\">\n");
      out.write("<a href=\"javascript:expandCollapse('_AvlTab', 'avlImg')\">&nbsp;Available Components</a> </td></tr></table> </td>\n");
      out.write("<div id='timeToLoad' class='hide'></div>\n");
      out.write("</tr></table>\n");
    // The drag ghost is 300px wide at 0.75 opacity with one content cell for VTab, and 150px wide
    // at 0.5 opacity with a framed title bar for every other type; both keep movableDivContent as
    // the cell the scripts fill.
    if(type.equals("VTab")){
      out.write("\n<div id=\"movableDiv\" class='hide' style=\"width:300px;background-color:transparent; position: absolute; cursor: default;filter:alpha(opacity=50);-moz-opacity:0.75;opacity: 0.75;\"><table cellspacing='0' cellpadding='0' width='300px'><tr><td class=\"smContent\" id='movableDivContent'></td></tr></table></div> ");
}else{
      out.write("\n<div id=\"movableDiv\" class='hide' style=\"width:150px;background-color:transparent; position: absolute; cursor: default;filter:alpha(opacity=25);-moz-opacity:0.5;opacity: 0.5;\"><table cellspacing='0' cellpadding='0' width='150px'><tr><td class=\"smTopLeft\">&nbsp;</td> <td  class=\"smTopBg\">&nbsp;</td> <td class=\"smTopRight\">&nbsp;</td></tr> <tr><td colspan=\"3\" class=\"smContent\" id='movableDivContent'></td></tr></table></div> ");
}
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
   * Runs the showView tag for the fixed view ListViewConfigurations with no parent tag. Only its
   * end tag result is checked, and true tells the caller to stop rendering.
   */
  private boolean _jspx_meth_client_showView_0(PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
//  client:showView
    ShowViewTag _jspx_th_client_showView_0 = new ShowViewTag();
    _jspx_th_client_showView_0.setPageContext(_jspx_page_context);
    _jspx_th_client_showView_0.setParent(null);
    _jspx_th_client_showView_0.setViewName("ListViewConfigurations");
    int _jspx_eval_client_showView_0 = _jspx_th_client_showView_0.doStartTag();
    if (_jspx_th_client_showView_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    return false;
  }
}
