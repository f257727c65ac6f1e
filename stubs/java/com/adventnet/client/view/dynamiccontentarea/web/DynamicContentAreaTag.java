/*
 * Stand-in for the web client framework's dynamicContentArea tag: writes the named, empty container
 * that the client script (addViewToCA) fills with views.
 */
package com.adventnet.client.view.dynamiccontentarea.web;

import java.io.IOException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class DynamicContentAreaTag extends TagSupport {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public int doStartTag() {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().write("<div id=\"" + name + "\" class=\"dynamicContentArea\"></div>");
        } catch (IOException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }
}
