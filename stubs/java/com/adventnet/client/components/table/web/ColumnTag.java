/*
 * Stand-in for the web client framework's column tag: its body is shown once for each visible
 * column of the view's table, with the transformer context at that column.
 */
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ColumnTag extends BodyTagSupport {
    private ViewContext viewContext;

    /** The context set on the tag, else that of the page's view (request attribute VIEW_CTX). */
    private ViewContext context() {
        return viewContext != null ? viewContext : (ViewContext) pageContext.getRequest().getAttribute("VIEW_CTX");
    }

    public void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    private TableIterator iterator() {
        return ((TableViewModel) context().getViewModel()).getTableIterator();
    }

    public int doStartTag() {
        TableIterator it = iterator();
        it.reset();
        if (!it.hasNext()) {
            return SKIP_BODY;
        }
        it.next();
        return EVAL_BODY_INCLUDE;
    }

    public int doAfterBody() {
        TableIterator it = iterator();
        if (!it.hasNext()) {
            return SKIP_BODY;
        }
        it.next();
        return EVAL_BODY_AGAIN;
    }
}
