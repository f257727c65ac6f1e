/*
 * Renders a property-sheet view as HTML, with cells laid out by configuration rows rather than one
 * table row per record. It reads the view context and theme directory from request attributes and
 * stores a PERSONALIZE request flag in the session. It then draws a paging bar from the view
 * model's navigation config when one exists, and builds a table from ACPSConfiguration rows,
 * starting a new HTML row whenever ROWINDEX changes. The configuration rows are fetched once per
 * unique view id and cached in the view's model under "PSDO" plus that id. Field headers and
 * values go through cell tags nested in one row tag, and each takes its attributes from the
 * transformer context after the table iterator's current column is set.
 */
package org.apache.jsp.components.jsp.table;

import com.adventnet.client.components.rangenavigator.web.NavigationConfig;
import com.adventnet.client.components.table.web.CellTag;
import com.adventnet.client.components.table.web.RowTag;
import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.themes.web.ThemesAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.swing.table.TableModel;

import org.apache.jasper.runtime.HttpJspBase;

public final class PSTable_jsp extends HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Paths of the included fragments that getDependants reports; filled once when the class loads
   * and shared by every instance.
   */
  private static java.util.Vector _jspx_dependants;

  static {
    _jspx_dependants = new java.util.Vector(5);
    _jspx_dependants.add("/components/jsp/table/../CommonIncludes.jspf");
    _jspx_dependants.add("/components/jsp/table/InitTableVariables.jspf");
    _jspx_dependants.add("/components/jsp/table/../rangenavigator/NavigateByPageX.jspf");
    _jspx_dependants.add("/components/jsp/table/CellRenderer.jspf");
    _jspx_dependants.add("/components/jsp/table/DisplayNoRowsMessage.jspf");
  }

  /**
   * Returns the shared static vector itself, not a copy, so every caller sees the same five
   * entries.
   */
  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  /**
   * Writes the whole page to the page context's writer; any exception is caught at the end and
   * handed to the page context, and the page context is released in every case.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // No error page URL, a session is required, the buffer is 8192 bytes and autoflush is on, so
      // session below is never created lazily elsewhere in this method.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Precondition: the VIEW_CTX request attribute must be set; if it is absent, getUniqueId
      // throws a NullPointerException that reaches the catch block at the end.
      ViewContext viewCtx      = (ViewContext) request.getAttribute("VIEW_CTX");
    
      String id                = viewCtx.getUniqueId();
	  // Same value as id; it keys the cached configuration rows and prefixes the property-sheet
	  // table's element id.
	  String uniqueId			= id;
      String themeDir          = (String) request.getAttribute("THEME_DIR");
      String referenceTag      = (viewCtx.getReferenceId() );

      // Only the exact, case-sensitive values TRUE and FALSE change the session flag; any other
      // value, or no parameter, leaves the existing session value untouched.
      if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")) {
        session.setAttribute("PERSONALIZE" , "TRUE");
      }
      if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")) {
        session.setAttribute("PERSONALIZE" , "FALSE");
      }


      // Any click in this document calls the parent frame's hideCustomizationMenu, so the page
      // expects to sit inside a frame whose parent defines it.
      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
      out.write("\n");
      out.write("<DIV id=\"");
      out.print(referenceTag);
      out.write("_Border\" class=\"divBorder\">\n");

     /**
       * Initialization of Table component Variables
       *
       */
      TableViewModel viewModel = (TableViewModel) viewCtx.getViewModel();
      // The table model is used only at the end, to decide whether the empty-table message is
      // shown.
      TableModel tableModel = (TableModel) viewModel.getTableModel();
      TableTransformerContext transformerContext = viewModel.getTableTransformerContext(); 
      TableIterator tableIter = (TableIterator) viewModel.getTableIterator();
      // The transformer context must have the page context before any cell tag below asks it for
      // rendered attributes.
      transformerContext.setPageContext((PageContext)_jspx_page_context);
      
      // Reassigned for every header or value cell from the transformer context; the value from the
      // previous cell is never reused.
      HashMap props = null;

      out.write('\n');

