/*
 * Stand-in for the web client framework's viewInitializer tag: the body of a view's page, rendered
 * once into a buffer and written to the page when the tag ends.
 */
package com.adventnet.client.view.web;

import java.io.IOException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ViewInitializerTag extends BodyTagSupport {
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        try {
            if (bodyContent != null) {
                bodyContent.writeOut(bodyContent.getEnclosingWriter());
            }
        } catch (IOException e) {
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }
}
