/*
 * Stand-in for the web client framework's MenuItemProperties: one menu item as the menu tag files
 * draw it (view type 1 a link calling its script function, 2 disabled).
 */
package com.adventnet.client.components.action.web;

import com.adventnet.persistence.Row;

public class MenuItemProperties {
    private final Row row;
    private final int viewType;

    MenuItemProperties(Row row, int viewType) {
        this.row = row;
        this.viewType = viewType;
    }

    public String getMenuItemId() {
        return (String) row.get("MENUITEMID");
    }

    public String getDisplayName() {
        return (String) row.get("DISPLAYNAME");
    }

    public String getJSMethod() {
        return (String) row.get("JSMETHOD");
    }

    public String getImageSrc() {
        return null;
    }

    public int getViewType() {
        return viewType;
    }
}
