/*
 * Stand-in for the web client framework's ThemesAPI: the product's one theme, under the web
 * application's themes/netvax. A path a page names is taken from the web application's root when
 * it starts with "/", else from the theme's folder. The theme is described by a row of ACTheme
 * (THEMENAME, THEME_DIR), the same for every account.
 */
package com.adventnet.client.themes.web;

import javax.servlet.http.HttpServletRequest;

public class ThemesAPI {
    public static String getThemeDirForRequest(HttpServletRequest request) {
        return request.getContextPath() + "/themes/netvax";
    }

    public static String handlePath(String path, HttpServletRequest request, String themeDir) {
        if (path == null) {
            return null;
        }
        return path.startsWith("/") ? request.getContextPath() + path : themeDir + "/" + path;
    }

    public static java.util.List getThemesForContext(String contextPath) {
        return java.util.Collections.singletonList(theme(contextPath));
    }

    public static com.adventnet.persistence.Row getThemeForAccount(String contextPath, long accountId) {
        return theme(contextPath);
    }

    private static com.adventnet.persistence.Row theme(String contextPath) {
        com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("ACTheme");
        row.set("THEMENAME", "netvax");
        row.set("THEME_DIR", contextPath + "/themes/netvax");
        return row;
    }
}
