/*
 * Stand-in for the web client framework's row tag: its body is shown once for each row of the
 * table view's page, with the transformer context at that row. Without a view context set it takes
 * the page's view.
 */
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class RowTag extends BodyTagSupport {
    private ViewContext viewContext;
    private boolean javaScriptRow;

    /** The context set on the tag, else that of the page's view (request attribute VIEW_CTX). */
    private ViewContext context() {
        return viewContext != null ? viewContext : (ViewContext) pageContext.getRequest().getAttribute("VIEW_CTX");
    }

    public void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public void setJavaScriptRow(boolean javaScriptRow) {
        this.javaScriptRow = javaScriptRow;
    }

    private TableViewModel model() {
        return (TableViewModel) context().getViewModel();
    }

    public int doStartTag() {
        if (model().getTableModel().getRowCount() == 0) {
            return SKIP_BODY;
        }
        model().getTableTransformerContext().rowIndex = 0;
        return EVAL_BODY_INCLUDE;
    }

    public int doAfterBody() {
        TableTransformerContext ctx = model().getTableTransformerContext();
        if (ctx.rowIndex + 1 >= model().getTableModel().getRowCount()) {
            return SKIP_BODY;
        }
        ctx.rowIndex++;
        return EVAL_BODY_AGAIN;
    }
}
