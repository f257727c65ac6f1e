/*
 * Renders one table view as HTML, reading the ViewContext and theme directory from request
 * attributes and recording a PERSONALIZE choice in the session. It then optionally draws a menu
 * and a paging navigator, and lays the table out inside a form in one of three modes chosen by the
 * DISPLAYTYPE configuration value. Each mode nests ColumnTag, RowTag and CellTag handlers, and
 * their doAfterBody results decide how often each body repeats. Each body reads the current cell's
 * rendered attributes from the shared TableTransformerContext into the props map and writes that
 * cell. The writer out is swapped for a pushed BodyContent whenever a tag asks for buffered body
 * evaluation and is restored on popBody. After the form, an empty-table message and a parent-frame
 * script may follow; a failure other than SkipPageException clears the buffer and goes to the page
 * context, which finally releases it.
 */
package org.apache.jsp.components.jsp.table;

import com.adventnet.client.components.rangenavigator.web.NavigationConfig;
import com.adventnet.client.components.table.web.CellTag;
import com.adventnet.client.components.table.web.ColumnTag;
import com.adventnet.client.components.table.web.RowTag;
import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableUtil;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.themes.web.ThemesAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

import java.io.IOException;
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
import javax.swing.table.TableModel;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jsp.tag.web.ShowMenu_tag;

/**
 * Extends HttpJspBase, so each request reaches _jspService; JspSourceDependent exposes the
 * fragment and tag paths listed below.
 */
