/*
 * Stand-in for the web client framework's cell tag: renders the cell at the transformer context's
 * row and column into its rendered attributes (VALUE: the value, or for a "Header" cell the column's
 * DISPLAYNAME), then shows its body once.
 */
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CellTag extends BodyTagSupport {
    private ViewContext viewContext;
    private String type;

    public void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int doStartTag() {
        TableViewModel model = (TableViewModel) viewContext.getViewModel();
        TableTransformerContext ctx = model.getTableTransformerContext();
        ctx.renderedAttributes.clear();
        if ("Header".equals(type)) {
            ctx.renderedAttributes.put("VALUE", ctx.getColumnConfiguration().get("DISPLAYNAME"));
        } else {
            Object value = model.getTableModel().getValueAt(ctx.rowIndex, ctx.columnIndex);
            ctx.renderedAttributes.put("VALUE", value == null ? null : value.toString());
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doAfterBody() {
        return SKIP_BODY;
    }
}
