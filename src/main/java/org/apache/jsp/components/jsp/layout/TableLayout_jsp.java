/*
 * Renders a view whose model is a TableLayoutModel as an HTML table of boxed child views, wrapped
 * in a div whose id is the reference id plus _Border. When PersonalizationUtil allows
 * customization, it first writes a Customize Layout button that opens TableLayoutCustomization.cc
 * in a popup with the current view name and unique id. The layout iterator drives the cell loop.
 * Each step writes a cell sized from iterator positions 5 to 8, wraps a BoxTag around a
 * ShowViewTag for the child view name at position 2, and opens or closes rows by isRowStart and
 * isRowEnd.
 */
package org.apache.jsp.components.jsp.layout;

import com.adventnet.client.components.layout.table.web.TableLayoutModel;
import com.adventnet.client.components.util.web.PersonalizationUtil;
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
import javax.servlet.jsp.tagext.BodyContent;

public final class TableLayout_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Lists the two included fragments; getDependants returns this same static vector.
   */
  private static java.util.Vector _jspx_dependants;

  static {
    _jspx_dependants = new java.util.Vector(2);
    _jspx_dependants.add("/components/jsp/layout/../CommonIncludes.jspf");
    _jspx_dependants.add("/components/jsp/layout/TableLayoutCustomizationLink.jspf");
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
    PageContext _jspx_page_context = null;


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

	// get the ViewContext of this view
	ViewContext viewContext = (ViewContext) request.getAttribute("VIEW_CTX");

	// get the unique identifier and the reference id
	String uniqueId = viewContext.getUniqueId();

	// get the components theme directory 
	String themeDir = (String) request.getAttribute("THEME_DIR");
	String referenceId = viewContext.getReferenceId();

	// get the internal personalization parameter & set it as session value
	if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")){
		// Any other value, or no parameter, leaves the session attribute unchanged.
		session.setAttribute("PERSONALIZE", "TRUE");
	}

		/* extra check to set "false" as session value*/
	if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")){
		session.setAttribute("PERSONALIZE", "FALSE");
	}

    out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
    // The button's showBorder and hideBorder calls pass the same referenceId, so they match this
    // div.
    out.write("\n<DIV id=\"");
    out.print(referenceId);
    out.write("_Border\" class=\"divBorder\">\n");

	// create the table layout model
	TableLayoutModel model = (TableLayoutModel) viewContext.getViewModel();
	// The iterator is taken before the button markup and consumed only by the while loop below.
	TableLayoutModel.TableLayoutIterator iter = model.getIterator();
    out.write("\t");

	// get the current view name
	String currentView = viewContext.getModel().getViewName();
	// With child views, only a right-aligned button is written. With none, a placeholder shows the
	// parent view's title with the same button, so an empty layout can still be customized.
	if(PersonalizationUtil.isCustomizable(request, viewContext)) {
		if(model.getChildCount() > 0) {
    out.write("\n<table class=\"customize\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\"><tr><td align = \"right\"> <button onClick=\"javascript:window.open('TableLayoutCustomization.cc?CUSTOMIZEVIEW=");
    out.print(currentView);
    out.write("&UNIQUEID=");
    out.print(uniqueId);
    out.write("', null, 'height=675,width=1000,scrollbars=1,resizable=1,status=yes')\" class=\"customizeButton\" onMouseOver=\"return showBorder('");
    out.print(referenceId);
    out.write("')\" onMouseOut=\"return hideBorder('");
    out.print(referenceId);
    out.write("')\">Customize Layout</button> </td></tr></table>\n");
		}
		else {
    out.write("\n<table class=\"customize subTitle\" cellspacing=\"0\" cellpadding=\"10\" border=\"0\" width=\"100%\"><tr><td valign=\"middle\" align=\"center\"> <span class=\"subTitle\">[&nbsp;");
    // The title is the first TITLE value of the ViewConfiguration row in the parent view's
    // configuration.
    out.print(viewContext.getParentContext().getModel().getViewConfiguration().getFirstValue("ViewConfiguration", "TITLE"));
    out.write("&nbsp;]</span> <br><br>\n<button onClick=\"javascript:window.open('TableLayoutCustomization.cc?CUSTOMIZEVIEW=");
    out.print(currentView);
    out.write("&UNIQUEID=");
    out.print(uniqueId);
    out.write("', null, 'height=675,width=1000,scrollbars=1,resizable=1,status=yes')\" class=\"customizeButton\" onMouseOver=\"return showBorder('");
    out.print(referenceId);
    out.write("')\" onMouseOut=\"return hideBorder('");
    out.print(referenceId);
    out.write("')\">Customize Layout</button> </td></tr></table>\n");
		}
	}

    out.write("\n");
    out.write("\n<table cellspacing=\"0\" cellpadding=\"0\" class=\"tableLayout\">");

    // Numbers boxes from 0 in iteration order and is used as the BoxId; for example, the third
    // cell gets "2".
    int count = 0;

	// next() advances the iterator and returns false at the end; an empty layout writes only the
	// opening and closing table tags.
	while(iter.next()) {
 // A cell can both start and end a row, so the <tr> and </tr> checks are independent.
 if(iter.isRowStart()) { 
    out.write("<tr>");
 } 
    out.write("\n<td colspan='");
    // Positions 5 to 8 give the colspan, rowspan, width and height values, which are printed as
    // they are.
    out.print( iter.get(5));
    out.write("' \nrowspan='");
    out.print( iter.get(6));
    out.write("' \nwidth='");
    out.print( iter.get(7));
    out.write("'\nheight='");
    out.print( iter.get(8));
    out.write("'\nclass='tableLayoutCell'\nvalign=\"top\">\n");
      //BoxTag
      com.adventnet.client.box.web.BoxTag _jspx_th_client_box_0 = new com.adventnet.client.box.web.BoxTag();
      _jspx_th_client_box_0.setPageContext(_jspx_page_context);
      _jspx_th_client_box_0.setParent(null);
      _jspx_th_client_box_0.setViewContext(viewContext);
      _jspx_th_client_box_0.setBoxType(iter.getBoxType());
      _jspx_th_client_box_0.setBoxId(count+"");
      _jspx_th_client_box_0.setTitle(iter.getChildCtx().getTitle());
      int _jspx_eval_client_box_0 = _jspx_th_client_box_0.doStartTag();
      if (_jspx_eval_client_box_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_client_box_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_client_box_0.setBodyContent((BodyContent) out);
          _jspx_th_client_box_0.doInitBody();
        }
        do {
          //  client:showView
          com.adventnet.client.view.web.ShowViewTag _jspx_th_client_showView_0 = new com.adventnet.client.view.web.ShowViewTag();
          _jspx_th_client_showView_0.setPageContext(_jspx_page_context);
          _jspx_th_client_showView_0.setParent(_jspx_th_client_box_0);
          // The child view to show inside the box is the String at iterator position 2.
          _jspx_th_client_showView_0.setViewName((String) iter.get(2));
          int _jspx_eval_client_showView_0 = _jspx_th_client_showView_0.doStartTag();
          // SKIP_PAGE from the inner or outer tag ends the page mid-table; the finally block still
          // releases the context.
          if (_jspx_th_client_showView_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            return;
          }
          int evalDoAfterBody = _jspx_th_client_box_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_client_box_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_client_box_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }

    out.write(" </td>\n");
 if(iter.isRowEnd()) { 
    out.write("</tr> ");
 } 
		// count grows after every cell, so box ids stay unique within one rendering.
		count++;
	}
    out.write("</table>\n</DIV>\n");
    } catch (Throwable t) {
      // SkipPageException is swallowed. Otherwise out is reset from a possibly pushed body to the
      // page writer, the buffer is cleared, and the throwable goes to handlePageException.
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
