/*
 * Renders a grid layout view as HTML. It reads the view context from the request and stores the
 * PERSONALIZE choice in the session. It may add customize buttons and a hidden customization menu,
 * then walks the grid model's iterator to write one table cell per child, each wrapped in a box
 * tag that shows the child view. Rows open and close as the iterator reports row start and row
 * end. An error other than a page skip discards the buffered output and goes to the page context's
 * error handling, and the page context is released on every exit.
 */
package org.apache.jsp.components.jsp.layout;

import com.adventnet.client.box.web.BoxTag;
import com.adventnet.client.components.layout.grid.web.GridModel;
import com.adventnet.client.components.util.web.PersonalizationUtil;
import com.adventnet.client.view.web.ShowViewTag;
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
import javax.servlet.jsp.tagext.BodyContent;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class Grid_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the included fragments that this page reports through getDependants; the vector is
   * static, so every instance shares it.
   */
  private static Vector dependants = new Vector(2);
  static {
    dependants.add("/components/jsp/layout/../CommonIncludes.jspf");
    dependants.add("/components/jsp/layout/GridCustomizationLink.jspf");
  }

  /**
   * Returns the shared static vector itself, not a copy.
   */
  public List getDependants() {
    return dependants;
  }

  // Escapes a request value for use inside HTML attributes and quoted JavaScript strings.
  private static String escapeAttribute(String value) {
    // A null value comes back as null; when the caller prints it, JspWriter.print writes the text
    // "null".
    if (value == null) {
      return null;
    }
    // The capacity is only the input length; the builder grows when escapes make the output
    // longer.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Example: a'b<c becomes a\x27b&lt;c. The quote gets a JavaScript hex escape because the
      // value sits in a single-quoted script string inside a double-quoted attribute, where an
      // HTML entity would be decoded before the script ran. A backslash is doubled so it cannot
      // start an escape.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("\\x27"); break;
        case '\\': sb.append("\\\\"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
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
      // The page context uses a session, an 8192-character buffer and auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

 // The VIEW_CTX attribute must already be on the request; if it is missing, getUniqueId throws,
 // and the catch block below hands that to the page context.
 ViewContext viewContext = (ViewContext)request.getAttribute ("VIEW_CTX");
	String gridId = viewContext.getUniqueId ();
	String themeDir = (String)request.getAttribute("THEME_DIR");
	String referenceId = viewContext.getReferenceId();
        // Only the exact, case-sensitive values TRUE and FALSE change the session flag; any other
        // value, or none, keeps what the session already held.
        if (request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE"))
        {
                session.setAttribute("PERSONALIZE","TRUE");
        }

        if (request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE"))
        {
                session.setAttribute("PERSONALIZE","FALSE");
        }

	// A click anywhere in this document calls hideCustomizationMenu in the parent frame.
	out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
	int componentCount = 0;
	GridModel gridModel = (GridModel)viewContext.getViewModel();
	GridModel.GridIterator elementIterator = gridModel.getIterator();
	// The escaped box id is reused in every showBorder and hideBorder call and in the border div
	// id; if CUSTOMIZEVIEW is missing, the text "null" is printed there.
	String boxId = escapeAttribute(request.getParameter("CUSTOMIZEVIEW"));
	// The child count is kept here to pick the menu label further down.
	componentCount = gridModel.getChildCount();

      out.write('\t');
 // A grid with children gets a compact pair of right-aligned buttons; an empty grid gets a
 // centered placeholder showing the view title. In both cases the buttons open the menu
 // GridCustomizationLinks plus referenceId, anchored on the element ICMGrid plus referenceId.
 if(PersonalizationUtil.isCustomizable(request , viewContext)){ 
 if(gridModel.getChildCount ()>0){ 
      out.write("\n<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" align='right'><tr><td> <button class=\"customizeButton\" id=\"ICMGrid");
      out.print(referenceId);
      out.write("\" onClick=\"showCustomizeLinks('GridCustomizationLinks','ICMGrid");
      out.print(referenceId);
      out.write("',event,'");
      out.print(referenceId);
      out.write("')\" onMouseOver=\"return showBorder('");
      out.print(boxId);
      out.write("')\" onMouseOut=\"return hideBorder('");
      out.print(boxId);
      out.write("')\">&nbsp;Customize&nbsp;</button> </td>\t\n<td align = \"left\"><button id='ICMG' class=\"customizeButtonPull\" onClick=\"showCustomizeLinks('GridCustomizationLinks','ICMGrid");
      out.print(referenceId);
      out.write("',event,'");
      out.print(referenceId);
      out.write("')\" onMouseOver=\"return showBorder('");
      out.print(boxId);
      out.write("')\" onMouseOut=\"return hideBorder('");
      out.print(boxId);
      out.write("')\" value=''></button></td></tr></table><br> ");
 }
	 else{ 
      out.write("\n<table class=\"customize\" cellspacing=\"0\" cellpadding=\"10\" border=\"0\" height=\"100%\" valign=\"middle\"><tr><td valign=\"middle\" align=\"center\"> <span class=\"subTitle\">[&nbsp;");
      out.print(viewContext.getModel ().getViewConfiguration ().getFirstValue("ViewConfiguration", "TITLE"));
      out.write("&nbsp;]</span> <br><br>\n<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" align='center'><tr><td> <button class=\"customizeButton\" id=\"ICMGrid");
      out.print(referenceId);
      out.write("\" onClick=\"showCustomizeLinks('GridCustomizationLinks','ICMGrid");
      out.print(referenceId);
      out.write("',event,'");
      out.print(referenceId);
      out.write("')\" onMouseOver=\"return showBorder('");
      out.print(boxId);
      out.write("')\" onMouseOut=\"return hideBorder('");
      out.print(boxId);
      out.write("')\">Customize</button> </td>\t\n<td align = \"left\"> <button class=\"customizeButtonPull\" onClick=\"showCustomizeLinks('GridCustomizationLinks','ICMGrid");
      out.print(referenceId);
      out.write("',event,'");
      out.print(referenceId);
      out.write("')\" onMouseOver=\"return showBorder('");
      out.print(boxId);
      out.write("')\" onMouseOut=\"return hideBorder('");
      out.print(boxId);
      out.write("')\">&nbsp;</button> </td></tr></table> </td></tr></table>\n");
 }
 } 

// The customizable check is made again, so the hidden menu is written exactly when the buttons
// above were written; its id matches the one the buttons pass.
if(PersonalizationUtil.isCustomizable(request , viewContext))
 { 
      out.write("\n<DIV id = 'GridCustomizationLinks");
      out.print(referenceId);
      out.write("' class = 'customizeMenu' style='display:none;'>\n<TABLE border = '0' cellspacing = '0' cellpadding = '0'>\n<TR onClick=\"openCustomizationWindow('AddTab.do?CUSTOMIZEVIEW=");
      // The view name goes unescaped into the query string of the URL that the menu item opens.
      out.print(viewContext.getModel ().getViewName ());
      out.write("&TYPE=Box', 'height=200,width=250,scrollbars=1,resizable=1')\" class = 'customizeMenuItem' onMouseOver='this.className=\"customizeMenuItemOver\"' onMouseOut='this.className=\"customizeMenuItem\"'>\n<TD nowrap>Create New Navigation Box ...</TD>\n</TR>\n<TR onClick=\"openCustomizationWindow('GridCustomization.cc?TYPE=Grid&CUSTOMIZEVIEW=");
      out.print(viewContext.getModel ().getViewName ());
      out.write("&DefaultGroup=Navigation&DisplayName=Navigation Box', 'height=650,width=1000,scrollbars=1,resizable=1')\" class = 'customizeMenuItem' onMouseOver='this.className=\"customizeMenuItemOver\"' onMouseOut='this.className=\"customizeMenuItem\"'>\n");
 // Only the label depends on the count: with 3 children it reads Rearrange Existing Grids..., with
 // 0 it reads Add from existing ...; both open the same GridCustomization window.
 if( componentCount>0)
	{ 
      out.write("\n<TD nowrap>Rearrange Existing Grids...</TD>\n");
 }
	else
 		{ 
      out.write("\n<TD nowrap>Add from existing ...</TD>\n");
}
 
      out.write("\n</TR>\n</TABLE>\n</DIV>\n");
 } 
      out.write('\n');
      // The border div id is the box id plus _Border, the element that showBorder and hideBorder
      // work with.
      out.write("\n<DIV id=\"");
      out.print(boxId);
      out.write("_Border\" class=\"divBorder\">\n<table  id=\"");
      out.print(gridId);
      out.write("_TABLE\" class=\"gridLytTable\">");

  // Each next() moves to the next child; every cell gets the model's column width.
  while(elementIterator.next () )
    {
      // The iterator decides where rows break: a row start writes <tr> before the cell and a row
      // end writes </tr> after it.
      if( elementIterator.isRowStart() == true)
	{
   		

      out.write("<tr>");

	}
      out.write("\n<td class=\"gridLytCell\" width=\"");
      out.print(gridModel.getColWidth ());
      out.write("\" valign=\"top\"> ");
 // A new box tag is made for each cell; its box id is the child's index as a string.
 BoxTag bt = new BoxTag();
	bt.setPageContext(_jspx_page_context);
	bt.setParent(null);
	bt.setViewContext(viewContext);
	bt.setBoxId(elementIterator.getChildIndex()+"");
	bt.setTitle(elementIterator.getTitle ());
	bt.setBoxType(elementIterator.getBoxType ());
        int _jspx_eval_bt_0 = bt.doStartTag();
        // This is the standard body-tag protocol. SKIP_BODY leaves out the nested view, and
        // EVAL_BODY_INCLUDE writes it straight to the page. Any other result buffers it through
        // pushBody, and popBody must restore out afterwards or later cells would be written into
        // the box's buffer.
        if (_jspx_eval_bt_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            if (_jspx_eval_bt_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.pushBody();
                bt.setBodyContent((BodyContent) out);
                bt.doInitBody();
            }
            // Each pass renders the child view with the box tag as its parent; the loop repeats
            // only while doAfterBody returns EVAL_BODY_AGAIN.
            do {
      ShowViewTag _jspx_th_svt_0 = new ShowViewTag();
              _jspx_th_svt_0.setPageContext(_jspx_page_context);
              _jspx_th_svt_0.setParent((javax.servlet.jsp.tagext.Tag) bt);
              _jspx_th_svt_0.setViewName(elementIterator.getCurrentView ());
              int _jspx_eval_svt_0 = _jspx_th_svt_0.doStartTag();
              // SKIP_PAGE from either tag ends the page at once; the finally block still releases
              // the page context.
              if (_jspx_th_svt_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                  return;
              }
              int evalDoAfterBody = bt.doAfterBody();
              if ((evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)) {
                  break;
              }
            } while (true);
            if (_jspx_eval_bt_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (bt.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            return;
        }
      out.write(" </td>\n");
 
	if( elementIterator.isRowEnd() == true ){
   

      out.write("</tr>");


  }//eachRow
  }//while
      out.write("</table>\n</DIV>\n");
    } catch (Throwable t) {
      // A SkipPageException is dropped quietly. Any other error resets out to the page's own
      // writer, clears its buffer and passes the error to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // This runs on every exit, including the early returns after SKIP_PAGE.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
