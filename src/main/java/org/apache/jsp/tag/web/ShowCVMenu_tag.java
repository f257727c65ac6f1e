/*
 * Tag handler that writes one table cell per menu item, each cell holding an icon link. doTag
 * copies its non-null attributes into page scope, then runs a MenuIteratorTag for menuId and
 * uniqueId. On each iteration pass it runs a fresh MenuItemTag fed from the MenuItemDO page
 * attribute. The body of that tag reads the CurrentMenuItem attribute and writes a link that calls
 * the item's JavaScript method with the item ID, uniqueId and index. Both tags follow the classic
 * body protocol: push a body when asked, repeat while doAfterBody returns EVAL_BODY_AGAIN, pop the
 * body, and turn SKIP_PAGE from doEndTag into SkipPageException.
 */
package org.apache.jsp.tag.web;

import com.adventnet.client.components.action.web.MenuItemProperties;
import com.adventnet.client.components.action.web.MenuItemTag;
import com.adventnet.client.components.action.web.MenuIteratorTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;

public final class ShowCVMenu_tag extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {    

  /**
   * Not assigned in the class, so getDependants returns null.
   */
  private static java.util.Vector _jspx_dependants;

  /**
   * Set by setJspContext, which must run before doTag because doTag casts it to PageContext.
   */
  private javax.servlet.jsp.JspContext jspContext;
  private java.io.Writer sout;

  /**
   * Tag attributes; they are left null if the caller omits them, and null ones are not copied into
   * page scope.
   */
  private java.lang.String menuId;
  private java.lang.String uniqueId;
  private java.lang.String index;

