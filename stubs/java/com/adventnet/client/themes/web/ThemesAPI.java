/*
 * Stand-in for the web client framework's ThemesAPI: the product's one theme, under the web
 * application's themes/netvax.
 */
package com.adventnet.client.themes.web;

import javax.servlet.http.HttpServletRequest;

public class ThemesAPI {
    public static String getThemeDirForRequest(HttpServletRequest request) {
        return request.getContextPath() + "/themes/netvax";
    }
}
