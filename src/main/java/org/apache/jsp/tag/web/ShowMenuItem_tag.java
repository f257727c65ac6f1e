/*
 * Tag handler that writes a single menu item as a JavaScript link, with an optional icon and the
 * item's display name. doTag copies its non-null attributes into page scope and runs a MenuItemTag
 * chosen by menuItemId. The body of that tag reads the CurrentMenuItem page attribute and builds
 * the link from its method, ID, image and name. The body is pushed, repeated while doAfterBody
 * returns EVAL_BODY_AGAIN, and popped, and SKIP_PAGE from doEndTag becomes SkipPageException.
 */
package org.apache.jsp.tag.web;

import com.adventnet.client.components.action.web.MenuItemProperties;
import com.adventnet.client.components.action.web.MenuItemTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;

public final class ShowMenuItem_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {    

  private static java.util.Vector _jspx_dependants;

  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer sout;

  /**
   * Tag attributes; null ones are not placed in page scope.
   */
  private java.lang.String menuItemId;
  private java.lang.String uniqueId;

  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);

    java.util.ArrayList tagNesting = null;
    java.util.ArrayList scriptlessStatus = null;
    java.util.ArrayList scriptlessBody = null;

    // Wraps the caller's context with null variable lists and no alias map; doTag casts this
    // wrapper to PageContext.
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, tagNesting, scriptlessStatus, scriptlessBody, null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }


  public java.lang.String getMenuItemId() {
    return menuItemId;
  }

  public void setMenuItemId(java.lang.String menuItemId) {
    this.menuItemId = menuItemId;
  }

  public java.lang.String getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(java.lang.String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    JspWriter out;
    javax.servlet.jsp.PageContext _jspx_page_context = (javax.servlet.jsp.PageContext)jspContext;
    javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest)_jspx_page_context.getRequest();
    javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse)_jspx_page_context.getResponse();
    javax.servlet.http.HttpSession session = _jspx_page_context.getSession();
    javax.servlet.ServletContext application = _jspx_page_context.getServletContext();
    javax.servlet.ServletConfig config = _jspx_page_context.getServletConfig();
    out = jspContext.getOut();
    if ( getMenuItemId() != null) {
      _jspx_page_context.setAttribute("menuItemId", getMenuItemId());
    }
    if ( getUniqueId() != null) {
      _jspx_page_context.setAttribute("uniqueId", getUniqueId());
    }
    try {

      out.write('\n');

MenuItemTag _jspx_th_menu_menuitem_1 = new MenuItemTag();
_jspx_th_menu_menuitem_1.setPageContext(_jspx_page_context);
_jspx_th_menu_menuitem_1.setParent(null);
// The item is looked up by ID and has no enclosing tag.
_jspx_th_menu_menuitem_1.setMenuItemId(menuItemId);
// SKIP_BODY skips the output; EVAL_BODY_INCLUDE writes to out directly; any other value pushes a
// BodyContent until popBody.
int _jspx_eval_menu_menuitem_1 = _jspx_th_menu_menuitem_1.doStartTag();
if (_jspx_eval_menu_menuitem_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
if (_jspx_eval_menu_menuitem_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
out = _jspx_page_context.pushBody();
_jspx_th_menu_menuitem_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
_jspx_th_menu_menuitem_1.doInitBody();
}
do {
      out.write('\n');
  		    // Relies on MenuItemTag having stored CurrentMenuItem before its body runs.
  		    MenuItemProperties p = (MenuItemProperties)_jspx_page_context.getAttribute("CurrentMenuItem"); 
  		    String imgSrc = p.getImageSrc();
  		    // A null image is allowed and means no img element; a path starting with '/' gets the
  		    // context path in front.
  		    if(imgSrc != null)
  		      imgSrc =  (imgSrc.charAt(0) == '/') ? request.getContextPath()+imgSrc : imgSrc;

      out.write("  \n<a href=\"javascript:");
      out.print(p.getJSMethod());
      out.write('(');
      out.print(p.getMenuItemId());
      out.write(',');
      out.write(' ');
      // uniqueId v1 is written as 'v1' and a null uniqueId as the bare literal null, for example
      // javascript:openItem(7, 'v1', null).
      out.print(uniqueId != null ? "'"+uniqueId+"'" : "null");
      out.write(", null)\">");
 if(imgSrc != null) { 
      out.write("<img src=\"");
      out.print(imgSrc);
      out.write("\">");
 } 
      // The display name follows the optional icon inside the same anchor and is printed without
      // escaping.
      out.print(p.getDisplayName());
      out.write("</a>\n");
      // Repeats the body only while the item tag returns EVAL_BODY_AGAIN.
      int evalDoAfterBody = _jspx_th_menu_menuitem_1.doAfterBody();
      if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
        break;
    } while (true);
if (_jspx_eval_menu_menuitem_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
out = _jspx_page_context.popBody();
}
}
// SKIP_PAGE becomes SkipPageException, which the catch rethrows to stop the page.
if (_jspx_th_menu_menuitem_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
  throw new javax.servlet.jsp.SkipPageException();
}

      out.write('\n');
    } catch (Throwable t) {
      // Signature-allowed exceptions pass through unchanged; any other Throwable is wrapped in
      // JspException.
      if (t instanceof SkipPageException) {
          throw (SkipPageException) t;
      }
      else if (t instanceof java.io.IOException) {
          throw (java.io.IOException) t;
      }
      else if (t instanceof java.lang.IllegalStateException) {
          throw (java.lang.IllegalStateException) t;
      }
      else if (t instanceof JspException) {
          throw (JspException) t;
      }
      else throw new JspException(t);
    } finally {
      ((org.apache.jasper.runtime.JspContextWrapper) this.jspContext).syncEndTagFile();
    }
  }
}
