/*
 * Stand-in for the web client framework's TableTransformerContext: where the table's tags are (the
 * row of the page, the column) and what the cell tag rendered for that place (VALUE, and ICON,
 * SUFFIX_ICON, LINK, PREFIX_TEXT, SUFFIX_TEXT, ACTUAL_VALUE when a column sets them: none does here).
 */
package com.adventnet.client.components.table.web;

import com.adventnet.persistence.Row;
import java.util.HashMap;
import javax.servlet.jsp.PageContext;

public class TableTransformerContext {
    private final TableViewModel model;
    private PageContext pageContext;
    int rowIndex;
    int columnIndex;
    final HashMap renderedAttributes = new HashMap();

    TableTransformerContext(TableViewModel model) {
        this.model = model;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    PageContext getPageContext() {
        return pageContext;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    Row getColumnConfiguration() {
        return model.columns.get(columnIndex);
    }

    TableViewModel getModel() {
        return model;
    }

    public String getPropertyName() {
        return TableViewModel.propertyName(getColumnConfiguration());
    }

    /** The value of the named column in the current row. */
    public Object getAssociatedPropertyValue(String columnName) {
        for (int i = 0; i < model.columns.size(); i++) {
            if (TableViewModel.propertyName(model.columns.get(i)).equals(columnName)) {
                return model.getTableModel().getValueAt(rowIndex, i);
            }
        }
        return null;
    }

    public HashMap getRenderedAttributes() {
        return renderedAttributes;
    }

    public boolean isSortEnabled() {
        return Boolean.TRUE.equals(getColumnConfiguration().get("SORTENABLED"));
    }

    public boolean isSearchEnabled() {
        return Boolean.TRUE.equals(getColumnConfiguration().get("SEARCHENABLED"));
    }

    public String getSearchValue() {
        String v = model.searchValues.get(getPropertyName());
        return v == null ? "" : v;
    }
}