public final class Table_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the fragment and tag files this page depends on, returned by getDependants; filled
   * once in the static initializer and not changed afterwards by this class.
   */
  private static Vector _jspx_dependants;

  static {
    // Capacity 11 matches the eleven paths added below, so the Vector does not need to grow.
    _jspx_dependants = new Vector(11);
    _jspx_dependants.add("/components/jsp/table/../CommonIncludes.jspf");
    _jspx_dependants.add("/components/jsp/table/InitTableVariables.jspf");
    _jspx_dependants.add("/components/jsp/table/DisplayMenu.jspf");
    _jspx_dependants.add("/components/jsp/table/../rangenavigator/NavigateByPageX.jspf");
    _jspx_dependants.add("/components/jsp/table/DisplayTableHeaders.jspf");
    _jspx_dependants.add("/components/jsp/table/DisplayTableCells.jspf");
    _jspx_dependants.add("/components/jsp/table/CellRenderer.jspf");
    _jspx_dependants.add("/components/jsp/table/DisplayTableVertically.jspf");
    _jspx_dependants.add("/components/jsp/table/DisplayTableAsRecords.jspf");
    _jspx_dependants.add("/components/jsp/table/DisplayNoRowsMessage.jspf");
    _jspx_dependants.add("/WEB-INF/tags/ShowMenu.tag");
  }

  /**
   * Returns the shared static Vector itself rather than a copy, so a caller that modifies the list
   * changes it for every instance.
   */
  public List getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes a string for a quoted HTML attribute by replacing &, <, >, double quote and single
   * quote with entity references; null yields an empty string. For example a"b&c becomes
   * a&quot;b&amp;c. Only the Vertical-mode search input value passes through it.
   */
  private static String escapeAttribute(String value) {
    if (value == null) {
      return "";
    }
    // Initial capacity equals the input length; each escaped character makes the result longer,
    // and the StringBuffer grows as needed.
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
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

  /**
   * All output goes through the local out, which tag branches replace with a pushed BodyContent
   * and restore on popBody. A doEndTag returning SKIP_PAGE returns at once, leaving the rest of
   * the page unwritten, while finally still releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // Locals start as null so the catch and finally blocks can tell how far setup got before a
    // failure.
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
      // The content type is set before the page context and its writer are created.
      response.setContentType("text/html");
      // Arguments are: no error page URL, session required, an 8192-character buffer and autoFlush
      // on; because a session is required, getSession below returns a session rather than null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // _jspx_out keeps the page's top-level writer so the catch block can go back to it even when
      // out was left pointing at a pushed body.
      _jspx_out = out;

    // VIEW_CTX must be set as a request attribute beforehand; if it is absent, view.getUniqueId
    // throws NullPointerException, which reaches the catch block.
    ViewContext view   = (ViewContext)request.getAttribute("VIEW_CTX");
    // uniqueId becomes the prefix of the form name and table id and is passed to the menu, paging,
    // sorting and range JavaScript calls.
    String uniqueId    = view.getUniqueId();
    String themeDir    = (String)request.getAttribute("THEME_DIR");
    // referenceId goes into updateFormValues and into the r<ref>r<row>c<col> element ids of cells
    // that carry an ACTUAL_VALUE.
    String referenceId = view.getReferenceId();

    // Only the exact strings TRUE and FALSE change the session flag; any other value, or no
    // parameter, leaves the existing PERSONALIZE attribute as it is.
    if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE"))
      session.setAttribute("PERSONALIZE", "TRUE");
    
    if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE"))
      session.setAttribute("PERSONALIZE", "FALSE");
    
      // Every click in this document calls the parent window's hideCustomizationMenu, so the page
      // expects to sit inside a parent frame that defines it.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");


   // The view model must be a TableViewModel and its table model a TableModel; a mismatch throws
   // ClassCastException, handled by the catch block.
   TableViewModel vm                = (TableViewModel)view.getViewModel();
   TableModel     tableModel        = (TableModel)vm.getTableModel();
   TableTransformerContext tContext = vm.getTableTransformerContext();
   TableIterator tableIter          = vm.getTableIterator();

   // Bound before any tag or TableUtil call below receives tContext, so rendering runs against
   // this request's page context.
   tContext.setPageContext(pageContext);

   // rendered attributes of the current cell, shared by all renderers below
   HashMap props = null;

      out.write('\n');

    // MENUID comes from the ViewConfiguration table and RENDERMENU from ACTableViewConfig. The
    // menu is drawn only when an id exists and RENDERMENU is true; renderMenu == true unboxes the
    // Boolean, which is why the null check has to come first.
    String menuID = (String)view.getModel().getViewConfiguration().getFirstValue("ViewConfiguration", "MENUID");
    Boolean renderMenu = (Boolean)view.getModel().getViewConfiguration().getFirstValue("ACTableViewConfig", "RENDERMENU");
    if(menuID!=null && renderMenu!=null && renderMenu == true) 
    {

      out.write("\n<table class='tableMenu'><tr><td>");
// A fresh ShowMenu tag handler gets the page context, menu id, unique id and type button, then
// doTag runs it inside the tableMenu cell.
ShowMenu_tag _jspx_th_act_ShowMenu_0 = new ShowMenu_tag();
_jspx_th_act_ShowMenu_0.setJspContext(_jspx_page_context);
_jspx_th_act_ShowMenu_0.setMenuId(menuID);
_jspx_th_act_ShowMenu_0.setUniqueId(uniqueId);
_jspx_th_act_ShowMenu_0.setType("button");
_jspx_th_act_ShowMenu_0.doTag();
out.write("</td></tr></table> ");

    }

      out.write('\n');

// A null NavigationConfig means no paging for this view, and the whole navigator table is left
// out.
NavigationConfig navigationConfig = vm.getNavigationConfig();

if(navigationConfig != null)
{
      out.write("\n");
      // Left column shows the record range, for example Showing : 11 to 20 of 57.
      out.write("<table cellspacing=\"0\" cellpadding=\"0\" class=\"navigatorTable\" align=\"center\"><tr><td width=\"25%\" nowrap align=\"left\" class=\"navigatorDetailsColumn\">");
      out.write("Showing : "); 
      out.print(navigationConfig.getFromIndex());
      out.write(" to ");
      out.print(navigationConfig.getToIndex()); 
      out.write(" of ");
      out.print(navigationConfig.getTotalRecords());
      out.write("</td> ");
      out.write("<td nowrap class=\"navigatorLinksColumn\"> ");
 
// First and Previous links appear only after page 1. Each showRange call passes the unique id, the
// first record index of the target page and its page number; on page 3 the Previous link carries
// page 2.
if(navigationConfig.getPageNumber()>1){
      out.write("\n");
      out.write("<a href=\"javascript:showRange('");
      out.print( view.getUniqueId());
      out.write("','");
      out.print( navigationConfig.getFirstPageIndex());
      out.write("','1')\"><img src=\"");
      // Arrow images come from themeDir/images/navigator, so a null THEME_DIR attribute makes
      // these paths start with the text null.
      out.print( themeDir);
      out.write("/images/navigator/first_link.png\" alt=\"First\" border=\"0\" align = \"ABSMIDDLE\"></a>");
      out.write("\n");
      out.write("<a href=\"javascript:showRange('");
      out.print(view.getUniqueId());
      out.write("','");
      out.print( navigationConfig.getPreviousPageIndex());
      out.write("','");
      out.print(navigationConfig.getPageNumber()-1);
      out.write("')\"><img src=\"");
      out.print( themeDir);
      out.write("/images/navigator/previous_link.png\" alt=\"Previous\" border=\"0\" align = \"ABSMIDDLE\"></a>|");
      out.write("\n");
 
}
      out.write("\n");
      out.write("Page :");
      out.write("\n");
 
 // Page links span startLinkIndex to endLinkIndex inclusive; the current page is shown in brackets
 // without a link.
 for(int i=navigationConfig.getStartLinkIndex();i<=navigationConfig.getEndLinkIndex();i++){            
   if(navigationConfig.getPageNumber()==i){ 

      out.write("<span>[");
      out.print(i);
      out.write("]</span>");
 
   }else{
      out.write("\n");
      out.write("<a href=\"javascript:showRange('");
      out.print( view.getUniqueId());
      out.write("','");
      // The first record of page i is pageLength*(i-1)+1; with pageLength 10, page 3 starts at
      // record 21.
      out.print( navigationConfig.getPageLength() * (i-1)+1);
      out.write("', '");
      out.print(i);
      out.write("')\">");
      out.print(i);
      out.write("</a>");
      out.write("\n");
 

   } 
 }

 // Next and Last appear only while the current page is below totalPages, so they are omitted on
 // the last page or when totalPages is 0.
 if(navigationConfig.getPageNumber() < navigationConfig.getTotalPages()){
      out.write("\n");
      out.write("|<a href=\"javascript:showRange('");
      out.print( view.getUniqueId());
      out.write("', '");
      out.print( navigationConfig.getNextPageIndex());
      out.write("','");
      out.print( navigationConfig.getPageNumber()+1);
      out.write("')\"><img src=\"");
      out.print( themeDir);
      out.write("/images/navigator/next_link.png\" alt=\"Next\" border=\"0\" align = \"ABSMIDDLE\"></a>");
      out.write("\n");
      out.write("<a href=\"javascript:showRange('");
      out.print( view.getUniqueId());
      out.write("', '");
      out.print(navigationConfig.getLastPageIndex());
      out.write("','");
      out.print(navigationConfig.getTotalPages());
      out.write("')\"><img src=\"");
      out.print( themeDir);
      out.write("/images/navigator/last_link.png\" alt=\"Last\" border=\"0\" align = \"ABSMIDDLE\"></a>");
      out.write("\n");
 } 
      out.write(" </td>");
      out.write("\n");
 
// A null range list drops the View per page column; each entry must be an Integer, or the cast
// below throws.
List rangeList = navigationConfig.getRangeList();

if(rangeList != null){
  int size = rangeList.size();
      out.write("\n");
      out.write("<td width=\"25%\" nowrap class=\"navigatorRangeColumn\"> ");
      out.write("View per page :");
      out.write("\n");
     
  for(int i=0;i<size;i++){
       int length = ((Integer)rangeList.get(i)).intValue();
       // The entry equal to the current page length is shown in brackets; each other entry calls
       // showRangeForLength with the unique id and that length.
       if(length == navigationConfig.getPageLength()){
      out.write("<span>[");
      out.print(length);
      out.write("]</span>");
    
       }else{    
      out.write("\n");
      out.write("<a href=\"javascript:showRangeForLength('");
      out.print( view.getUniqueId());
      out.write("', '");
      out.print(length);
      out.write("')\">");
      out.print(length);
      out.write("</a>");
      out.write("\n");
    
       } 
  } 
      out.write(" </td>");
      out.write("\n");
 } 
      out.write("</tr></table>");
      out.write("\n");
 }
      out.write('\n');
      // The form is named uniqueId + _FRM, and submitting it runs updateFormValues with the
      // reference id; a false return cancels the submission in the browser.
      out.write("\n<form name=\"");
      out.print(uniqueId);
      out.write("_FRM\" onSubmit=\"return updateFormValues('");
      out.print(referenceId);
      out.write("', this)\" alerttype=\"Custom\">");
      out.write("<table id=\"");
      out.print( uniqueId);
      out.write("_TABLE\" class=\"tableComponent\" cellspacing=0 align=center cellpadding=\"0\" border='0'>");
 

   // DISPLAYTYPE picks the layout: Horizontal, Vertical or PropertySheet. Any other value leaves
   // the table empty, and a null value throws NullPointerException at equals.
   String displayType = (String) vm.getTableViewConfigRow().get("DISPLAYTYPE");

   if(displayType.equals("Horizontal"))
   {
    
   // This value becomes the type attribute of each row's selection input; NONE turns the selection
   // column off, while null, which is not equal to NONE, turns it on.
   String enableRowSelection = (String) vm.getTableViewConfigRow().get("ENABLEROWSELECTION");
   // Header HTML is built into these buffers through TableUtil calls, with temp passed alongside
   // templateRow; only templateRow and templateRow1 are written, after endHeaderContent.
   StringBuffer templateRow = new StringBuffer("");
   StringBuffer templateRow1 = new StringBuffer();
   StringBuffer temp = new StringBuffer();

   // Both page-scope flags are reset to false before the header is built, so they start out false
   // for each render.
   pageContext.setAttribute("isSearchPresent", new Boolean(false));
   pageContext.setAttribute("isSearchValPresent", new Boolean(false));



   if(!"NONE".equals(enableRowSelection))
   {
    // Runs under the same condition as the per-row selection cell further down, so the header
    // gains a selection column exactly when the body rows do.
    TableUtil.createRowSelection(tContext, templateRow, temp);

   }


      out.write('\n');
      // Header pass: ColumnTag repeats its body while doAfterBody returns EVAL_BODY_AGAIN, and
      // each pass runs one Header-type CellTag whose body appends to the header buffers.
      ColumnTag _jspx_th_components_column_0 = new ColumnTag();
      _jspx_th_components_column_0.setPageContext(_jspx_page_context);
      _jspx_th_components_column_0.setParent(null);
      _jspx_th_components_column_0.setViewContext(view);
      int _jspx_eval_components_column_0 = _jspx_th_components_column_0.doStartTag();
      // Tag body handling used throughout: SKIP_BODY skips the body, EVAL_BODY_INCLUDE writes
      // straight to the current writer, and any other start result pushes a BodyContent that
      // serves as out until the matching popBody.
      if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_column_0.setBodyContent((BodyContent) out);
          _jspx_th_components_column_0.doInitBody();
        }
        do {
          CellTag _jspx_th_components_cell_0 = new CellTag();
          _jspx_th_components_cell_0.setPageContext(_jspx_page_context);
          _jspx_th_components_cell_0.setParent(_jspx_th_components_column_0);
          _jspx_th_components_cell_0.setViewContext(view);
          _jspx_th_components_cell_0.setType("Header");
          int _jspx_eval_components_cell_0 = _jspx_th_components_cell_0.doStartTag();
          if (_jspx_eval_components_cell_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_components_cell_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              out = _jspx_page_context.pushBody();
              _jspx_th_components_cell_0.setBodyContent((BodyContent) out);
              _jspx_th_components_cell_0.doInitBody();
            }
            do {
          // isLastColumn tells TableUtil whether this is the final header cell; referenceId+""
          // turns a null reference id into the string null.
          TableUtil.createHeaderContent(tContext, templateRow, temp, pageContext, uniqueId, referenceId+"", tableIter.isLastColumn());

              int evalDoAfterBody = _jspx_th_components_cell_0.doAfterBody();
              if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
            if (_jspx_eval_components_cell_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              out = _jspx_page_context.popBody();
            }
          }
          // SKIP_PAGE from any doEndTag returns at once, so the closing table and form tags are
          // not written, though finally still releases the page context.
          if (_jspx_th_components_cell_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            return;
          }
          // The column's doAfterBody decides whether another header cell follows; each repetition
          // creates a new CellTag.
          int evalDoAfterBody = _jspx_th_components_column_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_components_column_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_column_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write('\n');
      // Runs once, after all header cells, to finish the buffers before they are printed below.
      TableUtil.endHeaderContent(templateRow, temp, templateRow1, pageContext, uniqueId, referenceId+"");

      out.write("\n");
      out.write("<TR>");
      out.print(templateRow);
      out.print(templateRow1);
      out.write("\n<input type=\"submit\" name=\"Submit\" value = \"Hide Me\" class=\"hide\"/>");
      out.write("\n");
      // Body pass: RowTag repeats its body once per evaluation, each repetition writing one <tr>,
      // and it is told to produce a JavaScript row.
      RowTag _jspx_th_components_row_0 = new RowTag();
      _jspx_th_components_row_0.setPageContext(_jspx_page_context);
      _jspx_th_components_row_0.setParent(null);
      _jspx_th_components_row_0.setViewContext(view);
      _jspx_th_components_row_0.setJavaScriptRow(true);
      int _jspx_eval_components_row_0 = _jspx_th_components_row_0.doStartTag();
      if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_row_0.setBodyContent((BodyContent) out);
          _jspx_th_components_row_0.doInitBody();
        }
        do {
          out.write("<tr>");

       // Row colour follows tContext's row index: indexes 0, 2 and 4 get evenRow, while 1, 3 and 5
       // get oddRow.
       int rowIndex = tContext.getRowIndex();
       String tcClass = "oddRow";

       if(rowIndex % 2 == 0){
           tcClass = "evenRow";
       }

      // Uses the same test as the header, so a selection cell appears in a row exactly when the
      // header has its selection column.
      if(!"NONE".equals(enableRowSelection)) 
      {
    
      out.write("\n");
      out.write("<td class=\"");
      out.print(tcClass);
      out.write("\" width=\"2%\" height=\"25\" align=\"center\" nowrap>");
      out.write("<input class=\"radiobutton\" name=\"rowSelection\" type=\"");
      out.print(enableRowSelection);
      out.write("\" value=\"");
      // The input value is the row index, so the submitted form carries which rows were picked;
      // every click calls Toggle with the form and the input.
      out.print(rowIndex);
      out.write("\" onclick=\"javascript:Toggle(this.form, this)\"/>&nbsp;</td> ");
 
		
       }

      out.write('\n');
      // A nested ColumnTag under the row repeats once per column, and each pass runs one CellTag
      // that renders the current cell.
      ColumnTag _jspx_th_components_column_1 = new ColumnTag();
      _jspx_th_components_column_1.setPageContext(_jspx_page_context);
      _jspx_th_components_column_1.setParent(_jspx_th_components_row_0);
      _jspx_th_components_column_1.setViewContext(view);
      int _jspx_eval_components_column_1 = _jspx_th_components_column_1.doStartTag();
      if (_jspx_eval_components_column_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_column_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_column_1.setBodyContent((BodyContent) out);
          _jspx_th_components_column_1.doInitBody();
        }
        do {
          CellTag _jspx_th_components_cell_1 = new CellTag();
          _jspx_th_components_cell_1.setPageContext(_jspx_page_context);
          _jspx_th_components_cell_1.setParent(_jspx_th_components_column_1);
          _jspx_th_components_cell_1.setViewContext(view);
          int _jspx_eval_components_cell_1 = _jspx_th_components_cell_1.doStartTag();
          if (_jspx_eval_components_cell_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_components_cell_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              out = _jspx_page_context.pushBody();
              _jspx_th_components_cell_1.setBodyContent((BodyContent) out);
              _jspx_th_components_cell_1.doInitBody();
            }
            do {

         // props is reassigned for every cell, and the body reads it right away, before the next
         // cell replaces it.
         props =  tContext.getRenderedAttributes();
       
      out.write("\n");
      out.write("<td class=\"");
      out.print(tcClass);
      out.write('"');
      out.write('>');
      out.write(' ');
      request.getContextPath();
       // ThemesAPI.handlePath turns the ICON and SUFFIX_ICON values into image URLs using the
       // request and theme directory; a null result skips that image.
       String iconURL = ThemesAPI.handlePath((String)props.get("ICON"),request, themeDir);
       String suffixIconURL = ThemesAPI.handlePath((String)props.get("SUFFIX_ICON"),request, themeDir);
       // Cell content order: optional link open, prefix icon, prefix text, optional
       // showCompleteMessage anchor, value, suffix text, suffix icon, link close. The LINK test is
       // repeated at the end so the anchor is closed only when it was opened.
       if(props.get("LINK") != null){
      out.write("<a href=\"");
      out.print( props.get("LINK"));
      out.write('"');
      out.write('>');
} 
       if(iconURL != null){
      out.write("<img src=\"");
      out.print( iconURL);
      out.write('"');
      out.write('>');
} 
       if(props.get("PREFIX_TEXT")!=null) { 
      out.print( props.get("PREFIX_TEXT"));
 } 
       // With ACTUAL_VALUE present, the value is wrapped in an anchor that passes ACTUAL_VALUE to
       // showCompleteMessage along with element id r<ref>r<row>c<col>; for reference 5, row 2,
       // column 3 the id is r5r2c3.
       if(props.get("ACTUAL_VALUE")!=null){   
      out.write("\n");
      out.write("<a href=\"javascript:showCompleteMessage('");
      out.print(props.get("ACTUAL_VALUE"));
      out.write("','r");
      out.print(referenceId);
      out.write("r");
      out.print( tContext.getRowIndex());
      out.write("c");
      out.print( tContext.getColumnIndex());
      out.write("')\" id=\"r");
      out.print( referenceId);
      out.write("r");
      out.print( tContext.getRowIndex());
      out.write("c");
      out.print( tContext.getColumnIndex());
      out.write('"');
      out.write('>');
      out.write('\n');

       }
       Object propertyValue = props.get("VALUE");
       // A missing VALUE prints a non-breaking space, so the cell still has content.
       propertyValue = propertyValue != null ? propertyValue : "&nbsp;";
      out.print(propertyValue);
 
       if(props.get("ACTUAL_VALUE") != null){ 
      out.write("\n");
      out.write("</a>");
      out.write("\n");
} 
       if(props.get("SUFFIX_TEXT")!=null){ 
      out.print( props.get("SUFFIX_TEXT"));
 } 
       if(suffixIconURL != null){ 
      out.write("<img src=\"");
      out.print( suffixIconURL);
      out.write('"');
      out.write('>');
} 
       if(props.get("LINK") != null){   
      out.write("</a>");
}
      out.write('\n');
      out.write(' ');
      out.write('<');
      out.write('/');
      out.write('t');
      out.write('d');
      out.write('>');
              int evalDoAfterBody = _jspx_th_components_cell_1.doAfterBody();
              if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
            if (_jspx_eval_components_cell_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              out = _jspx_page_context.popBody();
            }
          }
          if (_jspx_th_components_cell_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            return;
          }
          int evalDoAfterBody = _jspx_th_components_column_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_components_column_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_column_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write("</tr>");
      // Any result other than EVAL_BODY_AGAIN ends the row loop, after which a pushed body, if
      // any, is popped.
      int evalDoAfterBody = _jspx_th_components_row_0.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
        } while (true);
        if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_row_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write('\n');
   
   }
   else if(displayType.equals("Vertical"))
   {
     // Vertical mode counts rows itself instead of using tContext's row index; the count is
     // incremented before use, so the first property row is 1 and gets oddRow.
     int rowIndex = 0;

      out.write('\n');
      // The outer ColumnTag repeats once per property; each pass writes one <tr> holding a header
      // cell, then an inner RowTag loop of data cells, so records run across the page.
      ColumnTag _jspx_th_components_column_2 = new ColumnTag();
      _jspx_th_components_column_2.setPageContext(_jspx_page_context);
      _jspx_th_components_column_2.setParent(null);
      _jspx_th_components_column_2.setViewContext(view);
      int _jspx_eval_components_column_2 = _jspx_th_components_column_2.doStartTag();
      if (_jspx_eval_components_column_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_column_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_column_2.setBodyContent((BodyContent) out);
          _jspx_th_components_column_2.doInitBody();
        }
        do {
          out.write("<tr>");
 
         rowIndex++;
         String tcClass = "oddRow";
         if(rowIndex % 2 == 0){
         tcClass = "evenRow";
         }

      out.write('\n');
      CellTag _jspx_th_components_cell_2 = new CellTag();
      _jspx_th_components_cell_2.setPageContext(_jspx_page_context);
      _jspx_th_components_cell_2.setParent(_jspx_th_components_column_2);
      _jspx_th_components_cell_2.setViewContext(view);
      _jspx_th_components_cell_2.setType("Header");
      int _jspx_eval_components_cell_2 = _jspx_th_components_cell_2.doStartTag();
      if (_jspx_eval_components_cell_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_cell_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_cell_2.setBodyContent((BodyContent) out);
          _jspx_th_components_cell_2.doInitBody();
        }
        do {
 
         String name = null;
         String cssClass = "tableHeader";
         // name is set only when sorting or searching is enabled; with both off it stays null and
         // is not printed. The header becomes sortedTableHeader when its property name equals the
         // view model's sorted column.
         if(tContext.isSortEnabled() || tContext.isSearchEnabled()) {
            name = tContext.getPropertyName();
            if(name.equals(vm.getSortedColumn()))
               cssClass = "sortedTableHeader";
         }
        
         props =  tContext.getRenderedAttributes();
      out.write("\n");
      out.write("<th valign=\"top\" class='");
      out.print(cssClass);
      out.write("'>");
      out.write(" <table cellspacing = \"0\" cellpadding = \"0\" border = \"0\" class=\"");
      out.print(cssClass);
      out.write("\" width=\"100%\" height=\"100%\"><tr><td class=\"");
      out.print(cssClass);
      out.write("\" valign=\"top\">");
      out.write(' ');
 // With sorting on, the header text links to sortData with the unique id and property name, and a
 // sortButtonASC button in its own cell calls the same function.
 if(tContext.isSortEnabled()) { 
      out.write("\n");
      out.write("<a href=\"javascript:sortData('");
      out.print( uniqueId);
      out.write("', '");
      out.print( name);
      out.write("')\">");
      out.print( props.get("VALUE"));
      out.write("</a>");
      out.write("\n");
 
} else{
      out.print( props.get("VALUE"));
 } 
       if(tContext.isSearchEnabled()) { 
      out.write("\n");
      out.write("<img src=\"");
      out.print(themeDir);
      out.write("/images/search.gif\" onClick=\"showText('");
      out.print(name);
      out.write("')\" align=\"absmiddle\"/>");
      out.write("\n");
} 
      out.write(" </td>");
      out.write("\n");
 if(tContext.isSortEnabled()) { 
      out.write("\n");
      out.write("<td align=\"right\" valign=\"top\" class='");
      out.print(cssClass);
      out.write("'>");
      out.write("<button class=\"sortButtonASC\" onClick=\"sortData('");
      out.print( uniqueId);
      out.write("', '");
      out.print( name);
      out.write("')\">&nbsp;</button></td> ");
 
} 
      out.write("</tr>");
      out.write("\n");
 // The search row carries hideInput hide while the search value is empty and loses those classes
 // once a value exists; the value is attribute-escaped so quotes or angle brackets in it do not
 // end the value attribute.
 if(tContext.isSearchEnabled()) {
       String trClass = "hideInput hide";
       if(!tContext.getSearchValue().equals(""))
         trClass = " ";
      out.write("\n");
      out.write("<tr class=\"");
      out.print( trClass);
      out.write("\"><td colspan=\"2\" class=\"");
      out.print( cssClass);
      out.write("\">");
      out.write(" <input type=\"text\" name=\"");
      out.print( name);
      out.write("\" value = \"");
      out.print( escapeAttribute(tContext.getSearchValue()));
      out.write("\" id=\"");
      out.print( name);
      out.write("\"/>");
      out.write(" </td></tr>");
      out.write("\n");
 
} 
      out.write('<');
      out.write('/');
      out.write('t');
      out.write('a');
      out.write('b');
      out.write('l');
      out.write('e');
      out.write('>');
      out.write(' ');
      out.write("</th>");
      int evalDoAfterBody = _jspx_th_components_cell_2.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
        } while (true);
        if (_jspx_eval_components_cell_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_cell_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write('\n');
      // The inner RowTag under the column repeats once per record, adding one data cell per pass
      // to the current property row.
      RowTag _jspx_th_components_row_1 = new RowTag();
      _jspx_th_components_row_1.setPageContext(_jspx_page_context);
      _jspx_th_components_row_1.setParent(_jspx_th_components_column_2);
      _jspx_th_components_row_1.setViewContext(view);
      _jspx_th_components_row_1.setJavaScriptRow(true);
      int _jspx_eval_components_row_1 = _jspx_th_components_row_1.doStartTag();
      if (_jspx_eval_components_row_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_row_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_row_1.setBodyContent((BodyContent) out);
          _jspx_th_components_row_1.doInitBody();
        }
        do {
      CellTag _jspx_th_components_cell_3 = new CellTag();
      _jspx_th_components_cell_3.setPageContext(_jspx_page_context);
      _jspx_th_components_cell_3.setParent(_jspx_th_components_row_1);
      int _jspx_eval_components_cell_3 = _jspx_th_components_cell_3.doStartTag();
      if (_jspx_eval_components_cell_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_cell_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_cell_3.setBodyContent((BodyContent) out);
          _jspx_th_components_cell_3.doInitBody();
        }
        do {

         props =  tContext.getRenderedAttributes();
       
      out.write("\n");
      out.write("<td class=\"");
      // tcClass comes from the outer property row, so all cells of one property share a colour.
      out.print(tcClass);
      out.write('"');
      out.write('>');
      out.write(' ');
      request.getContextPath();
       String iconURL = ThemesAPI.handlePath((String)props.get("ICON"),request, themeDir);
       String suffixIconURL = ThemesAPI.handlePath((String)props.get("SUFFIX_ICON"),request, themeDir);
       if(props.get("LINK") != null){
      out.write("<a href=\"");
      out.print( props.get("LINK"));
      out.write('"');
      out.write('>');
} 
       if(iconURL != null){
      out.write("<img src=\"");
      out.print( iconURL);
      out.write('"');
      out.write('>');
} 
       if(props.get("PREFIX_TEXT")!=null) { 
      out.print( props.get("PREFIX_TEXT"));
 } 
       if(props.get("ACTUAL_VALUE")!=null){   
      out.write("\n");
      out.write("<a href=\"javascript:showCompleteMessage('");
      out.print(props.get("ACTUAL_VALUE"));
      out.write("','r");
      out.print(referenceId);
      out.write("r");
      out.print( tContext.getRowIndex());
      out.write("c");
      out.print( tContext.getColumnIndex());
      out.write("')\" id=\"r");
      out.print( referenceId);
      out.write("r");
      out.print( tContext.getRowIndex());
      out.write("c");
      out.print( tContext.getColumnIndex());
      out.write('"');
      out.write('>');
      out.write('\n');

       }
       Object propertyValue = props.get("VALUE");
       propertyValue = propertyValue != null ? propertyValue : "&nbsp;";
      out.print(propertyValue);
 
       if(props.get("ACTUAL_VALUE") != null){ 
      out.write("\n");
      out.write("</a>");
      out.write("\n");
} 
       if(props.get("SUFFIX_TEXT")!=null){ 
      out.print( props.get("SUFFIX_TEXT"));
 } 
       if(suffixIconURL != null){ 
      out.write("<img src=\"");
      out.print( suffixIconURL);
      out.write('"');
      out.write('>');
} 
       if(props.get("LINK") != null){   
      out.write("</a>");
}
      out.write('\n');
      out.write(' ');
      out.write('<');
      out.write('/');
      out.write('t');
      out.write('d');
      out.write('>');
          int evalDoAfterBody = _jspx_th_components_cell_3.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_components_cell_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_cell_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      int evalDoAfterBody = _jspx_th_components_row_1.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
        } while (true);
        if (_jspx_eval_components_row_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_row_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write("</tr>");
      int evalDoAfterBody = _jspx_th_components_column_2.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
        } while (true);
        if (_jspx_eval_components_column_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_column_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write('\n');
   }
    else if(displayType.equals("PropertySheet"))
     {

      // PropertySheet mode: one RowTag pass per record, each writing a nested propertySheetTable
      // in which every column becomes a name and value row.
      RowTag _jspx_th_components_row_2 = new RowTag();
      _jspx_th_components_row_2.setPageContext(_jspx_page_context);
      _jspx_th_components_row_2.setParent(null);
      _jspx_th_components_row_2.setViewContext(view);
      _jspx_th_components_row_2.setJavaScriptRow(true);
      int _jspx_eval_components_row_2 = _jspx_th_components_row_2.doStartTag();
      if (_jspx_eval_components_row_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_row_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_row_2.setBodyContent((BodyContent) out);
          _jspx_th_components_row_2.doInitBody();
        }
        do {
      out.write("<tr>");
      out.write("<td>");
      out.write(' ');
      out.write('<');
      out.write('t');
      out.write('a');
      out.write('b');
      out.write('l');
      out.write('e');
      out.write(' ');
      out.write('c');
      out.write('e');
      out.write('l');
      out.write('l');
      out.write('s');
      out.write('p');
      out.write('a');
      out.write('c');
      out.write('i');
      out.write('n');
      out.write('g');
      out.write('=');
      out.write('\'');
      out.write('0');
      out.write('\'');
      out.write(' ');
      out.write('c');
      out.write('l');
      out.write('a');
      out.write('s');
      out.write('s');
      out.write('=');
      out.write('"');
      out.write('p');
      out.write('r');
      out.write('o');
      out.write('p');
      out.write('e');
      out.write('r');
      out.write('t');
      out.write('y');
      out.write('S');
      out.write('h');
      out.write('e');
      out.write('e');
      out.write('t');
      out.write('T');
      out.write('a');
      out.write('b');
      out.write('l');
      out.write('e');
      out.write('"');
      out.write('>');

// isEven is declared inside the record loop, so each record's first property row is oddRow and
// rows alternate from there.
boolean isEven = false;

      ColumnTag _jspx_th_components_column_3 = new ColumnTag();
      _jspx_th_components_column_3.setPageContext(_jspx_page_context);
      _jspx_th_components_column_3.setParent(_jspx_th_components_row_2);
      _jspx_th_components_column_3.setViewContext(view);
      int _jspx_eval_components_column_3 = _jspx_th_components_column_3.doStartTag();
      if (_jspx_eval_components_column_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_column_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_column_3.setBodyContent((BodyContent) out);
          _jspx_th_components_column_3.doInitBody();
        }
        do {
 

   String cssName = "";
   if(!isEven)
   {
    cssName="oddRow";
    isEven = true;
   }
   else
   {
    cssName="evenRow";
    isEven = false;
   }

      out.write("<tr>");
      CellTag _jspx_th_components_cell_4 = new CellTag();
      _jspx_th_components_cell_4.setPageContext(_jspx_page_context);
      _jspx_th_components_cell_4.setParent(_jspx_th_components_column_3);
      _jspx_th_components_cell_4.setViewContext(view);
      _jspx_th_components_cell_4.setType("Header");
      int _jspx_eval_components_cell_4 = _jspx_th_components_cell_4.doStartTag();
      if (_jspx_eval_components_cell_4 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_cell_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_cell_4.setBodyContent((BodyContent) out);
          _jspx_th_components_cell_4.doInitBody();
        }
        do {
 
         tContext.getPropertyName();
         props =  tContext.getRenderedAttributes();
      
      out.write("\n");
      out.write("<td class=\"");
      out.print(cssName);
      out.write(" tableHeader\"> ");
      // The Header-type cell prints its rendered VALUE as the label; JspWriter prints a null VALUE
      // as the text null.
      out.print( props.get("VALUE"));
      out.write(" </td>");
      int evalDoAfterBody = _jspx_th_components_cell_4.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
        } while (true);
        if (_jspx_eval_components_cell_4 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_cell_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write('\n');
      // The second cell in the same row renders the value with the same steps as the data cells of
      // the other modes.
      CellTag _jspx_th_components_cell_5 = new CellTag();
      _jspx_th_components_cell_5.setPageContext(_jspx_page_context);
      _jspx_th_components_cell_5.setParent(_jspx_th_components_column_3);
      _jspx_th_components_cell_5.setViewContext(view);
      int _jspx_eval_components_cell_5 = _jspx_th_components_cell_5.doStartTag();
      if (_jspx_eval_components_cell_5 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_cell_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_cell_5.setBodyContent((BodyContent) out);
          _jspx_th_components_cell_5.doInitBody();
        }
        do {

         props =  tContext.getRenderedAttributes();
       
      out.write("\n");
      out.write("<td class=\"");
      out.print(cssName);
      out.write('"');
      out.write('>');
      out.write(' ');
      request.getContextPath();
       String iconURL = ThemesAPI.handlePath((String)props.get("ICON"),request, themeDir);
       String suffixIconURL = ThemesAPI.handlePath((String)props.get("SUFFIX_ICON"),request, themeDir);
       if(props.get("LINK") != null){
      out.write("<a href=\"");
      out.print( props.get("LINK"));
      out.write('"');
      out.write('>');
} 
       if(iconURL != null){
      out.write("<img src=\"");
      out.print( iconURL);
      out.write('"');
      out.write('>');
} 
       if(props.get("PREFIX_TEXT")!=null) { 
      out.print( props.get("PREFIX_TEXT"));
 } 
       if(props.get("ACTUAL_VALUE")!=null){   
      out.write("\n");
      out.write("<a href=\"javascript:showCompleteMessage('");
      out.print(props.get("ACTUAL_VALUE"));
      out.write("','r");
      out.print(referenceId);
      out.write("r");
      out.print( tContext.getRowIndex());
      out.write("c");
      out.print( tContext.getColumnIndex());
      out.write("')\" id=\"r");
      out.print( referenceId);
      out.write("r");
      out.print( tContext.getRowIndex());
      out.write("c");
      out.print( tContext.getColumnIndex());
      out.write('"');
      out.write('>');
      out.write('\n');

       }
       Object propertyValue = props.get("VALUE");
       propertyValue = propertyValue != null ? propertyValue : "&nbsp;";
      out.print(propertyValue);
 
       if(props.get("ACTUAL_VALUE") != null){ 
      out.write("\n");
      out.write("</a>");
      out.write("\n");
} 
       if(props.get("SUFFIX_TEXT")!=null){ 
      out.print( props.get("SUFFIX_TEXT"));
 } 
       if(suffixIconURL != null){ 
      out.write("<img src=\"");
      out.print( suffixIconURL);
      out.write('"');
      out.write('>');
} 
       if(props.get("LINK") != null){   
      out.write("</a>");
}
      out.write('\n');
      out.write(' ');
      out.write('<');
      out.write('/');
      out.write('t');
      out.write('d');
      out.write('>');
          int evalDoAfterBody = _jspx_th_components_cell_5.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_components_cell_5 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_cell_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write("</tr>");
      int evalDoAfterBody = _jspx_th_components_column_3.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
        } while (true);
        if (_jspx_eval_components_column_3 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_column_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      // Closes the per-record propertySheetTable and its wrapping cell and row before the next
      // record starts.
      out.write("</table>");
      out.write(" </td></tr>");
      int evalDoAfterBody = _jspx_th_components_row_2.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
        } while (true);
        if (_jspx_eval_components_row_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_components_row_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      out.write(' ');
      out.write('\n');

 }
      // Closes the layout table and the form for every display type, including unrecognised ones.
      out.write("</table>");
      out.write("</form>");
      out.write("\n");
 // The message appears only when the table model is a TableNavigatorModel reporting zero or fewer
 // total records; other models never show it, even when empty. The text comes from
 // EMPTY_TABLE_MESSAGE and prints as null when unset.
 if(tableModel instanceof TableNavigatorModel){ 
                    if(((TableNavigatorModel)tableModel).getTotalRecordsCount() <= 0){  
      out.write("\n");
      out.write("<table class = \"table\" cellspacing=\"1\" cellpadding = \"0\" align = \"center\">");
      out.write("<tr><td>");
      out.print( vm.getTableViewConfigRow().get("EMPTY_TABLE_MESSAGE"));
      out.write("</td></tr></table> ");
} 
 } 
      out.write('\n');
 
        // Any TYPE parameter value adds a script that, when the parent document has a
        // selectViewForm, calls the parent's disableSelectedViews with this window's name.
        if(request.getParameter("TYPE")!=null){
      out.write("<script>formObj = parent.document.selectViewForm;\nif(formObj != null && formObj != \"undefined\"){\nparent.disableSelectedViews('ListViewConfigurations',getForm('ListViewConfigurations'), formObj.selectedViewList, window.name);\n}</script>\n");
  }
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page without further handling. Any other Throwable discards
      // buffered output through the saved top-level writer, since out may still point at a pushed
      // body, and is passed to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the SKIP_PAGE returns, and releases the page context
      // whenever a factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
