/*
 * Stand-in for the web client framework's TableUtil: the header row of a horizontal table. The
 * header cells go into the template row (a sort link on a sortable column: the script function
 * sortView(uniqueId, column, order) asks for the view again with SORTCOLUMN and SORTORDER), a search
 * field per searchable column into the search row (input SEARCH_<column>), shown when any column
 * is searchable (page attribute isSearchPresent; isSearchValPresent when a search text is set).
 */
package com.adventnet.client.components.table.web;

import javax.servlet.jsp.PageContext;

public class TableUtil {
    public static void createRowSelection(TableTransformerContext ctx, StringBuffer templateRow, StringBuffer searchRow) {
        String type = (String) ctx.getModel().getTableViewConfigRow().get("ENABLEROWSELECTION");
        templateRow.append("<td class=\"tableHeader\" width=\"2%\" nowrap>");
        if ("checkbox".equals(type)) {
            templateRow.append("<input type=\"checkbox\" name=\"selectAll\" onclick=\"javascript:ToggleAll(this.form, this)\"/>");
        }
        templateRow.append("&nbsp;</td>");
        searchRow.append("<td class=\"searchRow\">&nbsp;</td>");
    }

    public static void createHeaderContent(TableTransformerContext ctx, StringBuffer templateRow, StringBuffer searchRow,
            PageContext pageContext, String uniqueId, String referenceId, boolean isLastColumn) {
        String name = ctx.getPropertyName();
        Object display = ctx.getRenderedAttributes().get("VALUE");
        templateRow.append("<td class=\"tableHeader\" nowrap>");
        if (ctx.isSortEnabled()) {
            String order = name.equals(ctx.getModel().getSortedColumn()) && !ctx.getModel().isSortedDescending() ? "DESC" : "ASC";
            templateRow.append("<a href=\"javascript:sortView('").append(uniqueId).append("','").append(name).append("','")
                    .append(order).append("')\">").append(display).append("</a>");
            if (name.equals(ctx.getModel().getSortedColumn())) {
                templateRow.append(ctx.getModel().isSortedDescending() ? " &darr;" : " &uarr;");
            }
        } else {
            templateRow.append(display);
        }
        templateRow.append("</td>");
        if (ctx.isSearchEnabled()) {
            pageContext.setAttribute("isSearchPresent", Boolean.TRUE);
            if (!ctx.getSearchValue().isEmpty()) {
                pageContext.setAttribute("isSearchValPresent", Boolean.TRUE);
            }
            searchRow.append("<td class=\"searchRow\"><input type=\"text\" class=\"searchField\" name=\"SEARCH_").append(name)
                    .append("\" value=\"").append(ctx.getSearchValue().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                    .append("\"/></td>");
        } else {
            searchRow.append("<td class=\"searchRow\">&nbsp;</td>");
        }
    }

    public static void endHeaderContent(StringBuffer templateRow, StringBuffer searchRow, StringBuffer templateRow1,
            PageContext pageContext, String uniqueId, String referenceId) {
        templateRow.append("</TR>");
        if (Boolean.TRUE.equals(pageContext.getAttribute("isSearchPresent"))) {
            templateRow1.append("<tr>").append(searchRow).append("</tr>");
        }
    }
}