/**
 * Renders the range navigation area.
 */
	NavigationConfig navigationConfig = (NavigationConfig) viewModel.getNavigationConfig();
	// With no navigation config the entire paging bar, including the record counts and page-size
	// choices, is skipped.
	if(navigationConfig != null) {

      out.write("\n<table cellspacing=\"0\" cellpadding=\"0\" class=\"navigatorTable\" align=\"center\"><tr><td width=\"25%\" nowrap align=\"left\" class=\"navigatorDetailsColumn\">Showing : ");
      out.print( navigationConfig.getFromIndex() );
      out.write(" to ");
      out.print( navigationConfig.getToIndex() );
      out.write(" of ");
      out.print( navigationConfig.getTotalRecords() );
      out.write("</td> <td nowrap class=\"navigatorLinksColumn\"> ");

		// First and previous links appear only from page 2 on; previous passes the previous page's
		// start index together with the page number minus one, e.g. page 3 sends page 2.
		if (navigationConfig.getPageNumber() > 1) {

      out.write("\n<a href=\"javascript:showRange('");
      out.print(viewCtx.getUniqueId());
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(navigationConfig.getFirstPageIndex());
      out.write("','1')\"><img src=\"");
      out.print(themeDir);
      out.write("/images/navigator/first_link.png\" alt=\"First\" border=\"0\" align = \"ABSMIDDLE\"></a>\n<a href=\"javascript:showRange('");
      out.print(viewCtx.getUniqueId());
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(navigationConfig.getPreviousPageIndex());
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(navigationConfig.getPageNumber()-1);
      out.write("')\"><img src=\"");
      out.print(themeDir);
      out.write("/images/navigator/previous_link.png\" alt=\"Previous\" border=\"0\" align = \"ABSMIDDLE\"></a>|\n");

		}

      out.write("\nPage :\n");

		// Page links run from the start link index to the end link index inclusive; the current
		// page is printed as bracketed text instead of a link.
		for(int i=navigationConfig.getStartLinkIndex();i<=navigationConfig.getEndLinkIndex();i++)
		{
			if (navigationConfig.getPageNumber() == i) {

      out.write("<span>[");
      out.print(i );
      out.write("]</span>");

			} else {

      out.write("\n<a href=\"javascript:showRange('");
      out.print(viewCtx.getUniqueId());
      out.write('\'');
      out.write(',');
      out.write('\'');
      // Start record of page i is pageLength*(i-1)+1; with a page length of 25, page 3 gives
      // 25*2+1 = 51.
      out.print( (navigationConfig.getPageLength() * (i-1) + 1) );
      out.write("', '");
      out.print(i );
      out.write("')\">");
      out.print( i );
      out.write("</a>\n");

			}
		}
		// Next and last links appear only while the current page is below the total page count, so
		// the last page shows neither.
		if (navigationConfig.getPageNumber() < navigationConfig.getTotalPages()) {

      out.write("\n|<a href=\"javascript:showRange('");
      out.print(viewCtx.getUniqueId() );
      out.write("', '");
      out.print(navigationConfig.getNextPageIndex() );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(navigationConfig.getPageNumber()+1);
      out.write("')\"><img src=\"");
      out.print(themeDir);
      out.write("/images/navigator/next_link.png\" alt=\"Next\" border=\"0\" align = \"ABSMIDDLE\"></a>\n<a href=\"javascript:showRange('");
      out.print(viewCtx.getUniqueId() );
      out.write("', '");
      out.print(navigationConfig.getLastPageIndex() );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(navigationConfig.getTotalPages());
      out.write("')\"><img src=\"");
      out.print(themeDir);
      out.write("/images/navigator/last_link.png\" alt=\"Last\" border=\"0\" align = \"ABSMIDDLE\"></a>\n");

		}

      out.write(" </td>\n");

		// Each entry is cast to Integer, so the list must hold Integers; the entry equal to the
		// current page length is shown bracketed, the rest as links that change the length.
		java.util.List rangeList = navigationConfig.getRangeList();
		if (rangeList != null) {
			int size  = rangeList.size();

      out.write("\n<td width=\"25%\" nowrap class=\"navigatorRangeColumn\"> View per page :\n");

			for(int i = 0; i < size; i++){
				int length   = ((Integer)rangeList.get(i)).intValue();

				if (length == navigationConfig.getPageLength()) {

      out.write("<span>[");
      out.print(length);
      out.write("]</span>");

				} else {

      out.write("\n<a href=\"javascript:showRangeForLength('");
      out.print(viewCtx.getUniqueId() );
      out.write("', '");
      out.print(length);
      out.write("')\">");
      out.print(length);
      out.write("</a>\n");

				}
			}

      out.write(" </td>\n");

		}

      out.write("</tr></table>\n");

	}

      out.write('\n');
      out.write("\n<br>\n");
      // The row tag wraps the whole property sheet; its body, and so the full table, is rendered
      // again each time doAfterBody returns EVAL_BODY_AGAIN.
      RowTag _jspx_th_components_row_0 = new RowTag();
      _jspx_th_components_row_0.setPageContext(_jspx_page_context);
      _jspx_th_components_row_0.setParent(null);
      _jspx_th_components_row_0.setViewContext(viewCtx);
      _jspx_th_components_row_0.setJavaScriptRow( false);
      int _jspx_eval_components_row_0 = _jspx_th_components_row_0.doStartTag();
      if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_row_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // When the tag buffers its body, out points at the body content until the matching
          // popBody, so everything written in between goes to the tag, not the response.
          out = _jspx_page_context.pushBody();
          _jspx_th_components_row_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_components_row_0.doInitBody();
        }
        do {
          //Get the PS DO
	java.lang.String configName = (java.lang.String) viewModel.getTableViewConfigRow().get("PSCONFIGLIST");
	HashMap queryMap = new HashMap();
	queryMap.put("CONFIGNAME",configName);
	// Cache lookup: a hit skips both persistence reads below for the rest of this view's lifetime
	// in the model.
	com.adventnet.persistence.DataObject dobj = (com.adventnet.persistence.DataObject)viewCtx.getModel().getCompiledData("PSDO" + uniqueId);
	if(dobj==null){
		// On a miss, the query id is read from the CustomViewConfiguration row named PSCV; a
		// missing QUERYID fails when the Long is unboxed to long.
		com.adventnet.persistence.Row cvRow = new com.adventnet.persistence.Row("CustomViewConfiguration");
		cvRow.set("CVNAME", "PSCV");
		com.adventnet.persistence.DataObject cvDO =com.adventnet.client.util.LookUpUtil.getPersistence().get("CustomViewConfiguration", cvRow);
		long queryId = (Long)cvDO.getFirstValue("CustomViewConfiguration","QUERYID");
		SelectQuery query = QueryUtil.getSelectQuery(queryId);
		// comparison type 0: equality
		Criteria cri = new Criteria(new Column("ACPSConfiguration","CONFIGNAME"), configName, 0);
		query.setCriteria(cri);
		dobj = com.adventnet.client.util.LookUpUtil.getPersistence().get(query);
		viewCtx.getModel().addCompiledData("PSDO" + uniqueId, dobj);
	}
	Iterator psConfigIter = dobj.getRows("ACPSConfiguration");

	// Starts at -1 so the first configuration row, whatever its ROWINDEX, always opens a tr.
	int prevRowNo = -1;

      out.write("\n<table id=\"");
      out.print(uniqueId);
      out.write("_TABLE\" class=\"propertySheet\" cellspacing=1 align=center>");
      // Rows are grouped by ROWINDEX in iteration order; a change of index opens a new tr and
      // closes the previous one only when the new index is above 0. For indexes 0,0,1 the output
      // is tr td td /tr tr td.
      while(psConfigIter.hasNext()) {
		com.adventnet.persistence.Row row = ((com.adventnet.persistence.Row)psConfigIter.next());
		int rowNo =  ((Integer)row.get("ROWINDEX")).intValue();
		if(prevRowNo != rowNo) {
			if(rowNo>0){

      out.write("</tr>\n");

			}
			prevRowNo = rowNo;

      out.write("<tr>");

		}
		String type = (String)row.get("DATATYPE");
		String columnIndex = (String)row.get("DATAVALUE");

		// WIDTH and HEIGHT are percentages, e.g. WIDTH 30 becomes width='30%'; a null value leaves
		// the attribute empty.
		String width="";
		if (row.get("WIDTH") != null) width = "width='"+((Integer) row.get("WIDTH")).intValue()+"%'";
		String height="";
		if (row.get("HEIGHT") != null) height = "height='" +((Integer) row.get("HEIGHT")).intValue()+"%'";

      out.write("\n<td colspan='");
      // COLSPAN and ROWSPAN are printed exactly as stored, so a null value is written as the text
      // null.
      out.print( row.get("COLSPAN") );
      out.write("' rowspan='");
      out.print( row.get("ROWSPAN") );
      out.write("' valign=\"top\" class=\"");
      // The CSS class is the DATATYPE followed by Class, e.g. Label gives LabelClass.
      out.print(type);
      out.write("Class\" ");
      out.print(width );
      out.print(height);
      out.write('>');
      out.write(' ');

			// Label prints DATAVALUE as plain text, FieldName renders a header cell and FieldValue
			// a data cell; any other type leaves the td empty.
			if("Label".equals(type)) {

      out.print( row.get("DATAVALUE") );

			} else if("FieldName".equals(type)) {

            // Setting the current column first makes the transformer context's rendered attributes
            // describe the column named in DATAVALUE.
            tableIter.setCurrentColumn(columnIndex);

      out.write('\n');
      //  components:cell
      CellTag _jspx_th_components_cell_0 = new CellTag();
      _jspx_th_components_cell_0.setPageContext(_jspx_page_context);
      _jspx_th_components_cell_0.setParent(_jspx_th_components_row_0);
      _jspx_th_components_cell_0.setViewContext(viewCtx);
      // The Header type makes the cell tag produce header attributes, whose VALUE becomes the
      // label text.
      _jspx_th_components_cell_0.setType("Header");
      int _jspx_eval_components_cell_0 = _jspx_th_components_cell_0.doStartTag();
      if (_jspx_eval_components_cell_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_cell_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_cell_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_components_cell_0.doInitBody();
        }
        do {
          
	props = transformerContext.getRenderedAttributes();

      out.write("\n<div class=\"");
      out.print(type);
      out.write("HeaderDiv\">");
      out.print(props.get("VALUE"));
      out.write("</div>\n<div class=\"");
      out.print(type);
      out.write("ImageDiv\">&nbsp;</div>");
          int evalDoAfterBody = _jspx_th_components_cell_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_components_cell_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      // If an end tag returns SKIP_PAGE the method returns at once and nothing else is written;
      // the finally block still releases the page context.
      if (_jspx_th_components_cell_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
      }
      out.write('\n');

            } else if("FieldValue".equals(type)) {

        tableIter.setCurrentColumn(columnIndex);

      out.write('\n');
      //  components:cell
      CellTag _jspx_th_components_cell_1 = new CellTag();
      _jspx_th_components_cell_1.setPageContext(_jspx_page_context);
      _jspx_th_components_cell_1.setParent(_jspx_th_components_row_0);
      _jspx_th_components_cell_1.setViewContext(viewCtx);
      int _jspx_eval_components_cell_1 = _jspx_th_components_cell_1.doStartTag();
      if (_jspx_eval_components_cell_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_components_cell_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_components_cell_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_components_cell_1.doInitBody();
        }
        do {
          
	props = transformerContext.getRenderedAttributes();

	String path = request.getContextPath();

  // Icon paths are resolved against the theme directory; a null result suppresses the img element.
  String icon = ThemesAPI.handlePath((String)props.get("ICON"), request, themeDir);
  String suffixIcon = ThemesAPI.handlePath((String)props.get("SUFFIX_ICON"), request, themeDir);

		// LINK wraps the whole cell content, icons and texts included; the matching closing anchor
		// is written after the suffix icon.
		if(props.get("LINK") != null){

      out.write("<a href=\"");
      out.print(props.get("LINK"));
      out.write("\">");

		}

		if(icon != null) {

      out.write("<img src=\"");
      out.print( icon );
      out.write("\">");

		}

		if(props.get("PREFIX_TEXT") != null) {

      out.print( props.get("PREFIX_TEXT") );

		}

		// With ACTUAL_VALUE the shown value becomes a link calling showCompleteMessage, and its
		// element id is r, the reference id, r, row index, c and column index; reference v1, row
		// 2, column 3 gives rv1r2c3.
		if(props.get("ACTUAL_VALUE") != null) {

      out.write("\n<a href=\"javascript:showCompleteMessage('");
      out.print( props.get("ACTUAL_VALUE") );
      out.write("','r");
      out.print( referenceTag);
      out.write('r');
      out.print(transformerContext.getRowIndex() );
      out.write('c');
      out.print(transformerContext.getColumnIndex() );
      out.write("')\" id=\"r");
      out.print( referenceTag);
      out.write('r');
      out.print(transformerContext.getRowIndex() );
      out.write('c');
      out.print(transformerContext.getColumnIndex() );
      out.write("\">");
      out.write('\n');

		}

   // A null VALUE is replaced by a non-breaking space so the cell still has visible content.
   Object valueObject = props.get("VALUE");
   if (valueObject == null) valueObject = "&nbsp;";

      out.print(valueObject );

   if(props.get("ACTUAL_VALUE") != null) {

      out.write("\n</a>\n");

   }

		if(props.get("SUFFIX_TEXT") != null) {

      out.print( props.get("SUFFIX_TEXT") );

  }

		if(suffixIcon != null) {

      out.write("<img src=\"");
      out.print( suffixIcon );
      out.write("\">");

		}

	  if(props.get("LINK") != null){ 

      out.write("</a>");

  }

      out.write('\n');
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
      out.write('\n');

			}

      out.write(" </td>\n");

		}

      // The table is closed inside the row tag's body, so each repeat of the body emits a complete
      // table followed by a line break.
      out.write("</table>\n<br>");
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
      out.write(" \n</DIV>\n");

	// The empty-table message, taken from EMPTY_TABLE_MESSAGE, appears only when the table model
	// is a navigator model reporting zero or fewer records.
	if (tableModel instanceof TableNavigatorModel) {
       	TableNavigatorModel navModel = (TableNavigatorModel)tableModel;
			if(navModel!= null) {
		  		if(navModel.getTotalRecordsCount() <= 0) {

      out.write("\n<table class = \"table\" cellspacing=\"1\" cellpadding = \"0\" align = \"center\"><tr><td>");
      out.print(viewModel.getTableViewConfigRow().get("EMPTY_TABLE_MESSAGE"));
      out.write("</td></tr></table> ");

       			}
	   		}
		}

      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; for any other exception, unflushed output is
      // discarded before the page context handles it.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns on SKIP_PAGE, so the page context is
      // always handed back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
