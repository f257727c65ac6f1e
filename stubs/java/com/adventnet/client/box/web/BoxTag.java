/*
 * Stand-in for the web client framework's box tag: draws a box (its type as the class, the title in
 * its header) around its body, which is shown once.
 */
package com.adventnet.client.box.web;

import com.adventnet.client.view.web.ViewContext;
import java.io.IOException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BoxTag extends BodyTagSupport {
    private ViewContext viewContext;
    private String boxId;
    private String title;
    private String boxType;

    public void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public int doStartTag() throws JspException {
        try {
            pageContext.getOut().write("<table class=\"" + boxType + "\" id=\"" + viewContext.getUniqueId() + "_" + boxId
                    + "_BOX\"><tr><td class=\"boxHeader\">" + (title == null ? "" : title) + "</td></tr><tr><td class=\"boxContent\">");
        } catch (IOException e) {
            throw new JspException(e);
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doAfterBody() {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().write("</td></tr></table>");
        } catch (IOException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }
}
