/*
 * Renders a personalization list in which each available view becomes a draggable box, inside a
 * form whose table can carry prev/next page links. The ViewContext is read from the VIEW_CTX
 * request attribute. Its TableViewModel supplies the table model, navigation settings and a
 * TableTransformerContext, which is bound to this page context. RowTag, ColumnTag and CellTag are
 * then driven through the JSP custom-tag lifecycle, nested in that order. The innermost body reads
 * the current row and cell state from the shared transformer context on each pass. The page also
 * stores a PERSONALIZE flag in the session, shows a configured message when a navigator model
 * reports no records, and calls scripts in the parent window.
 */
package org.apache.jsp.components.jsp.table;

import com.adventnet.client.components.rangenavigator.web.NavigationConfig;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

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

public final class ListTable_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of included fragments this page depends on, reported through getDependants so the
   * container can track changes to them.
   */
  private static java.util.Vector dependants;
  static {
    dependants = new java.util.Vector(4);
    dependants.add("/components/jsp/table/../CommonIncludes.jspf");
    dependants.add("/components/jsp/table/InitTableVariables.jspf");
    dependants.add("/components/jsp/table/../rangenavigator/ListNavigateByPageX.jspf");
    dependants.add("/components/jsp/table/DisplayNoRowsMessage.jspf");
  }

  public java.util.List getDependants() {
    return dependants;
  }

  // Escapes a value for use in a quoted HTML attribute.
  private static String escapeHtml(Object value) {
    // Same encoding rules as the tab page: & < > " and ' become entities, and null becomes the
    // text "null".
    String s = String.valueOf(value);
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

com.adventnet.client.components.table.web.RowTag rowTag= null;
com.adventnet.client.components.table.web.ColumnTag columnTag= null;
com.adventnet.client.components.table.web.CellTag cellTag= null;

 	
	// The including request must set VIEW_CTX. Without it, the next line throws and the catch
	// below handles the error.
	ViewContext viewContext = (ViewContext)request.getAttribute("VIEW_CTX");
	String uniqueId = viewContext.getUniqueId();
	String themeDir = (String) request.getAttribute("THEME_DIR");
	String refId = viewContext.getReferenceId();

  	// Only the exact, case-sensitive values TRUE and FALSE change the session flag. Any other
  	// value, or no parameter at all, leaves the previous setting in place.
  	if((request.getParameter("PERSONALIZE") != null) && (request.getParameter("PERSONALIZE").equals("TRUE"))){		
		session.setAttribute("PERSONALIZE", "TRUE");
	}
	if((request.getParameter("PERSONALIZE") != null) && (request.getParameter("PERSONALIZE").equals("FALSE"))){		
		session.setAttribute("PERSONALIZE", "FALSE");
	}



      // Clicks anywhere in this document call hideCustomizationMenu in the parent window, so the
      // page must be loaded inside a frame whose parent defines it.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
 
TableViewModel viewModel = (TableViewModel) viewContext.getViewModel();
javax.swing.table.TableModel tableModel = (TableModel) viewModel.getTableModel();
TableTransformerContext transformerContext =  viewModel.getTableTransformerContext();
viewModel.getTableIterator();
// The transformer context is bound to this request's page context before any tag reads cell data
// from it.
transformerContext.setPageContext(pageContext);
HashMap props = null;


      out.write('\n');
      out.write("\n<form name=\"");
      out.print( uniqueId );
      out.write("_FRM\" onSubmit=\"return updateFormValues('");
      out.print( refId );
      out.write("', this)\"><table id=\"");
      out.print( uniqueId);
      out.write("_TABLE\" class=\"tableComponent\" cellspacing=0 align=center>");

NavigationConfig navigationConfig = viewModel.getNavigationConfig();
// The navigation bar is written only when the model has a navigation config. Otherwise the table
// starts directly with the list row.
if(navigationConfig != null){

      out.write("<tr><td class=\"navBar\"> ");
 // Prev is a link only after page 1, and next only before the last page. For example, on page 3 of
 // 5, prev calls showRange with the previous page index and 2, and next calls it with the next
 // page index and 4.
 if(navigationConfig.getPageNumber() > 1) { 

      out.write("\n<a href=\"javascript:showRange('");
      out.print( viewContext.getUniqueId() );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print( navigationConfig.getPreviousPageIndex() );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print( navigationConfig.getPageNumber()-1 );
      out.write("')\">&nbsp;prev&nbsp;</a>\n");
}else{

      out.write("\n&nbsp;prev&nbsp;\n");

}

      out.write("\n<span class=\"sep\">|</span> ");
 if(navigationConfig.getPageNumber() < navigationConfig.getTotalPages()) { 

      out.write("\n<a href=\"javascript:showRange('");
      out.print( viewContext.getUniqueId() );
      out.write("', '");
      out.print( navigationConfig.getNextPageIndex() );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print( navigationConfig.getPageNumber()+1 );
      out.write("')\">&nbsp;next&nbsp;</a>\n");
}else{

      out.write("\n&nbsp;next&nbsp;\n");

}

      out.write(" </td></tr>\n");
}

      out.write('\n');

	String enableRowSelection = (String)viewModel.getTableViewConfigRow().get("ENABLEROWSELECTION");



      out.write("<tr><td align=\"center\" class=\"viewList\"> ");
 // Each tag needs its page context, parent and view context set before doStartTag. The row tag has
 // no parent because it is the outermost tag.
 rowTag = new com.adventnet.client.components.table.web.RowTag();
						rowTag.setPageContext(_jspx_page_context);
						rowTag.setParent(null);
  						rowTag.setViewContext(viewContext);
						rowTag.setJavaScriptRow(true);
						int rowTagStatus= rowTag.doStartTag();
						// SKIP_BODY omits the body entirely. EVAL_BODY_INCLUDE writes the body
						// straight to the current writer. Any other status buffers it: pushBody
						// swaps out for a BodyContent that the tag receives, and popBody restores
						// the writer after the loop.
						if(rowTagStatus != rowTag.SKIP_BODY){
							if(rowTagStatus != rowTag.EVAL_BODY_INCLUDE){
								out = _jspx_page_context.pushBody();
								rowTag.setBodyContent((BodyContent) out);
								rowTag.doInitBody();
							}
							int rowTagBodyStatus;
							// The body runs at least once and repeats while doAfterBody returns
							// EVAL_BODY_AGAIN, so the tag decides how many times.
							do{
   						// A new ColumnTag is created on every pass of the row body, with the row
   						// tag as its parent.
   						columnTag = new com.adventnet.client.components.table.web.ColumnTag();
						columnTag.setPageContext(_jspx_page_context);
						columnTag.setParent(rowTag);
   						columnTag.setViewContext(viewContext);
						int columnTagStatus= columnTag.doStartTag();
						if(columnTagStatus != columnTag.SKIP_BODY){
							if(columnTagStatus != columnTag.EVAL_BODY_INCLUDE){
								out = _jspx_page_context.pushBody();
								columnTag.setBodyContent((BodyContent) out);
								columnTag.doInitBody();
							}
							int columnTagBodyStatus;
							do{
// A new CellTag is created on every pass of the column body, with the column tag as its parent.
cellTag = new com.adventnet.client.components.table.web.CellTag();
						cellTag.setPageContext(_jspx_page_context);
						cellTag.setParent(columnTag);
   						cellTag.setViewContext(viewContext);
						int cellTagStatus= cellTag.doStartTag();
						if(cellTagStatus != cellTag.SKIP_BODY){
							if(cellTagStatus != cellTag.EVAL_BODY_INCLUDE){
								out = _jspx_page_context.pushBody();
								cellTag.setBodyContent((BodyContent) out);
								cellTag.doInitBody();
							}
							int cellTagBodyStatus;
							do{
   // The rendered attributes are fetched again on every cell pass because the transformer context
   // changes as the tags advance.
   props = transformerContext.getRenderedAttributes();

      // The box id is LV plus the row index, so row 4 gets LV4. That same id is passed to
      // startDrag.
      out.write("\n<table cellspacing='0' cellpadding='0' width='250px' id='LV");
      out.print( transformerContext.getRowIndex() );
      out.write("' class='cursor viewNotSelected' onMouseDown=\"startDrag(event,'LV");
      out.print( transformerContext.getRowIndex() );
      out.write("')\" viewName='");
      out.print( escapeHtml(transformerContext.getAssociatedPropertyValue("ViewName")) );
      out.write("' title='");
      // VALUE is escaped here because it sits inside a quoted title attribute.
      out.print( escapeHtml(props.get("VALUE")) );
      out.write("' desc='");
      out.print( escapeHtml(transformerContext.getAssociatedPropertyValue("Description")) );
      out.write("' onMouseOver='showDescription(this)' onMouseOut='hideDescription()'><tr><td class=\"smTopLeft\">&nbsp;</td> <td  class=\"smTopBg\">&nbsp;<button class=\"smDragButton\" value=\" \" onClick='return false;'>&nbsp;</td> <td class=\"smTopRight\">&nbsp;</td></tr> <tr><td colspan=\"3\" class=\"smContent\">");
      out.print( props.get("VALUE") );
      out.write("</td></tr></table> <br>");

 cellTagBodyStatus  = cellTag.doAfterBody(  );
							} while (cellTagBodyStatus == cellTag.EVAL_BODY_AGAIN);
							// popBody runs only when pushBody ran for this tag, which keeps the
							// writer stack balanced.
							if(cellTagStatus != cellTag.EVAL_BODY_INCLUDE)
							out = _jspx_page_context.popBody();
						}
						// SKIP_PAGE from any doEndTag returns at once and skips the rest of the
						// page. The finally block still releases the page context.
						cellTagStatus = cellTag.doEndTag();
						if(cellTagStatus == cellTag.SKIP_PAGE)
						return;
						
columnTagBodyStatus  = columnTag.doAfterBody(  );
							} while (columnTagBodyStatus == columnTag.EVAL_BODY_AGAIN);
							if(columnTagStatus != columnTag.EVAL_BODY_INCLUDE)
							out = _jspx_page_context.popBody();
						}
						columnTagStatus = columnTag.doEndTag();
						if(columnTagStatus == columnTag.SKIP_PAGE)
						return;
						
rowTagBodyStatus  = rowTag.doAfterBody(  );
							} while (rowTagBodyStatus == rowTag.EVAL_BODY_AGAIN);
							if(rowTagStatus != rowTag.EVAL_BODY_INCLUDE)
							out = _jspx_page_context.popBody();
						}
						rowTagStatus = rowTag.doEndTag();
						if(rowTagStatus == rowTag.SKIP_PAGE)
						return;
						

      out.write(" </td></tr></form></table>\n");
 

	// The empty message applies only when the table model is a TableNavigatorModel whose total
	// record count is zero or less. Other models never show it.
	if(tableModel instanceof TableNavigatorModel && ((TableNavigatorModel)tableModel).getTotalRecordsCount()  <= 0) {

      out.write("\n<table class = \"table\" cellspacing=\"1\" cellpadding = \"0\" align = \"center\"><tr><td>");
      out.print( viewModel.getTableViewConfigRow().get("EMPTY_TABLE_MESSAGE") );
      out.write("</td></tr></table> ");
 
	}

      out.write('\n');
      // This runs last, after every view box exists in the document, so the parent can mark views
      // that are already selected.
      out.write("<script>parent.disableSelectedViews(document);</script>\t\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Other errors clear the buffer and go to the
      // page's error handling.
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
}
