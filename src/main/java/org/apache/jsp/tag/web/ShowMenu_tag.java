/*
 * Renders a menu as an HTML unordered list from a tag file. The four attributes are copied into
 * page scope, and a list CSS class is chosen from type and orientation. A MenuIteratorTag then
 * drives a loop, and each pass runs a fresh MenuItemTag and writes one list item from the
 * "CurrentMenuItem" page attribute. setJspContext must run before doTag, because doTag casts the
 * wrapped context it stores. doTag calls syncEndTagFile on that wrapper in its finally block
 * whether or not rendering succeeds.
 */
package org.apache.jsp.tag.web;

import com.adventnet.client.components.action.web.MenuItemProperties;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.JspContextWrapper;

public final class ShowMenu_tag
    extends javax.servlet.jsp.tagext.SimpleTagSupport
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.Vector dependants;

  /**
   * Holds the wrapper built in setJspContext; doTag uses it both as a PageContext and as a
   * JspContextWrapper.
   */
  private JspContext jspContext;
  private java.io.Writer sout;

  // The menu identifier
  private java.lang.String menuId;


  public java.lang.String getMenuId() {
    return menuId;
  }


  public void setMenuId(java.lang.String menuId) {
    this.menuId = menuId;
  }

  // The uniqueId to be supplied in the relative menu item
  private java.lang.String uniqueId;


  public java.lang.String getUniqueId() {
    return uniqueId;
  }


  public void setUniqueId(java.lang.String uniqueId) {
    this.uniqueId = uniqueId;
  }

  // link or button
  private java.lang.String type;


  public java.lang.String getType() {
    return type;
  }


  public void setType(java.lang.String type) {
    this.type = type;
  }

  // horizontal or vertical
  private java.lang.String orientation;


  public java.lang.String getOrientation() {
    return orientation;
  }


  public void setOrientation(java.lang.String orientation) {
    this.orientation = orientation;
  }






  public ShowMenu_tag() {
    super();
  }
	
    /**
     * Passing null for the nested, at-begin and at-end variable lists means the wrapper has no
     * declared variables to synchronise with the calling page.
     */
    public void setJspContext(JspContext ctx) {
	super.setJspContext(ctx);
	java.util.ArrayList _jspx_nested = null;
        java.util.ArrayList _jspx_at_begin = null;
        java.util.ArrayList _jspx_at_end = null;
	this.jspContext = new org.apache.jasper.runtime.JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
    }

    /**
     * Returns the wrapper rather than the context the container supplied, so code asking this tag
     * for its context sees the tag's own scope.
     */
    public JspContext getJspContext() {
        return this.jspContext;
    }

  public java.util.List getDependants() {
    return dependants;
  }


  public void doTag()
        throws JspException, java.io.IOException {

    // The results of getSession, getServletContext and getServletConfig are discarded; only
    // request, response and out are kept.
    PageContext  _jspx_page_context     = (PageContext)jspContext;
    HttpServletRequest  request         = (HttpServletRequest)_jspx_page_context.getRequest();
    HttpServletResponse response        = (HttpServletResponse)_jspx_page_context.getResponse();
    _jspx_page_context.getSession();
    _jspx_page_context.getServletContext();
    _jspx_page_context.getServletConfig();
    JspWriter out = jspContext.getOut();

    // Only non-null attributes are placed in page scope, so an unset attribute leaves any existing
    // value of that name untouched.
    if(getMenuId() != null){
        _jspx_page_context.setAttribute("menuId",getMenuId());
    }
    if(getUniqueId() != null){
        _jspx_page_context.setAttribute("uniqueId",getUniqueId());
    }
    if(getType() != null){
        _jspx_page_context.setAttribute("type",getType());
    }
    if(getOrientation() != null){
        _jspx_page_context.setAttribute("orientation",getOrientation());
    }

    try {
      String ctxPath = (String)((HttpServletRequest)
                                ((PageContext)jspContext).getRequest()).
        getContextPath();
      // list style class chosen from type (default button) and orientation (default horizontal)
      String classId = null;
      // Worked cases: type null with orientation null gives hmenubutton; "button" with "vertical"
      // gives vmenubutton; "link" with null gives hmenu; "link" with "vertical" gives vmenu. Any
      // other type, or "link" with an unrecognised orientation, leaves classId null, and it is
      // printed as the text null.
      if ((type != null) && !type.equals("button")) {
        if (type.equals("link")) {
          if ((orientation != null) && !orientation.equals("horizontal")) {
            if (orientation.equals("vertical"))
              classId = "vmenu";
          }
          else
            classId = "hmenu";
        }
      }
      else if ((orientation != null) && !orientation.equals("horizontal")) {
        if (orientation.equals("vertical"))
          classId = "vmenubutton";
      }
      else
        classId = "hmenubutton";
      out.write("\n<ul class=\"");
      out.print( classId );
      out.write('"');
      out.write('>');
      
    // The iterator is the outermost tag here, so its parent is null; it receives the menu and
    // unique ids that select and label the items.
    com.adventnet.client.components.action.web.MenuIteratorTag _jspx_th_CC_MenuIterator_0 = new com.adventnet.client.components.action.web.MenuIteratorTag();
    _jspx_th_CC_MenuIterator_0.setPageContext(_jspx_page_context);
    _jspx_th_CC_MenuIterator_0.setParent(null);
    _jspx_th_CC_MenuIterator_0.setMenuId( menuId );
    _jspx_th_CC_MenuIterator_0.setUniqueId( uniqueId );
    int _jspx_eval_CC_MenuIterator_0 = _jspx_th_CC_MenuIterator_0.doStartTag();
    // SKIP_BODY writes no items at all. Any result other than EVAL_BODY_INCLUDE redirects out into
    // a pushed body buffer, which must be popped after the loop so later output goes back to the
    // enclosing writer.
    if (_jspx_eval_CC_MenuIterator_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_CC_MenuIterator_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_CC_MenuIterator_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_CC_MenuIterator_0.doInitBody();
      }
      do {
        out.write('\n');
        
    com.adventnet.client.components.action.web.MenuItemTag _jspx_th_CC_MenuItem_0 = new com.adventnet.client.components.action.web.MenuItemTag();
    _jspx_th_CC_MenuItem_0.setPageContext(_jspx_page_context);
    _jspx_th_CC_MenuItem_0.setParent(_jspx_th_CC_MenuIterator_0);
    // The item's DataObject is read from the "MenuItemDO" page attribute on every pass, so it has
    // to be in place before each body evaluation.
    _jspx_th_CC_MenuItem_0.setMenuItem((com.adventnet.persistence.DataObject) ((PageContext)jspContext).getAttribute("MenuItemDO"));
    int _jspx_eval_CC_MenuItem_0 = _jspx_th_CC_MenuItem_0.doStartTag();
    if (_jspx_eval_CC_MenuItem_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_CC_MenuItem_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_CC_MenuItem_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_CC_MenuItem_0.doInitBody();
      }
      do {
        out.write('\n');
         
                            // If "CurrentMenuItem" is absent, the call on p throws
                            // NullPointerException, which the catch below wraps in a JspException.
                            MenuItemProperties p =
                              (MenuItemProperties)((PageContext)jspContext).getAttribute("CurrentMenuItem");
                String imgSrc = p.getImageSrc();
                if( imgSrc != null )
                {
                    // Absolute paths are made context-relative. For example, ctxPath "/app" and
                    // "/img/a.gif" give "/app/img/a.gif", while "img/a.gif" is left unchanged.
                    imgSrc = ( imgSrc.charAt(0) =='/' )?ctxPath+imgSrc:imgSrc;
                }
                // View type 0 writes a bare list item with no link, image or name. Type 2 writes a
                // disabled anchor with no href. Every other value writes a clickable javascript
                // link.
                if( p.getViewType() == 0 )
                {
             
        out.write("<li>");
 
                }
                else if( p.getViewType() == 2 )
                {
                    
        out.write("\n<li class=\"disable\"><a>\n");
         if( imgSrc != null ) { 
        out.write("\n<img src=\"");
        out.print( imgSrc);
        out.write('"');
        out.write('>');
        out.write('\n');
         } 
        out.print(p.getDisplayName());
        out.write('\n');
        out.write('<');
        out.write('/');
        out.write('a');
        out.write('>');
        out.write('\n');
     
                }
                else
                {
            
        // Example: JSMethod "open", item id 5 and uniqueId "u1" give href "javascript:open(5,
        // 'u1', null)". A null uniqueId is written as the bare word null.
        out.write("<li><a href=\"javascript:");
 out.print(p.getJSMethod()); out.write('(');
 out.print(p.getMenuItemId());
        out.write(',');
        out.write(' ');
 out.print((uniqueId != null) ?"'"+uniqueId+"'":"null"); 
        out.write(", null)\">\n");
         if( imgSrc != null ) { 
        out.write("\n<img src=\"");
        out.print( imgSrc);
        out.write('"');
        out.write('>');
        out.write('\n');
         } 
        out.print(p.getDisplayName());
        out.write('\n');
        out.write('<');
        out.write('/');
        out.write('a');
        out.write('>');
        out.write('\n');
     
                }
            
        // Closes the list item opened by whichever of the three branches ran.
        out.write("</li>\n");
 
     
        // The item tag decides whether its body repeats; any result but EVAL_BODY_AGAIN ends the
        // inner loop.
        int evalDoAfterBody = _jspx_th_CC_MenuItem_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_CC_MenuItem_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        out = _jspx_page_context.popBody();
    }
    // SKIP_PAGE is turned into SkipPageException, which the catch rethrows unchanged so the rest
    // of the page is abandoned.
    if (_jspx_th_CC_MenuItem_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      throw new SkipPageException();
    }
     out.write('\n');
        // The iterator's doAfterBody controls the outer loop, so its EVAL_BODY_AGAIN produces one
        // more list item.
        int evalDoAfterBody = _jspx_th_CC_MenuIterator_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_CC_MenuIterator_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
        out = _jspx_page_context.popBody();
    }
    if (_jspx_th_CC_MenuIterator_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      throw new SkipPageException();
    }
    // Reached only when no exception occurred, so a failure part-way leaves the list unclosed in
    // the output.
    out.write("</ul>\n");
    }catch( Throwable __t ){
        // SkipPageException, IOException, IllegalStateException and JspException pass through as
        // they are. Any other Throwable is wrapped in JspException so that doTag throws only what
        // it declares or unchecked exceptions.
        if( __t instanceof SkipPageException )
            throw (SkipPageException) __t;
        else if( __t instanceof IOException )
            throw (IOException) __t;
        else if( __t instanceof IllegalStateException )
            throw (IllegalStateException) __t;
        else if(__t instanceof JspException)
            throw (JspException) __t;
        else throw new JspException(__t);
    }
    finally{
        ((JspContextWrapper) (this.jspContext)).syncEndTagFile();
    }
  }


}
