/*
 * Stand-in for the web client framework's ThemesAPI: the product's one theme, under the web
 * application's themes/netvax. A path a page names is taken from the web application's root when
 * it starts with "/", else from the theme's folder.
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
}