  public void setJspContext(javax.servlet.jsp.JspContext ctx) {
    super.setJspContext(ctx);

    java.util.ArrayList tagNesting = null;
    java.util.ArrayList scriptlessStatus = null;
    java.util.ArrayList scriptlessBody = null;

    // Wraps the caller's context with null variable lists and no alias map; doTag reads the
    // request, the writer and attributes through this wrapper.
    this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, tagNesting, scriptlessStatus, scriptlessBody, null);
  }

  public javax.servlet.jsp.JspContext getJspContext() {
    return this.jspContext;
  }


  public java.lang.String getMenuId() {
    return menuId;
  }

  public void setMenuId(java.lang.String menuId) {
    this.menuId = menuId;
  }

  public java.lang.String getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(java.lang.String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public java.lang.String getIndex() {
    return index;
  }

  public void setIndex(java.lang.String index) {
    this.index = index;
  }

  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  public void doTag() throws javax.servlet.jsp.JspException, java.io.IOException {
    JspWriter out;
    // The cast holds because the Jasper JspContextWrapper is a PageContext.
    javax.servlet.jsp.PageContext _jspx_page_context = (javax.servlet.jsp.PageContext)jspContext;
    javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest)_jspx_page_context.getRequest();
    javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse)_jspx_page_context.getResponse();
    javax.servlet.http.HttpSession session = _jspx_page_context.getSession();
    javax.servlet.ServletContext application = _jspx_page_context.getServletContext();
    javax.servlet.ServletConfig config = _jspx_page_context.getServletConfig();
    out = jspContext.getOut();
    // Copying into page scope makes the attributes visible to the nested tags by name.
    if ( getMenuId() != null) {
      _jspx_page_context.setAttribute("menuId", getMenuId());
    }
    if ( getUniqueId() != null) {
      _jspx_page_context.setAttribute("uniqueId", getUniqueId());
    }
    if ( getIndex() != null) {
      _jspx_page_context.setAttribute("index", getIndex());
    }
    try {

      // Computed once and reused to prefix every icon path that starts with '/'.
      String ctxPath = ((javax.servlet.http.HttpServletRequest)((javax.servlet.jsp.PageContext)jspContext).getRequest()).getContextPath();

      out.write('\n');

MenuIteratorTag _jspx_th_menu_menuiterator_1 = new MenuIteratorTag();
_jspx_th_menu_menuiterator_1.setPageContext(_jspx_page_context);
_jspx_th_menu_menuiterator_1.setParent(null);
_jspx_th_menu_menuiterator_1.setMenuId(menuId);
_jspx_th_menu_menuiterator_1.setUniqueId(uniqueId);
// SKIP_BODY skips the loop; EVAL_BODY_INCLUDE writes straight to out; any other value pushes a
// BodyContent that replaces out until popBody.
int _jspx_eval_menu_menuiterator_1 = _jspx_th_menu_menuiterator_1.doStartTag();
if (_jspx_eval_menu_menuiterator_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
if (_jspx_eval_menu_menuiterator_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
out = _jspx_page_context.pushBody();
_jspx_th_menu_menuiterator_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
_jspx_th_menu_menuiterator_1.doInitBody();
}
// The body runs once before doAfterBody is consulted, then repeats while doAfterBody returns
// EVAL_BODY_AGAIN.
do {
      out.write('\n');

// Each pass builds a new item tag whose parent is the iterator, and reads MenuItemDO again so it
// picks up that pass's item.
MenuItemTag _jspx_th_menu_menuitem_2 = new MenuItemTag();
_jspx_th_menu_menuitem_2.setPageContext(_jspx_page_context);
_jspx_th_menu_menuitem_2.setParent(_jspx_th_menu_menuiterator_1);
_jspx_th_menu_menuitem_2.setMenuItem((com.adventnet.persistence.DataObject) _jspx_page_context.getAttribute("MenuItemDO"));
int _jspx_eval_menu_menuitem_2 = _jspx_th_menu_menuitem_2.doStartTag();
if (_jspx_eval_menu_menuitem_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
if (_jspx_eval_menu_menuitem_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
out = _jspx_page_context.pushBody();
_jspx_th_menu_menuitem_2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
_jspx_th_menu_menuitem_2.doInitBody();
}
do {
      out.write('\n');
  		    // Relies on MenuItemTag having stored CurrentMenuItem before its body runs.
  		    MenuItemProperties p = (MenuItemProperties)_jspx_page_context.getAttribute("CurrentMenuItem"); 
  		    String imgSrc = p.getImageSrc();
  		    // With ctxPath "/app", "/images/x.gif" becomes "/app/images/x.gif"; a path without a
  		    // leading slash is left as is.
  		    imgSrc =  (imgSrc.charAt(0) == '/') ? ctxPath+imgSrc : imgSrc;

      // With method openMenu, item ID 12, uniqueId v1 and index 0 the link is
      // javascript:openMenu(12, 'v1', null,0).
      out.write("\n<td width=\"20px\"> <a href=\"javascript:");
      out.print(p.getJSMethod());
      out.write('(');
      out.print(p.getMenuItemId());
      out.write(',');
      out.write(' ');
      out.write('\'');
      out.print(uniqueId);
      out.write("', null,");
      out.print(index);
      out.write(")\">\n<img src=\"");
      out.print(imgSrc);
      out.write("\"></a> </td>\n");
      int evalDoAfterBody = _jspx_th_menu_menuitem_2.doAfterBody();
      if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
        break;
    } while (true);
// Popping restores the iterator's writer; it must pair with the push above, or later output would
// go to the wrong buffer.
if (_jspx_eval_menu_menuitem_2 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
out = _jspx_page_context.popBody();
}
}
// SKIP_PAGE becomes SkipPageException, which the catch below rethrows so the rest of the page is
// not run.
if (_jspx_th_menu_menuitem_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
  throw new javax.servlet.jsp.SkipPageException();
}

      out.write('\n');
      // The iterator's answer decides whether another item pass follows.
      int evalDoAfterBody = _jspx_th_menu_menuiterator_1.doAfterBody();
      if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
        break;
    } while (true);
if (_jspx_eval_menu_menuiterator_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
out = _jspx_page_context.popBody();
}
}
if (_jspx_th_menu_menuiterator_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
  throw new javax.servlet.jsp.SkipPageException();
}

      out.write('\n');
    } catch (Throwable t) {
      // Exceptions allowed by the signature are rethrown unchanged; anything else is wrapped in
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
